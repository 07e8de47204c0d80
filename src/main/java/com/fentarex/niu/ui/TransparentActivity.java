/*
 * Finishes itself in onCreate without showing anything; calling overridePendingTransition(0, 0)
 * right after finish turns off the exit animation, so the user sees no transition when it closes.
 */
package com.fentarex.niu.ui;

import android.app.Activity;
import android.os.Bundle;

import com.fentarex.niu.util.Logger;

/**
 * 透明的临时界面：打开后立刻关闭，让下面的界面重新 onResume，
 * 以便由 BaseActivity.onResume 中的 PushOpener 打开推送相关的界面。
 * <p>
 * 不继承 BaseActivity，免得自己的 onResume 用这个马上要关闭的界面去处理推送。
 */
public class TransparentActivity extends Activity {

    private static final String TAG = TransparentActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate, finish at once");
        finish();
        overridePendingTransition(0, 0);
    }
}
