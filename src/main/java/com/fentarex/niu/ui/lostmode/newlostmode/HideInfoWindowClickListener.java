/*
 * Hides the map info window when it is tapped, using the presenter's map; the presenter field must
 * be set before any click arrives.
 */
package com.fentarex.niu.ui.lostmode.newlostmode;

import com.baidu.mapapi.map.InfoWindow;

class HideInfoWindowClickListener implements InfoWindow.OnInfoWindowClickListener {

   LostModePresenterNew presenter;

    @Override
    public void onInfoWindowClick() {
        // 隐藏 InfoWindow
        presenter.baiduMap.hideInfoWindow();
    }

}
