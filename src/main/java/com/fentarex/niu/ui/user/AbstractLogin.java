/*
 * Subclasses implement doAutoLogin and call the protected outcome methods. Each outcome builds an
 * Intent and hands it to leaveTo, which starts it at once or after delay ms on the main thread,
 * then finishes the source activity if asked. The delay field therefore decides both the timing of
 * leaving and whether an error ends on the login screen. showWelcomeAd lets a subclass play the
 * start-screen ad first, with the same delay rule.
 */
package com.fentarex.niu.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.biz.UserManager;
import com.fentarex.niu.ui.HomeActivity;
import com.fentarex.niu.ui.WelcomeActivity;
import com.fentarex.niu.ui.WelcomeAdListener;
import com.fentarex.niu.util.Logger;

/**
 * One login attempt with one kind of account (phone, QQ, WeChat, Weibo), started from a screen:
 * from a login button (no delay, with a loading dialog) or as the automatic login at start
 * (UserHelper.autoLogin: a delay in ms before leaving the start screen, no loading dialog). It ends
 * in Home, or in the screen that lets the user go on (login, or completing a third-party account).
 */
public abstract class AbstractLogin {

    private static final String TAG = AbstractLogin.class.getSimpleName();

    /**
     * Used both to build the intents and to start them.
     */
    protected Activity activity;

    /** ms to wait before leaving the start screen; null from interactive screens */
    private Integer delay;

    /**
     * Only stored and exposed through isShowLoading for subclasses to read.
     */
    private boolean showLoading;

    /** finish the activity the login was started from once it leaves it */
    private boolean finishActivity = false;

    public AbstractLogin(Activity activity) {
        // The interactive form: no delay and a loading dialog.
        this(activity, null, true);
    }

    public AbstractLogin(Activity activity, Integer delay, boolean showLoading) {
        this.activity = activity;
        this.delay = delay;
        this.showLoading = showLoading;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public void setFinishActivity(boolean finishActivity) {
        this.finishActivity = finishActivity;
    }

    /**
     * @param ignoreCache true to skip the stored credentials and ask the provider again
     */
    public void execute(boolean ignoreCache) {
        Logger.debug(TAG, getClass().getSimpleName() + " execute, ignoreCache = " + ignoreCache);
        // Only logs, then hands the whole attempt to the subclass.
        doAutoLogin(ignoreCache);
    }

    protected abstract void doAutoLogin(boolean ignoreCache);

    /**
     * Logged in and the first vehicle loaded: Home.
     */
    protected void onLoginFinished(UserSession user) {
        // user may be null; it is only used in the log line.
        Logger.debug(TAG, "登录完成，进入首页：" + (user == null ? null : user.getUid()));
        leaveTo(new Intent(activity, HomeActivity.class));
    }

    /**
     * No network, a network error, or the first vehicle could not be loaded. The listeners have
     * already told the user; an automatic login leaves the start screen for the login screen, an
     * interactive one stays where it is.
     */
    protected void onLoginError() {
        // An automatic login started with 1500 ms opens LoginActivity 1500 ms later; a button
        // login, with a null delay, does nothing here.
        if (delay != null) {
            leaveTo(new Intent(activity, LoginActivity.class));
        }
    }

    /**
     * The server refused the stored credentials (the server's message is shown): log out and
     * open the login screen, which offers the saved account.
     */
    protected void onAutoLoginFailed() {
        // The logout happens immediately, even when opening the login screen is delayed.
        new UserManager().doLogout();
        leaveTo(new Intent(activity, LoginActivity.class));
    }

    /**
     * The third-party account has no phone bound yet (code 3001): complete it in
     * ThirdRegisterActivity with the account data of the answer.
     */
    protected void onBindFailure(UserSession resp, String type) {
        Intent intent = new Intent(activity, ThirdRegisterActivity.class);
        // Every extra is defaulted to an empty string, so ThirdRegisterActivity always receives
        // strings and never nulls; expire is converted to its string form.
        intent.putExtra("name", resp.getName() == null ? "" : resp.getName());
        intent.putExtra("openid", resp.getOpenid() == null ? "" : resp.getOpenid());
        intent.putExtra("access", resp.getAccess() == null ? "" : resp.getAccess());
        intent.putExtra("expire", resp.getExpire() == null ? "" : String.valueOf(resp.getExpire()));
        intent.putExtra("refresh", resp.getRefresh() == null ? "" : resp.getRefresh());
        intent.putExtra("type", type);
        leaveTo(intent);
    }

    /**
     * Plays the splash ad on the start screen before a step that leaves it.
     *
     * @param welcome the screen to play it on; null for the activity of this login
     * @param delay   ms to wait before it starts; null for none
     * @return true when the ad is played and listener will be told when it ends or is ignored;
     * false when the login does not run on the start screen
     */
    protected boolean showWelcomeAd(Activity welcome, Integer delay, final WelcomeAdListener listener) {
        final Activity target = welcome != null ? welcome : activity;
        // Returns false without touching the listener, so the caller must continue on its own in
        // that case.
        if (!(target instanceof WelcomeActivity) || target.isFinishing()) {
            return false;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                ((WelcomeActivity) target).loadAdPic(listener);
            }
        };
        if (delay == null) {
            show.run();
        } else {
            // Only the delayed run is posted to the main thread; with no delay, the ad is loaded
            // on the caller's thread.
            new Handler(Looper.getMainLooper()).postDelayed(show, delay);
        }
        return true;
    }

    /**
     * Starts the next screen (after the delay, if any) and finishes the current one when asked to.
     */
    private void leaveTo(final Intent intent) {
        Runnable leave = new Runnable() {
            @Override
            public void run() {
                // finishActivity is read when this runs, so a setFinishActivity call made during
                // the delay still takes effect.
                activity.startActivity(intent);
                if (finishActivity) {
                    activity.finish();
                }
            }
        };
        if (delay == null) {
            leave.run();
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(leave, delay);
        }
    }
}
