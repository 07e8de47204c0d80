/*
 * Uploads daily step counts to the server at most once every two minutes. getStepsToUpload picks
 * either today's entry or the last seven days, depending on whether the persisted last-upload date
 * has reached today. upload joins the dates and counts into comma-separated strings and sends a
 * GET request. A successful response advances the stored upload date and records the time and the
 * last uploaded count; these throttle and deduplicate later calls.
 */
package com.fentarex.niu.support;

import com.android.volley.VolleyError;
import com.fentarex.niu.AppContext;
import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.SharedPreferencesConst;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.Step;
import com.fentarex.niu.support.biz.StepManager;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 计步数据上传
 * 
 */
public class StepUpload {
	private final static String	TAG						= StepUpload.class.getSimpleName();
	private static StepUpload	instance				= null;
	private StepManager			stepManager				= new StepManager();
	/**
	 * -1 means nothing has been uploaded yet, so the first single-day count is never treated as
	 * unchanged.
	 */
	private int					lastUploadedSteps		= -1;
	private long				lastUploadTime			= 0;

	/**
	 * Loaded lazily from SharedPreferences under step_upload_date and kept in yyyyMMdd form, so
	 * string comparison follows date order.
	 */
	private String				lastUploadDate			= null;
	private String				todayDate				= null;

	private StepUpload() {
	}

	public static StepUpload getInstance() {
		if (instance == null) {
			instance = new StepUpload();
		}
		return instance;
	}

	/**
	 * Returns one day's entries once an upload has succeeded today, and otherwise seven days, so
	 * days missed earlier are resent; a null one-day result also falls back to seven days.
	 */
	private List<Step> getStepsToUpload() {
		AppContext context = AppContext.getInstance();

		// Read only once; after that, the in-memory value is used, which upload's success callback
		// updates.
		if (lastUploadDate == null) {
			lastUploadDate = SharedPreferencesConst.getString(context, "step_upload_date");
			Logger.debug(TAG, "SharedPreferences中记录的记步上传日期为：" + lastUploadDate);
		}

		List<Step> stepsToUpload = null;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date today = new Date();
		// Kept in a field because the response callback compares against it.
		todayDate = sdf.format(today);

		if (!StringUtils.isBlank(lastUploadDate) && lastUploadDate.compareTo(todayDate) >= 0) {
			stepsToUpload = stepManager.getLastSteps(today, 1);
		}

		if (stepsToUpload == null) {
			stepsToUpload = stepManager.getLastSteps(today, 7);
		}
		return stepsToUpload;
	}

	public void upload() {
		long now = System.currentTimeMillis();
		// lastUploadTime is set only on success, so a failed upload does not start the two-minute
		// wait; its starting value of 0 lets the first call through.
		if (now - lastUploadTime < 2 * 60 * 1000) {
			Logger.debug(TAG, "距离上次上传的时间间隔为：" + (now - lastUploadTime) + "毫秒，跳过上传");
			return;
		}

		final List<Step> stepsToUpload = getStepsToUpload();
		if (stepsToUpload == null || stepsToUpload.size() == 0) {
			return;
		}

		// Only a one-entry list is deduplicated; multi-day lists are always sent.
		if (stepsToUpload.size() == 1) {
			Integer steps = stepsToUpload.get(0).getSteps();
			if (steps == null || steps == lastUploadedSteps) {
				Logger.debug(TAG, "与上次上传的步数没有变化，跳过本次上传");
				// 步数与上次上传时一样，不需要再次上传
				return;
			}
		}

		String datesStr = "";
		String stepsStr = "";

		// Example: entries (d1, null) and (d2, 532) give dates "d1,d2" and steps "0,532"; null
		// counts become 0 so both lists stay aligned.
		for (int i = 0; i < stepsToUpload.size(); i++) {
			String downLine = (i == 0) ? "" : ",";

			Integer steps = stepsToUpload.get(i).getSteps();
			steps = (steps == null) ? 0 : steps;

			datesStr += downLine + stepsToUpload.get(i).getDate();
			stepsStr += downLine + steps;
		}

		HashMap<String, String> values = new HashMap<String, String>();

		UserMemoryCache cache = UserMemoryCache.getInstance();

		values.put("uid", cache.getUid());
		values.put("token", cache.getToken());
		values.put("dates", datesStr);
		values.put("steps", stepsStr);

		RequestTemplate requestTemplate = new RequestTemplate(StepUpload.class.getName());
		DefaultHttpListener<BaseResponse> httpListener = new DefaultHttpListener<BaseResponse>() {

			@Override
			public void onResponse(BaseResponse response) {
				// 如果上传成功，则不需要下次上传时逐日上传，只要上传当天的记步数据
				if (response.getCode() == HttpCodes.OK) {
					// Updating the date here switches later calls to one-day uploads.
					if (lastUploadDate == null || lastUploadDate.compareTo(todayDate) < 0) {
						// 上传日期在todayDate之前，需要记录上传的日期；如果没有记录lastUploadDate，则该操作也可以用来初始化lastUploadDate
						// 上传日期在todayDate之后，理论上不存在这种情况
						lastUploadDate = todayDate;
						SharedPreferencesConst.putString(AppContext.getInstance(),
								"step_upload_date", lastUploadDate);
						Logger.debug(TAG, "向SharedPreferences中写入记步上传日期为：" + lastUploadDate);
					}

					lastUploadTime = System.currentTimeMillis();
					// The last entry's count is kept for the unchanged-steps check.
					Integer uploadSteps = stepsToUpload.get(stepsToUpload.size() - 1).getSteps();
					if (uploadSteps != null) {
						lastUploadedSteps = uploadSteps;
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};

		// The placeholder names match the keys put into values above.
		String url = "https://api.sample.example/sport/step?uid={uid}&token={token}&steps={steps}&dates={dates}";

		requestTemplate.getForObject(url, BaseResponse.class, httpListener, values);
	}
}
