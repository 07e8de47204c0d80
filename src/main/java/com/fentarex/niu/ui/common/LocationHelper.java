/*
 * Reads and writes a device's or a location record's coordinates, address and landmark in the
 * field set that matches the current map service. It also turns device state and those values into
 * display strings for the UI. Each overload without a service argument asks MapApi for the current
 * service and delegates to the variant that takes the service name. With "baidu" the plain fields
 * are used, with "gaode" the gcj fields, and with "google" reads prefer gcj and fall back to wgs
 * while writes go to wgs. The extract methods pick records that have a valid position but no
 * address, and reverse-geocoding results are stored back through the setReverseResult methods.
 */
package com.fentarex.niu.ui.common;

import android.text.TextUtils;

import com.jalrotor.map.model.CLatLng;
import com.fentarex.niu.AppContext;
import com.fentarex.niu.R;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.DeviceLocation;
import com.fentarex.niu.entity.Friend;
import com.fentarex.niu.entity.MyStorkeLocationBean;
import com.fentarex.niu.support.MapApi;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.DeviceBizHelper;
import com.fentarex.niu.support.map.ReverseGeoCoderItem;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.util.Validator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocationHelper {

	/**
	 * Tag for the debug messages logged when a reverse-geocoding result carries no address.
	 */
	private static final String logTag = LocationHelper.class.getSimpleName();

	public static boolean hasValidAddress(DeviceConfig ele){
		return !StringUtils.isBlank(getLastAddress(ele));
	}

	/**
	 * Returns false whenever the state is 6, 7 or 8, whatever address is stored; a null config or
	 * null state skips that check and falls through to the address test. For example, state 7 with
	 * a stored address still yields false, so formatLastAddress shows a tip instead.
	 */
	public static boolean shouldShowAddress(DeviceConfig ele){
		if(ele==null||ele.getState()==null||ele.getState().intValue()!=8&&ele.getState().intValue()!=6&&ele.getState().intValue()!=7){
			return hasValidAddress(ele);
		}

		return false;
	}

	/**
	 * Unlike shouldShowAddress, only states 8 and 6 are excluded here, so a state-7 device with
	 * valid coordinates is still placed on the map.
	 */
	public static boolean shouldLocationToMap(DeviceConfig ele){
		if(ele!=null&&ele.getState()!=null&&(ele.getState().intValue()==8||ele.getState().intValue()==6)){
			return false;
		}
		return hasValidPosition(ele);
	}

	public static boolean hasValidAddress(DeviceLocation location){
		return !StringUtils.isBlank(getAddress(location));
	}

	public static boolean hasValidPosition(DeviceConfig ele){
		return getLastPosition(ele)!=null;
	}


	/**
	 * Turns a null or empty landmark into "" so callers can display the result without a null
	 * check.
	 */
	public static String formatLastLandmark(DeviceConfig ele){
		String text = LocationHelper.getLastLandmark(ele);
		if (TextUtils.isEmpty(text)){
			return "";
		}
		return text;
	}

	/**
	 * Appends the "nearby" suffix only when shouldShowAddress allows it; otherwise the
	 * state-dependent text from formatNoPositionTip is used, which covers both the excluded states
	 * and a missing address.
	 */
	public static String formatLastAddress(DeviceConfig ele){
		String text;
		if (!LocationHelper.shouldShowAddress(ele)) {
			text = LocationHelper.formatNoPositionTip(ele);
		} else {
			text = LocationHelper.getLastAddress(ele)+AppContext.getInstance().getString(R.string.address_nearby);
		}
		return text;
	}

	/**
	 * Picks the first matching message in a fixed priority order: activation progress for care
	 * devices in state 7, then the state itself, then whether coordinates exist, then the kind of
	 * device. Reordering the branches changes which message wins when several conditions hold.
	 */
	public static String formatNoPositionTip(DeviceConfig device){
		String text;
		AppContext appContext = AppContext.getInstance();

		if (device == null){
			text = appContext.getString(R.string.device_location_none_message);
		}else {
			// Runs only when the "activation" function is not ignored; a care device in state 7
			// then returns the first activation status that applies. If activation is done, not
			// timed out and not in progress, control falls through to the chain below.
			if(!DeviceBizHelper.isFunctionIgnore(device,"activation") && device.isCareDevice() && device.getState() != null && device.getState().intValue() == 7) {
				if(!DeviceActivateHelper.hasDoneActivate(device.getUdid())){
					return appContext.getString(R.string.device_inactivate_message);
				}
				if(DeviceActivateHelper.isActivateTimeout(device.getUdid())){
					return appContext.getString(R.string.device_activate_failed_message);
				}
				if(DeviceActivateHelper.isActivating(device.getUdid())){
					return appContext.getString(R.string.device_activating_message);
				}
			}
			// A second state-7 check, gated by the "nactivation" flag instead; a state-7 device
			// that is not a care device, or has this flag ignored, gets the no-data message from
			// the next branch.
			if(!DeviceBizHelper.isFunctionIgnore(device,"nactivation") && device.isCareDevice() && device.getState() != null && device.getState().intValue() == 7){
				text = appContext.getString(R.string.device_inactivate_message);
			} else if (device.getState() != null && device.getState().intValue() == 7) {
				text = appContext.getString(R.string.device_nodata_dialog_message);
			} else if (device.getState() != null && device.getState().intValue() == 8) {
				text = appContext.getString(R.string.device_location_halt_down);
			} else if (device.getState() != null && device.getState().intValue() == 6) {
				text = appContext.getString(R.string.device_location_expired);
			} else if(LocationHelper.getLastPosition(device) != null) {
				text = appContext.getString(R.string.device_address_reverse_geo);
			} else if (device.isMyPhone()) {
				text = appContext.getString(R.string.user_no_position_tip);
			} else if (device.isFriend()) {
				String noPositionTip = appContext.getString(R.string.friend_no_position_tip);
				// The friend is looked up in the in-memory cache; an ms value of 0 switches to a
				// different tip, while a missing friend or null ms keeps the generic one.
				Friend friend = UserMemoryCache.getInstance().getFriendByUdid(device.getUdid());
				if (friend!=null && friend.getMs()!=null && friend.getMs().intValue()==0) {
					// 表示被屏蔽了位置，这里显示一个特有的文言
					noPositionTip = appContext.getString(R.string.friend_location_other_close_tip, "");
				}
				text = noPositionTip;
			}else if(!DeviceBizHelper.isFunctionIgnore(device,"nactivation") && device.isCareDevice() && device.getState() != null && device.getState().intValue() == 9){
				text = appContext.getString(R.string.device_not_started_message);
			} else {
				text = appContext.getString(R.string.device_location_none_message);
			}
		}
		
		return text;
	}

	/**
	 * Returns null when access is allowed, and a non-null string is the reason to show. The
	 * inactive tip takes precedence over the friend check.
	 */
	public static String formatAccessFootDeniedTip(DeviceConfig device){
		String text = null;
		if (device != null){
			String inactiveTip = LocationHelper.getInactiveTip(device);
			if (inactiveTip != null){
				return inactiveTip;
			}else if (device.isFriend()) {
				Friend friend = UserMemoryCache.getInstance().getFriendByUdid(device.getUdid());
				if (friend!=null && friend.getMs()!=null && friend.getMs().intValue()==0) {
					text = AppContext.getInstance().getString(R.string.friend_foot_access_denied_tip);
				}
			}
		}

		return text;
	}

	/**
	 * Only the inactive-device tip can block this screen; every other device, and a null device,
	 * yields null.
	 */
	public static String formatAccessSportDeniedTip(DeviceConfig device){
		String text = null;
		if (device != null){
			String inactiveTip = LocationHelper.getInactiveTip(device);
			if (inactiveTip != null){
				return inactiveTip;
			}
		}

		return text;
	}

	/**
	 * Beyond the inactive tip, access is refused when the current service has no stored address,
	 * as judged by StringUtils.isBlank.
	 */
	public static String formatAccessNavDeniedTip(DeviceConfig device){
		String text = null;
		if (device != null){
			String inactiveTip = LocationHelper.getInactiveTip(device);
			if (inactiveTip != null){
				return inactiveTip;
			}else if (StringUtils.isBlank(LocationHelper.getLastAddress(device))) {
				text = AppContext.getInstance().getString(R.string.device_no_valid_address);
			}
		}

		return text;
	}


	/**
	 * Same rules as formatAccessFootDeniedTip but with the safe-region message; a friend whose ms
	 * is not 0 returns null.
	 */
	public static String formatAccessSafeRegionDeniedTip(DeviceConfig device){

		String text = null;
		if (device != null){
			String inactiveTip = LocationHelper.getInactiveTip(device);
			if (inactiveTip != null){
				return inactiveTip;
			}else if (device.isFriend()) {
				Friend friend = UserMemoryCache.getInstance().getFriendByUdid(device.getUdid());
				if (friend!=null && friend.getMs()!=null && friend.getMs().intValue()==0) {
					text = AppContext.getInstance().getString(R.string.friend_safe_region_access_denied_tip);
				}
				return text;
			}
		}

		return text;
	}

	/**
	 * Non-null only for a care device in state 7; the longer tip is chosen when the "activation"
	 * function is ignored, the simple one otherwise.
	 */
	private static String getInactiveTip(DeviceConfig device){
		String text = null;
		if(device != null){
			if(device.getState() != null && device.getState().intValue() == 7 && device.isCareDevice()){
				if(DeviceBizHelper.isFunctionIgnore(device, "activation")){
					text = AppContext.getInstance().getString(R.string.device_inactive_tip);
				}
				else {
					text = AppContext.getInstance().getString(R.string.device_inactive_tip_simple);
				}
			}
		}
		return text;
	}

	public static String formatLandmark(DeviceLocation dl){
		String text = LocationHelper.getLandmark(dl);
		if (TextUtils.isEmpty(text)){
			return "";
		}
		return text;
	}

	/**
	 * With no address for the current service, the loading text is shown if a position exists and
	 * "" if not, so an empty result means there is nothing to show.
	 */
	public static String formatAddress(DeviceLocation dl){
		String text;
		String mapService = MapApi.getCurrentMapService();
		String address = LocationHelper.getAddress(mapService, dl);
		if (TextUtils.isEmpty(address)) {
			CLatLng point = LocationHelper.getPosition(mapService, dl);
			text = (point == null ? "" : AppContext.getInstance().getString(R.string.device_address_loading));
		} else {
			text = address+AppContext.getInstance().getString(R.string.address_nearby);
		}
		return text;
	}

	/**
	 * Collects devices that need reverse geocoding: an empty address for the current service plus
	 * a valid position. A null or empty input yields a new empty list, never null.
	 */
	public static List<DeviceConfig> extractNeedReverseDevices(List<DeviceConfig> deviceConfigList){
		List<DeviceConfig> devices = new ArrayList<DeviceConfig>();
		
		if(deviceConfigList == null || deviceConfigList.size() == 0){
			return devices;
		}
		
		for(DeviceConfig device: deviceConfigList){
            // 手机和我的手机都是不需要的
            if (device.isPhoneDevice() || device.isMyPhone()) {
                continue;
            }
			String address = LocationHelper.getLastAddress(device);
			CLatLng point = LocationHelper.getLastPosition(device);
			if(TextUtils.isEmpty(address) && point != null){
				devices.add(device);
			}
		}
		
		return devices;
	}

	/**
	 * mapService must be non-null because equals is called on it; an unrecognized service leaves
	 * lat and lng null, and the final validity check decides the result.
	 */
	public static CLatLng getLastPosition(String mapService, DeviceConfig device) {
		CLatLng point = null;
		Double lat = null;
		Double lng = null;

		if (device != null) {
			if (mapService.equals("baidu")) {
				lat = device.getLat();
				lng = device.getLng();
			}
			// For google the gcj pair is tried first, and the wgs pair replaces it only when
			// Validator rejects gcj, so a device with both pairs valid returns the gcj point.
			if (mapService.equals("google")) {
				lat = device.getLat_gcj();
				lng = device.getLng_gcj();
				if (!Validator.isPositionValid(lat, lng)) {
					lat = device.getLat_wgs();
					lng = device.getLng_wgs();
				}
			}
			if (mapService.equals("gaode")) {
				lat = device.getLat_gcj();
				lng = device.getLng_gcj();
			}

			if (Validator.isPositionValid(lat, lng)) {
				point = new CLatLng(lat, lng);
			}
		}

		return point;
	}

	public static CLatLng getLastPosition(DeviceConfig device){
		return LocationHelper.getLastPosition(MapApi.getCurrentMapService(), device);
	}

	/**
	 * At most one of the independent ifs can match a given service string; google takes the gcj
	 * landmark unless it is blank, then the wgs one.
	 */
	public static String getLastLandmark(String mapService, DeviceConfig device){
		String landmark = null;

		if (device != null) {
			if (mapService.equals("baidu")) {
				landmark = device.getLandmark();
			}
			if (mapService.equals("google")) {
				landmark = !StringUtils.isBlank(device.getLandmark_gcj())?device.getLandmark_gcj():device.getLandmark_wgs();
			}
			if (mapService.equals("gaode")) {
				landmark = device.getLandmark_gcj();
			}
		}

		return landmark;
	}

	public static String getLastLandmark(DeviceConfig device){
		return LocationHelper.getLastLandmark(MapApi.getCurrentMapService(), device);
	}

	public static String getLastAddress(String mapService, DeviceConfig device){
		String address = null;

		if (device != null) {
			if (mapService.equals("baidu")) {
				address = device.getAddress();
			}
			if (mapService.equals("google")) {
				address = !StringUtils.isBlank(device.getAddress_gcj())?device.getAddress_gcj():device.getAddress_wgs();
			}
			if (mapService.equals("gaode")) {
				address = device.getAddress_gcj();
			}
		}

		return address;
	}

	public static String getLastAddress(DeviceConfig device){
		return LocationHelper.getLastAddress(MapApi.getCurrentMapService(), device);
	}

	/**
	 * Writes under the current service; google writes the wgs pair, while getLastPosition reads
	 * gcj first, so a valid stored gcj pair still wins over the value written here.
	 */
	public static void setLatLngToDevice(DeviceConfig device, Double lat, Double lng){
		if(device != null){
			String mapService = MapApi.getCurrentMapService();
			if (mapService.equals("baidu")) {
				device.setLat(lat);
				device.setLng(lng);
			}
			if (mapService.equals("google")) {
				device.setLat_wgs(lat);
				device.setLng_wgs(lng);
			}
			if (mapService.equals("gaode")) {
				device.setLat_gcj(lat);
				device.setLng_gcj(lng);
			}
		}
	}

	/**
	 * Uses the same service mapping as setLatLngToDevice; for google the wgs fields are written,
	 * which getLastAddress reads only when the gcj address is blank.
	 */
	public static void setAddressInfoToDevice(DeviceConfig device, String address, String landmark){
		if(device != null){
			String mapService = MapApi.getCurrentMapService();
			if (mapService.equals("baidu")) {
				device.setLandmark(landmark);
				device.setAddress(address);
			}
			if (mapService.equals("google")) {
				device.setLandmark_wgs(landmark);
				device.setAddress_wgs(address);
			}
			if (mapService.equals("gaode")) {
				device.setLandmark_gcj(landmark);
				device.setAddress_gcj(address);
			}
		}
	}

	public static void setLatLngToLocation(DeviceLocation location, Double lat, Double lng){
		if(location != null){
			String mapService = MapApi.getCurrentMapService();
			if (mapService.equals("baidu")) {
				location.setLat(lat);
				location.setLng(lng);
			}
			if (mapService.equals("google")) {
				location.setLat_wgs(lat);
				location.setLng_wgs(lng);
			}
			if (mapService.equals("gaode")) {
				location.setLat_gcj(lat);
				location.setLng_gcj(lng);
			}
		}
	}

	public static void setAddressInfoToLocation(DeviceLocation location, String address, String landmark){
		if(location != null){
			String mapService = MapApi.getCurrentMapService();
			if (mapService.equals("baidu")) {
				location.setLandmark(landmark);
				location.setAddress(address);
			}
			if (mapService.equals("google")) {
				location.setLandmark_wgs(landmark);
				location.setAddress_wgs(address);
			}
			if (mapService.equals("gaode")) {
				location.setLandmark_gcj(landmark);
				location.setAddress_gcj(address);
			}
		}
	}

	/**
	 * A result with an empty address is logged and ignored, so the stored address and landmark
	 * stay as they were; otherwise both are written together.
	 */
	public static void setReverseResultToDevice(DeviceConfig device, ReverseGeoCoderItem item){
		if(device != null && item != null){
			if(TextUtils.isEmpty(item.getAddress())){
				Logger.debug(logTag, "setReverseResultToDevice，没有地址，忽略");
			}
			else{
				setAddressInfoToDevice(device, item.getAddress(), item.getLandmark());
			}
		}
	}

	/**
	 * Unlike getLastPosition, each branch validates its own pair before building the point, so an
	 * unknown service returns null without calling Validator.
	 */
	public static CLatLng getPosition(String mapService, DeviceLocation location) {
		CLatLng point = null;

		if (location != null) {
			if (mapService.equals("baidu")) {
				if (Validator.isPositionValid(location.getLat(), location.getLng())) {
					point = new CLatLng(location.getLat(), location.getLng());
				}
			}
			if (mapService.equals("google")) {
				if (Validator.isPositionValid(location.getLat_gcj(), location.getLng_gcj())) {
					point = new CLatLng(location.getLat_gcj(), location.getLng_gcj());
				}
				else if (Validator.isPositionValid(location.getLat_wgs(), location.getLng_wgs())) {
					point = new CLatLng(location.getLat_wgs(), location.getLng_wgs());
				}
			}
			if (mapService.equals("gaode")) {
				if (Validator.isPositionValid(location.getLat_gcj(), location.getLng_gcj())) {
					point = new CLatLng(location.getLat_gcj(), location.getLng_gcj());
				}
			}
		}

		return point;
	}

	/**
	 * Repeats the pair selection of getPosition but returns only the validity result, so for the
	 * three known services it agrees with getPosition(dl) != null.
	 */
	public static boolean hasValidPosition(DeviceLocation dl){
		if(dl == null){
			return false;
		}
		else{
			Double lat = null;
			Double lng = null;

			String mapService = MapApi.getCurrentMapService();
			if (mapService.equals("baidu")) {
				lat = dl.getLat();
				lng = dl.getLng();
			}
			if (mapService.equals("google")) {
				lat = dl.getLat_gcj();
				lng = dl.getLng_gcj();
				if (!Validator.isPositionValid(lat, lng)) {
					lat = dl.getLat_wgs();
					lng = dl.getLng_wgs();
				}
			}
			if (mapService.equals("gaode")) {
				lat = dl.getLat_gcj();
				lng = dl.getLng_gcj();
			}
			return Validator.isPositionValid(lat, lng);
		}
	}

	public static CLatLng getPosition(DeviceLocation location) {
		return LocationHelper.getPosition(MapApi.getCurrentMapService(), location);
	}


	/**
	 * Builds the point straight from the bean's lat and lng, with no service selection and no
	 * validity check.
	 */
	public static CLatLng getPosition1(MyStorkeLocationBean location) {

		return new CLatLng(location.getLat(),location.getLng());
	}

	public static String getLandmark(String mapService, DeviceLocation location){
		String landmark = null;

		if (location != null) {
			if (mapService.equals("baidu")) {
				landmark = location.getLandmark();
			}
			if (mapService.equals("google")) {
				landmark = !StringUtils.isBlank(location.getLandmark_gcj())?location.getLandmark_gcj():location.getLandmark_wgs();
			}
			if (mapService.equals("gaode")) {
				landmark = location.getLandmark_gcj();
			}
		}

		return landmark;
	}

	public static String getLandmark(DeviceLocation location){
		return LocationHelper.getLandmark(MapApi.getCurrentMapService(), location);
	}

	public static String getAddress(String mapService, DeviceLocation location){
		String address = null;

		if (location != null) {
			if (mapService.equals("baidu")) {
				address = location.getAddress();
			}
			if (mapService.equals("google")) {
				address = !StringUtils.isBlank(location.getAddress_gcj())?location.getAddress_gcj():location.getAddress_wgs();
			}
			if (mapService.equals("gaode")) {
				address = location.getAddress_gcj();
			}
		}

		return address;
	}

	public static String getAddress(DeviceLocation location){
		return LocationHelper.getAddress(MapApi.getCurrentMapService(), location);
	}

	/**
	 * Follows the same write rules as setReverseResultToDevice, with the service mapping written
	 * inline instead of going through setAddressInfoToLocation.
	 */
	public static void setReverseResultToLocation(DeviceLocation location, ReverseGeoCoderItem item){
		if(location != null && item != null){
			if(TextUtils.isEmpty(item.getAddress())){
				Logger.debug(logTag, "setReverseResultToLocation，没有地址，忽略");
			}
			else{
				String mapService = MapApi.getCurrentMapService();
				if (mapService.equals("baidu")) {
					location.setLandmark(item.getLandmark());
					location.setAddress(item.getAddress());
				}
				if (mapService.equals("google")) {
					location.setLandmark_wgs(item.getLandmark());
					location.setAddress_wgs(item.getAddress());
				}
				if (mapService.equals("gaode")) {
					location.setLandmark_gcj(item.getLandmark());
					location.setAddress_gcj(item.getAddress());
				}
			}
		}
	}

	/**
	 * Location counterpart of extractNeedReverseDevices, without the phone exclusion.
	 */
	public static List<DeviceLocation> extractNeedReverseLocations(List<DeviceLocation> locations){
		List<DeviceLocation> result = new ArrayList<DeviceLocation>();

		if(locations == null || locations.size() == 0){
			return result;
		}

		for(DeviceLocation location: locations){
			String address = LocationHelper.getAddress(location);
			CLatLng point = LocationHelper.getPosition(location);
			if(TextUtils.isEmpty(address) && point != null){
				result.add(location);
			}
		}

		return result;
	}

	/**
	 * Keeps only records with a valid position for the current service, in their original order.
	 */
	public static List<DeviceLocation> extractValidLocations(List<DeviceLocation> locations){
		List<DeviceLocation> result = new ArrayList<DeviceLocation>();

		if(locations == null || locations.size() == 0){
			return result;
		}

		for(DeviceLocation location: locations){
			if(LocationHelper.hasValidPosition(location)){
				result.add(location);
			}
		}

		return result;
	}

	/**
	 * 过滤数据中的抖动
     */
	public static void filterExcursions(List<DeviceLocation> locations) {
		// Changes the list in place in two passes: the first marks the points to drop with
		// setIgnore, the second removes them. Example: A at time 100, B 12 from A, C 15 from B. A
		// is marked and B.begin becomes 100. The scan then resumes at B, B is marked and C.begin
		// takes B's begin, 100. Only C remains, carrying the start time of the stay.
		if (locations == null || locations.size() == 0){
			return;
		}

		for (int i=0; i<locations.size(); i++){
			DeviceLocation curLocation = locations.get(i);
			CLatLng curPoint = LocationHelper.getPosition(curLocation);
			for (int j=i+1; j<locations.size(); j++){
				DeviceLocation nextLocation = locations.get(j);
				CLatLng nextPoint = LocationHelper.getPosition(nextLocation);

				// 20米以内认为是漂移，150米及以上不再继续比较
				float dis = MapApi.getMapUtils().calculateDistance(curPoint, nextPoint);
				// Points from i up to j-1 are marked, including any in-between points that lie 20
				// to 150 from the current one; setting i to j-1 makes the outer i++ resume at j.
				if (dis <= 20){
					// 标记中间的点为忽略
					for (int zero=i; zero<j; zero++){
						DeviceLocation zeroLocation = locations.get(zero);
						zeroLocation.setIgnore(true);
					}
					i = j-1;
					// A begin of 0 means the current point has not absorbed earlier points, so its
					// own time becomes the start; otherwise the start already carried forward is
					// passed on.
					if (curLocation.getBegin() != 0){
						nextLocation.setBegin(curLocation.getBegin());
					}else {
						nextLocation.setBegin(curLocation.getTime());
					}
					break;
				} else if (dis >= 150){
					break;
				}

			}
		}

		// Removal goes through the iterator so the list can shrink while it is being walked.
		for (Iterator<DeviceLocation> it = locations.iterator(); it.hasNext(); ) {
			DeviceLocation location = it.next();
			if (location.getIgnore()) {
				it.remove();
			}
		}

	}

	/**
	 * Maps the current service to a fixed code: baidu 4, google 1, gaode 2, and 0 for any other
	 * service.
	 */
	public static int getCurrentCoord(){
		int type = 0;
		String service = MapApi.getCurrentMapService();
		if (service.equals("baidu")){
			type = 4;
		}else if(service.equals("google")){
			type = 1;
		}else if(service.equals("gaode")){
			type = 2;
		}

		return type;
	}

	/**
	 * Indices 2 to 5 get their own drawable; any other index, including 0, 1, negatives and values
	 * above 5, falls to the default start icon 1.
	 */
	public static int getStartIcon(int index){
		int resId;
		switch (index){
			default:
				resId = R.drawable.foot_start_icon1;
				break;
			case 2:
				resId = R.drawable.foot_start_icon2;
				break;
			case 3:
				resId = R.drawable.foot_start_icon3;
				break;
			case 4:
				resId = R.drawable.foot_start_icon4;
				break;
			case 5:
				resId = R.drawable.foot_start_icon5;
				break;
		}

		return resId;
	}

	/**
	 * Uses the same index mapping as getStartIcon, with the end drawables.
	 */
	public static int getEndIcon(int index){
		int resId;
		switch (index){
			default:
				resId = R.drawable.foot_end_icon1;
				break;
			case 2:
				resId = R.drawable.foot_end_icon2;
				break;
			case 3:
				resId = R.drawable.foot_end_icon3;
				break;
			case 4:
				resId = R.drawable.foot_end_icon4;
				break;
			case 5:
				resId = R.drawable.foot_end_icon5;
				break;
		}

		return resId;
	}

}
