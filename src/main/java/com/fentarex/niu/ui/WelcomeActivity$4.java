package com.fentarex.niu.ui;

import android.content.SharedPreferences;

import com.android.volley.VolleyError;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.entity.DeviceCategories;
import com.fentarex.niu.support.biz.DeviceManager;

class WelcomeActivity$4 extends DefaultHttpListener {
    WelcomeActivity activity;

    /**
     * Every outcome (normal, unexpected, error) ends by calling doLogin, so the splash continues
     * even when the categories cannot be fetched.
     */
    @Override
    protected void onResponseNormal(Object response) {
        DeviceCategories categoriesSettings = (DeviceCategories) response;
        saveCategories(categoriesSettings);
    }

    @Override
    protected void onResponseUnnormal(Object response) {
        onCategoriesFailed((DeviceCategories) response);
    }

    @Override
    public boolean onPreRequest() {
        // A true result from the base cancels the request. doLogin then runs only through the
        // response callbacks.
        boolean shouldCancel = super.onPreRequest();
        if (shouldCancel) {
            return true;
        } else {
            activity.doLogin();
        }
        return shouldCancel;
    }

    protected void saveCategories(DeviceCategories categoriesSettings) {
        DeviceManager manager = new DeviceManager();
        manager.saveAllCategories(categoriesSettings.getConfig());

        // 保存版本号
        SharedPreferences pref = activity.getSharedPreferences("niu", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("device_category_last", categoriesSettings.getLast());
        editor.apply();

        activity.doLogin();
    }

    protected void onCategoriesFailed(DeviceCategories settings) {
        activity.doLogin();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.doLogin();
    }
}
