/*
 * Turns the library's camera commands into Baidu MapStatusUpdate objects and plays them as
 * animations on the wrapped BaiduMap. Each public method builds one update with
 * MapStatusUpdateFactory, converting CLatLng and CCameraPosition values through DataConvertor. It
 * then passes the update to one of two private animate helpers; the overloads that take durationMs
 * pass that value on. Bounds moves go through buildBounds, which drops invalid locations, and
 * radius moves are first turned into a two-corner bounds list. The BaiduMap given to the
 * constructor is the only state, and every command uses it.
 */
package com.jalrotor.map.impl.baidu;

import android.graphics.Point;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLngBounds;
import com.jalrotor.map.CCameraUpdater;
import com.jalrotor.map.MapUtils;
import com.jalrotor.map.model.CCameraPosition;
import com.jalrotor.map.model.CLatLng;
import com.jalrotor.map.util.SphericalUtil;

import java.util.ArrayList;
import java.util.List;

public class BaiduCameraUpdaterImpl implements CCameraUpdater {
	/**
	 * The map every update is animated on; it is set once by the constructor and not replaced.
	 */
	private BaiduMap baiduMap = null;

	/**
	 * 构造函数
	 * 
	 * @param baiduMap
	 */
	public BaiduCameraUpdaterImpl(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	@Override
	public void toLatLng(CLatLng ll) {
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(DataConvertor.fromLatLng(ll));
		animate(u);
	}

	@Override
	public void toLatLng(CLatLng ll, int durationMs) {
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(DataConvertor.fromLatLng(ll));
		animate(u, durationMs);
	}

	@Override
	public void toLatLngRadius(CLatLng pos, float radius) {
		List<CLatLng> locs = new ArrayList<>();
		// The corners lie at headings 225 and 45 degrees, along the diagonal, so the box they span
		// has half-sides of about radius divided by the square root of two; for radius 1000 each
		// corner sits about 707 south-west or north-east of pos on each axis.
		CLatLng southwest = SphericalUtil.computeOffset(pos, radius, 225);
		CLatLng northeast = SphericalUtil.computeOffset(pos, radius, 45);
		locs.add(southwest);
		locs.add(northeast);
		// Reuses the bounds overload, so a radius move frames the two corners exactly as an
		// explicit two-point list would; the 0 fills the padding argument.
		toLatLngBounds(locs, 0);
	}

	@Override
	public void toLatLngRadius(CLatLng pos, float radius, int durationMs) {
		List<CLatLng> locs = new ArrayList<>();
		CLatLng southwest = SphericalUtil.computeOffset(pos, radius, 225);
		CLatLng northeast = SphericalUtil.computeOffset(pos, radius, 45);
		locs.add(southwest);
		locs.add(northeast);
		// Same corner construction as the overload above, but animated over durationMs.
		toLatLngBounds(locs, 0, durationMs);
	}

	@Override
	public void toCameraPosition(CCameraPosition position) {
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(DataConvertor.fromCameraPosition(position));
		animate(u);
	}

	@Override
	public void toCameraPosition(CCameraPosition position, int durationMs) {
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(DataConvertor.fromCameraPosition(position));
		animate(u, durationMs);
	}

	@Override
	public void toLatLngBounds(List<CLatLng> locs, int padding) {
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(buildBounds(locs));
		animate(u);
	}

	@Override
	public void toLatLngBounds(List<CLatLng> locs, int padding, int durationMs) {
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(buildBounds(locs));
		animate(u, durationMs);
	}

	@Override
	public void toLatLngBounds(List<CLatLng> locs, int width, int height, int padding) {
		// Width and height go to the factory so the bounds are fitted to that pixel area instead
		// of the whole map view.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(buildBounds(locs), width, height);
		animate(u);
	}

	@Override
	public void toLatLngBounds(List<CLatLng> locs, int width, int height, int padding, int durationMs) {
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(buildBounds(locs), width, height);
		animate(u, durationMs);
	}

	@Override
	public void toLatLngZoom(CLatLng ll, float zoom) {
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(DataConvertor.fromLatLng(ll), zoom);
		animate(u);
	}

	@Override
	public void toLatLngZoom(CLatLng ll, float zoom, int durationMs) {
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(DataConvertor.fromLatLng(ll), zoom);
		animate(u, durationMs);
	}

	@Override
	public void scrollBy(float x, float y) {
		// Float.intValue truncates toward zero, so an offset of 12.7 scrolls 12 pixels and -0.9
		// scrolls none.
		MapStatusUpdate u = MapStatusUpdateFactory.scrollBy(new Float(x).intValue(), new Float(y).intValue());
		animate(u);
	}

	@Override
	public void scrollBy(float x, float y, int durationMs) {
		MapStatusUpdate u = MapStatusUpdateFactory.scrollBy(new Float(x).intValue(), new Float(y).intValue());
		animate(u, durationMs);
	}

	@Override
	public void zoomTo(float zoom) {
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoom);
		animate(u);
	}

	@Override
	public void zoomTo(float zoom, int durationMs) {
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoom);
		animate(u, durationMs);
	}

	@Override
	public void zoomBy(float amount) {
		MapStatusUpdate u = MapStatusUpdateFactory.zoomBy(amount);
		animate(u);
	}

	@Override
	public void zoomBy(float amount, int durationMs) {
		MapStatusUpdate u = MapStatusUpdateFactory.zoomBy(amount);
		animate(u, durationMs);
	}

	@Override
	public void zoomBy(float amount, Point focus) {
		// The zoom is applied around the screen point focus rather than the view centre.
		MapStatusUpdate u = MapStatusUpdateFactory.zoomBy(amount, focus);
		animate(u);
	}

	@Override
	public void zoomBy(float amount, Point focus, int durationMs) {
		MapStatusUpdate u = MapStatusUpdateFactory.zoomBy(amount, focus);
		animate(u, durationMs);
	}

	@Override
	public void zoomIn() {
		MapStatusUpdate u = MapStatusUpdateFactory.zoomIn();
		animate(u);
	}

	@Override
	public void zoomIn(int durationMs) {
		MapStatusUpdate u = MapStatusUpdateFactory.zoomIn();
		animate(u, durationMs);
	}

	@Override
	public void zoomOut() {
		MapStatusUpdate u = MapStatusUpdateFactory.zoomOut();
		animate(u);
	}

	@Override
	public void zoomOut(int durationMs) {
		MapStatusUpdate u = MapStatusUpdateFactory.zoomOut();
		animate(u, durationMs);
	}

	/**
	 * Without a duration, Baidu's default animation length is used.
	 */
	private void animate(MapStatusUpdate u) {
		baiduMap.animateMapStatus(u);
	}

	private void animate(MapStatusUpdate u, int durationMs) {
		baiduMap.animateMapStatus(u, durationMs);
	}

	/**
	 * Collects the converted locations into a Baidu LatLngBounds; the builder's result then drives
	 * every bounds-based move above.
	 */
	private LatLngBounds buildBounds(List<CLatLng> locs) {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (CLatLng loc : locs) {
			// Locations failing MapUtils.isLocationValid are skipped silently, so the bounds cover
			// only the valid entries.
			if (MapUtils.isLocationValid(loc))
				builder.include(DataConvertor.fromLatLng(loc));
		}
		return builder.build();
	}
}
