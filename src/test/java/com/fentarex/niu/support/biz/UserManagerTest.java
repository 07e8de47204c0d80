/*
 * Checks that a successful login survives a simulated restart and that logout removes it. The test
 * stores a session with one device through UserManager, restarts, and reads the uid, token and
 * device name back from UserMemoryCache. It then logs out and restarts again.
 */
package com.fentarex.niu.support.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fentarex.niu.TestApp;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.UserMemoryCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    @Test
    public void loginIsKeptAcrossARestartAndLogoutClearsIt() {
        TestApp.restart();
        DeviceConfig device = new DeviceConfig();
        device.setUdid("d9");
        device.setName("my scooter");
        UserSession session = new UserSession();
        session.setUid("u9");
        session.setToken("tok");
        session.setUser("13800000009");
        session.setType("m");
        session.setDevice(Collections.singletonList(device));
        new UserManager().doLoginSuccess(session);

        // Restarting before reading shows that the values come from stored data and not from the
        // objects built above.
        TestApp.restart();
        UserMemoryCache cache = UserMemoryCache.getInstance();
        assertEquals("u9", cache.getUid());
        assertEquals("tok", cache.getToken());
        assertEquals("my scooter", cache.getDevice("d9").getName());
        assertEquals(1, new UserManager().findCertUsePhone().size());

        new UserManager().doLogout();
        TestApp.restart();
        // The restart after logout makes the null reflect what was persisted, not only what was in
        // memory.
        assertNull(UserMemoryCache.getInstance().getUser());
    }
}
