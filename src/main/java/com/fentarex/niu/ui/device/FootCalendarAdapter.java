/*
 * Backs a ListView in which each row is one month, drawn as a weekday header followed by a grid of
 * day cells, and position minus startMonthOffset is the number of months from the start day's
 * month. getView computes each row's month and fills its cells through fillMonthDays. For the foot
 * type it asks FootDataRequest which days have data, caches the answer per row and redraws the row
 * if it is still on screen when the answer arrives. The range setters fix the row count and the
 * first and last enabled days; without them the list is open-ended. Tapping an enabled day hands
 * its Date to onSelectNewDateCallback.
 */
package com.fentarex.niu.ui.device;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentarex.niu.AppContext;
import com.fentarex.niu.R;
import com.fentarex.niu.support.data.CareDataRequestListener;
import com.fentarex.niu.support.data.DataRequestException;
import com.fentarex.niu.support.data.FootDataRequest;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.util.UIHelper;

import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FootCalendarAdapter extends BaseAdapter {

	private ListView listView;
	/**
	 * Row of the start day's month; position - startMonthOffset gives the month offset used
	 * throughout.
	 */
	private int startMonthOffset;
	private int itemWidth = 0;
	private int itemHeight = 0;
	/**
	 * Horizontal padding that centres a cell when a column is wider than itemHeight.
	 */
	private int dayPadding = 0;

	private Date baseDate;
	/**
	 * Day of month of the start day, without leading zero, matched against cell text to mark it
	 * selected.
	 */
	private String baseDay;
	// 月标题格式化
	private SimpleDateFormat dayTitleFormat;
	private SimpleDateFormat monthFormat;

	/**
	 * Set on the first scroll-state change; until then getView loads data for each row it draws,
	 * afterwards loads run only when scrolling goes idle.
	 */
	private boolean userScrolled;

	// 本月份元素偏移值
	private int currentMonthOffset;
	private String todayDay; // 最后可选日期的日
	private String endDay; // 开始月份的开始一天

	private String udid;

	private FootDataRequest footRequest;

	/**
	 * Day labels per row, softly referenced so the memory can be reclaimed and rebuilt on demand.
	 */
	private HashMap<Integer, SoftReference<String[]>> dayTextCache = new HashMap<Integer, SoftReference<String[]>>();

	/**
	 * Day numbers with foot data per row; a null value means the answer had no days, and
	 * containsKey still stops a repeat request.
	 */
	private HashMap<Integer, Set<String>> footDaysCache = new HashMap<Integer, Set<String>>();

	private onSelectNewDateCallback dateCallback;

	/**
	 * -1 until a range setter runs; getCount then reports a very large count.
	 */
	private int itemCount = -1;
	
	private Map<String, Set<String>> ebicycleDays;
	/**
	 * Row of the first enabled month, checked only for the e-bicycle type.
	 */
	private int endMonthOffset;

	public static final int CALENDAR_FOOT = 0;
	public static final int CALENDAR_EBICYCLE_DISTANCE = 1;

	private int calendarType = CALENDAR_FOOT;

	public void setCalendarType(int calendarType) {
		this.calendarType = calendarType;
	}

	public interface onSelectNewDateCallback {
		public void onSelectedNewDate(Date date);
	}

	public FootCalendarAdapter(String udid, ListView listView,
			int startMonthOffset, int itemWidth, Date centerDate,
			onSelectNewDateCallback dateCallback) {
		this.udid = udid;
		this.listView = listView;
		this.startMonthOffset = startMonthOffset;
		this.itemWidth = itemWidth;

		itemHeight = (int) UIHelper.convertSpToPx(AppContext.getInstance(), 40);

		// For example 100px columns and 80px cells give 10px padding on each side.
		dayPadding = itemWidth > itemHeight ? (itemWidth - itemHeight) / 2 : 0;

		this.baseDate = centerDate;
		SimpleDateFormat format = new SimpleDateFormat("d");
		baseDay = format.format(centerDate);

		this.dateCallback = dateCallback;

		footRequest = new FootDataRequest(AppContext.getInstance(),
				FootCalendarAdapter.class);

		String dayTitleFormatStr = AppContext.getInstance().getString(
				R.string.device_calendar_time);
		dayTitleFormat = new SimpleDateFormat(dayTitleFormatStr);

		monthFormat = new SimpleDateFormat("yyyy/MM");

		Calendar calendar = Calendar.getInstance();
		todayDay = format.format(calendar.getTime());

		int currentYear = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH);
		calendar.setTime(centerDate);
		// Row of today's month: with the start day in January 2024, today in March 2024 and
		// startMonthOffset 5 it is 0*12 + (2 - 0) + 5 = 7; later days are disabled.
		currentMonthOffset = (currentYear - calendar.get(Calendar.YEAR)) * 12
				+ (currentMonth - calendar.get(Calendar.MONTH))
				+ startMonthOffset;

		setScrollListener(listView);
	}

	/**
	 * Sets the last enabled day from maxDate and the first from minDate, both yyyyMMdd, and sizes
	 * the list to their months plus spare rows.
	 */
	public void setEbicycleDistanceEnabledDays(String minDate, String maxDate,
			Map<String, Set<String>> ebicycleDays) {
		calendarType = CALENDAR_EBICYCLE_DISTANCE;
		this.ebicycleDays = ebicycleDays;

		Calendar max = Calendar.getInstance();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

		try {
			max.setTime(sdf.parse(maxDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Date maxDateTime = max.getTime();

		SimpleDateFormat format = new SimpleDateFormat("d");
		todayDay = format.format(maxDateTime);

		int currentYear = max.get(Calendar.YEAR);
		int currentMonth = max.get(Calendar.MONTH);
		Calendar current = Calendar.getInstance();
		current.setTime(baseDate);
		currentMonthOffset = (currentYear - current.get(Calendar.YEAR)) * 12
				+ (currentMonth - current.get(Calendar.MONTH))
				+ startMonthOffset;

		Calendar min = Calendar.getInstance();
		// Preset to the start day so a minDate that fails to parse falls back to it.
		min.setTime(baseDate);
		try {
			min.setTime(sdf.parse(minDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Date minDateTime = min.getTime();
		endDay = format.format(minDateTime);

		int endYear = min.get(Calendar.YEAR);
		int endMonth = min.get(Calendar.MONTH);
		
		endMonthOffset = (endYear - current.get(Calendar.YEAR)) * 12
				+ (endMonth - current.get(Calendar.MONTH)) + startMonthOffset;

		if (endYear == 1 && endMonth == 1) {
			itemCount = currentMonthOffset - endMonthOffset + 2;
		} else {
			// With start day 2023-05-10 on row 3, minDate 20230315 and maxDate 20230620, the max
			// month is row 4 and the min month row 1, so 4 - 1 + 3 = 6 rows: February through
			// July, one spare month each side.
			itemCount = currentMonthOffset - endMonthOffset + 3;
		}
	}

	/**
	 * Reuses the e-bicycle setter with no marked days only for the bounds and row count, then
	 * restores the requested type; for the foot type minDate only trims rows, since
	 * beforeStartTime applies to the e-bicycle type alone.
	 */
	public void setMinMaxEnabledDays(String minDate, String maxDate,
			int calendarType) {
		setEbicycleDistanceEnabledDays(minDate, maxDate, null);
		this.calendarType = calendarType;
	}

	private void setScrollListener(ListView listView) {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!userScrolled) {
					userScrolled = true;
				}

				if (calendarType == CALENDAR_FOOT) {
					// When scrolling stops, requests data for every visible row; loadFootData
					// skips rows already cached.
					if (SCROLL_STATE_IDLE == scrollState) {
						int first = view.getFirstVisiblePosition();
						int last = view.getLastVisiblePosition();
						for (int i = first; i <= last; i++) {
							int offset = i - startMonthOffset;
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(baseDate);
							calendar.set(Calendar.DAY_OF_MONTH, 1);
							calendar.add(Calendar.MONTH, offset);

							Date monthDate = calendar.getTime();
							loadFootData(i, monthDate);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Rebuilds the tapped date from the row tag and the cell label, and calls back only when it
	 * differs from the start day.
	 */
	private View.OnClickListener dayClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			ViewGroup dayView = (ViewGroup) v;
			TextView textView = (TextView) dayView.getChildAt(0);
			String dayStr = textView.getText().toString();
			if (!StringUtils.isBlank(dayStr)) {
				try {
					int day = Integer.parseInt(dayStr);
					int offset = position - FootCalendarAdapter.this.startMonthOffset;
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(FootCalendarAdapter.this.baseDate);
					
					int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
					// Anchors at day 1 before moving months so the start day's day of month cannot
					// be clamped into the target month.
					calendar.set(Calendar.DAY_OF_MONTH, 1);
					calendar.add(Calendar.MONTH, offset);
					if (day != 1) {
						calendar.set(Calendar.DAY_OF_MONTH, day);
					}
					Date date = calendar.getTime();
					// Same month title and same day means the tapped day is the one already
					// chosen.
					if(!dayTitleFormat.format(date).equals(dayTitleFormat.format(baseDate)) || day != currentDay) {
						FootCalendarAdapter.this.dateCallback.onSelectedNewDate(date);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Requests once per row the days with foot data in that row's month; date is the first of the
	 * month.
	 */
	private void loadFootData(final int position, final Date date) {
		if (!footDaysCache.containsKey(position)) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.add(Calendar.MONTH, 1);
			// First of the month plus one month minus one day is its last day, e.g. 2024-02-01
			// gives 2024-02-29.
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			Date endDate = calendar.getTime();

			footRequest.getHasFootDay(udid, date, endDate,
					new CareDataRequestListener<FootDataRequest.HasFootData>() {

						@Override
						public void onNormalResponse(FootDataRequest.HasFootData response,
								int code) {
							if (response != null) {
								Set<String> footDaySet = response
										.getHasFootDateSet();

								int size = footDaySet == null ? 0 : footDaySet
										.size();
								Set<String> dateSet = null;
								if (size > 0) {
									dateSet = new HashSet<String>(size);

									for (String day : footDaySet) {
										// Keeps the last two characters and drops a leading zero,
										// so a date ending in 05 becomes 5, matching the cell
										// labels.
										String dayNum = day.substring(
												day.length() - 2, day.length());
										if (dayNum.startsWith("0")) {
											dayNum = dayNum.substring(1);
										}

										dateSet.add(dayNum);
									}
								}

								footDaysCache.put(position, dateSet);

								// Redraws only if the row is still on screen; its child index is
								// position minus the first visible position, and its second child
								// is the days grid.
								if (position >= FootCalendarAdapter.this.listView
										.getFirstVisiblePosition()
										&& position <= FootCalendarAdapter.this.listView
												.getLastVisiblePosition()) {

									ViewGroup view = (ViewGroup) FootCalendarAdapter.this.listView
											.getChildAt(position
													- FootCalendarAdapter.this.listView
															.getFirstVisiblePosition());
									GridLayout days = (GridLayout) view
											.getChildAt(1);
									if (days != null) {
										fillMonthDays(days, position, date);
									}
								}
							}
						}

						@Override
						public boolean onErrorResponse(DataRequestException exc,
								int code) {
							// Errors cache nothing, so a later idle scroll asks again.
							return false;
						}

						@Override
						public boolean onAbnormalResponse(FootDataRequest.HasFootData response,
								int code) {
							return false;
						}
					});
		}
	}

	@Override
	public int getCount() {
		// An unset count gives Integer.MAX_VALUE / 4 rows, so the list has no practical end.
		return itemCount >= 0 ? itemCount : Integer.MAX_VALUE / 4;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = View.inflate(AppContext.getInstance(),
					R.layout.foot_calendar_item, null);
			holder.monthTitle = (TextView) convertView
					.findViewById(R.id.foot_calendar_month);
			holder.daysGrid = (GridLayout) convertView
					.findViewById(R.id.foot_calendar_days);

			// Lays the grid out in rows of seven, child i at row i / 7 and column i % 7, all cells
			// the same size; children after the first seven, the header, get the centring padding.
			int count = holder.daysGrid.getChildCount();
			for (int i = 0; i < count; i++) {
				GridLayout.LayoutParams param = new GridLayout.LayoutParams(
						GridLayout.spec(i / 7), GridLayout.spec(i % 7));

				param.width = itemWidth;
				param.height = itemHeight;
				if (i > 6 && dayPadding > 0) {
					holder.daysGrid.getChildAt(i).setPadding(dayPadding, 0,
							dayPadding, 0);
				}

				holder.daysGrid.getChildAt(i).setLayoutParams(param);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Month for this row: the start month moved by offset, on day 1.
		int offset = position - startMonthOffset;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(baseDate);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.MONTH, offset);

		Date monthDate = calendar.getTime();
		holder.monthTitle.setText(dayTitleFormat.format(monthDate));

		// Before any scroll the listener never fires, so rows drawn at first load their own data
		// here.
		if (!userScrolled && calendarType == CALENDAR_FOOT) {
			loadFootData(position, monthDate);
		}

		fillMonthDays(holder.daysGrid, position, monthDate);

		return convertView;
	}

	/**
	 * Writes day labels into one month's grid and sets each cell's enabled, selected, visible and
	 * clickable state from the range, the marked days and the start day.
	 */
	private void fillMonthDays(GridLayout daysLayout, int position, Date date) {
		int offset = position - startMonthOffset;

		Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
		calendar.setTime(date);

		// DAY_OF_WEEK - 1 is the number of blank cells before day 1, counting from Sunday as 0.
		int firstWeekOffset = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		int lastDayOffset = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		SoftReference<String[]> dayTextRef = dayTextCache.get(position);
		// caculate the day text
		String[] dayTexts;
		if (dayTextRef == null || dayTextRef.get() == null) {
			// 37 labels cover the worst case of 6 leading blanks plus 31 days; a 31-day month
			// starting on Wednesday has blanks at 0 to 2, days 1 to 31 at 3 to 33 and blanks at 34
			// to 36.
			dayTexts = new String[36 + 1];
			for (int i = 0; i < dayTexts.length; i++) {
				int dayTxtOrder = i - firstWeekOffset + 1;

				if (i < firstWeekOffset || dayTxtOrder > lastDayOffset) {
					dayTexts[i] = "";
				} else {
					dayTexts[i] = String.valueOf(dayTxtOrder);
				}
			}
			dayTextRef = new SoftReference<String[]>(dayTexts);

			dayTextCache.put(position, dayTextRef);
		} else {
			dayTexts = dayTextRef.get();
		}

		Set<String> dateSet = null;
		switch (calendarType) {
		case CALENDAR_FOOT:
			dateSet = footDaysCache.get(position);
			break;
		case CALENDAR_EBICYCLE_DISTANCE:
			if (ebicycleDays != null) {
				// E-bicycle marked days are looked up by the month's yyyy/MM key.
				dateSet = ebicycleDays.get(monthFormat.format(date));
			}
			break;
		}

		// Cells 7 to 43 are the day cells after the header row and map to labels 0 to 36.
		for (int i = 7; i <= 43; i++) {
			ViewGroup dayParent = (ViewGroup) daysLayout.getChildAt(i);
			ViewGroup dayView = (ViewGroup) dayParent.getChildAt(0);

			TextView dayText = (TextView) dayView.getChildAt(0);
			dayView.getChildAt(1);

			String day = dayTexts[i - 7];

			dayText.setText(day);
			try {
				// after or equals current month and day
				boolean afterEndTime = (day.length() <= 0 || position > currentMonthOffset
						|| (position == currentMonthOffset && Integer
								.parseInt(day) > Integer.parseInt(todayDay)));
				// For the e-bicycle type a blank cell in the first month throws
				// NumberFormatException here, skipping the enable step; the data check below
				// disables it anyway.
				boolean beforeStartTime = calendarType == CALENDAR_EBICYCLE_DISTANCE ? position < endMonthOffset
						|| (position == endMonthOffset && Integer.parseInt(day) < Integer
								.parseInt(endDay))
						: false;

				if (afterEndTime || beforeStartTime) {
					dayView.setEnabled(false);
					dayText.setEnabled(false);
				} else {
					dayView.setEnabled(true);
					dayText.setEnabled(true);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			// Only the start day in the start month is marked selected.
			if (offset == 0 && baseDay.equals(day)) {
				dayView.setSelected(true);
				dayText.setSelected(true);
			} else {
				dayView.setSelected(false);
				dayText.setSelected(false);
			}

			// Days without data are disabled whatever the range says; days with data only
			// re-enable the text, so the cell keeps the range result.
			if (day.length() > 0 && dateSet != null && dateSet.contains(day)) {
				dayText.setEnabled(true);
			} else {
				dayView.setEnabled(false);
				dayText.setEnabled(false);
			}

			// Cells 35 and later form the last rows and collapse when blank, so shorter months
			// take less height.
			if (i > 34) {
				if (day.length() > 0) {
					dayParent.setVisibility(View.VISIBLE);
				} else {
					dayParent.setVisibility(View.GONE);
				}
			}

			dayView.setTag(position);

			// A cell is clickable only when visible, enabled, not selected and with enabled text.
			if (dayView.getVisibility() != View.VISIBLE || !dayView.isEnabled()
					|| dayView.isSelected() || !dayText.isEnabled()) {
				dayView.setOnClickListener(null);
			} else {
				dayView.setOnClickListener(dayClickListener);
			}
		}
	}

	/**
	 * Holds a row's title and grid so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView monthTitle;
		GridLayout daysGrid;
	}
}
