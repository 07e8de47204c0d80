package com.fentarex.niu.ui.ebicycle;

/**
 * The trip history the newer trip maps open: the same day-by-day list with the same extras
 * ("udid", "tripDate", "toTrip") and result (code 2 with "dateTime", "datePosition", "getTime")
 * as {@link MyStrokeFootTripListActivity}.
 */
public class MyStrokeFootTripListNewActivity extends MyStrokeFootTripListActivity {
}
