/*
 * Runs the guardian application flow between two server users. A second user is registered and
 * logged in on the server state directly, and it administers the device. The test user enters the
 * device's code on the manual input screen reached from the scanner, is shown the administrator's
 * phone and sends an application. adminAgrees then sends the agree request with the
 * administrator's uid and token and the newest message's extra and id. The result screen must
 * switch to its success text, and the device must appear in the cache and in the applicant's
 * server record.
 */
package com.fentarex.niu.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.server.StubState;
import com.fentarex.niu.support.UserMemoryCache;
import com.google.gson.JsonObject;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The code of a device someone else administers leads to a guardian application; the
 * applicant waits until the administrator agrees, then has the device.
 */
@RunWith(RobolectricTestRunner.class)
public class GuardianApplyActivityTest {
    private DeviceUser user;

    @Before
    public void setUp() {
        user = DeviceUser.start();
    }

    @After
    public void tearDown() {
        user.stop();
    }

    /** The administrator's phone agrees to the application, as its message screen does. */
    private void adminAgrees(StubState.User admin) {
        // The application is the newest message in the administrator's inbox, and its type must be
        // 110 before its extra and id are used.
        JsonObject application = admin.messages.get(admin.messages.size() - 1);
        assertEquals(110, application.get("type").getAsInt());
        // Fills the request's placeholders; extra and mid tie the agreement to that one message.
        HashMap<String, String> vars = new HashMap<String, String>();
        vars.put("uid", admin.uid);
        vars.put("token", admin.token);
        vars.put("extra", application.get("extra").getAsString());
        vars.put("mid", application.get("id").getAsString());
        // Set only in the normal-response callback, so the wait below ends only on a normal
        // answer.
        AtomicBoolean agreed = new AtomicBoolean();
        new RequestTemplate().getForObject("http://api.service.example/process/agree?uid={uid}&token={token}&extra={extra}&mid={mid}",
                BaseResponse.class, new DefaultHttpListener<BaseResponse>() {
                    @Override
                    protected void onResponseNormal(BaseResponse response) {
                        agreed.set(true);
                    }
                }, vars);
        TestApp.runUntil(agreed::get);
    }

    @Test
    public void anApplicationGetsTheDeviceOnceTheAdministratorAgrees() {
        // Registered and logged in on the state with the same plain string, never through the app,
        // so no encryptPassword form is involved.
        String adminUid = user.state.registerUser("13800000072", "pw72");
        StubState.User admin = user.state.login("13800000072", "pw72");
        user.state.bindDevice(adminUid, "tracker0042", "Grandpa");
        // The test user logs in after the device is bound to the other user, so its own cache
        // starts without the device.
        user.login();

        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        scanner.findViewById(R.id.capture_tvInput).performClick();
        DeviceBindInputActivity input = TestScreens.follow(DeviceBindInputActivity.class);
        ((EditText) input.findViewById(R.id.bind_input_etCode)).setText("tracker0042");
        input.findViewById(R.id.bind_input_btnOk).performClick();
        // The apply screen is started only after the server answers the code lookup.
        DeviceUser.awaitStarted();
        GuardianApplyActivity apply = TestScreens.follow(GuardianApplyActivity.class);
        assertEquals("13800000072", ((TextView) apply.findViewById(R.id.guardian_apply_tvGuardian)).getText().toString());

        ((EditText) apply.findViewById(R.id.guardian_apply_etContent)).setText("It is grandpa's tracker, I am his grandson");
        apply.findViewById(R.id.guardian_apply_btnSend).performClick();
        DeviceUser.awaitStarted();
        GuardianApplyResultActivity result = TestScreens.follow(GuardianApplyResultActivity.class);
        TextView text = (TextView) result.findViewById(R.id.guardian_apply_tvResult);
        // The waiting text names the administrator's phone, and the next check confirms the
        // message text reached the administrator's inbox.
        assertEquals("Waiting for 13800000072 to accept", text.getText().toString());
        assertEquals("It is grandpa's tracker, I am his grandson",
                admin.messages.get(admin.messages.size() - 1).get("desc").getAsString());

        adminAgrees(admin);
        // The look button becoming visible is the signal that the agreement reached the result
        // screen.
        TestApp.runUntil(() -> result.findViewById(R.id.guardian_apply_btnLook).getVisibility() == View.VISIBLE);
        assertEquals("You are now a guardian of this device", text.getText().toString());
        assertNotNull(UserMemoryCache.getInstance().getDevice("tracker0042"));
        // The server record of the applicant must list the device too, not only the app cache.
        assertTrue(user.state.user(user.uid).udids.contains("tracker0042"));
    }
}
