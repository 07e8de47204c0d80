/*
 * Static helpers that translate between the library's own map, location and search models and
 * their Baidu SDK counterparts. Map implementations call the from-methods before handing options
 * to Baidu, and the to-methods to wrap Baidu results. Coordinates pass through fromLatLng and
 * toLatLng, which the option converters reuse for positions and point lists. Float sizes are cut
 * to ints on the way to Baidu. No state is kept between calls.
 */
package com.jalrotor.map.impl.baidu;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.jalrotor.map.CMapOptions;
import com.jalrotor.map.MapLogger;
import com.jalrotor.map.location.CLocation;
import com.jalrotor.map.location.CLocationClientOption;
import com.jalrotor.map.model.CBitmapDescriptor;
import com.jalrotor.map.model.CCameraPosition;
import com.jalrotor.map.model.CCircleOptions;
import com.jalrotor.map.model.CLatLng;
import com.jalrotor.map.model.CMarkerOptions;
import com.jalrotor.map.model.CPolygonOptions;
import com.jalrotor.map.model.CPolylineOptions;
import com.jalrotor.map.search.poi.CPoiCitySearchOption;
import com.jalrotor.map.search.poi.CPoiItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * 数据转换器
 */
public class DataConvertor {

	/** 类名 */
	private static final String TAG = DataConvertor.class.getSimpleName();

	/**
	 * 转换CMapOptions
	 * 
	 * @param options
	 * @return
	 */
	public static BaiduMapOptions fromMapOptions(CMapOptions options) {
		BaiduMapOptions option = new BaiduMapOptions();
		option.compassEnabled(options.getCompassEnabled());
		option.mapType(fromMapType(options.getMapType()));
		option.overlookingGesturesEnabled(options
				.getOverlookingGesturesEnabled());
		option.rotateGesturesEnabled(options.getRotateGesturesEnabled());
		option.scaleControlEnabled(options.getScaleControlEnabled());
		option.scrollGesturesEnabled(options.getScrollGesturesEnabled());
		option.zoomControlsEnabled(options.getZoomControlsEnabled());
		option.zoomGesturesEnabled(options.getZoomGesturesEnabled());
		return option;
	}

	/**
	 * 转换地图类型：2为卫星图，其余为普通图
	 * 
	 * @param mapType
	 * @return
	 */
	public static int fromMapType(int mapType) {
		// Any value other than 2 becomes 1, so 0, 3 or a negative number all yield the normal map.
		switch (mapType) {
		case 2:
			mapType = 2;
			break;
		default:
			mapType = 1;
			break;
		}
		return mapType;
	}

	/**
	 * 转换地图类型：1为普通图，2为卫星图，其余为0
	 * 
	 * @param mapType
	 * @return
	 */
	public static int toMapType(int mapType) {
		// Only 1 and 2 pass through; anything else, such as 3, comes back as 0.
		switch (mapType) {
		case 1:
			mapType = 1;
			break;
		case 2:
			mapType = 2;
			break;
		default:
			mapType = 0;
			break;
		}
		return mapType;
	}

	/**
	 * 转换CLatLng
	 * 
	 * @param latLng
	 * @return
	 */
	public static LatLng fromLatLng(CLatLng latLng) {
		// A null point maps to null rather than throwing, so callers can pass unset positions.
		if (latLng == null) {
			return null;
		}
		return new LatLng(latLng.getLatitude(), latLng.getLongitude());
	}

	/**
	 * 转换LatLng
	 * 
	 * @param latLng
	 * @return
	 */
	public static CLatLng toLatLng(LatLng latLng) {
		if (latLng == null) {
			return null;
		}
		return new CLatLng(latLng.latitude, latLng.longitude);
	}

	/**
	 * 转换MapStatus
	 * 
	 * @param mapStatus
	 * @return
	 */
	public static CCameraPosition toCameraPosition(MapStatus mapStatus) {

		// The status itself must be non-null, but a null target yields a null CLatLng through
		// toLatLng.
		CCameraPosition cameraPosition = new CCameraPosition(toLatLng(mapStatus.target),
				mapStatus.zoom, mapStatus.overlook, mapStatus.rotate);

		return cameraPosition;
	}

	/**
	 * Tilt becomes Baidu's overlook and bearing its rotate; a null target is passed to the builder
	 * as null.
	 */
	public static MapStatus fromCameraPosition(CCameraPosition cameraPosition) {
		MapStatus.Builder builder =  new  MapStatus.Builder();  
		builder.overlook(cameraPosition.tilt);
		builder.rotate(cameraPosition.bearing);
		builder.zoom(cameraPosition.zoom);
		builder.target(fromLatLng(cameraPosition.target));
		
		return builder.build();
	}
	
	/**
	 * 转换CBitmapDescriptor
	 * 
	 * @param bitmapDescriptor
	 * @return
	 */
	public static BitmapDescriptor fromBitmapDescriptor(
			CBitmapDescriptor bitmapDescriptor) {
		// Stays null when the method name matches none of the five branches, so an unknown name
		// returns null.
		BitmapDescriptor descriptor = null;
		String method = bitmapDescriptor.getMethod();
		if ("fromAsset".equals(method)) {
			// For the three string-based methods the value is turned into text with toString, so
			// it must be non-null.
			descriptor = BitmapDescriptorFactory.fromAsset(bitmapDescriptor.getValue().toString());
		} else if ("fromFile".equals(method)) {
			descriptor = BitmapDescriptorFactory.fromFile(bitmapDescriptor.getValue().toString());
		} else if ("fromPath".equals(method)) {
			descriptor = BitmapDescriptorFactory
					.fromPath(bitmapDescriptor.getValue().toString());
		} else if ("fromBitmap".equals(method)) {
			// The value must actually be a Bitmap for this branch, or the cast throws
			// ClassCastException.
			descriptor = BitmapDescriptorFactory
					.fromBitmap((Bitmap) bitmapDescriptor.getValue());
		} else if ("fromResource".equals(method)) {
			// Here the value must be an Integer resource id; a null value would fail on unboxing.
			descriptor = BitmapDescriptorFactory
					.fromResource((Integer) bitmapDescriptor.getValue());
		}
		return descriptor;
	}

	/**
	 * 转换CMarkerOptions
	 * 
	 * @param markerOptions
	 * @return
	 */
	public static MarkerOptions fromMarkerOptions(CMarkerOptions markerOptions) {
		// Copies anchor, draggable, visibility, position and title only; other CMarkerOptions
		// fields do not reach the Baidu options here.
		MarkerOptions optios = new MarkerOptions();
		optios.anchor(markerOptions.getAnchorU(), markerOptions.getAnchorV());
		optios.draggable(markerOptions.isDraggable());
		optios.visible(markerOptions.isVisible());
		optios.position(fromLatLng(markerOptions.getPosition()));
		optios.title(markerOptions.getTitle());
		return optios;
	}

	/**
	 * 转换CPolylineOptions
	 * 
	 * @param polylineOptions
	 * @return
	 */
	public static PolylineOptions fromPolylineOptions(
			CPolylineOptions polylineOptions) {
		PolylineOptions optios = new PolylineOptions();
		optios.color(polylineOptions.getColor());
		List<LatLng> points = new ArrayList<LatLng>();
		List<CLatLng> latLngs = polylineOptions.getPoints();
		// A null point list gives an empty polyline, while a null element inside the list is added
		// as null.
		if (latLngs != null) {
			for (CLatLng latLng : latLngs) {
				points.add(fromLatLng(latLng));
			}
		}
		optios.points(points);
		// Width and z-index are truncated toward zero, so a width of 2.9 becomes 2.
		optios.width(new Float(polylineOptions.getWidth()).intValue());
		optios.zIndex(new Float(polylineOptions.getZIndex()).intValue());
		return optios;
	}

	/**
	 * 转换CPolygonOptions
	 * 
	 * @param polygonOptions
	 * @return
	 */
	public static PolygonOptions fromPolygonOptions(
			CPolygonOptions polygonOptions) {
		PolygonOptions optios = new PolygonOptions();
		optios.fillColor(polygonOptions.getFillColor());

		List<LatLng> points = new ArrayList<LatLng>();
		List<CLatLng> latLngs = polygonOptions.getPoints();
		if (latLngs != null) {
			for (CLatLng latLng : latLngs) {
				points.add(fromLatLng(latLng));
			}
		}

		optios.points(points);
		// The stroke width is truncated like the z-index, so a width of 1.5 draws as 1 pixel.
		optios.stroke(new Stroke(new Float(polygonOptions.getStrokeWidth())
				.intValue(), polygonOptions.getStrokeColor()));
		optios.visible(polygonOptions.isVisible());
		optios.zIndex(new Float(polygonOptions.getZIndex()).intValue());
		return optios;
	}

	/**
	 * 转换CCircleOptions
	 * 
	 * @param circleOptions
	 * @return
	 */
	public static CircleOptions fromCircleOptions(CCircleOptions circleOptions) {
		CircleOptions optios = new CircleOptions();
		optios.center(fromLatLng(circleOptions.getCenter()));
		optios.fillColor(circleOptions.getFillColor());
		optios.stroke(new Stroke(new Float(circleOptions.getStrokeWidth())
				.intValue(), circleOptions.getStrokeColor()));

		optios.zIndex(new Float(circleOptions.getZIndex()).intValue());
		// Radius is truncated to whole metres, so 150.7 becomes 150.
		optios.radius(new Double(circleOptions.getRadius()).intValue());
		optios.visible(circleOptions.isVisible());
		return optios;
	}

	/**
	 * 转换CLocationClientOption
	 * 
	 * @param clientOption
	 * @return
	 */
	public static LocationClientOption fromLocationClientOption(
			CLocationClientOption clientOption) {
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(clientOption.isAddressNeeded()); // 返回的定位结果包含地址信息
		// A long interval is cut to int, so values beyond the int range wrap instead of
		// saturating.
		option.setScanSpan(new Long(clientOption.getInterval()).intValue()); // 定时定位
		option.setOpenGps(clientOption.isGpsEnable()); // 是否使用gps
		// Results are requested in Baidu's bd09ll coordinate system, so returned latitudes and
		// longitudes use that system.
		option.setCoorType("bd09ll"); // 设置返回值的坐标类型。
		// High accuracy is the default; the checks below override it for priority 102 (device
		// sensors) and 104 (battery saving), and any other priority keeps high accuracy.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置带GPS定位高精度

		if(clientOption.getPriority() == 102) {
			option.setLocationMode(LocationClientOption.LocationMode.Device_Sensors); // 设置仅设备定位模式
		}
		
		if(clientOption.getPriority() == 104) {
			option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving); // 设置低功耗定位模式
		}
		
		return option;
	}

	/**
	 * 转换BDLocation
	 * 
	 * @param location
	 * @return
	 */
	public static CLocation toLocation(BDLocation location) {
		CLocation loc = new CLocation();
		// Accuracy, altitude and speed are set only when Baidu reports them, so otherwise
		// CLocation keeps its own defaults.
		if (location.hasRadius()) { // 判断是否有定位精度半径，单位米
			loc.setAccuracy(location.getRadius()); // 获取定位精度
		}
		if (location.hasAltitude()) { // 如果有海拔高度
			loc.setAltitude(location.getAltitude()); // 单位：米
		}
		loc.setBearing(location.getDirection()); // 手机当前的方向
		if (location.hasSpeed()) { // 如果有速度
			loc.setSpeed(location.getSpeed());
		}

		loc.setLatitude(location.getLatitude());
		loc.setLongitude(location.getLongitude());

		// The current time is the fallback when Baidu gives no time string or one that does not
		// parse.
		long time = System.currentTimeMillis();
		String strTime = location.getTime();
		if (!TextUtils.isEmpty(strTime)) {
			try {
				// The string is read in the device's default time zone; a parse failure is logged
				// and time keeps the current-time fallback.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date ddate = sdf.parse(strTime);
				time = ddate.getTime();
			} catch (ParseException e) {
				MapLogger.error(TAG, e.getMessage());
			}
		}
		loc.setTime(time);
		return loc;
	}

	/**
	 * 转换PoiInfo
	 * 
	 * @param info
	 * @return
	 */
	public static CPoiItem toPoiItem(PoiInfo info) {
		CPoiItem item = null;
		// Null input returns null instead of an empty item.
		if (info == null) {
			return item;
		}
		item = new CPoiItem();
		item.setAddress(info.address);
		item.setCity(info.city);
		item.setLandmark(info.name);
		// The POI name becomes the landmark field.
		item.setPostcode(info.postCode);
		item.setLocation(toLatLng(info.location));
		return item;
	}

	/**
	 * 转换CPoiCitySearchOption
	 * 
	 * @param cPoiCitySearchOption
	 * @return
	 */
	public static PoiCitySearchOption fromPoiCitySearchOption(
			CPoiCitySearchOption cPoiCitySearchOption) {
		// Copies city, keyword, page size and page number only; the input must be non-null.
		PoiCitySearchOption option = new PoiCitySearchOption();
		option.city(cPoiCitySearchOption.getCity());
		option.keyword(cPoiCitySearchOption.getKeyword());
		option.pageCapacity(cPoiCitySearchOption.getPageSize());
		option.pageNum(cPoiCitySearchOption.getPageNum());
		return option;
	}
}
