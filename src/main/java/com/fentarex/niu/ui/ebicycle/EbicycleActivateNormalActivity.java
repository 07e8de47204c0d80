/*
 * Runs the same activation screen and flow as its parent, but sends the request to the normal
 * activation URL.
 */
package com.fentarex.niu.ui.ebicycle;

import com.fentarex.niu.HttpConstants;

/**
 * 设备普通激活(设备分类没有忽略nactivation功能时使用)
 */
public class EbicycleActivateNormalActivity extends EbicycleActivateActivity {

    @Override
    protected String getActivateUrl() {
        return HttpConstants.URL_EBICYCLE_ACTIVATE_NORMAL;
    }
}
