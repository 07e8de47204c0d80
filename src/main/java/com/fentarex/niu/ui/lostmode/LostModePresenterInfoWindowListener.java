/*
 * Hides the presenter's map info window when that window is clicked, through the presenter it
 * holds.
 */
package com.fentarex.niu.ui.lostmode;

import com.baidu.mapapi.map.InfoWindow;

class LostModePresenterInfoWindowListener implements InfoWindow.OnInfoWindowClickListener {
    LostModePresenter presenter;

    @Override
    public void onInfoWindowClick() {
        presenter.baiduMap.hideInfoWindow();
    }
}
