/*
 * Activity base with a shared header: setContentView inflates the layout, then fills the header
 * title from a string resource and, if asked, shows a back button that finishes the screen.
 * Missing header views are logged, not thrown.
 */
package com.fentarex.niu.ui;

import android.app.Service;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class CommonActivity extends BaseActivity {

    private Integer mHeaderTitleResId = null;
    private boolean mShowBackButton = false;

    /**
     * Android creates activities through a no-argument constructor, so subclasses must supply one
     * that calls one of these.
     */
    public CommonActivity(String tag, Integer headerTitleResId, boolean showBackButton) {
        super(tag);
        this.mHeaderTitleResId = headerTitleResId;
        this.mShowBackButton = showBackButton;
    }

    public CommonActivity(String tag, boolean showBackButton) {
        super(tag);
        this.mShowBackButton = showBackButton;
    }

    public CommonActivity(String tag, Integer headerTitleResId) {
        this(tag, headerTitleResId, false);
    }

    public CommonActivity(Integer headerTitleResId) {
        this(CommonActivity.class.getSimpleName(), headerTitleResId, false);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The header lookup must follow super.setContentView, since findViewById finds nothing
        // before the layout is set.
        super.setContentView(layoutResID);
        initHeaderView();
    }

    private void initHeaderView() {
        // A null title id, as left by the String and boolean constructor, only logs a warning.
        if (mHeaderTitleResId == null) {
            Logger.warn(getTag(), "header title is empty");
        } else {
            setTitle(getString(mHeaderTitleResId));
        }

        if (mShowBackButton) {
            View ib_back = findViewById(R.id.common_header_ib_back);
            if (ib_back == null) {
                Logger.warn(getTag(), "can't find  common_header_ib_back");
            } else {
                ib_back.setVisibility(View.VISIBLE);
                ib_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Writes to the header TextView, not the window title; a String argument selects this overload
     * over Activity's setTitle(CharSequence).
     */
    protected void setTitle(String title) {
        TextView tv_title = (TextView) findViewById(R.id.common_header_tv_title);
        if (tv_title == null) {
            Logger.warn(getTag(), "can't find  common_header_tv_title");
        } else {
            tv_title.setText(title);
        }
    }

    /**
     * Waits 100 ms on a Timer thread before asking the input method to show the keyboard for
     * editText.
     */
    protected void openKeyboard(final EditText editText) {
        final Timer timer = new Timer();  //定义一个定时器
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
                        Service.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        };
        timer.schedule(task,100);
    }
}
