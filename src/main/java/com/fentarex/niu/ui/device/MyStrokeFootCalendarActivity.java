/*
 * Shows a scrolling month calendar so the user can pick a day, then returns that day to the
 * caller. onCreate reads the selected day, the udid, the calendar type, the minimum and maximum
 * day strings and an optional map of marked days from the intent; setupCalendar then builds a
 * FootCalendarAdapter. The adapter's callback puts the new day under "foot.date.new", sets result
 * code 1 and finishes the activity.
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

/**
 * 脚步 设备日历
 */
public class MyStrokeFootCalendarActivity extends CommonActivity
{
	private final static String logTag = MyStrokeFootCalendarActivity.class.getSimpleName();
	
	// 远程设备udid
	private String udid;
	
	// 最小可选日期串
	private String minDate;
	
	// 最大可选日期串
	private String maxDate;
	
	// 当前选中日期
	private Date selectedDate = null;
	/**
	 * Read from the "type" extra, default 0; setupCalendar uses it to choose how the adapter
	 * enables days.
	 */
	private int calendarType;
	
	/**
	 * Stays null unless the intent carries a "markedEbicycleDays" bundle holding a
	 * SerializableMap; it is only used when calendarType is 1.
	 */
	private Map<String, Set<String>> markedEbicycleDays;

	public MyStrokeFootCalendarActivity()
	{
		super(logTag, R.string.calendar, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foot_calendar_activity);

		// 得到当前选中日期
		Intent intent = getIntent();
		// The incoming day uses the yyyy-MM-dd pattern, while minDate and maxDate are parsed in
		// setupCalendar with yyyyMMdd.
		String date = intent.getStringExtra("foot.date");
		// 得到显示参数
		udid = intent.getStringExtra("udid");
		calendarType = intent.getIntExtra("type", 0);
		minDate = intent.getStringExtra("minDate");
		maxDate = intent.getStringExtra("maxDate");
		Bundle all = intent.getBundleExtra("markedEbicycleDays");
		if (all != null)
		{
			SerializableMap tmpmap = (SerializableMap) all.get("markedEbicycleDays");
			// 把SerializableHashMap对象还原为HashMap
			if (tmpmap != null)
			{
				markedEbicycleDays = tmpmap.getMap();
			}
		}

		// A blank date selects today; a date that cannot be parsed is only logged, and
		// selectedDate keeps its initial null.
		if (!StringUtils.isBlank(date))
		{
			
			try
			{
				selectedDate = DataFormat.stringToDate(date,"yyyy-MM-dd");
			}
			catch (ParseException ex)
			{
				Log.e(logTag, ex.getMessage());
			}
			
		}
		else {
			selectedDate = new Date();
		}
		
		setupCalendar();
	}

	private void setupCalendar()
	{
		// 容纳日历的容器
		ListView listView = (ListView) findViewById(R.id.foot_calendar_list_view);

		// 设置日期选中
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(selectedDate);

		int minusYear = 0;
		// The year is clamped to at least 1 so the month counts below do not go negative through
		// the year term.
		int year = calendar.get(Calendar.YEAR) <= 1 ? 1 : calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		// minusYear is the list position of the selected month, counted in months from the first
		// month the list shows. Example: selected month two years and three months after minDate's
		// month, with minDate not at year 1 month index 1, gives 2*12+3+1 = 28.
		if (!StringUtils.isEmpty(minDate) && !StringUtils.isEmpty(maxDate))
		{
			try
			{
				calendar.setTime(DataFormat.stringToDate(minDate, "yyyyMMdd"));
				int yearMin = calendar.get(Calendar.YEAR);
				int monthMin = calendar.get(Calendar.MONTH);
				minusYear = (yearMin == 1 && monthMin == 1) ? 0 : 1;
				minusYear = (year - yearMin) * 12 + (month - monthMin) + minusYear;
			}
			catch (ParseException e)
			{
				// A minDate that fails to parse falls back to position 0, the top of the list.
				e.printStackTrace();
				minusYear = 0;
			}
		}
		else
		{
			// Without both bounds, the position counts months from January of year 1; e.g. year 3,
			// month index 4 gives 2*12+4 = 28.
			minusYear = (year - 1) * 12 + month;
		}

		// Each calendar column gets one seventh of the screen width, one column per weekday.
		int columnWidth = PhoneInfoUtils.getScreenWidth(this) / 7;
		
		FootCalendarAdapter calendarAdapter = new FootCalendarAdapter(udid, listView, minusYear, columnWidth, selectedDate,
				new FootCalendarAdapter.onSelectNewDateCallback()
				{
					@Override
					public void onSelectedNewDate(Date newDate)
					{
						Intent intent = getIntent();
						// 添加返回日期
						intent.putExtra("foot.date.new", DataFormat.dateToString(newDate, "yyyy-MM-dd"));
						// 返回操作码
						setResult(1, intent);
						
						MyStrokeFootCalendarActivity.this.finish();
					}
				});
		
		
		// Type 0 enables days between minDate and maxDate; type 1 passes the marked-day map as
		// well; any other type leaves the adapter's default enabled days.
		switch (calendarType) {
		case 0:
			calendarAdapter.setMinMaxEnabledDays(minDate, maxDate, 0);
			break;
		case 1:
			calendarAdapter.setEbicycleDistanceEnabledDays(minDate, maxDate, markedEbicycleDays);
			break;
		default:
			break;
		}
		
		// 设置适配器
		listView.setAdapter(calendarAdapter);
		// Scrolling to minusYear makes the month of the selected day visible when the screen
		// opens.
		listView.setSelection(minusYear);
		
	}
}
