/*
 * Exercises the local SQLite layer end to end: each test writes rows through the DAO classes,
 * reads them back and deletes them, checking that every read reflects the step before it. The DAO
 * objects are created anew for nearly every call, and a fresh instance still sees what an earlier
 * one wrote. So the rows live in the shared database reached through DatabaseOpenManager, not in
 * any DAO instance. The tests share only what setUp resets, and they reuse the same ids such as u1
 * and d1.
 */
package com.fentarex.niu.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.fentarex.niu.dao.sqlite.CertSQLite;
import com.fentarex.niu.dao.sqlite.DeviceCategorySQLite;
import com.fentarex.niu.dao.sqlite.DeviceSQLite;
import com.fentarex.niu.dao.sqlite.FriendSQLite;
import com.fentarex.niu.dao.sqlite.GuardianSQLite;
import com.fentarex.niu.dao.sqlite.LocationDaySQLite;
import com.fentarex.niu.dao.sqlite.LocationSQLite;
import com.fentarex.niu.dao.sqlite.LocationStatSQLite;
import com.fentarex.niu.dao.sqlite.MessageSQLite;
import com.fentarex.niu.dao.sqlite.PushMessageSQLite;
import com.fentarex.niu.dao.sqlite.PushStatSQLite;
import com.fentarex.niu.dao.sqlite.SafeRegionSQLite;
import com.fentarex.niu.dao.sqlite.StepSQLite;
import com.fentarex.niu.dao.sqlite.UserDeviceSQLite;
import com.fentarex.niu.dao.sqlite.UserSQLite;
import com.fentarex.niu.entity.DeviceCategory;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.DeviceLocation;
import com.fentarex.niu.entity.Friend;
import com.fentarex.niu.entity.Guardian;
import com.fentarex.niu.entity.LocationDay;
import com.fentarex.niu.entity.LocationStat;
import com.fentarex.niu.entity.Message;
import com.fentarex.niu.entity.MessageQuery;
import com.fentarex.niu.entity.PushMessage;
import com.fentarex.niu.entity.PushStat;
import com.fentarex.niu.entity.SafeRegion;
import com.fentarex.niu.entity.UserCert;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Restarts the test app before every test. The exact counts asserted below, such as two
     * locations for d1, assume that no rows carry over from another test.
     */
    @Before
    public void setUp() {
        TestApp.restart();
    }

    @Test
    public void initAppCreatesEveryTable() {
        // Every table the schema must provide, checked one by one so that a missing table fails
        // with its own name as the assertion message.
        List<String> tables = Arrays.asList("user", "cert", "device", "user_device", "friend", "device_category",
                "guardian", "safe_region", "location", "location_day", "location_stat", "local_location", "message",
                "push_message", "push_server_message", "push_stat", "step", "sport_step", "owner_info");
        for (String table : tables) {
            // Looks the name up in sqlite_master through a bound parameter. moveToFirst is false
            // only when no such table exists.
            Cursor c = DatabaseOpenManager.getInstance().getWritableDatabase().rawQuery(
                    "select name from sqlite_master where type = 'table' and name = ?", new String[]{table});
            assertTrue(table, c.moveToFirst());
            // Each cursor is closed inside the loop, so one cursor per table is never left open.
            c.close();
        }
    }

    @Test
    public void userAndDeviceRowsSaveFindAndDelete() {
        UserSession user = new UserSession();
        user.setUid("u1");
        user.setUser("13800000000");
        user.setType("m");
        new UserSQLite().insert(user);
        // find is keyed on the uid, while the phone number comes back as the user field.
        assertEquals("13800000000", new UserSQLite().find("u1").getUser());

        UserCert cert = new UserCert();
        cert.setUid("u1");
        cert.setCategory(1);
        cert.setUser("13800000000");
        cert.setToken("t");
        CertSQLite certs = new CertSQLite();
        certs.insert(cert);
        assertEquals(1, certs.findByUid("u1").size());
        // delete needs both the uid and the category. With a single cert inserted, removing
        // category 1 leaves u1 with an empty list.
        certs.delete("u1", 1);
        assertTrue(certs.findByUid("u1").isEmpty());

        DeviceConfig device = new DeviceConfig();
        device.setUdid("d1");
        device.setName("scooter");
        new DeviceSQLite().insert(device);
        // The link between a user and a device is its own row in user_device, separate from the
        // device row. findByUid on the next lines returns device configs through that link.
        new UserDeviceSQLite().insert("u1", device);
        assertEquals("scooter", new DeviceSQLite().find("d1").getName());
        assertEquals("d1", new UserDeviceSQLite().findByUid("u1").get(0).getUdid());
        // The link and the device row are removed separately. find then returns null for the
        // device, and the link lookup returns an empty list rather than null.
        new UserDeviceSQLite().delete("u1", "d1");
        new DeviceSQLite().delete("d1");
        assertNull(new DeviceSQLite().find("d1"));
        assertTrue(new UserDeviceSQLite().findByUid("u1").isEmpty());

        Friend friend = new Friend();
        friend.setFid("f1");
        friend.setPhone("13900000000");
        // Friends are stored under the owner's uid, and delete needs both the owner's uid and the
        // friend's fid.
        new FriendSQLite().insert("u1", friend);
        assertEquals("13900000000", new FriendSQLite().findList("u1").get(0).getPhone());
        new FriendSQLite().delete("u1", "f1");
        assertTrue(new FriendSQLite().findList("u1").isEmpty());

        DeviceCategory category = new DeviceCategory();
        category.setCategory(5);
        category.setName("ebike");
        // saveAll files categories under a language key. findAll for "zh" sees none of the "en"
        // rows, so categories are partitioned by that key.
        new DeviceCategorySQLite().saveAll("en", Collections.singletonList(category));
        assertEquals("ebike", new DeviceCategorySQLite().findAll("en").get(0).getName());
        assertTrue(new DeviceCategorySQLite().findAll("zh").isEmpty());
    }

    @Test
    public void positionRowsSaveFindAndDelete() {
        // Two points for d1, with time and begin both set to 1000 and to 2000.
        DeviceLocation a = location(1, 1000);
        DeviceLocation b = location(2, 2000);
        LocationSQLite locations = new LocationSQLite();
        locations.batchSave(Arrays.asList(a, b));
        // The range 0 to 3000 covers both points.
        assertEquals(2, locations.findList("d1", 0, 3000).size());
        // Exactly one of the points at 1000 and 2000 survives. The row stamped exactly 1000 is
        // therefore removed, so the cutoff is inclusive.
        locations.deleteBefore(1000);
        assertEquals(1, locations.count("d1", 0, 3000));

        LocationDay day = new LocationDay();
        day.setUdid("d1");
        day.setTimeCode("20261214");
        day.setAmount(2);
        // Day rows are looked up by device and time code together.
        new LocationDaySQLite().insert(day);
        assertEquals(Integer.valueOf(2), new LocationDaySQLite().find("d1", "20261214").getAmount());

        LocationStat stat = new LocationStat();
        stat.setUdid("d1");
        stat.setTimeCode("20261214");
        stat.setTimeType(3);
        stat.setExistLocation(1);
        LocationStatSQLite stats = new LocationStatSQLite();
        stats.insert(stat);
        assertTrue(stats.existDayStat("d1", "20261214"));
        // deleteDayStat takes a range of time codes. The stat's code lies between the two bounds,
        // so it is removed.
        stats.deleteDayStat("d1", "20261201", "20261231");
        assertFalse(stats.existDayStat("d1", "20261214"));

        Guardian guardian = new Guardian();
        guardian.setUid("u2");
        guardian.setName("guard");
        guardian.setOwner(1);
        new GuardianSQLite().batchSave("d1", Collections.singletonList(guardian));
        assertEquals("guard", new GuardianSQLite().findByUdid("d1").get(0).getName());
        // An empty list replaces the device's guardians. The earlier row is gone afterwards, so
        // batchSave clears existing rows before it saves.
        new GuardianSQLite().batchSave("d1", Collections.<Guardian>emptyList());
        assertTrue(new GuardianSQLite().findByUdid("d1").isEmpty());

        SafeRegion region = new SafeRegion();
        region.setZid("z1");
        region.setUid("u1");
        region.setName("home");
        region.setLat(31.2);
        region.setLng(121.5);
        region.setRadius(200);
        new SafeRegionSQLite().batchSave("u1", "d1", Collections.singletonList(region));
        assertEquals("home", new SafeRegionSQLite().findList("u1").get(0).getName());
        // null is accepted in place of a list and, like an empty list, clears the user's regions.
        new SafeRegionSQLite().batchSave("u1", "d1", null);
        assertTrue(new SafeRegionSQLite().findList("u1").isEmpty());
    }

    @Test
    public void messageAndStatRowsSaveFindAndDelete() {
        Message message = new Message();
        message.setUid("u1");
        message.setId(7);
        message.setTime(1000);
        message.setType(1);
        message.setState(0);
        message.setTitle("hello");
        MessageSQLite messages = new MessageSQLite();
        messages.insert(message);
        MessageQuery query = new MessageQuery();
        query.setUid("u1");
        assertEquals("hello", messages.findList(query, true).get(0).getTitle());
        // The message stamped exactly 1000 is removed here as well, so the cutoff is inclusive and
        // the count for u1 drops to zero.
        messages.deleteBefore(1000);
        assertEquals(0, messages.count(query, true));

        PushMessage push = new PushMessage();
        push.setUid("u1");
        push.setTime(1000);
        PushMessageSQLite pushes = new PushMessageSQLite();
        pushes.insert(push);
        // deleteBefore returns the number of rows removed, here the single push at 1000.
        assertEquals(1, pushes.deleteBefore(1000));

        PushStat pushStat = new PushStat();
        pushStat.setTimeCode("20261214");
        pushStat.setLogined(1);
        new PushStatSQLite().insert(pushStat);
        // With a single logged-in stat stored, the first such date is its own time code.
        assertEquals("20261214", new PushStatSQLite().getFirstLoginedDate());
        // Passing the row's own code removes it, so this cutoff is inclusive too. find then
        // returns null.
        new PushStatSQLite().deleteBefore("20261214");
        assertNull(new PushStatSQLite().find("20261214"));

        // Steps are stored per time code, and getSteps reads the same count back.
        new StepSQLite().store("20261214", 1200);
        assertEquals(1200, new StepSQLite().getSteps("20261214"));
    }

    /**
     * Builds a d1 point whose time and begin are the same value, so time-range queries and
     * deletions see one number. The id keeps the rows distinct.
     */
    private static DeviceLocation location(int id, int time) {
        DeviceLocation location = new DeviceLocation();
        location.setId(id);
        location.setUdid("d1");
        location.setTime(time);
        location.setBegin(time);
        location.setLat(31.2);
        location.setLng(121.5);
        return location;
    }
}
