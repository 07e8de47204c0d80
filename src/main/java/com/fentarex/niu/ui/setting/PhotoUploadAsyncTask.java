/*
 * Binds BaseAsyncTask to PhotoUploadParam, Integer and PhotoUploadResult for photo uploads, and
 * leaves the actual work to subclasses, which are created with an Activity.
 */
package com.fentarex.niu.ui.setting;

import android.app.Activity;

import com.fentarex.niu.entity.PhotoUploadParam;
import com.fentarex.niu.entity.PhotoUploadResult;
import com.fentarex.niu.ui.BaseAsyncTask;

public abstract class PhotoUploadAsyncTask extends BaseAsyncTask<PhotoUploadParam, Integer, PhotoUploadResult> {

    public PhotoUploadAsyncTask(Activity activity) {
        super(activity);
    }

}
