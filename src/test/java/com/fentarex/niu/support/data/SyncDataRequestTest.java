/*
 * Runs data sync against a StubServer whose state setUp fills with one user, one bound device and
 * one message, then signs that user in. The device has a position a minute old. One test starts a
 * full sync and waits for the position and the unread message to reach local storage, then checks
 * the device in the cache and in the database. The other drives DeviceDataRequest directly and
 * checks the error code its listener receives.
 */
package com.fentarex.niu.support.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestLogin;
import com.fentarex.niu.dao.sqlite.DeviceSQLite;
import com.fentarex.niu.dao.sqlite.LocationSQLite;
import com.fentarex.niu.entity.DeviceSyncResult;
import com.fentarex.niu.server.StubServer;
import com.fentarex.niu.server.StubState;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.MessageManager;
import com.fentarex.niu.support.biz.UserBizHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SyncDataRequestTest {
    private StubServer server;
    private String uid;

    @Before
    public void setUp() {
        server = StubServer.start();
        TestApp.restart();
        StubState state = server.state();
        uid = state.registerUser("13800000001", UserBizHelper.encryptPassword("secret1"));
        state.bindDevice(uid, "d1", "scooter");
        // Epoch seconds, so the position is one minute old.
        state.addPosition("d1", (int) (System.currentTimeMillis() / 1000) - 60, 31.2, 121.5, "Main street");
        state.addMessage(uid, 1, "battery low", "charge soon", "d1");
        TestLogin.signIn(state, uid);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void syncStoresDevicesPositionsAndMessages() {
        SyncDataRequest.getInstance().startSync();
        // Sync finishes asynchronously, and the count covers every time from 0 to
        // Integer.MAX_VALUE. Waiting on both the stored position and the unread count keeps the
        // asserts from racing the storage writes.
        TestApp.idleUntil(() -> new LocationSQLite().count("d1", 0, Integer.MAX_VALUE) > 0
                && new MessageManager().countUnreadSystemMessage(uid) > 0);

        assertNotNull(UserMemoryCache.getInstance().getDevice("d1"));
        assertEquals("scooter", new DeviceSQLite().find("d1").getName());
    }

    @Test
    public void expiredTokenReachesTheErrorPath() {
        // A second server-side login for the same account leaves the app holding the session from
        // setUp, which this test expects to be refused.
        server.state().login("13800000001", UserBizHelper.encryptPassword("secret1"));
        // Zero means no answer yet. Success writes -1, so a success also ends the wait but fails
        // the assertion.
        AtomicInteger code = new AtomicInteger();
        new DeviceDataRequest(RuntimeEnvironment.getApplication(), getClass()).syncDevices(
                new DataRequestListener<DeviceSyncResult>() {
                    @Override
                    public void onSuccessResponse(DeviceSyncResult result, int seq) {
                        code.set(-1);
                    }

                    @Override
                    public boolean onErrorResponse(DataRequestException e, int seq) {
                        code.set(e.getCode());
                        return true;
                    }
                });
        TestApp.idleUntil(() -> code.get() != 0);
        assertEquals(2002, code.get());
    }
}
