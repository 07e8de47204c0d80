/*
 * Shows a scrolling month-by-month calendar in a ListView and returns the day the user taps to the
 * caller. onCreate reads the start day, device id, calendar type, date bounds and an optional map
 * of marked days from the launching Intent. initCalendar then works out which list row holds the
 * start month, builds a FootCalendarAdapter, sets its enabled range by type and scrolls to that
 * row. A tap on a new day is put back into the Intent as a yyyy-MM-dd string under foot.date.new,
 * with result code 1, and the activity finishes.
 */
package com.fentarex.niu.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.fentarex.niu.R;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.ebicycle.SerializableMap;
import com.fentarex.niu.util.DataFormat;
import com.fentarex.niu.util.PhoneInfoUtils;
import com.fentarex.niu.util.StringUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public class FootCalendarActivity extends CommonActivity {

	private static final String TAG = FootCalendarActivity.class
			.getSimpleName();

	private Date selectedDate = null;

	private String udid = null;

	private String minDate;
	private String maxDate;

	private Map<String, Set<String>> markedEbicycleDays;

	private int calendarType;

	public FootCalendarActivity() {
		super(TAG, R.string.calendar, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foot_calendar_activity);

		final Intent intent = getIntent();
		String destDate = intent.getStringExtra("foot.date");
		this.udid = intent.getStringExtra("udid");

		calendarType = intent.getIntExtra("type", 0);

		minDate = intent.getStringExtra("minDate");
		maxDate = intent.getStringExtra("maxDate");

		Bundle bundle = intent.getBundleExtra("markedEbicycleDays");
		if (bundle != null) {
			SerializableMap map = (SerializableMap) bundle
					.get("markedEbicycleDays");
			if (map != null) {
				markedEbicycleDays = map.getMap();
			}
		}

		if (!StringUtils.isBlank(destDate)) {
			try {
				selectedDate = DataFormat.stringToDate(destDate, "yyyy-MM-dd");
			} catch (ParseException e) {
				Log.e(TAG, e.getMessage());
			}
		} else {
			// With no start day given, today's month is shown and today is the selected day.
			selectedDate = new Date();
		}

		initCalendar();
	}

	private void initCalendar() {
		ListView listView = (ListView) findViewById(R.id.foot_calendar_list_view);
		// find the offset value of current month off setMinDate month
		int offsetValue = 0;
		Calendar currentDate = Calendar.getInstance();
		currentDate.setTime(selectedDate);
		int currentYear = currentDate.get(Calendar.YEAR);
		if (currentYear <= 1) {
			currentYear = 1;
		}
		int currentMonth = currentDate.get(Calendar.MONTH);

		if (!StringUtils.isEmpty(minDate) && !StringUtils.isEmpty(maxDate)) {
			try {
				Date date = DataFormat.stringToDate(minDate, "yyyyMMdd");
				Calendar min = Calendar.getInstance();
				min.setTime(date);
				int minYear = min.get(Calendar.YEAR);
				int minMonth = min.get(Calendar.MONTH);
				// With bounds, rows count months from the minDate month plus one leading row; for
				// minDate 20230315 and start day 2023-05-10 this is 0*12 + (4 - 2) + 1 = 3.
				offsetValue = (currentYear - minYear) * 12
						+ (currentMonth - minMonth)
						+ (minYear == 1 && minMonth == 1 ? 0 : 1);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			// Without bounds, rows count months from January of year 1, so March 2024 lands on row
			// 2023*12 + 2 = 24278 of the adapter's open-ended list.
			offsetValue = (currentYear - 1) * 12 + currentMonth;
		}

		// One grid column per weekday, so each day cell gets a seventh of the screen width.
		int itemWidth = PhoneInfoUtils.getScreenWidth(this) / 7;

		// 拿到Adapter
		FootCalendarAdapter adapter = new FootCalendarAdapter(udid, listView,
				offsetValue, itemWidth, selectedDate,
				new FootCalendarAdapter.onSelectNewDateCallback() {

					@Override
					public void onSelectedNewDate(Date date) {
						// Reuses the launching Intent so the caller gets its own extras back along
						// with the new day.
						final Intent intent = getIntent();
						intent.putExtra("foot.date.new", DataFormat
								.dateToString(date, "yyyy-MM-dd"));
						setResult(1, intent);

						finish();
					}
				});

		switch (calendarType) {
		case FootCalendarAdapter.CALENDAR_FOOT:
			adapter.setMinMaxEnabledDays(minDate, maxDate, calendarType);
			break;
		case FootCalendarAdapter.CALENDAR_EBICYCLE_DISTANCE:
			adapter.setEbicycleDistanceEnabledDays(minDate, maxDate,
					markedEbicycleDays);
			break;
		// Any other type leaves the adapter with no row limit and with its enabled range ending at
		// today.
		default:
			break;
		}

		listView.setAdapter(adapter);
		// Brings the start month's row to the top of the list.
		listView.setSelection(offsetValue);
	}

}
