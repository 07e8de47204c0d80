/*
 * Template for background work: onPreExecute can show a cancelable loading dialog, doInBackground
 * runs the subclass's doTask and keeps its result, and onPostExecute closes the dialog and routes
 * a BaseResponse result to onSuccess or onFail by its code before running doExtraTask. Cancelling
 * the dialog cancels the task.
 */
package com.fentarex.niu.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.ServiceException;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.util.UIHelper;
import com.fentarex.niu.widget.toastcompat.ToastCompat;

/**
 * 自定义异步处理类<br>
 * 在此基础上，添加了网络错误捕获处理及对话框进度条处理
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> implements DialogInterface.OnCancelListener {
    private static final String TAG = "BaseAsyncTask";

    protected Context mContext = null;
    protected Dialog mLoadingDialog = null;
    /**
     * Stays null when doTask throws ServiceException, which onPostExecute treats as no result.
     */
    protected Result result;

    private boolean mShowLoading = true;

    public BaseAsyncTask(Context context) {
        this.mContext = context;
    }

    public BaseAsyncTask(Context context, boolean showLoading) {
        this.mContext = context;
        this.mShowLoading = showLoading;
    }

    protected abstract Result doTask(Params... params);

    protected abstract void onSuccess(Result success);

    protected void onFail() {
        // NOOP
    }

    protected void doExtraTask() {
        // NOOP
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (mShowLoading) {
            mLoadingDialog = UIHelper.showCommonLoadingDiaLog(mContext);
            // Registering this task as the cancel listener lets cancelling the dialog stop the
            // task through onCancel.
            mLoadingDialog.setOnCancelListener(this);
        }
    }

    @Override
    protected Result doInBackground(Params... params) {
        try {
            result = doTask(params);
        } catch (ServiceException e) {
            Log.e(TAG, e.getMessage());
            toastException(e);
        }

        return result;
    }

    @Override
    protected void onPostExecute(Result result) {
        dismissProgressBar();

        if (result != null) {
            // Result must be a BaseResponse, or this cast throws. The server message is shown only
            // when the response flags it and it is not blank.
            BaseResponse response = (BaseResponse) result;
            if (response.isShowMsg() && !StringUtils.isBlank(response.getMsg())) {
                ToastCompat.makeText(mContext, response.getMsg(), Toast.LENGTH_LONG).show();
            }
            // A code other than HttpCodes.OK calls onFail and returns, so doExtraTask is skipped;
            // a null result skips both callbacks but still reaches doExtraTask.
            if (response.getCode() != HttpCodes.OK) {
                onFail();
                return;
            } else {
                onSuccess(result);
            }
        }

        doExtraTask();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dismissProgressBar();
        // cancel(true) may interrupt the worker thread, and AsyncTask then calls onCancelled
        // instead of onPostExecute.
        this.cancel(true);
    }

    private void toastException(ServiceException e) {
        e.toast(mContext);
    }

    public void dismissProgressBar() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    protected Context getContext() {
        return mContext;
    }

}
