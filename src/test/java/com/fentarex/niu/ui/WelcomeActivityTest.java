/*
 * Drives WelcomeActivity against a StubServer: the splash ad from the server's answer, its skip
 * button and its link, and the cases with no network, no ad or an answer without a cover. It also
 * covers the start that follows a stored login. Each path ends in a started activity read from the
 * application: GuideActivity on a first start, HomeActivity after a login, and LoginActivity when
 * the stored session was ended elsewhere. Helpers wait for the ad to fade in and reset the
 * password over plain HTTP as another phone would.
 */
package com.fentarex.niu.ui;

import static com.fentarex.niu.TestScreens.logIn;
import static com.fentarex.niu.TestScreens.click;
import static com.fentarex.niu.TestScreens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.entity.CommonWebViewParam;
import com.fentarex.niu.server.AccountRoutes;
import com.fentarex.niu.server.StubServer;
import com.fentarex.niu.support.biz.UserBizHelper;
import com.fentarex.niu.ui.common.CommonWebViewActivity;
import com.fentarex.niu.ui.user.GuideActivity;
import com.fentarex.niu.ui.user.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The start and the automatic login of a later start. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * The link the ad carries; the tap test checks that it reaches the web screen unchanged.
     */
    private static final String AD_LINK = "https://www.example.com/spring-sale";

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        TestApp.restart();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void splashAdCountsDownThenTheGuide() {
        // A duration of 3 lets the countdown run out inside the test. The last label it leaves is
        // the one formatted with 1.
        server.state().setAd("Spring sale", "/ad/spring.png", AD_LINK, 3);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        nextStarted(GuideActivity.class);
        TextView skip = welcome.findViewById(R.id.ad_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals(String.format(welcome.getString(R.string.user_ad_skip_text), 1), skip.getText().toString());
        // The welcome screen finishes itself once it hands over to the guide.
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void skipEndsTheAdEarly() {
        // A duration of 30 keeps the ad up long enough that only the skip can have started the
        // guide.
        server.state().setAd("Spring sale", "/ad/spring.png", AD_LINK, 30);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        View skip = adShown(welcome);

        skip.performClick();
        // The start is posted to the main looper, so the looper is idled before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GuideActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutNetworkTheGuideComesAtOnce() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes ConnectivityManager report no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        // No waiting is done here: with no network the guide is started during setup itself.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void withoutAnAdTheGuideComesOnTheServersAnswer() {
        // No ad is set on the server here. The guide follows the server's answer, and the skip
        // button never shows.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        TestApp.idleUntil(() -> welcome.isFinishing());
        assertEquals(GuideActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, welcome.findViewById(R.id.ad_skip).getVisibility());
    }

    @Test
    public void anAnswerWithoutACoverStillGoesOnToTheGuide() {
        // Overrides the ad route with a success answer that carries no picture or link.
        server.handle("/ad/beginAd", (request, state) -> "{\"code\":200,\"msg\":\"success\",\"close\":1}");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        TestApp.idleUntil(() -> welcome.isFinishing());
        assertEquals(GuideActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingAnAdWithALinkOpensIt() {
        server.state().setAd("Spring sale", "/ad/spring.png", AD_LINK, 30);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The ad must be visible before the tap, so the test waits for the fade-in first.
        adShown(welcome);

        click(welcome, R.id.ad_pic);

        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The ad's link travels to the web screen inside its intent.
        assertEquals(AD_LINK, CommonWebViewParam.fromIntent(web).getUrl());
    }

    @Test
    public void afterALoginANewStartGoesStraightToHome() {
        server.state().registerUser("13800000061", UserBizHelper.encryptPassword("secret61"));
        // Logging in through the screens stores the session that the next start reads.
        logIn("13800000061", "secret61");

        TestApp.restart();
        // The restart drops memory state, so reaching Home shows the login was read from storage.
        Robolectric.buildActivity(WelcomeActivity.class).setup();

        nextStarted(HomeActivity.class);
    }

    @Test
    public void anExpiredTokenGoesBackToLogin() throws IOException {
        server.state().registerUser("13800000062", UserBizHelper.encryptPassword("secret62"));
        logIn("13800000062", "secret62");
        // The reset happens outside the app, so the app still holds its old session when it
        // restarts.
        resetPasswordOnAnotherPhone("13800000062", "changed62");

        TestApp.restart();
        Robolectric.buildActivity(WelcomeActivity.class).setup();

        nextStarted(LoginActivity.class);
        assertTrue(ShadowToast.showedToast("the password was changed, please log in again"));
    }

    /** Waits until the ad has faded in and its skip button shows. */
    private static View adShown(WelcomeActivity welcome) {
        View skip = welcome.findViewById(R.id.ad_skip);
        // Each poll advances the main looper's clock by 50 ms so the fade-in can progress. Without
        // this the clock would stand still and the button would never show.
        TestApp.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return skip.getVisibility() == View.VISIBLE;
        });
        return skip;
    }

    /** The user sets a new password on another phone; the server ends the sessions this phone holds. */
    private void resetPasswordOnAnotherPhone(String phone, String password) throws IOException {
        get("http://api.service.example/user/forget?mobile=" + phone);
        // The code requested by the forget call is read straight from server state instead of from
        // an SMS.
        String code = AccountRoutes.smsCode(server.state(), phone);
        get("http://api.service.example/user/reset?mobile=" + phone + "&code=" + code + "&pwd="
                + URLEncoder.encode(UserBizHelper.encryptPassword(password), StandardCharsets.UTF_8));
    }

    /**
     * Fails the test unless the body starts with a code 200 answer. HttpURLConnection throws
     * IOException for an error status, which the callers pass on.
     */
    private static void get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("{\"code\":200"));
        }
    }
}
