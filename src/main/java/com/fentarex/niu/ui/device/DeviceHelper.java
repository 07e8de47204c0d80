/*
 * Static helpers that turn DeviceConfig, DeviceLocation and SafeRegion data into display text,
 * icons and small yes/no decisions for device screens. The time helpers take integer timestamps
 * and clamp stay intervals to the calendar day of a reference "now", and they share
 * formatTimeElapsed for the duration wording. The state helpers all key off the integer from
 * getState(): getStateText gives the text for each code, and the icon, battery and category
 * helpers each decide which codes count as normal. displayPhoto and displayCenteredPhoto pick an
 * image source by device kind, and encodeUdid/encodeDownloadUdid and decodeUdid form a round trip
 * for udids shared as text. Strings come from the AppContext singleton and user data from
 * UserMemoryCache.
 */
package com.fentarex.niu.ui.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentarex.niu.AppContext;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.MyUIL;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.DeviceLocation;
import com.fentarex.niu.entity.Friend;
import com.fentarex.niu.entity.SafeRegion;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.DeviceBizHelper;
import com.fentarex.niu.ui.common.DeviceActivateHelper;
import com.fentarex.niu.ui.common.LocationHelper;
import com.fentarex.niu.ui.user.UserHelper;
import com.fentarex.niu.util.DataFormat;
import com.fentarex.niu.util.DateUtils;
import com.fentarex.niu.util.PhoneInfoUtils;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.util.UIHelper;
import com.fentarex.niu.util.Validator;
import com.jalrotor.map.model.CLatLng;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class DeviceHelper {
	private final static String TAG = DeviceHelper.class.getSimpleName();
	
	/**
	 * Orders devices by getTime() descending and pushes entries that are null or have no time
	 * towards the end; orderByTimeDesc uses it. Example: for times 300 and 100, compare(300, 100)
	 * sees t2 < t1 and returns -1, so the 300 entry sorts first.
	 */
	private static class DeviceComparator implements Comparator<DeviceConfig> {
		@Override
		public int compare(DeviceConfig o1, DeviceConfig o2) {
			if (o1 == null || o1.getTime() == null) {
				return 1;
			}

			if (o2 == null || o2.getTime() == null) {
				return -1;
			}

			int t1 = o1.getTime();
			int t2 = o2.getTime();
			
			if (t2 < t1) {
				return -1;

			} else if (t1 == t2) {
				return 0;

			} else {
				return 1;
			}

		}
	}
	
	public static String[] formatTimeOfLocation(Integer startTime,
			Integer endTime) {
		return formatTimeOfLocation(new Date(), startTime, endTime);
	}
	
	/**
	 * Buckets how long a stay lasted into levels 1 to 5, after clamping the interval to the
	 * calendar day of now. Missing times, a zero start, or a start and end that are equal after
	 * integer division by 60 all give the lowest level, 1. A date parse failure also gives level
	 * 1.
	 */
	public static int computeStayTimeLevel(Date now, Integer startTime, Integer endTime) {
		if (startTime == null || endTime == null || startTime == 0 || (endTime / 60 == startTime / 60)) {
			return 1;
		}
		
		if (now == null) {
			now = new Date();
		}
		
		Date t1 = DataFormat.toDate(startTime);
		Date t2 = DataFormat.toDate(endTime);
		
		Calendar start = Calendar.getInstance();
		start.setTime(t1);
		
		Calendar end = Calendar.getInstance();
		end.setTime(t2);
		
		Date startDay = start.getTime();
		Date endDay = end.getTime();
		
		boolean sameStartDay = DateUtils.isSameDay(now, startDay);
		boolean sameEndDay = DateUtils.isSameDay(now, endDay);
		
		// A start on a different day from now is moved to 00:00 of now's day, and an end on a
		// different day is moved to 23:59, so only the part of the stay on that day is measured.
		// Example: start yesterday 22:00, end today 01:30, now today gives 00:00 to 01:30, which
		// is 90 minutes and level 3.
		if (!sameStartDay) {
			String dateText = DataFormat.dateToString(now, "yyyy-MM-dd") + " 00:00";
			try {
				startDay = DataFormat.stringToDate(dateText, "yyyy-MM-dd HH:mm");
				
			} catch (ParseException e) {
				return 1;
			}
		}

		if (!sameEndDay) {
			String dateText = DataFormat.dateToString(now, "yyyy-MM-dd") + " 23:59";
			try {
				endDay = DataFormat.stringToDate(dateText, "yyyy-MM-dd HH:mm");
				
			} catch (ParseException e) {
				return 1;
			}
		}
		
		// period is in whole minutes, truncated. The thresholds are inclusive, so exactly 5
		// minutes is level 1 and 6 minutes is level 2. A negative span also falls into level 1.
		long diff = endDay.getTime() - startDay.getTime();
		int period = (int) (diff / 1000L / 60 );
		
		if (period <= 5) { // <= 5 分
			return 1;
			
		} else if (period <= 30) { // <= 0.5 小时
			return 2;
			
		} else if (period <= 2 * 60) { // <= 2 小时
			return 3;
			
		} else if (period <= 8 * 60) { // <= 8 小时
			return 4;
			
		} else { // > 8 小时
			return 5;
		}
	}
	
	/**
	 * Label text sizes in sp for zoom levels 1 to 5, indexed by zoomLevel - 1.
	 */
	private static final int[] FOOT_POINT_TEXT_SIZE_SP = {8, 12, 13, 14, 16};
	
	/**
	 * Returns {width, height} in pixels for a footprint marker label. Height is the zoom's text
	 * size converted to px plus a 2dp padding of at least 1px. Addresses shorter than 10
	 * characters get a square label (width = height); longer ones use defaultWidth. An
	 * out-of-range zoom falls back to level 1, which keeps the array index in bounds. Example:
	 * zoom 3 uses 13sp.
	 */
	public static int[] getFootPointWidthHeight(int zoomLevel, int addressLen, int defaultWidth) {
		if (zoomLevel < 1 || zoomLevel > 5) {
			zoomLevel = 1;
		}
		int[] size = new int[2];
		int padding = UIHelper.convertDpToPxInt(AppContext.getInstance(), 2);
		if (padding <= 0) {
			padding = 1;
		}
		int height = (int) UIHelper.convertSpToPx(AppContext.getInstance(), FOOT_POINT_TEXT_SIZE_SP[zoomLevel - 1]) + padding;
		int width = defaultWidth;
		if (addressLen < 10) {
			width = height;
		}
		size[0] = width;
		size[1] = height;
		return size;
	}
	
	/**
	 * Returns {time text, duration text} for a footprint entry, and two empty strings for null
	 * times. A zero start shows only the end's HH:mm with no duration. If start and end are equal
	 * after division by 60, the duration is the "less than one minute" text. Otherwise the span is
	 * clamped to now's day as in computeStayTimeLevel and shown as "HH:mm-HH:mm" with
	 * formatTimeElapsed for the duration; a parse failure gives empty strings.
	 */
	public static String[] formatTimeOfFoot(Date now, Integer startTime, Integer endTime) {
		if (startTime == null || endTime == null) {
			return new String[]{"", ""};
		}
		
		if (now == null) {
			now = new Date();
		}
		
		String[] time = new String[]{"", ""};
		if (startTime == 0) {
			time[0] = DataFormat.dateToString(DataFormat.toDate(endTime), "HH:mm");
			
		} else {
			if (endTime / 60 == startTime / 60) {
				time[0] = DataFormat.dateToString(DataFormat.toDate(endTime), "HH:mm");
				time[1] = AppContext.getInstance().getString(R.string.device_less_than_min1);
				
			} else {
				Date t1 = DataFormat.toDate(startTime);
				Date t2 = DataFormat.toDate(endTime);
				
				Calendar start = Calendar.getInstance();
				start.setTime(t1);
				
				Calendar end = Calendar.getInstance();
				end.setTime(t2);
				
				Date startDay = start.getTime();
				Date endDay = end.getTime();
				
				boolean sameStartDay = DateUtils.isSameDay(now, startDay);
				boolean sameEndDay = DateUtils.isSameDay(now, endDay);
				
				if (!sameStartDay) {
					String dateText = DataFormat.dateToString(now, "yyyy-MM-dd") + " 00:00";
					try {
						startDay = DataFormat.stringToDate(dateText, "yyyy-MM-dd HH:mm");
						
					} catch (ParseException e) {
						return new String[]{"", ""};
					}
				}

				if (!sameEndDay) {
					String dateText = DataFormat.dateToString(now, "yyyy-MM-dd") + " 23:59";
					try {
						endDay = DataFormat.stringToDate(dateText, "yyyy-MM-dd HH:mm");
						
					} catch (ParseException e) {
						return new String[]{"", ""};
					}
				}
				
				time[0] = DataFormat.dateToString(startDay, "HH:mm") + "-"
						+ DataFormat.dateToString(endDay, "HH:mm");
				time[1] = formatTimeElapsed(startDay, endDay);
			}
		}
		
		return time;
	}
	
	/**
	 * Returns {last-seen text from DataFormat.formatLastTime relative to now, stay duration}.
	 * Unlike formatTimeOfFoot, the span is not clamped to one day. A zero start gives an empty
	 * duration. An end less than 60 after the start, including a negative difference, gives the
	 * "less than one minute" text. Everything else goes through formatTimeElapsed.
	 */
	public static String[] formatTimeOfLocation(Date now, Integer startTime, Integer endTime) {
		if (startTime == null || endTime == null) {
			return new String[]{"", ""};
		}
		
		if (now == null) {
			now = new Date();
		}
		
		Date t1 = DataFormat.toDate(startTime);
		Date t2 = DataFormat.toDate(endTime);
		
		Calendar start = Calendar.getInstance();
		start.setTime(t1);
		
		Calendar end = Calendar.getInstance();
		end.setTime(t2);
		
		Date startDay = start.getTime();
		Date endDay = end.getTime();
		
		String no = "";
		
		if (startTime == 0 || (endTime - startTime < 60)) {
			no = AppContext.getInstance().getString(R.string.device_less_than_min1);
			if (startTime == 0) {
				no = "";
			}
			
		} else {
			no = formatTimeElapsed(startDay, endDay);
		}
		
		return new String[]{DataFormat.formatLastTime(now, DataFormat.toDate(endTime)), no};
	}
	
	/**
	 * Picks the display name by device kind. Friends use the cached Friend's formatted name.
	 * Find-my-phone entries use their own name, or else the logged-in user's name, or else the
	 * user's phone. Other devices fall back from name to udid, and a null config gives "".
	 */
	public static String formatName(DeviceConfig hand) {
		if (hand == null) {
			return "";
		}
		
		String name = "";
		
		UserMemoryCache memory = UserMemoryCache.getInstance();
        if (hand.isFriend()) {
        	Friend friend = memory.getFriendByUdid(hand.getUdid());
            name = UserHelper.formatFriendName(friend);
        	
        } else if (hand.isFindMyPhone()) {
        	if (!StringUtils.isBlank(hand.getName())) {
        		name = hand.getName();
        		
        	} else {
	        	UserSession user = memory.getUser();
	        	
	            if (!StringUtils.isBlank(user.getName())) {
	                name = user.getName();
	
	            } else {
	                name = user.getPhone();
	            }
        	}
        	
        } else {	        
	        if (!StringUtils.isBlank(hand.getName())) {
	            name = hand.getName();
	
	        } else {
	            name = hand.getUdid();
	        }
        }
        
        return name;
	}
	
	/**
	 * Returns {first second, last second} of the local calendar day containing time, as epoch
	 * seconds. The end is found by adding one day to midnight and stepping back one second.
	 * Because the day is added in local calendar terms, the end lands on 23:59:59 even when
	 * daylight saving changes the day's length.
	 */
	public static Integer[] getTimePeriodOfDay(Date time) {
		Calendar start = Calendar.getInstance();
		start.setTime(time);
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		
		int s = (int)(start.getTimeInMillis() / 1000L);
		
		start.add(Calendar.DAY_OF_MONTH, 1);
		start.add(Calendar.SECOND, -1);
		
		int e = (int)(start.getTimeInMillis() / 1000L);
		
		return new Integer[]{s, e};
	}

	/**
	 * Zero or null inputs return "" before any conversion; other values are converted and passed
	 * to the Date overload.
	 */
	public static String formatTimeElapsed(Integer startTime, Integer endTime) {		
		if (startTime == null || endTime == null || startTime == 0) {
			return "";
		}
		Date t1 = DataFormat.toDate(startTime);
		Date t2 = DataFormat.toDate(endTime);
		
		return formatTimeElapsed(t1, t2);
	}
	
	/**
	 * Treats a missing battery value as 0, which the flag helpers then count as low battery (15 or
	 * less).
	 */
	public static int formatBattery(Integer battery) {
		return battery == null ? 0 : battery;
	}

	/**
	 * Formats t2 - t1 as hours plus leftover minutes, dropping seconds. Example: 125 minutes gives
	 * hours 2 and mins2 5, so the hour-and-minute string; 120 gives the hour-only string; 45 gives
	 * the minute string. Under one minute, or any negative span (mins2 is then not above 0), gives
	 * the "less than one minute" string.
	 */
	public static String formatTimeElapsed(Date t1, Date t2) {
		if (t1 == null || t2 == null) {
			return "";
		}
		
		long diff = t2.getTime() - t1.getTime();
		int mins = (int) (diff / 1000 / 60);
		
		int hours = mins / 60;
		int mins2 = mins - hours * 60;			
		
		Context context = AppContext.getInstance();
		
		if (hours > 0) {
			return mins2 > 0
					? context.getString(R.string.device_about_hour_minute, hours, mins2) 
					: context.getString(R.string.device_about_hour, hours);
				
		} else {
			return mins2 > 0
					? context.getString(R.string.device_about_minute, mins2) 
					: context.getString(R.string.device_less_than_min1);
		}
	}

	/**
	 * Accuracy label for a location record. The !(accuracy > 0) test catches missing, zero,
	 * negative and NaN values; these fall back to a marker by type: 0 gives the GPS marker, 1 the
	 * AGPS marker, anything else "". Otherwise the value is truncated to whole meters. Below 200
	 * the number is shown (150.7 becomes 150), 200 to 1000 inclusive gives the normal text, and
	 * above 1000 gives the low text.
	 */
	public static String formatAccuracyText(Context context, DeviceLocation history) {
		if (history == null) {
			return "";
		}
		
		Float accuracy = history.getAccuracy();
		if (accuracy == null || !(accuracy > 0)) {
			return history.getType() == null
					? ""
					: (history.getType() == 0
							? context.getString(R.string.gps_accuracy_marker)
							: (history.getType() == 1
									? context.getString(R.string.agps_accuracy_marker) : ""));
		}

		int n = accuracy.intValue();
		
		String text = "";
        if (n < 200) { //0-200米
        	text = context.getString(R.string.accuracy_marker, n);

        } else if (n <= 1000) { //200-1000米
        	text = context.getString(R.string.accuracy_normal_text);

        } else {
        	text = context.getString(R.string.accuracy_low_text);
        }
        
        return text;
	}
	
	/**
	 * Same rules as the DeviceLocation overload, applied to the device's own accuracy and type
	 * fields; thresholds changed in one overload need the same change in the other.
	 */
	public static String formatAccuracyText(Context context, DeviceConfig hand) {
		if (hand == null) {
			return "";
		}
		
		Float accuracy = hand.getAccuracy();
		if (accuracy == null || !(accuracy > 0)) {
			return hand.getType() == null
					? ""
					: (hand.getType() == 0
							? context.getString(R.string.gps_accuracy_marker)
							: (hand.getType() == 1
									? context.getString(R.string.agps_accuracy_marker) : ""));
		}

		int n = accuracy.intValue();
		
		String text = "";
        if (n < 200) { //0-200米
        	text = context.getString(R.string.accuracy_marker, n);

        } else if (n <= 1000) { //200-1000米
        	text = context.getString(R.string.accuracy_normal_text);

        } else {
        	text = context.getString(R.string.accuracy_low_text);
        }
        
        return text;
	}
	
	/**
	 * Expiry text rules: null or 0 gives the unknown text, and a negative value gives the "none"
	 * text. A positive value gives the "service to" prefix followed by the date, formatted with
	 * the pattern taken from resources.
	 */
	public static String formatServiceTimeText(Context context, Integer expire) {
		String text = "";
		if (expire == null || expire == 0) {
			text = context.getString(R.string.device_recharge_expiration_unknow);
			
		} else if (expire < 0) {
			text = context.getString(R.string.device_recharge_expiration_none);
			
		} else {
			String pattern = context.getString(R.string.device_recharge_expiration_format);
			Date time = DataFormat.toDate(expire);
			text = context.getString(R.string.device_recharge_expiration_service_to);
			text = text + DataFormat.dateToString(time, pattern);
		}
		
		return text;
	}
	
	public static String formatServiceWarnText(Context context, DeviceConfig hand) {
		return null;
	}
	
	/**
	 * 获取当前时间到到期的剩余天数
	 * @param device
	 * @return 0:当天到期， 1:还有一天到期
	 */
	public static Long getRemainDays(DeviceConfig device) {
		// Non-care devices and missing or non-positive expiry values return null, so callers can
		// tell "no expiry" apart from "expires today" (0). device must be non-null.
		if (!device.isCareDevice() || device.getExpire() == null || device.getExpire() <= 0) {
			return null;
		}
		
		Date now = new Date();
		Date endDate = DataFormat.toDate(device.getExpire());
		return DateUtils.getDiffDays(now, endDate);
	}
	
	/**
	 * Returns null when no tip applies. Remaining days from 0 to 15 give the arrearage tip: 0 uses
	 * the "today" wording, and 3 gives the tip formatted with 3. State 8 then replaces any tip
	 * with the halt text, so that check must stay after the days check.
	 */
	public static String getArrearageTip(DeviceConfig device) {
		Long days = getRemainDays(device);
		String text = null;
		
		Context context = AppContext.getInstance();
		if (days != null && days >= 0 && days <= 15) { //欠费提醒
			if (days == 0) {
				text = context.getString(R.string.device_arrearage_today_tip);
				
			} else {
				text = context.getString(R.string.device_arrearage_tip, days);
			}
		}
		
		if (device.getState() != null && device.getState() == 8) { //停机
			text = context.getString(R.string.device_list_halt_down_recharge);
		}
			
		return text;
	}
	
	/**
	 * Uses the address, then the landmark, then an unknown-place text, and always appends the
	 * radius text. region must be non-null.
	 */
	public static String formatSafeRegionDesc(Context context, SafeRegion region) {
        String name = region.getAddress();
        if (StringUtils.isBlank(name) ) {
            name = region.getLandmark();
        }
        
        if (StringUtils.isBlank(name)) {
            name = context.getString(R.string.device_unknown_center_place);
        }
        
        name += " " + context.getString(R.string.device_nearby_format, region.getRadius());
        
        return name;
	}
	
	/**
	 * Returns true when LocationHelper can produce a last position for the device.
	 */
	public static boolean isPositionValid(DeviceConfig hand) {
		CLatLng position = LocationHelper.getLastPosition(hand);
		return position != null;
	}
	
	/**
	 * Actions are disabled for states 8 and 6 on any device, and for state 7 only on care devices.
	 * getStateText maps these codes to the halt-down, expired and inactive texts. A null config or
	 * state leaves actions enabled.
	 */
	public static boolean shouldDisableActions(DeviceConfig hand) {
		if (hand == null || hand.getState() == null) {
			return false;
		}
		
		if (hand.getState() == 8
				|| hand.getState() == 6
				|| (hand.getState() == 7 && hand.isCareDevice())) {
			return true;	
		}
		
		return false;
	}
	
    /**
     * This overload uses the non-centered default photo.
     */
    public static Bitmap displayPhotoForMapMarker(DeviceConfig hand, ImageView imageView) {
        return displayPhotoForMapMarker(hand, imageView, false);
    }
    
    /**
     * Loads the photo synchronously so the bitmap can be returned to the caller as well as set on
     * imageView. A URL that MyUIL maps to a resource id is decoded from resources. Otherwise the
     * disk-cached file is decoded, and with no cached file a bundled default is used (the center
     * variant when hasMarker is true). The result can be null, because BitmapFactory returns null
     * when decoding fails.
     */
    public static Bitmap displayPhotoForMapMarker(DeviceConfig hand, ImageView imageView, boolean hasMarker) {
        String defaultPhotoUrl = DeviceBizHelper.getPhotoUrlWithDefaultAndLocal(hand, hasMarker);
        
        Integer resId = MyUIL.fetchResourceId(defaultPhotoUrl);
        
        Bitmap bitmap = null;
        if (resId != null) {
        	bitmap = BitmapFactory.decodeResource(AppContext.getInstance().getResources(), resId);
        	imageView.setImageBitmap(bitmap);

        } else {
        	File file = MyUIL.getPhotoInDiskCache(defaultPhotoUrl);
        	
        	if (file != null) {
        		bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());	        		
        			
        	} else if (hasMarker) {
        		bitmap = BitmapFactory.decodeResource(AppContext.getInstance().getResources(),
        				R.drawable.device_photo_default_center);
        		
        	} else {
        		bitmap = BitmapFactory.decodeResource(AppContext.getInstance().getResources(), R.drawable.device_photo_default);
        	}
        	
        	imageView.setImageBitmap(bitmap);
        }
        
        return bitmap;
    }

	
	/**
	 * The order of the kind checks decides which branch runs when a config matches more than one.
	 * Friends come first, then the user's own phone (showing the current user's photo), then other
	 * find-my-phone entries, then regular devices, which fall back to the default device photo. A
	 * null config leaves imageView unchanged.
	 */
	public static void displayPhoto(DeviceConfig hand, ImageView imageView) {
		if (hand == null) {
			return;
		}
		
		if (hand.isFriend()) { //家庭成员
        	//普通头像
            UserHelper.displayFriendPhoto(hand.getPhoto(), imageView);

        } else if (hand.isMyPhone()) { //手机
        	UserMemoryCache manager = UserMemoryCache.getInstance();
        	UserSession user = manager.getUser();
            UserHelper.displayPhoto(user.getPhoto(), imageView);

        } else if (hand.isFindMyPhone()) { //其他手机
        	MyUIL.displayPhoto(DeviceBizHelper.getFMPPhotoResource(hand, false), imageView);

        } else { //用户设备
            MyUIL.displayPhoto(
                    DeviceBizHelper.getPhotoUrlWithDefault(hand),
                    R.drawable.device_photo_default, imageView);
        }
	}
	
	/**
	 * Same dispatch as displayPhoto but with centered variants. Regular devices use the e-bike
	 * main image, with the default car icon as fallback.
	 */
	public static void displayCenteredPhoto(DeviceConfig hand, ImageView imageView) {
		if (hand == null) {
			return;
		}
		
		if(hand.isFriend()) { //家庭成员
        	//普通头像
            UserHelper.displayFriendCenteredPhoto(hand.getPhoto(), imageView);

        } else if (hand.isMyPhone()) { //手机
        	UserMemoryCache manager = UserMemoryCache.getInstance();
        	UserSession user = manager.getUser();
            UserHelper.displayCenteredPhoto(user.getPhoto(), imageView);

        } else if (hand.isFindMyPhone()) { //其他手机
        	MyUIL.displayPhoto(DeviceBizHelper.getFMPPhotoResource(hand, true), imageView);

        } else { //ebike
        	MyUIL.displayPhoto(
                    DeviceBizHelper.getEbikeMainImageUrl(hand),
                    R.drawable.defult_car_icon, imageView);
        }
	}
	
	/**
	 * The view starts GONE and is shown only when isShowBattery allows it. An unknown or negative
	 * battery shows only the unknown icon with empty text. Otherwise the text is the percentage,
	 * and the icon is the charging one in state 5 and the level drawable in other states. At 15%
	 * or less a low-battery suffix and the warning color are added.
	 */
	public static void displayBattery(DeviceConfig hand, TextView tv, int iconPadding) {
		tv.setVisibility(View.GONE);
		
		if (isShowBattery(hand)) {
			tv.setVisibility(View.VISIBLE);
			
			Integer battery = hand.getBattery();
			
			if (battery == null || battery < 0) {
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_battery_unknow_icon, 0, 0, 0);
				tv.setCompoundDrawablePadding(iconPadding);
				tv.setText("");
				
			} else {
				
				int level = hand.getBattery();
				
				tv.setText(level + "%");
				tv.setCompoundDrawablesWithIntrinsicBounds(
						hand.getState() == 5
								? R.drawable.ic_battery_charging_icon
								: R.drawable.battery_level, 0, 0, 0);
				if (iconPadding > 0) {
					tv.setCompoundDrawablePadding(iconPadding);
				}
				
				// Index 0 is the left drawable set just above. setLevel passes the percentage so
				// the level drawable can pick its picture.
				tv.getCompoundDrawables()[0].setLevel(level);
				tv.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.color_53555c));
				
				if (level <= 15) { //电量低
					tv.setText(level + "% " + AppContext.getInstance().getString(R.string.device_low_battery));
					tv.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.care_warn_color));
				}
			}
		}
	}
	
	/**
	 * A state counts as abnormal exactly when getAbnormalStateImageResId returns an icon, which
	 * keeps the text and the icon in agreement. Abnormal states show their state text in the
	 * warning color.
	 */
	public static void displayState(DeviceConfig hand, TextView value) {
		if (getAbnormalStateImageResId(hand) != null) {
			value.setVisibility(View.VISIBLE);
			String text = getStateText(hand);
			value.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.care_warn_color));
			value.setText(text);
			
		} else {
			value.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Battery is shown only for devices that are neither friends nor the user's own phone and
	 * whose state is 0, 5 or 9. A null config or state gives false.
	 */
	public static boolean isShowBattery(DeviceConfig hand) {
		boolean yes = false;
		
		if (hand != null) {						
			Integer state = hand.getState();
			
			yes = !hand.isFriend()
					&& !hand.isMyPhone()
					&& state != null
					&& (state == 0 || state == 5 || state == 9);
		}
		
		return yes;
	}
	
	/**
	 * Needs a non-null care device whose activation is not marked as ignored and whose state is
	 * null or 7. It also requires that DeviceActivateHelper has no record of an activation for
	 * this udid.
	 */
	public static boolean isNeedActivate(DeviceConfig hand) {
		return hand != null && hand.isCareDevice()
				&& !DeviceBizHelper.isFunctionIgnore(hand, "activation")
                && (hand.getState() == null || hand.getState() == 7)
                && !DeviceActivateHelper.hasDoneActivate(hand.getUdid());
	}
	
	/**
	 * Each later match overwrites the earlier icon. The low-battery flag is shown first; a missing
	 * battery counts as 0 and so as low. The phone icon then replaces it for the user's own phone
	 * or a friend, and for other devices with a state the abnormal-state icon replaces it. hand
	 * must be non-null, and the view stays hidden if nothing matched.
	 */
	public static void displayPhotoFlag(DeviceConfig hand, ImageView flag) {
		flag.setVisibility(View.GONE);
		
		int battery = formatBattery(hand.getBattery());
		if (battery <= 15) { //低电量
			flag.setImageResource(R.drawable.device_state_low_battery_icon);
			flag.setVisibility(View.VISIBLE);
		}
		
		if (hand.isMyPhone() || hand.isFriend()) { //手机
			flag.setImageResource(R.drawable.ic_location_phone);
			flag.setVisibility(View.VISIBLE);
			
		} else if (hand.getState() != null) {
			Integer resId = getAbnormalStateImageResId(hand);
			if (resId != null) {
				flag.setImageResource(resId);
				flag.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public static void displayCategoryIcon(DeviceConfig hand, ImageView flag) {
		flag.setVisibility(View.GONE);
		
		if (hand.isMyPhone() || hand.isFriend()) { //手机
			flag.setImageResource(R.drawable.ic_location_phone);
			flag.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Like displayPhotoFlag, but the low-battery icon also requires isShowBattery, and any
	 * abnormal-state icon replaces it.
	 */
	public static void displayStateImage(DeviceConfig hand, ImageView flag) {
		flag.setVisibility(View.GONE);
		
		int battery = formatBattery(hand.getBattery());
		
		if (!hand.isFriend()
				&& !hand.isMyPhone()
				&& DeviceHelper.isShowBattery(hand)
				&& battery <= 15) { //低电量
			flag.setImageResource(R.drawable.device_state_low_battery_icon);
			flag.setVisibility(View.VISIBLE);
		}
			
		Integer resId = getAbnormalStateImageResId(hand);
		if (resId != null) {
			flag.setImageResource(resId);
			flag.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Setting saturation to 0 renders the photo in grayscale.
	 */
	public static void setFirstAidPhotoFilter(ImageView imageView) {
		if (imageView == null) {
			return;
		}
		ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
        imageView.setColorFilter(cf);
	}
	
	/**
	 * Returns null for a null config, a null state, the user's own phone, or states 0 and 5. State
	 * 2 gets the shutdown icon, and every other code, including 9, gets the generic abnormal icon.
	 */
	public static Integer getAbnormalStateImageResId(DeviceConfig hand) {
		if (hand != null && hand.getState() != null  && !hand.isMyPhone()) {
			Integer state = hand.getState();
			
			if (state == 0 || state == 5) {
				return null;
				
			} else if (state == 2) {
				return R.drawable.device_state_shutdown_icon;
				
			} else {
				return R.drawable.device_state_abnormal_icon;
			}
		}
		
		return null;
	}
	
	/**
	 * Sorts a copy, so the caller's list keeps its order. Null input gives null.
	 */
	public static List<DeviceConfig> orderByTimeDesc(List<DeviceConfig> handList) {
		List<DeviceConfig> list = null;
		if (handList != null) {
			list = new ArrayList<DeviceConfig>(handList.size());
			list.addAll(handList);
			Collections.sort(list, new DeviceComparator());
		}
		
		return list;
	}
	
	public static String getStateText(DeviceConfig hand) {		
		return getStateText(AppContext.getInstance(), hand.getState());
	}
	
	/**
	 * Returns 1 for states 0, 5 and 9, and 2 for state 6 or for a friend whose cached ms value is
	 * 0. Other codes, and a null config or state, give 3; state 4, for example, gives 3. The
	 * friend check returns early, so it wins over the state lists.
	 */
	public static int getStateCategory(DeviceConfig hand) {
		int category = 3;
		if (hand == null || hand.getState() == null) {
			return category;
		}
		
		if (hand.isFriend()) {
			Friend friend = UserMemoryCache.getInstance().getFriendByUdid(hand.getUdid());
			if (friend != null && friend.getMs() != null && friend.getMs().intValue() == 0) {
				category = 2;
				return category;
			}
		}
		
		Integer[] normalStates = {
				0,
				5,
				9,
		};
		
		for(int state : normalStates) {
			if (state == hand.getState()) {
				category = 1;
				break;
			}
		}
		
		Integer[] expiredStates = {
				6,
		};
		
		for(int state : expiredStates) {
			if (state == hand.getState()) {
				category = 2;
				break;
			}
		}
		
		return category;
	}
	
	/**
	 * Null and 5 give "". Codes 0 to 4 and 6 to 10 map to their own texts, and any other code gets
	 * the unknown text.
	 */
	public static String getStateText(Context context, Integer state) {
		if (state == null || state == 5) {
			return "";
		}
		
		int id = R.string.care_device_state_unknow;
		
		if (state == 0) {
			id = R.string.care_device_normal;
			
		} else if (state == 1) {
			id = R.string.care_device_warn;
			
		} else if (state == 2) {
			id = R.string.care_device_shutdown;
			
		} else if (state == 3) {
			id = R.string.care_device_abnormal;
			
		} else if (state == 4) {
			id = R.string.care_device_offline;
			
		} else if (state == 8) {
			id = R.string.care_device_halt_down;
			
		} else if (state == 7) {
			id = R.string.care_device_inactive;
			
		} else if (state == 6) {
			id = R.string.care_device_expired;
			
		} else if (state == 9) {
			id = R.string.care_device_not_started;
			
		} else if (state == 10) {
			id = R.string.care_device_bapptery_on_connect;
		}
		
		return context.getString(id);
	}
	
	/**
	 * A null state counts as connectable, along with states 0, 1 and 5.
	 */
	public static boolean canConnect(Integer state) {
		return state == null
				|| state == 0
				|| state == 1
				|| state == 5;
	}
	
	/**
	 * Lose mode applies only to find-my-phone entries for another phone. That means the udid
	 * differs from this phone's device id, or this phone's id came back blank.
	 */
	public static boolean isSupportLoseMode(DeviceConfig hand) {
	    boolean needLoseMode = false;
	    
	    if (hand.isFindMyPhone()) {
            String deviceNumber = PhoneInfoUtils.getDeviceId(AppContext.getInstance());
            if (StringUtils.isBlank(deviceNumber) || !hand.getUdid().equals(deviceNumber)) {
                needLoseMode = true;
            }
        }
	    
	    return needLoseMode;
	}
	
	/**
	 * Takes the text between the first occurrence of the start marker and the first occurrence of
	 * the end marker (both read from resources). The text is trimmed and returned only if
	 * Validator accepts it. A blank message, a missing marker, or an end marker found at or before
	 * the start marker all give null.
	 */
	public static String extractInviteCodeFromMessage(String message) {
		if (StringUtils.isBlank(message)) {
			return null;
		}
		
		message = message.trim();
		
		AppContext context = AppContext.getInstance();
		String start = context.getString(R.string.device_guardian_invite_code_pattern_start);
		String end = context.getString(R.string.device_guardian_invite_code_pattern_end);
		
		int i = message.indexOf(start);
		int j = message.indexOf(end);
		if (i < 0 || j < 0 || i >= j) {
			return null;
		}
		
		String code = message.substring(i + start.length(), j).trim();
		if (!Validator.isInviteCodeValid(code)) {
			return null;
		}
		
		return code;
	}

	/**
	 * Appends "&__t=" plus the current milliseconds and a random UUID, so every call yields a
	 * distinct string. decodeUdid recovers the udid by cutting at the first "&", which requires
	 * that the udid itself contains no "&".
	 */
	public static String encodeUdid(String udid) {
		return udid + "&__t=" + System.currentTimeMillis() + "__" + UUID.randomUUID();
	}
	
	/**
	 * Puts the udid after a '#' in a fixed download link. decodeUdid takes everything after the
	 * last '#' when the text starts with http or https.
	 */
	public static String encodeDownloadUdid(String udid) {
		return "http://www.download-site.example/qr_download.html#" + udid;
	}
	
	public static String decodeUdid(String text) {
		if (StringUtils.isBlank(text)) {
			return "";
		}
		
		text = text.trim();
		
		//链接形式：udid 位于最后一个 # 之后
		String t = text.toLowerCase();
		// The lowercased copy is used only for the scheme test. The udid is cut from the original
		// text, so its case is kept.
		if (t.startsWith("http://") || t.startsWith("https://")) {
			int index = text.lastIndexOf("#");
			if (index < 0) {
				return "";
			}
			
			String udid = text.substring(index + 1);
			return udid;
		}
		
		//否则去掉 encodeUdid 追加的 & 后缀
        String[] array = text.split("&");
        if (array.length != 1) {
            return array[0];
            
        } else {
            return text;
        }
	}
	
	/**
	 * 是否不显示newer界面引导操作
	 * 
	 * @return
	 */
	public static boolean hideNewerGuide() {
		// The guide stays hidden when the cached device list has any entry, and is shown for an
		// empty or null list. It also stays hidden if there is no cache instance.
		boolean hidden = true;
		
		UserMemoryCache cache = UserMemoryCache.getInstance();
	    if(cache != null) { 
	    	List<DeviceConfig> list = cache.getDevices();
    		hidden = list != null && !list.isEmpty();
	    }
    	
    	return hidden;
	}
	
	/**
	 * from and to are epoch seconds, multiplied by 1000 for Calendar. from <= 0 or from > to gives
	 * two empty strings. The time text collapses to a single "HH:mm" when both ends show the same
	 * minute on the same day; otherwise the two times are joined with a dash. Leftover seconds are
	 * dropped from the duration: 3720 gives hh 1 and mm 2 (the hour-minute string), 3600 gives the
	 * hour string, and 59 gives the "none" string.
	 */
	public static String[] formatTripTime(int from, int to) {
		if (from > to || from <= 0) {
			return new String[]{"", ""};
		}
		
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
		Calendar calendar = Calendar.getInstance();
		
		calendar.setTimeInMillis(from * 1000L);
		Date startTime = calendar.getTime();
		
		calendar.setTimeInMillis(to * 1000L);
		Date endTime = calendar.getTime();
		
		String startTimeText = sdfTime.format(startTime);
		String endTimeText = sdfTime.format(endTime);
		
		String timerText = null;
		if (startTimeText.equals(endTimeText) && DateUtils.isSameDay(startTime, endTime)) {
			timerText = startTimeText;
			
		} else {
			timerText = startTimeText + "—" + endTimeText;
		}
		
		int timeRange = to - from;
		int hh = timeRange / 3600;
		int mm = (timeRange - hh * 60 * 60) / 60;
		String elapsedText = "";
		if (hh > 0 && mm == 0) {
			elapsedText = String.format(AppContext.getInstance().getString(R.string.eb_foot_trip_hour), hh);
			
		} else if (hh == 0 && mm > 0) {
			elapsedText = String.format(AppContext.getInstance().getString(R.string.eb_foot_trip_minute), mm);
			
		} else if (hh == 0 && mm == 0) {
			elapsedText = AppContext.getInstance().getString(R.string.eb_foot_trip_minute_none);
			
		} else if (hh > 0 && mm > 0) {
			elapsedText = String.format(AppContext.getInstance().getString(R.string.eb_foot_trip_hour_minute), hh, mm);
		}
				
		return new String[]{timerText, elapsedText};
	}

}
