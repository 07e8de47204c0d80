/*
 * Wraps a platform Toast behind IToast. makeText builds the toast and, only when the SDK level is
 * 25, replaces the handler inside the toast's internal TN object with a SafeHandler that still
 * lets the original handler do the work but catches BadTokenException during dispatch. On every
 * other level, or when the reflection fails, the toast is used unchanged, and setGravity and show
 * simply forward to it.
 */
package com.fentarex.niu.widget.toastcompat;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import com.fentarex.niu.util.Logger;

import java.lang.reflect.Field;

/**
 * Toast的包装类。Android 7.1 (API 25) 上，应用在吐司显示前进入后台等情况下，
 * 系统的 Toast$TN 添加窗口时会抛出 BadTokenException 并使应用崩溃；这里在该版本上
 * 替换 TN 的 Handler，吞掉这个异常。其它版本直接使用系统 Toast。
 */
public class ToastCompat implements IToast {

    private static final String TAG = ToastCompat.class.getSimpleName();

    private final Toast toast;

    private ToastCompat(Toast toast) {
        this.toast = toast;
    }

    public static IToast makeText(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        if (Build.VERSION.SDK_INT == 25) {
            hookHandler(toast);
        }
        return new ToastCompat(toast);
    }

    /**
     * Resolves the resource text with the given context before delegating.
     */
    public static IToast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getText(resId), duration);
    }

    @Override
    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    @Override
    public void show() {
        toast.show();
    }

    /**
     * 用捕获 BadTokenException 的 Handler 包住 Toast$TN 原来的 Handler
     */
    private static void hookHandler(Toast toast) {
        try {
            // The private fields are read by name; a missing field, an access failure or a failed
            // cast ends in the catch and leaves the toast unhooked.
            Field tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            Object tn = tnField.get(toast);
            Field handlerField = tn.getClass().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
            Handler original = (Handler) handlerField.get(tn);
            // The original handler is kept and still handles every message, so only the exception
            // handling changes.
            handlerField.set(tn, new SafeHandler(original));
        } catch (Exception e) {
            Logger.warn(TAG, "hook toast handler failed: " + e.getMessage());
        }
    }

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so makeText must
     * run on a thread that has one.
     */
    private static class SafeHandler extends Handler {
        private final Handler impl;

        SafeHandler(Handler impl) {
            this.impl = impl;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // super.dispatchMessage ends in this class's handleMessage, which forwards to the
                // original handler, so the try also covers the original's work.
                super.dispatchMessage(msg);
            } catch (WindowManager.BadTokenException e) {
                Logger.warn(TAG, "toast window token is not valid: " + e.getMessage());
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Handler.handleMessage is public, so the original can be called directly.
            impl.handleMessage(msg);
        }
    }
}
