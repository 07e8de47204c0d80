/*
 * Counts walking steps from accelerometer samples and saves them in batches. start registers a
 * listener whose callbacks feed detectStep, which tracks rising and falling runs of the
 * acceleration magnitude to find valleys and peaks. A peak is counted when it is high enough, far
 * enough above the last valley and spaced plausibly from the previous peak. Counted steps build up
 * until a randomized batch size is reached; saveSteps then hands the count to a single background
 * thread. stop unregisters the listener, flushes the remainder and discards the singleton.
 */
package com.fentarex.niu.support;

import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.fentarex.niu.AppContext;
import com.fentarex.niu.support.biz.StepManager;
import com.fentarex.niu.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 基于加速度传感器的计步
 * 
 */
public class StepDetect {
	/**
	 * Cleared by stop, and by start on devices without an accelerometer, so the next getInstance
	 * builds a fresh detector with a new executor.
	 */
	private static StepDetect			instance		= null;

	private final static String			TAG				= StepDetect.class.getSimpleName();
	private SensorEventListener			sensorListener;

	// 上次检测到的加速度值
	private float						lastMagnitude;
	// 上次检测的时间
	private long						lastTime;

	// 连续上升的次数
	private int							risingCount;
	// 连续下降的次数
	private int							fallingCount;

	// 上一步的时间戳
	private long						lastStepTime;
	// 上一步的峰值
	private float						lastStepPeak;
	// 上一个波谷的值
	private float						prevMagnitude;

	// 峰值阈值
	private final float					peakThreshold	= 11.0f;
	// 峰值差阈值
	private float						minPeakDelta	= 2.0f;
	/*
	 * 判断走路产生的峰值间隔时间
	 */
	private final int					minStepInterval	= 250;
	/**
	 * A peak closer than 250 ms or further than 3000 ms from the previous peak is not counted;
	 * both bounds are inclusive.
	 */
	private final int					maxStepInterval	= 3000;

	private Random						random			= new Random();
	/**
	 * Number of steps buffered before a save; starts at 10 and is redrawn by nextBatchSize after
	 * every save.
	 */
	private int							batchSize		= 10;

	/**
	 * One entry per counted step, cleared after each save; each save passes only the list size.
	 */
	private ArrayList<Long>				stepTimestamps	= new ArrayList<Long>();
	private SimpleDateFormat			dateFormat		= new SimpleDateFormat("yyyyMMdd");
	private StepManager					stepManager		= new StepManager();
	/**
	 * A single thread, so saves run one at a time in submission order, away from the sensor
	 * callback thread.
	 */
	private ExecutorService				executor		= null;

	private StepDetect() {
		executor = Executors.newSingleThreadExecutor();
	}

	public static StepDetect getInstance() {
		if (instance == null) {
			instance = new StepDetect();
		}
		return instance;
	}

	/**
	 * Returns false when the device lacks an accelerometer and drops the singleton; otherwise
	 * registers the listener, at most once per instance.
	 */
	public boolean start() {
		PackageManager pm = AppContext.getInstance().getPackageManager();
		if (pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) {
			registerSensor();
			return true;
		} else {
			Logger.debug(StepDetect.class.getSimpleName(), "手机设备没有加速度传感器功能！");
			instance = null;
			return false;
		}
	}

	public static boolean isSupport() {
		PackageManager pm = AppContext.getInstance().getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
	}

	private void registerSensor() {
		// The null check keeps repeated start calls from registering a second listener.
		if (sensorListener == null) {
			sensorListener = new SensorEventListener() {

				@Override
				public void onSensorChanged(SensorEvent event) {
					detectStep(event);
				}

				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {
				}

			};

			SensorManager sm = (SensorManager) AppContext.getInstance().getSystemService(
					AppContext.SENSOR_SERVICE);

			Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			// SENSOR_DELAY_UI sets the sampling rate; the timing checks in detectStep use
			// wall-clock milliseconds, not event timestamps.
			sm.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	/**
	 * Returns true when the previous sample is accepted as a peak, even when it is not counted
	 * because it is the first peak or fails the delta or interval check; counted steps go into
	 * stepTimestamps.
	 */
	private boolean detectStep(SensorEvent event) {
		long newTime = System.currentTimeMillis();
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		// 当前加速度的模
		float newMagnitude = (float) Math.sqrt(x * x + y * y + z * z);

		// The first sample only seeds the baseline; a magnitude of exactly zero would keep
		// reseeding it.
		if (lastMagnitude == 0) {
			lastMagnitude = newMagnitude;
			lastTime = newTime;
			return false;
		}
		// 如果下一个值大于或等于上一个值，则表示数值呈上升趋势
		if (newMagnitude >= lastMagnitude) {
			risingCount++;
			// After at least two falls, the previous sample was a valley, so it is stored as
			// prevMagnitude for the peak-height check and the rest is skipped.
			if (fallingCount >= 2) {
				prevMagnitude = lastMagnitude;
				lastMagnitude = newMagnitude;
				lastTime = newTime;
				fallingCount = 0;
				return false;
			} else {
				fallingCount = 0;
			}
		} else {
			// 否则表示数值呈下降趋势
			fallingCount++;

			// 连续上升次数不少于2并且上一个加速度值达到阈值
			if (risingCount >= 2 && lastMagnitude >= peakThreshold) {

				// Example: valley 9.0, peak 12.0, previous peak 600 ms earlier: 12.0 ≥ 11.0, 12.0
				// − 9.0 = 3.0 ≥ 2.0 and 250 ≤ 600 ≤ 3000, so the step counts. The first peak has
				// no lastStepTime yet, so it is only recorded.
				if (lastStepPeak > 0 && lastStepTime > 0
						&& (lastMagnitude - prevMagnitude >= minPeakDelta)
						&& (lastTime - lastStepTime >= minStepInterval && lastTime - lastStepTime <= maxStepInterval)) {
					// 新增本次计步的时间戳
					stepTimestamps.add(lastTime);

					// 累计到一定数量后保存步数
					int stepsToSaveCount = stepTimestamps.size();
					if (stepsToSaveCount >= batchSize) {
						Logger.debug(TAG, "存储步数：" + stepsToSaveCount);
						saveSteps(stepsToSaveCount);
						stepTimestamps.clear();
						// The redraw keeps the next save size between 10 and 19.
						batchSize = nextBatchSize();
					}
				}
				// Runs for every accepted peak, counted or not, so the interval check always
				// measures against the latest peak.
				lastStepTime = lastTime;
				lastStepPeak = lastMagnitude;
				lastMagnitude = newMagnitude;
				lastTime = newTime;
				risingCount = 0;
				return true;
			} else {
				risingCount = 0;
			}
		}
		lastMagnitude = newMagnitude;
		lastTime = newTime;
		return false;
	}

	private int nextBatchSize() {
		// nextInt(19) gives 0–18; modulo 10 maps that to 0–9, and adding 10 gives 10–19. For
		// example, 14 → 4 → 14.
		int next = random.nextInt(19);
		next = next % 10;
		next += 10;
		return next;
	}

	/**
	 * Queues the count on the executor so StepManager's storage work does not run on the sensor
	 * callback thread.
	 */
	private void saveSteps(final int steps) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				stepManager.addTodaySteps(steps);
			}
		};

		executor.execute(task);
	}

	/**
	 * Order matters: unregistering first stops new steps, then the partial batch is queued before
	 * shutdown, which still runs tasks already queued.
	 */
	public void stop() {
		if (sensorListener != null) {
			SensorManager sm = (SensorManager) AppContext.getInstance().getSystemService(
					AppContext.SENSOR_SERVICE);
			sm.unregisterListener(sensorListener);
		}

		if (executor != null && !executor.isShutdown()) {
			if (!stepTimestamps.isEmpty()) {
				saveSteps(stepTimestamps.size());
				stepTimestamps.clear();
			}
			executor.shutdown();
		}

		instance = null;
	}
}
