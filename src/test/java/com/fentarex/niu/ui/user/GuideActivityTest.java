/*
 * Robolectric test of the guide screen. Its two buttons must start RegisterActivity and
 * LoginActivity, and Back must end the process with status 0 and finish the screen. A temporary
 * SecurityManager turns the exit into a ProcessExit exception, so the test JVM survives and the
 * status can be checked.
 */
package com.fentarex.niu.ui.user;

import static com.fentarex.niu.TestScreens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.security.Permission;

/** The guide. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    /** Thrown instead of ending the test's JVM when the app ends its process. */
    private static class ProcessExit extends SecurityException {
        /**
         * Exit status that was passed to System.exit, kept for the assertion.
         */
        final int status;

        ProcessExit(int status) {
            this.status = status;
        }
    }

    /**
     * TestApp.restart runs first so the guide starts from a fresh app state. The two clicks are
     * checked in order, because each getNextStartedActivity call takes the oldest queued start.
     */
    @Test
    public void buttonsOpenRegisterAndLoginAndBackExitsTheApp() {
        TestApp.restart();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        click(guide, R.id.new_user_btn);
        assertEquals(RegisterActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        click(guide, R.id.login_btn);
        assertEquals(LoginActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());

        SecurityManager previous = System.getSecurityManager();
        // Installs the manager only around onBackPressed and restores the previous one in finally,
        // so later code in the JVM never meets a manager that blocks exit.
        System.setSecurityManager(new SecurityManager() {
            // Left empty so that every permission check other than exit passes and the activity
            // code runs normally.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // System.exit calls checkExit before halting, so throwing here unwinds back to the
                // catch below instead of stopping the JVM.
                throw new ProcessExit(status);
            }
        });
        try {
            guide.onBackPressed();
            // Reached only if Back returned without asking to exit.
            fail("Back did not end the app");
        } catch (ProcessExit e) {
            assertEquals(0, e.status);
        } finally {
            System.setSecurityManager(previous);
        }
        // The screen must also be finishing, not only the process exit requested.
        assertTrue(guide.isFinishing());
    }
}
