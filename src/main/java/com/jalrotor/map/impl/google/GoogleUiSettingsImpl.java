/*
 * Forwards each gesture and control setting to the GoogleMap UiSettings it was built with, which
 * GoogleMapImpl.getUiSettings supplies. Scale controls are the exception: the setter ignores its
 * argument and the getter always returns false, so scale controls can't be switched on through
 * this class.
 */
package com.jalrotor.map.impl.google;

import com.google.android.gms.maps.UiSettings;
import com.jalrotor.map.CUiSettings;

public class GoogleUiSettingsImpl implements CUiSettings {

    /**
     * Must be non-null, because every method except the scale-control pair calls into it.
     */
    private UiSettings uiSettings = null;

    public GoogleUiSettingsImpl(UiSettings uiSettings) {
        this.uiSettings = uiSettings;
    }

    @Override
    public void setZoomControlsEnabled(boolean enabled) {
        this.uiSettings.setZoomControlsEnabled(enabled);
    }

    @Override
    public void setMyLocationButtonEnabled(boolean enabled) {
        this.uiSettings.setMyLocationButtonEnabled(enabled);
    }

    @Override
    public void setScrollGesturesEnabled(boolean enabled) {
        this.uiSettings.setScrollGesturesEnabled(enabled);
    }

    @Override
    public void setScaleControlsEnabled(boolean enabled) {
        //不支持scale控件，忽略
    }

    @Override
    public void setZoomGesturesEnabled(boolean enabled) {
        this.uiSettings.setZoomGesturesEnabled(enabled);
    }

    @Override
    public void setCompassEnabled(boolean enabled) {
        this.uiSettings.setCompassEnabled(enabled);
    }

    @Override
    public void setTiltGesturesEnabled(boolean enabled) {
        this.uiSettings.setTiltGesturesEnabled(enabled);
    }

    @Override
    public void setRotateGesturesEnabled(boolean enabled) {
        this.uiSettings.setRotateGesturesEnabled(enabled);
    }

    @Override
    public void setAllGesturesEnabled(boolean enabled) {
        // The native call sets the scroll, zoom, tilt and rotate gestures together, so the
        // individual getters reflect it afterwards.
        this.uiSettings.setAllGesturesEnabled(enabled);
    }

    @Override
    public boolean isZoomControlsEnabled() {
        return this.uiSettings.isZoomControlsEnabled();
    }

    @Override
    public boolean isCompassEnabled() {
        return this.uiSettings.isCompassEnabled();
    }

    @Override
    public boolean isMyLocationButtonEnabled() {
        return this.uiSettings.isMyLocationButtonEnabled();
    }

    @Override
    public boolean isScrollGesturesEnabled() {
        return this.uiSettings.isScrollGesturesEnabled();
    }

    @Override
    public boolean isZoomGesturesEnabled() {
        return this.uiSettings.isZoomGesturesEnabled();
    }

    @Override
    public boolean isScaleControlsEnabled() {
        //不支持scale控件
        return false;
    }

    @Override
    public boolean isTiltGesturesEnabled() {
        return this.uiSettings.isTiltGesturesEnabled();
    }

    @Override
    public boolean isRotateGesturesEnabled() {
        return this.uiSettings.isRotateGesturesEnabled();
    }
}
