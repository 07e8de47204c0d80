/*
 * Drives the About screen against a stub server. Each help, contact and feature row must open the
 * common web view on its page. The update check must first report no update, then offer the update
 * once the stub lists a newer version. setUp starts the server, restarts the app and signs in a
 * newly registered user, all before the screen is built. tearDown stops the server so each test
 * starts from fresh stub state.
 */
package com.fentarex.niu.ui.setting;

import static com.fentarex.niu.TestScreens.click;
import static com.fentarex.niu.TestScreens.nextStarted;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestLogin;
import com.fentarex.niu.entity.CommonWebViewParam;
import com.fentarex.niu.server.SettingsRoutes;
import com.fentarex.niu.server.StubServer;
import com.fentarex.niu.server.StubState;
import com.fentarex.niu.support.biz.UserBizHelper;
import com.fentarex.niu.ui.common.CommonWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** About, its help, contact and feature pages, and the update check. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    /**
     * Started in setUp and stopped in tearDown. Its state registers the user and later changes the
     * listed version mid-test.
     */
    private StubServer server;
    private StubState state;

    @Before
    public void setUp() {
        server = StubServer.start();
        state = server.state();
        // The restart comes after the server is up and before sign-in, so the session signed in
        // here is the one the screen sees.
        TestApp.restart();
        TestLogin.signIn(state, state.registerUser("13800001401", UserBizHelper.encryptPassword("secret141")));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void thePagesOpenAndTheUpdateCheckAnswersNoUpdateOrOffersTheNewVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // rows and pages are parallel arrays: row i must open a URL containing pages[i]. For
        // example, i = 1 clicks the contact row and expects contact.html.
        int[] rows = {R.id.setting_about_help, R.id.setting_about_contact, R.id.setting_about_feature};
        String[] pages = {"usinghelp.html", "contact.html", "feature.html"};
        for (int i = 0; i < rows.length; i++) {
            click(about, rows[i]);
            Intent page = nextStarted(CommonWebViewActivity.class);
            String url = CommonWebViewParam.fromIntent(page).getUrl();
            // The URL is also the failure message, so a wrong page reports what was actually
            // opened.
            assertEquals(url, true, url.contains(pages[i]));
        }

        click(about, R.id.setting_about_version_update_check);
        // The check answers asynchronously, so this idles until the latest dialog shows the
        // no-update text. message gives null while no such dialog is showing, which keeps the wait
        // going.
        TestApp.idleUntil(() -> message(ShadowDialog.getLatestDialog()) != null
                && message(ShadowDialog.getLatestDialog()).equals(about.getString(R.string.setting_about_version_noupdate_msg)));
        // Dismissing matters: message ignores dialogs that are not showing, so only a newly shown
        // dialog can satisfy the next wait.
        ShadowDialog.getLatestDialog().dismiss();

        // Once the stub lists latest version 9999, the same click must give the update message
        // instead of the no-update one.
        SettingsRoutes.setLatestVersion(state, 9999, "http://download.service.example/niu.apk");
        click(about, R.id.setting_about_version_update_check);
        TestApp.idleUntil(() -> message(ShadowDialog.getLatestDialog()) != null
                && message(ShadowDialog.getLatestDialog()).equals(about.getString(R.string.version_update_message)));
        assertEquals(about.getString(R.string.version_update_confirm), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.common_dialog_btn1)).getText().toString());
    }

    /**
     * Returns the text of a common dialog's message view. It returns null when the dialog is
     * missing, no longer showing or lacks that view, so polling lambdas never throw.
     */
    private static String message(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView view = dialog.findViewById(R.id.common_dialog_tvMessage);
        return view == null ? null : view.getText().toString();
    }
}
