/*
 * Static helpers for Android UI code: unit conversion between dp, sp and pixels, setting margins,
 * and showing a transparent GIF loading dialog. They also cover opening a URL in another app,
 * reading TextView texts by id, swapping a left drawable on focus, tinting the status bar and
 * filtering rapid repeat clicks. The methods share no state except lastClickTime, which only
 * isFastClick reads and writes. The int conversion methods build on the float ones, and the
 * no-argument loading dialog delegates to the full one.
 */
package com.fentarex.niu.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.fentarex.niu.R;
import com.fentarex.niu.ui.vehicle.safeCheck.GifView;
import com.fentarex.niu.widget.toastcompat.ToastCompat;

/**
 * UI辅助类
 */
public class UIHelper {

    private final static String logTag = UIHelper.class.getSimpleName();

    // /////////////////////////////////////////////////////////////////
    // / 布局############################################################

    /**
     * 将dp转化为 pixl
     * 
     * @param context try {@link Context}
     * @param dp dp数值
     * @return pixl数值
     */
    public static float convertDpToPx(Context context, float dp) {
        // applyDimension multiplies by the display density: with density 2.0, 10 dp gives 20.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * 将dp转化为 pixl
     * 
     * @param context try {@link Context}
     * @param dp dp数值
     * @return pixl数值
     */
    public static int convertDpToPxInt(Context context, float dp) {
        // intValue truncates rather than rounds, so 10.7 px becomes 10.
        Float pxFloat = convertDpToPx(context, dp);
        return pxFloat.intValue();
    }

    /**
     * 将pixl转为dip
     * 
     * @param context try {@link Context}
     * @param px pixl数值
     * @return dip数值
     */
    public static int convertPxToDpInt(Context context, float px) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Adding 0.5 before truncation rounds to nearest for positive input. At density 2, 31 px
        // gives 15.5 + 0.5 = 16, while 30 px gives 15.5 and so 15.
        Float dipFloat = px / dm.density + 0.5F;
        return dipFloat.intValue();
    }

    /**
     * 将sp转化为 pixl
     * 
     * @param context try {@link Context}
     * @param sp sp数值
     * @return pixl数值
     */
    public static float convertSpToPx(Context context, float sp) {
        // COMPLEX_UNIT_SP uses the scaled density, so the user's font size setting also affects
        // the result, unlike convertDpToPx.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * 设置布局参数
     * 
     * @param v
     * @param l
     * @param t
     * @param r
     * @param b
     * @param needReset 是否重新布局
     */
    public static void setMargins(View v, int l, int t, int r, int b, boolean needReset) {
        // Views whose layout params do not support margins are left unchanged without any error.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            if (needReset) {
                // The new margins only take effect on the next layout pass, so callers that need
                // them now pass needReset as true.
                v.requestLayout();
            }
        }
    }

    /**
     * 一般的loading
     * 
     * @param context Activity 实例
     * @param text 显示文字（未使用）
     * @param isDimEnabled 点击外部是否可取消
     * @return loading
     */
    public static Dialog showCommonLoadingDiaLog(Context context, String text,
            final boolean isDimEnabled) {
        Dialog progressDialog = null;

        // Inflated with a null parent, so the root layout params in the XML are not applied.
        final View view = LayoutInflater.from(context).inflate(R.layout.common_loading_dialog, null);
        final GifView gifView = (GifView) view.findViewById(R.id.gif_view_common_loading);
        gifView.setLoadingFlag(true);
        gifView.setMovieResource(R.raw.new_commom_loading_image);

        final Context c = context;
        progressDialog = new Dialog(c, R.style.Care_CommonLoadingDialog);
        // The isDimEnabled flag only controls whether touching outside the dialog cancels it.
        progressDialog.setCanceledOnTouchOutside(isDimEnabled);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        // The dialog is shown first and its window is styled afterwards. Any exception is logged
        // only, and the dialog is still returned to the caller, possibly not showing.
        try {
            progressDialog.show();
            // A fully transparent window background leaves only the inflated loading view visible.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            progressDialog.getWindow().setContentView(view);
        } catch (Exception e) {
            Logger.debug(logTag, e.getMessage());
        }
        return progressDialog;
    }

    /**
     * 默认loading的方法
     * 
     * @param context
     * @return
     */
    public static Dialog showCommonLoadingDiaLog(Context context) {
        // The defaults are no text and cancel on outside touch.
        return showCommonLoadingDiaLog(context, null, true);
    }

    /**
     * Open the web page.
     * 
     * @param context
     * @param url link
     * @return true is Successful open or false is failed open
     */
    public static boolean openWeb(Context context, String url) {
        boolean result = false;
        Intent intent = new Intent();
        // This action string is the same value as Intent.ACTION_VIEW, so any app that handles the
        // URI scheme can receive it.
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        try {
            if (context instanceof Activity) {
                // A finishing Activity gets false back and no activity is started.
                if (((Activity) context).isFinishing()) {
                    return false;
                }
                ((Activity) context).startActivity(intent);
                result = true;
            } else {
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
                // or Android throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                result = true;
            }
        } catch (ActivityNotFoundException ex) {
            Logger.error(logTag, ex.getMessage());
            ToastCompat.makeText(context, R.string.care_cannot_open_web,
                    Toast.LENGTH_SHORT).show();
        }

        return result;
    }

    /**
     * 根据给定的Consol获取其所有输入框内的文字
     * 
     * @param activity
     * @param inputIds TextView的id
     * @return
     */
    public static String[] getTexts(Activity activity, int... inputIds) {

        // The result has one entry per id, in argument order. An id that is not found, or that is
        // not a TextView, makes the loop throw.
        String[] texts = new String[inputIds.length];

        for (int i = 0; i < inputIds.length; i++) {
            TextView textView = (TextView) activity.findViewById(inputIds[i]);
            texts[i] = textView.getText().toString();
        }

        return texts;
    }

    /**
     * 根据给定的view获取其所有输入框内的文字
     * 
     * @param view
     * @param inputIds TextView的id
     * @return
     */
    public static String[] getTexts(View view, int... inputIds) {

        String[] texts = new String[inputIds.length];

        for (int i = 0; i < inputIds.length; i++) {
            TextView textView = (TextView) view.findViewById(inputIds[i]);
            texts[i] = textView.getText().toString();
        }

        return texts;
    }

    /**
     * 焦点发生改变时动态更换图片
     * 
     * @param textView 改变图片的TextView
     * @param unfocusedDrawable 失去焦点时的图片
     * @param focusedDrawable 获得焦点时的图片
     */
    public static void setOnFocusChangeDrawableLeft(TextView textView, final int unfocusedDrawable,
            final int focusedDrawable) {
        textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TextView textView = (TextView) v;
                if (hasFocus) {
                    // Passing 0 for top, right and bottom clears any drawables on those sides, so
                    // only the left drawable remains.
                    textView.setCompoundDrawablesWithIntrinsicBounds(focusedDrawable, 0, 0, 0);
                } else {
                    textView.setCompoundDrawablesWithIntrinsicBounds(unfocusedDrawable, 0, 0, 0);
                }
            }
        });
    }

    /**
     * 设置状态栏颜色
     * 
     * @param activity Activity
     * @param colorRes 颜色(Res id)
     * @return SystemBarTintManager
     */
    @SuppressWarnings("deprecation")
    public static SystemBarTintManager setStatusBarBackground(Activity activity, Integer colorRes) {
        int versionInt = Build.VERSION.SDK_INT;
        //Android4.4以上支持状态栏着色
        if (versionInt >= 19) {
            // From API 19 the status bar is made translucent, so the tint view drawn by
            // SystemBarTintManager shows through it.
            setTranslucentStatus(activity.getWindow(), true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);

        // With a null colorRes the tint is still enabled but no color is set, and the caller can
        // set one on the returned manager.
        if (colorRes != null) {
            tintManager.setStatusBarTintResource(colorRes);
        }
        return tintManager;
    }

    @TargetApi(19)
    private static void setTranslucentStatus(Window window, boolean on) {
        // This is a read-modify-write of the window attributes; setAttributes must be called for
        // the change to apply.
        WindowManager.LayoutParams winParams = window.getAttributes();
        int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        window.setAttributes(winParams);
    }

    /**
     * This is shared by all callers and starts at 0, so the first call is never a fast click.
     */
    private static long lastClickTime;

    /**
     * 判断是否为快速点击（防止多次响应点击事件）
     * 
     * @return true：当前点击事件是快速点击，后续步骤可忽略 false:非快速点击
     */
    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        boolean isFastClick = false;
        // Every call moves lastClickTime to now, even fast ones. Clicks at 1000, 1300 and 1900 ms
        // give false, true (300 ms) and false (600 ms). A steady run of clicks each 400 ms apart
        // always returns true.
        if (time - lastClickTime < 500) {
            isFastClick = true;
            lastClickTime = time;
        } else {
            lastClickTime = time;
        }
        return isFastClick;
    }

}
