/*
 * Forwards CUiSettings calls to a Baidu UiSettings object held from construction. Compass, scroll,
 * zoom-gesture, rotate and tilt settings pass straight through, with tilt mapped to Baidu's
 * overlooking gesture. Zoom controls, the my-location button and scale controls have no backing
 * here: their setters do nothing and their getters report false.
 */
package com.jalrotor.map.impl.baidu;

import com.baidu.mapapi.map.UiSettings;
import com.jalrotor.map.CUiSettings;

/**
 * 
 * 百度地图UI设置实现
 */
public class BaiduUiSettingsImpl implements CUiSettings {

	/**
	 * Must be non-null before any forwarding method runs, since none of them checks it.
	 */
	private UiSettings uiSettings = null;

	/**
	 * 初始化
	 * 
	 * @param uiSettings
	 */
	public BaiduUiSettingsImpl(UiSettings uiSettings) {
		this.uiSettings = uiSettings;
	}

	/**
	 * Ignored, so isZoomControlsEnabled stays false whatever is passed.
	 */
	@Override
	public void setZoomControlsEnabled(boolean enable) {
	}

	@Override
	public void setCompassEnabled(boolean enable) {
		uiSettings.setCompassEnabled(enable);
	}

	@Override
	public void setMyLocationButtonEnabled(boolean enable) {
	}

	@Override
	public void setScrollGesturesEnabled(boolean enable) {
		uiSettings.setScrollGesturesEnabled(enable);
	}

	@Override
	public void setZoomGesturesEnabled(boolean enable) {
		uiSettings.setZoomGesturesEnabled(enable);
	}

	/**
	 * Tilt in the shared interface corresponds to Baidu's overlooking gesture;
	 * isTiltGesturesEnabled reads the same setting back.
	 */
	@Override
	public void setTiltGesturesEnabled(boolean enable) {
		uiSettings.setOverlookingGesturesEnabled(enable);
	}

	@Override
	public void setRotateGesturesEnabled(boolean enable) {
		uiSettings.setRotateGesturesEnabled(enable);
	}

	/**
	 * Fixed at false to match the no-op setter.
	 */
	@Override
	public boolean isZoomControlsEnabled() {
		return false;
	}

	@Override
	public boolean isCompassEnabled() {
		return uiSettings.isCompassEnabled();
	}

	@Override
	public boolean isMyLocationButtonEnabled() {
		return false;
	}

	@Override
	public boolean isScrollGesturesEnabled() {
		return uiSettings.isScrollGesturesEnabled();
	}

	@Override
	public boolean isZoomGesturesEnabled() {
		return uiSettings.isZoomGesturesEnabled();
	}

	@Override
	public boolean isTiltGesturesEnabled() {
		return uiSettings.isOverlookingGesturesEnabled();
	}

	@Override
	public boolean isRotateGesturesEnabled() {
		return uiSettings.isRotateGesturesEnabled();
	}

	/**
	 * Switches every Baidu gesture at once, which also changes what the individual gesture getters
	 * above return.
	 */
	@Override
	public void setAllGesturesEnabled(boolean enable) {
		uiSettings.setAllGesturesEnabled(enable);
	}

	/**
	 * Ignored; isScaleControlsEnabled always answers false.
	 */
	@Override
	public void setScaleControlsEnabled(boolean enabled) {
	}

	@Override
	public boolean isScaleControlsEnabled() {
		return false;
	}

}
