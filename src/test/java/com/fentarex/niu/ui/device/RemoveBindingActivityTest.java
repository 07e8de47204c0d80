/*
 * Checks that RemoveBindingActivity's confirm button refuses an empty password with the password
 * hint toast and accepts any typed text with the unbind success toast. The screen is built with no
 * intent extras.
 */
package com.fentarex.niu.ui.device;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Unbind confirmation: an empty password is refused, a typed one is accepted. */
@RunWith(RobolectricTestRunner.class)
public class RemoveBindingActivityTest {

    @Before
    public void setUp() {
        // TestApp.restart runs before each test, so the screen starts from TestApp's initial
        // state.
        TestApp.restart();
    }

    @Test
    public void anEmptyPasswordIsRefused() {
        RemoveBindingActivity screen = Robolectric.buildActivity(RemoveBindingActivity.class).setup().get();
        screen.findViewById(R.id.remove_binding_btnsure).performClick();
        assertEquals(screen.getString(R.string.user_login_pwd_hint), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.remove_binding_edtText)).setText("secret71");
        screen.findViewById(R.id.remove_binding_btnsure).performClick();
        // The same button now gives the success toast, so this test checks only that the field is
        // empty or not, never the password's value.
        assertEquals(screen.getString(R.string.device_bind_unbind_success_tip), ShadowToast.getTextOfLatestToast());
    }
}
