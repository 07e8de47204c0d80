/*
 * Downloads the given photo URLs one after another on the background thread with
 * MyUIL.loadPhotoSync, then returns a BaseResponse; subclasses supply the result handling.
 */
package com.fentarex.niu.common;

import android.content.Context;

import com.fentarex.niu.common.http.MyUIL;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.ui.BaseAsyncTask;

/**
 * 后台把一组图片下载进UIL的磁盘缓存（设备照片），完成后以code为200的BaseResponse回调onSuccess
 */
public abstract class ImageLoadAsyncTask extends BaseAsyncTask<String, Void, Object> {

    public ImageLoadAsyncTask(Context context) {
        super(context);
    }

    public ImageLoadAsyncTask(Context context, boolean showLoading) {
        super(context, showLoading);
    }

    @Override
    protected Object doTask(String... urls) {
        for (String url : urls) {
            MyUIL.loadPhotoSync(url);
        }
        BaseResponse response = new BaseResponse();
        // Set once the loop has finished, with no check on what each load did.
        response.setCode(200);
        return response;
    }
}
