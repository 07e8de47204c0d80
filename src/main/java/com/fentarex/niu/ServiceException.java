/*
 * An unchecked exception whose message is meant for the user. toast posts a Toast to a Handler on
 * the main looper, so it can be called from any thread.
 */
package com.fentarex.niu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 业务处理异常, 消息可直接提示给用户<br>
 * 不需要声明, BaseAsyncTask在后台任务中捕获后提示
 */
public class ServiceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ServiceException(String message) {
        super(message);
    }

    /**
     * 提示异常消息; 后台线程中调用时切换到主线程显示
     */
    public void toast(final Context context) {
        // The message is read now, while the Toast appears only when the main thread runs the
        // posted task, even when called on the main thread.
        final String message = getMessage();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
