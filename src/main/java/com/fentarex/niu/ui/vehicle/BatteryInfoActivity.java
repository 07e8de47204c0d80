/*
 * Shows a vehicle's battery screen. On creation it sizes the tips pager, wires the views, then
 * requests battery data for the intent's udid using the cached user's uid and token. On success,
 * renderVoltages keeps the last 24 hours of samples and thins dense runs. It pads the first and
 * last point out to the full window and hands labels, values and a computed y range to the line
 * chart. renderVoltages writes timeLabels, voltages, startDataValid and endDataValid, which
 * moveListener reads to fill the floating bubble while the chart's dot moves.
 */
package com.fentarex.niu.ui.vehicle;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.db.chart.a.b_2;
import com.db.chart.b.c;
import com.db.chart.view.LineChartView;
import com.tendcloud.tenddata.TCAgent;
import com.fentarex.niu.AppContext;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.entity.BatteryInfoObject;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.util.ImageUtils;
import com.fentarex.niu.util.MathUtils;
import com.fentarex.niu.util.PhoneInfoUtils;
import com.fentarex.niu.util.UIHelper;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BatteryInfoActivity extends CommonActivity {
	private static final String logTag = BatteryInfoActivity.class
			.getSimpleName();

	ViewPager viewPager;
	ViewGroup dotsContainer;
	TipsAdapter tipsAdapter;
	private TextView bubbleText;
	private ImageView arrowImage;
	private float arrowHalfWidth;
	private String[] timeLabels;
	private float[] voltages;
	private boolean startDataValid = true;
	private boolean endDataValid = true;
	private int screenWidth;
	private LineChartView lineChart;
	/**
	 * Gap limit in seconds, which is 15 minutes. A sample is thinned out only when its gaps to
	 * both the previous kept sample and the next raw sample are within this, so samples next to a
	 * longer gap survive.
	 */
	private final int maxGapSeconds = 900;
	/**
	 * Keeps the arrow under the chart's dot and the bubble clamped inside the screen. It is
	 * registered only after renderVoltages has filled the arrays and flags it reads.
	 */
	private b_2 moveListener = new b_2() {
		String unit = AppContext.getInstance().getString(R.string.vehicle_v);
		float bubbleMargin = UIHelper.convertDpToPx(
				AppContext.getInstance(), 3);
		// Clamping assumes a bubble 100dp wide with a 3dp screen margin.
		float halfBubbleWidth = UIHelper.convertDpToPx(
				AppContext.getInstance(), 100) / 2;

		@Override
		public void onMove(float dotX) {
			// Puts the arrow's left edge so its centre sits on dotX, then shifts it a further 1.5
			// px left.
			float arrowLeftX = dotX - arrowHalfWidth - 1.5f;
			arrowImage.setX(arrowLeftX);
			// Example at 1080 px wide and density 3: margin 9 and half width 150 give limits 159
			// and 921. dotX 100 puts the bubble at 9, dotX 1000 at 771 (1080-9-300), and dotX 500
			// at 350.
			float limitLeftX = bubbleMargin + halfBubbleWidth;
			float limitRightX = screenWidth - bubbleMargin - halfBubbleWidth;
			if (dotX < limitLeftX) {
				bubbleText.setX(bubbleMargin);
			} else if (dotX > limitRightX) {
				bubbleText.setX(screenWidth - bubbleMargin - 2
						* halfBubbleWidth);
			} else {
				bubbleText.setX(dotX - halfBubbleWidth);
			}
		}

		@Override
		public void onDotVisible(int index) {
			if (arrowImage.getVisibility() != View.VISIBLE) {
				arrowImage.setVisibility(View.VISIBLE);
			}
			if (timeLabels == null
					&& (voltages == null || index >= timeLabels.length)) {
				bubbleText.setText("");
			} else {
				// A padded endpoint copies its voltage from the nearest real sample, so only its
				// time is shown. Other points show the time, two spaces, the voltage formatted
				// with precision 1, then the unit.
				if ((index == 0 && !startDataValid)
						|| (index == timeLabels.length - 1 && !endDataValid)) {
					bubbleText.setText(timeLabels[index]);
				} else {
					bubbleText.setText(timeLabels[index]
							+ "  "
							+ MathUtils.formatDecimalToStringRound(
									voltages[index], 1) + unit);
				}
			}
		}

		@Override
		public void onDotInVisible(int index, int moveDirection) {
			if (timeLabels != null && timeLabels.length > 0) {
				// Index 1 moving in direction -1 and index length-2 moving in direction 1 are
				// treated like the padded first and last points, so those cases show the time
				// alone.
				if ((!startDataValid && (index == 0 || (index == 1 && moveDirection == -1)))) {
					bubbleText.setText(timeLabels[index]);
				} else if (!endDataValid
						&& (index == timeLabels.length - 2 && moveDirection == 1 || index == timeLabels.length - 1)) {
					bubbleText.setText(timeLabels[index]);
				} else {
					bubbleText.setText(timeLabels[index] + "  "
							+ MathUtils.formatDecimalToStringRound(
									voltages[index], 1) + unit);
				}
			}
		}

		@Override
		public void setTextIsHide(int isHide) {
			// The argument is a View visibility constant applied directly. It is set only when it
			// differs from the bubble's current value.
			if (isHide != bubbleText.getVisibility()) {
				bubbleText.setVisibility(isHide);
			}
		}
	};

	public BatteryInfoActivity() {
		super(logTag, R.string.vehicle_battery_info_title, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout must be set before the lookups. initViews must run before loadBatteryInfo because
		// the response path ends in moveListener, which uses the bubble and arrow.
		setContentView(R.layout.battery_info_activity);
		this.setSlideFinishEnable(false);
		resizePagerHeight();
		initViews();
		loadBatteryInfo();
	}

	private void initViews() {
		screenWidth = PhoneInfoUtils.getScreenWidth(this);

		dotsContainer = findViewById(R.id.vehicle_dots);
		bubbleText = findViewById(R.id.vehicle_tv_bubble);
		arrowImage = findViewById(R.id.vehicle_iv_arrow);
		int[] arrowSize = ImageUtils.getSize(R.drawable.eb_trip_arrow_down);
		// Half of the arrow drawable's width, used by onMove to centre the arrow on the dot.
		arrowHalfWidth = arrowSize[0] / 2.0f;

		viewPager = findViewById(R.id.vehicle_view_pager);
		tipsAdapter = new TipsAdapter();
		viewPager.setAdapter(tipsAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Starts at 0 to match the pager's first page. Every page index needs a matching child
			// in dotsContainer, or getChildAt returns null.
			int currentPage = 0;

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				dotsContainer.getChildAt(currentPage).setBackgroundResource(
						R.drawable.battery_info_dot_unselected);

				currentPage = position;
				dotsContainer.getChildAt(currentPage).setBackgroundResource(
						R.drawable.battery_info_dot_selected);
			}
		});

		// Passes a touch to the chart only while the bubble is visible and the touch falls inside
		// its bounds. The chart call's result becomes the listener's result; otherwise it returns
		// false so the event is not consumed. Event coordinates are relative to this parent while
		// getX/getY are relative to the bubble's parent, so they agree only if the bubble is a
		// direct child.
		findViewById(R.id.vehicle_bubble_parent).setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						boolean result = false;
						if (lineChart != null
								&& bubbleText.getVisibility() == View.VISIBLE) {
							float x1 = bubbleText.getX();
							float y1 = bubbleText.getY();
							float x2 = event.getX();
							float y2 = event.getY();
							// 触摸点落在气泡内时交给图表处理
							if (x2 >= x1
									&& x2 <= x1 + bubbleText.getWidth()
									&& y2 >= y1
									&& y2 <= y1 + bubbleText.getHeight()) {
								result = lineChart.a(event);
							}
						}
						return result;
					}
				});
	}

	/**
	 * The map fills the {uid}, {token} and {udid} placeholders of the request URL. The cached user
	 * must be non-null.
	 */
	private void loadBatteryInfo() {
		String udid = getIntent().getStringExtra("udid");
		HashMap<String, String> vars = new HashMap<>();
		vars.put("udid", udid);
		UserSession user = UserMemoryCache.getInstance().getUser();
		vars.put("uid", user.getUid());
		vars.put("token", user.getToken());
		newRequestTemplate().getForObject("https://api.ebike-service.example/ebike/battery?uid={uid}&token={token}&udid={udid}",
				BatteryInfoObject.class,
				new DefaultHttpListener<BatteryInfoObject>(this, true) {
					@Override
					public void onFinish(BatteryInfoObject responseObject,
							boolean ok) {
						// An empty voltage list still reaches renderVoltages, which shows the tip
						// itself. Power defaults to 0 so its field is always written, while charge
						// and reduce overwrite the layout's text only when positive.
						if (ok && responseObject != null) {
							List<BatteryInfoObject.Voltage> voltages = responseObject
									.getVoltage();
							renderVoltages(voltages);
							Float power = responseObject.getPower();
							if (power == null) {
								power = 0f;
							}
							TextView statisTV = findViewById(R.id.vehicle_tv_today_power);
							statisTV.setText(MathUtils
									.formatDecimalToStringRoundForce(power, 1));
							Integer charge = responseObject.getCharge();
							if (charge != null && charge > 0) {
								statisTV = findViewById(R.id.vehicle_tv_charge_count);
								statisTV.setText(String.valueOf(charge));
							}
							Float reduce = responseObject.getReduce();
							if (reduce != null && reduce > 0) {
								statisTV = findViewById(R.id.vehicle_tv_reduce);
								statisTV.setText(MathUtils
										.formatDecimalToStringRoundForce(reduce,
												1));
							}
							// Battery level and mileage come from the cached device config for the
							// same udid, not from this response.
							DeviceConfig config = UserMemoryCache.getInstance()
									.getDevice(udid);
							if (config != null) {
								Integer power2 = config.getBattery();
								if (power2 != null && power2 > 0) {
									statisTV = findViewById(R.id.vehicle_tv_power);
									statisTV.setText(String.valueOf(power2));
								}
								if (config.getEbike() != null && config.getEbike().getMileage() != null)// 里程
								{
									statisTV = findViewById(R.id.vehicle_tv_miles_life);
									statisTV.setText(config.getEbike()
											.getMileage().toString());
								}
							}

						} else {
							showNoBatteryTip();
						}
					}
				}, vars);
	}

	/**
	 * Mutates the given list in place: invalid and thinned samples are removed, then padding
	 * points may be inserted at either end.
	 */
	private void renderVoltages(List<BatteryInfoObject.Voltage> voltages) {
		if (voltages == null || voltages.isEmpty()) {
			/**
			 * 未提供电池电压点数据，直接显示无电池信息的提示
			 */
			showNoBatteryTip();
		} else {
			float maxVoltage = 0;
			float minVoltage = 0;
			/**
			 * 清除掉非有效数据，并对间隔较近的连续数据点做抽稀
			 */
			boolean hasValidData = false;
			Integer lastTimeSecond = null;
			Calendar now = Calendar.getInstance();
			int nowSecond = (int) (now.getTimeInMillis() / 1000);
			now.add(Calendar.HOUR_OF_DAY, -24);
			// The window runs from 24 hours ago to now, in epoch seconds. The calendar is reused
			// later only for formatting, so its shifted value is not needed afterwards.
			int yesterdaySecond = (int) (now.getTimeInMillis() / 1000);
			{
				// 规范数据
				Iterator<BatteryInfoObject.Voltage> itor;
				// index counts every original element, removed ones included. keptIndex counts
				// survivors, so the current element sits at list position keptIndex and
				// keptIndex+1 is the next raw, unfiltered element.
				int index;
				// 当前数据在列表中的位置（已去掉的数据不再计入）
				int keptIndex = 0;

				itor = voltages.iterator();
				index = -1;
				while (itor.hasNext()) {
					BatteryInfoObject.Voltage voltage = itor.next();
					index++;
					if (voltage == null) {
						itor.remove();
						continue;
					}

					Float vol = voltage.getVol();
					Integer time = voltage.getTime();
					// 去掉非有效和无时间数据
					if (vol == null || vol < 0 || time == null
							|| time < yesterdaySecond || time > nowSecond) {
						itor.remove();
						continue;
					}
					// 抽稀：非每第10个点，且与前后点的间隔都不超过maxGapSeconds时去掉
					if (index != index / 10 * 10&& itor.hasNext()
							&& (lastTimeSecond == null || (time.intValue() - lastTimeSecond.intValue()) <= maxGapSeconds)) {
						if (voltages.get(keptIndex + 1) != null && voltages.get(keptIndex + 1).getTime() != null && (voltages.get(keptIndex + 1).getTime() - time <= maxGapSeconds)) {
							itor.remove();
							continue;
						}
					}
					keptIndex++;
					lastTimeSecond = time;
					// 检查是否有非0有效数据
					if (!hasValidData && vol > 0) {
						hasValidData = true;
					}
				}
			}

			if (!hasValidData) {
				// 没有有效数据，直接显示提示
				showNoBatteryTip();
				return;
			}

			// Assigned only here, which is why the touch listener checks it for null.
			lineChart = (LineChartView) findViewById(R.id.vehicle_line_chart);
			// 基于剩余的数据，判断是否需要在数据集中前面或最后填充满一天的数据范围

			{
				BatteryInfoObject vObject;
				BatteryInfoObject.Voltage convertedVoltage;

				// 检查是否需要在首尾补当天一天的数据
				BatteryInfoObject.Voltage firstVoltage = voltages.get(0);
				// Example: window start 1000 and first sample at 1040 gives 40 > 30, so a point at
				// 1000 with the same voltage is inserted and real data starts at index 1.
				if (firstVoltage.getTime() - yesterdaySecond > 30) {
					// 补充
					vObject = new BatteryInfoObject();
					convertedVoltage = vObject.new Voltage();
					convertedVoltage.setTime(yesterdaySecond);
					convertedVoltage.setVol(firstVoltage.getVol());
					voltages.add(0, convertedVoltage);
					lineChart.setValidDataStartIndex(1);
					startDataValid = false;
				} else {
					startDataValid = true;
				}
				BatteryInfoObject.Voltage lastVoltage = voltages
						.get(voltages.size() - 1);
				// The end padding is appended after any start padding, so the last real sample is
				// at size-2. Both paddings can apply, adding up to two points.
				if (nowSecond - lastVoltage.getTime() > 30) {
					// 需要补充
					vObject = new BatteryInfoObject();
					convertedVoltage = vObject.new Voltage();
					convertedVoltage.setTime(nowSecond);
					convertedVoltage.setVol(lastVoltage.getVol());
					voltages.add(convertedVoltage);
					lineChart.setValidDataEndIndex(voltages.size() - 2);
					endDataValid = false;
				} else {
					endDataValid = true;
				}
			}

			{
				// Builds parallel arrays over the final list. Only the first and last x labels are
				// non-empty; each is its HH:mm time in the default time zone plus a day word.
				int len = voltages.size();
				timeLabels = new String[len];
				this.voltages = new float[len];
				int[] xs = new int[len];
				String[] xLabels = new String[len];
				SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
				// max can start at 0 because every kept voltage is at least 0. min starts from the
				// first value.
				maxVoltage = 0;
				minVoltage = voltages.get(0).getVol();
				BatteryInfoObject.Voltage vo;
				for (int i = 0; i < len; i++) {
					vo = voltages.get(i);
					xs[i] = vo.getTime();
					// Multiplying by 1000L keeps the epoch-millisecond product in long range; an
					// int would overflow.
					now.setTimeInMillis(xs[i] * 1000L);
					timeLabels[i] = dateFormat.format(now.getTime());
					xLabels[i] = "";
					this.voltages[i] = vo.getVol();
					maxVoltage = this.voltages[i] > maxVoltage ? this.voltages[i]
							: maxVoltage;
					minVoltage = this.voltages[i] < minVoltage ? this.voltages[i]
							: minVoltage;
				}
				xLabels[0] = timeLabels[0]
						+ getString(R.string.vehicle_yestoday);
				xLabels[len - 1] = timeLabels[len - 1]
						+ getString(R.string.vehicle_today);

				{
					// Line thickness is 1.5dp, with a minimum of 1 px.
					float dividerThickness = UIHelper.convertDpToPx(this, 1.5f);
					if (dividerThickness <= 0) {
						dividerThickness = 1;
					}
					c voltagesSeries = new c(xLabels,
							this.voltages);
					voltagesSeries
							.d(ContextCompat.getColor(this, R.color.color_3972be))
							.b(dividerThickness)
							.a(new int[] { Color.parseColor("#c7d7ed"),
									Color.parseColor("#00FFFFFF") },
									null).a(new float[] { 5, 0 })
							.e(0);
					voltagesSeries.b(true);
					lineChart.a(voltagesSeries);

					if (xs != null && xs.length > 0) {
						lineChart.setxValues(xs);
					}


					{
						// The range is padded by 10%, or by 0.5 when flat. Top is rounded up and
						// bottom down via BigDecimal built from Float.toString, and the span is
						// forced even with the step set to half of it. Example: 46.2–52.8 gives
						// 53.46 and 45.54, then 54 and 45; the odd span raises top to 55, step 5,
						// and the call gets (40, 55, 5). A flat 48 gives (46, 49, 1).
						int x, y, z;// 轴最大值，最小值，刻度间隔
						float m = (maxVoltage - minVoltage) * 0.1f;
						if (m <= 0) {
							m = 0.5f;
						}
						float top = maxVoltage + m;
						float bottom = minVoltage - m;
						// Clamping to 0 keeps bottom non-negative, where ROUND_DOWN matches a
						// floor.
						if (bottom < 0) {
							bottom = 0;
						}
						BigDecimal one = new BigDecimal("1");
						// 最大值向上取整，最小值向下取整
						x = new BigDecimal(Float.toString(top)).divide(one, 0,
								BigDecimal.ROUND_UP).intValue();
						y = new BigDecimal(Float.toString(bottom)).divide(one, 0,
								BigDecimal.ROUND_DOWN).intValue();
						if ((x - y) % 2 != 0) {
							x++;
						}
						z = (x - y) / 2;
						lineChart.a(y - z, x, z);
					}

					lineChart.setShowYminValue(true);
					lineChart.setCustomFirstYLabel("0");
					float dividerThickness1 = UIHelper
							.convertDpToPx(this, 1);
					if (dividerThickness1 <= 0) {
						dividerThickness1 = 1;
					}
					// The grid paint uses a 1dp stroke with a minimum of 1 px.
					Paint horizontalGridPaint = new Paint();
					horizontalGridPaint.setAntiAlias(true);
					horizontalGridPaint.setColor(ContextCompat.getColor(this,
							R.color.care_light_line_color));
					horizontalGridPaint.setStrokeWidth(dividerThickness1);
					horizontalGridPaint.setDither(false);
					lineChart.a(com.db.chart.view.b_2.a_2.HORIZONTAL, 3, 2,
							horizontalGridPaint);

					lineChart.setyUnit(getString(R.string.vehicle_voltage_v));
					lineChart.setyUnitTextSize(UIHelper.convertDpToPx(this,
							10));

					lineChart.setOnMoveListener(moveListener);
					lineChart.setIsXaxisLabelAlign(true);
					lineChart.setIsShowTopExtraSpace(true);
					lineChart.setIsDrawCustomDots(true);
					lineChart.b();

				}

			}
		}
	}

	/**
	 * Only makes the tip visible; nothing here hides it or clears a chart already drawn.
	 */
	private void showNoBatteryTip() {
		findViewById(R.id.iv_not_battery_info_tip).setVisibility(View.VISIBLE);
	}

	/**
	 * 动态调整滑动视图的高度
	 */
	private void resizePagerHeight() {
		// 测量提示项布局的高度
		View testView = View.inflate(AppContext.getInstance(),
				R.layout.battery_info_tips_item, null);
		// Measures a throwaway tip item holding titles[3], at exactly screen width minus 20dp with
		// unbounded height. It adds 35dp and applies the total to the pager's parent. The title
		// array needs at least four entries, and the parent must use LinearLayout params.
		TextView tipContent = testView.findViewById(R.id.vehicle_tip_title);
		String[] titles = getResources().getStringArray(
				R.array.vehicle_battery_tip_title);
		tipContent.setText(titles[3]);
		testView.measure(View.MeasureSpec.makeMeasureSpec(
				(int) (PhoneInfoUtils.getScreenWidth(this) - UIHelper
						.convertDpToPx(this, 20)),
				View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED));
		int height = testView.getMeasuredHeight()
				+ UIHelper.convertDpToPxInt(this, 35);

		View tPager = (View) findViewById(R.id.vehicle_view_pager).getParent();
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tPager
				.getLayoutParams();
		params.height = height;
		tPager.setLayoutParams(params);
	}

	/**
	 * Page count follows titles, so contents needs at least as many entries. Each page is freshly
	 * inflated, added to the container and used as its own key, compared by identity.
	 * POSITION_NONE makes notifyDataSetChanged rebuild every page.
	 */
	private class TipsAdapter extends PagerAdapter {
		private String[] titles = getResources().getStringArray(
				R.array.vehicle_battery_tip_title);
		private String[] contents = getResources().getStringArray(
				R.array.vehicle_battery_tip_content);

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View layout = View.inflate(AppContext.getInstance(),
					R.layout.battery_info_tips_item, null);

			TextView tipTitle = layout.findViewById(R.id.vehicle_tip_title);
			tipTitle.setText(titles[position]);
			TextView tipContent = layout.findViewById(R.id.vehicle_tip_content);
			tipContent.setText(contents[position]);

			container.addView(layout);
			return layout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name, so the tracked page time
		// covers only the resumed period.
		TCAgent.onPageStart(this,
				getResources().getString(R.string.BatteryInfoActivity_text));
	}


	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this,
				getResources().getString(R.string.BatteryInfoActivity_text));
	}
}
