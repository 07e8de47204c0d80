/*
 * Adapts a BaiduMap's projection to the CProjection interface, converting between screen points
 * and CLatLng values through DataConvertor. Each call asks the map for its projection again, so
 * results follow the current camera. metersToEquatorPixels turns a distance in metres into a
 * horizontal pixel length at the map's current centre.
 */
package com.jalrotor.map.impl.baidu;

import android.graphics.Point;
import android.location.Location;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.jalrotor.map.CProjection;
import com.jalrotor.map.model.CLatLng;

/**
 * 
 * 地图经纬度转换实现接口
 */
public class BaiduProjectionImpl implements CProjection {

	private BaiduMap map = null;

	/**
	 * 初始化
	 * 
	 * @param map
	 */
	public BaiduProjectionImpl(BaiduMap map) {
		this.map = map;
	}

	@Override
	public CLatLng fromScreenLocation(Point point) {
		LatLng latLng = map.getProjection().fromScreenLocation(point);
		return DataConvertor.toLatLng(latLng);
	}

	@Override
	public Point toScreenLocation(CLatLng latLng) {
		return map.getProjection().toScreenLocation(
				DataConvertor.fromLatLng(latLng));
	}

	@Override
	public float metersToEquatorPixels(float radius) {

		LatLng target = map.getMapStatus().target;
		
		// 经度偏移0.5度对应的距离，用于换算米与经度
		Location targetLocation = new Location("");  
        targetLocation.setLatitude(target.latitude);
        targetLocation.setLongitude(target.longitude);  
        
        Location targetLocation1 = new Location("");  
        targetLocation1.setLatitude(target.latitude);  
        targetLocation1.setLongitude(target.longitude + 0.5);
        
	    double distance = targetLocation.distanceTo(targetLocation1);
	    // Scales metres to degrees of longitude at the centre's latitude: if 0.5° spans 50,000 m
	    // there, a 1,000 m radius gives 0.5 / 50000 * 1000 = 0.01°.
	    double degrees = 0.5d / distance * radius; 
	    
	    Projection projection = map.getProjection();
	    Point point_a = projection.toScreenLocation(target);
	    LatLng target_new = new LatLng(target.latitude, degrees + target.longitude);
	    Point point_b = projection.toScreenLocation(target_new);
	    
	    // Only the x offset is used, since the second point differs from the centre in longitude
	    // alone; abs keeps the result positive either way.
	    return Math.abs(point_b.x - point_a.x);
	}

}
