/*
 * Tests the vehicle tab's status fragment in Robolectric against a fake vehicle tab that serves
 * bound cars, device fields and request handlers. Each test binds car d1, sets server fields,
 * opens the tab and then waits on labels, toasts, dialogs or started activities, following them
 * into the next screen where needed. The cases are refresh and switching between cars; remote lock
 * and offline refusal; Bluetooth start through a simulated scan and GATT write, and Bluetooth
 * going off mid-start; battery, charging and motorcycle cards with charge failures and a timeout;
 * and the first-use guide, insurance countdown, weather and mileage dialogs. Shared helpers build
 * trips, Bluetooth setups, centred taps on the start ring and the search for the guide overlay.
 */
package com.fentarex.niu.ui.vehicle.vehicleStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.device.DeviceSettingInfoActivity;
import com.fentarex.niu.ui.ebicycle.EbicycleLockOrUnlockTipActivity;
import com.fentarex.niu.ui.testutils.ble.SampleGattAttributes;
import com.fentarex.niu.ui.vehicle.BatteryInfoActivity;
import com.fentarex.niu.ui.vehicle.ChargeActivity;
import com.fentarex.niu.ui.vehicle.GuideCustomView;
import com.fentarex.niu.ui.vehicle.MotoActivity;
import com.fentarex.niu.ui.vehicle.MotoECUActivity;
import com.fentarex.niu.ui.vehicle.VehicleInsuranceDialog;
import com.fentarex.niu.ui.vehicle.VehicleTab;
import com.fentarex.niu.util.BleService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class VehicleNewFragmentTest {
    /**
     * Started before and stopped after every test; its state and server stand in for the backend.
     */
    private VehicleTab tab;

    @Before
    public void setUp() {
        tab = VehicleTab.start();
    }

    @After
    public void tearDown() {
        tab.stop();
    }

    private static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        // Polls because the click that starts the screen may not have been processed yet.
        TestApp.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // peek leaves the intent queued, so later code can still follow or consume it.
        return shadowOf(app).peekNextStartedActivity();
    }

    /** The car reports a trip of km kilometres due north that ended secondsAgo. */
    private void trip(int secondsAgo, double km) {
        // The end time in whole seconds, secondsAgo before now.
        int end = (int) (System.currentTimeMillis() / 1000) - secondsAgo;
        // The start point is km kilometres south: km / 6371 is the arc in radians on a 6371 km
        // Earth, so 3.5 km gives 3.5 / 6371 ≈ 0.000549 rad ≈ 0.0315°; the trip lasts 60 s and ends
        // at 31.2, 121.5.
        tab.state.addPosition("d1", end - 60, 31.2 - Math.toDegrees(km / 6371), 121.5, "Main street");
        tab.state.addPosition("d1", end, 31.2, 121.5, "Main street");
    }

    @Test
    public void showsTheVehicleRefreshesAndSwitchesCars() {
        tab.bindVehicle("d1", "scooter").addProperty("battery", 80);
        tab.state.setDeviceField("d1", "lock_status", 10);
        // A trip ending 3000 s ago, which the card shows as the last ride of 3.5.
        trip(3000, 3.5);
        tab.bindVehicle("d2", "second").addProperty("battery", 40);
        tab.open();

        assertEquals("scooter", tab.text(R.id.tv_home_car_name));
        assertEquals("48", tab.text(R.id.vehicle_tvMileage));
        TestApp.runUntil(() -> "远程锁车".equals(tab.text(R.id.tv_lock_status))
                && "Main street".equals(tab.text(R.id.tv_vehicle_address))
                && "3.5".equals(tab.text(R.id.vehicle_tvLastMile)));

        // A newer trip ending 1200 s ago; after the pull-down refresh it replaces the 3.5 km one
        // as the last ride.
        trip(1200, 7.25);
        tab.pullDown();
        TestApp.runUntil(() -> "7.25".equals(tab.text(R.id.vehicle_tvLastMile)));

        tab.click(R.id.v_car_list_content);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView().findViewById(R.id.lv_car_list);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second bound car, d2; the adapter's own row view is passed as the
        // clicked view.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Both the name and the battery (40, not 80) must switch, so the tab has reloaded the car
        // and not just its title.
        TestApp.runUntil(() -> "second".equals(tab.text(R.id.tv_home_car_name))
                && "40".equals(tab.text(R.id.tv_home_battery)));
    }

    @Test
    public void remoteLockOpensTheLockScreenAndTheTabFollowsTheServer() {
        tab.bindVehicle("d1", "scooter");
        // Sets the lock status the tab should show with its unlock label.
        tab.state.setDeviceField("d1", "lock_status", 20);
        tab.open();
        TestApp.runUntil(() -> "远程解锁".equals(tab.text(R.id.tv_lock_status)));

        tab.click(R.id.v_lockWrapper_content);
        nextStarted();
        EbicycleLockOrUnlockTipActivity lock = TestScreens.follow(EbicycleLockOrUnlockTipActivity.class);
        lock.findViewById(R.id.eb_enable_lost_lock_btn).performClick();
        // Pressing the lock button must change the server's lock_status from 20 to 10, which the
        // tab then shows.
        TestApp.runUntil(() -> tab.state.device("d1").get("lock_status").getAsInt() == 10);
        TestApp.runUntil(() -> "远程锁车".equals(tab.text(R.id.tv_lock_status)));

        // an offline vehicle refuses the remote command with its message
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tab.state.setDeviceField("d1", "state", 4);
        tab.click(R.id.v_lockWrapper_content);
        TestApp.runUntil(() -> "the car is offline, the command cannot reach it".equals(ShadowToast.getTextOfLatestToast()));
        // The refused command must start no lock screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void startOverBluetoothAsksToEnableItThenWritesTheCommandToTheVehicle() throws Exception {
        // Bluetooth starts off, so the first tap has to ask for it.
        BluetoothAdapter adapter = openBluetoothCar(false);

        touchStartRing();
        // The tap asks the system to enable Bluetooth through a started activity for result.
        Intent request = shadowOf(tab.home()).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        shadowOf(adapter).setEnabled(true);
        // Turns the adapter on before sending RESULT_OK, as the system would after the user
        // agrees.
        shadowOf(tab.home()).receiveResult(request, android.app.Activity.RESULT_OK, null);

        // the vehicle in range: it advertises the data the server gave it and takes writes
        String address = "00:11:22:33:44:55";
        // The fake server's Bluetooth data for d1, as a hex string.
        String data = tab.state.carBluetoothData("d1");
        BluetoothDevice vehicle = adapter.getRemoteDevice(address);
        final List<BluetoothGatt> connections = new ArrayList<BluetoothGatt>();
        // Runs when the app connects: records the connection, gives it the app's service with one
        // writable characteristic, and reports the link as up.
        shadowOf(vehicle).setGattConnectionInterceptor(gatt -> {
            connections.add(gatt);
            BluetoothGattService service = new BluetoothGattService(UUID.fromString(SampleGattAttributes.DEVICE_SERVICE_UUID),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(SampleGattAttributes.DEVICE_CHARACTERISTIC_UUID),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            shadowGatt.addDiscoverableService(service);
            // Posting puts the connection report after the app's connect call has returned, as a
            // real stack would report it later.
            new Handler(Looper.getMainLooper()).post(() -> shadowGatt.notifyConnection(address));
        });
        // One byte per two hex characters plus four header bytes; the first byte holds the length
        // of what follows, as ScanRecord.parseFromBytes expects, e.g. 20 hex chars give a 14-byte
        // array whose first byte is 13.
        byte[] advert = new byte[4 + data.length() / 2];
        advert[0] = (byte) (advert.length - 1);
        advert[1] = (byte) 0xff;
        advert[2] = (byte) 0xff;
        advert[3] = (byte) 0xff;
        System.arraycopy(BleService.hexToBytes(data), 0, advert, 4, data.length() / 2);
        // Signal strength −50 and the current time fill the remaining ScanResult fields.
        ScanResult inRange = new ScanResult(vehicle, ScanRecord.parseFromBytes(advert), -50, System.nanoTime());

        Thread.sleep(2100); // a second tap within 2 s is ignored
        shadowOf(Looper.getMainLooper()).idle();
        touchStartRing();
        // the app scans (without filters); the Bluetooth stack reports the vehicle's advertisement
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        TestApp.runUntil(() -> !scanner.getScanCallbacks().isEmpty());
        // Iterates a copy, so a callback that stops the scan and unregisters itself during the
        // loop does not change the list being walked.
        for (ScanCallback callback : new ArrayList<ScanCallback>(scanner.getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, inRange);
        }
        // Waits until the app has connected and written to the characteristic, not merely
        // connected.
        TestApp.runUntil(() -> !connections.isEmpty() && shadowOf(connections.get(0)).getLatestWrittenBytes() != null);
        String written = BleService.bytesToHexString(shadowOf(connections.get(0)).getLatestWrittenBytes());
        // The written bytes must form a command the fake vehicle state accepts and applies.
        assertTrue(tab.state.applyBluetoothCommand("d1", written));
        assertEquals(0, tab.state.device("d1").get("turnon").getAsInt());
        // After the command the ring's status moves to the started label.
        TestApp.runUntil(() -> "已启动".equals(tab.text(R.id.tv_car_start_status)));
    }

    @Test
    public void bluetoothSwitchedOffDuringAStartLeavesTheRingUsable() throws Exception {
        BluetoothAdapter adapter = openBluetoothCar(true);
        touchStartRing();
        // The tap sets the in-progress label at once, before any scan result.
        assertEquals("启动中", tab.text(R.id.tv_car_start_status));
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        TestApp.runUntil(() -> !scanner.getScanCallbacks().isEmpty());

        // the user switches Bluetooth off while the app looks for the vehicle
        shadowOf(adapter).setEnabled(false);
        // The app learns of the change only through this broadcast, so setting the adapter off
        // alone is not enough.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        // the ring gives up and the next refresh shows the state the server reports
        TestApp.runUntil(() -> "未启动".equals(tab.text(R.id.tv_car_start_status)), 20000);

        // with Bluetooth on again, a tap starts a new attempt
        shadowOf(adapter).setEnabled(true);
        touchStartRing();
        // The ring must accept a new tap, seen by the in-progress label coming back.
        assertEquals("启动中", tab.text(R.id.tv_car_start_status));
    }

    @Test
    public void batteryChargingAndMotorcycleCardsOpenTheirScreens() {
        tab.bindVehicle("d1", "scooter");
        tab.state.setDeviceField("d1", "charge_state", 1);
        // The charge count the battery screen must show as 12.
        tab.state.setDeviceField("d1", "charge_count", 12);
        tab.open();
        // charge_state 1 puts the tab in its charging label.
        TestApp.runUntil(() -> "充电中...".equals(tab.text(R.id.tv_charge_state)));

        tab.click(R.id.v_home_battery_content);
        nextStarted();
        BatteryInfoActivity battery = TestScreens.follow(BatteryInfoActivity.class);
        TestApp.runUntil(() -> "12".equals(((TextView) battery.findViewById(R.id.vehicle_tv_charge_count)).getText().toString()));

        tab.click(R.id.v_charge_content);
        nextStarted();
        ChargeActivity charge = TestScreens.follow(ChargeActivity.class);
        // While charging, the charge screen's button offers to stop.
        TestApp.runUntil(() -> "结束充电".equals(((TextView) charge.findViewById(R.id.tv_close_or_start_charge)).getText().toString()));

        tab.state.setDeviceField("d1", "is_moto", 1);
        // Turning is_moto on at the server makes the ECU card appear after a refresh, with no
        // reopen.
        TestApp.runUntil(() -> tab.view(R.id.cd_ecu_content).getVisibility() == View.VISIBLE);
        // For a motorcycle the lock card opens the power screen instead of the lock screen.
        tab.click(R.id.v_lockWrapper_content);
        nextStarted();
        // the power is cut: the screen offers the supply; once supplied, the tab's image and the screen turn to the cut-off
        MotoActivity moto = TestScreens.follow(MotoActivity.class);
        assertEquals("远程供电", TestScreens.text(moto, R.id.tv_title));
        TestScreens.click(moto, R.id.tv_start);
        TestApp.runUntil(() -> "供电成功".equals(TestScreens.text(moto, R.id.tv_complete)));
        ImageView supplied = (ImageView) moto.findViewById(R.id.iv_complete);
        assertTrue(supplied.isShown());
        // The picture on screen must come from the power-on image resource.
        assertEquals(R.drawable.moto_type_true_image, shadowOf(supplied.getDrawable()).getCreatedFromResId());
        TestApp.runUntil(() -> shadowOf(((ImageView) tab.view(R.id.iv_moto)).getDrawable()).getCreatedFromResId()
                == R.drawable.vehicle_motorcycle_false_2_image);
        tab.click(R.id.v_lockWrapper_content);
        nextStarted();
        // Once power is supplied, the same card offers the opposite action.
        assertEquals("远程断电", TestScreens.text(TestScreens.follow(MotoActivity.class), R.id.tv_title));
        tab.click(R.id.cd_ecu_content);
        nextStarted();
        TestScreens.follow(MotoECUActivity.class);
    }

    @Test
    public void aRefusedStartChargeGivesTheButtonBackForAnotherTry() {
        tab.bindVehicle("d1", "scooter");
        // charge_state 2 with no charger plugged in is the not-charging case this test starts
        // from.
        tab.state.setDeviceField("d1", "charge_state", 2);
        tab.state.setDeviceField("d1", "charge_plugged", 0);
        tab.open();
        // once the tab has heard the car is not charging, the battery card opens the charge screen
        TestApp.runUntil(() -> UserMemoryCache.getInstance().getSelectedDevice().getChargeState() == 2);
        tab.click(R.id.v_home_battery_content);
        nextStarted();
        ChargeActivity charge = TestScreens.follow(ChargeActivity.class);
        TestApp.runUntil(() -> "开始充电".equals(TestScreens.text(charge, R.id.tv_close_or_start_charge)));

        // no charger plugged in: the server says so, and the next refresh offers the button again
        TestScreens.click(charge, R.id.tv_close_or_start_charge);
        // The fake server refuses the start with the unplugged message, seen as a toast.
        TestApp.runUntil(() -> "the charger is not connected".equals(ShadowToast.getTextOfLatestToast()));
        TestApp.runUntil(() -> "开始充电".equals(TestScreens.text(charge, R.id.tv_close_or_start_charge)), 8000);

        // plugged in, charging starts; the query after it fails, and the button comes back all the same
        tab.state.setDeviceField("d1", "charge_plugged", 1);
        // Replaces the charge-info handler with one that throws, so the status query after a start
        // fails.
        tab.server.handle("/home/chargeInfo", (request, state) -> {
            throw new IllegalStateException("server down");
        });
        TestScreens.click(charge, R.id.tv_close_or_start_charge);
        // The start itself succeeds at the server, charge_state turning to 1.
        TestApp.runUntil(() -> tab.state.device("d1").get("charge_state").getAsInt() == 1);
        TestApp.runUntil(() -> "开始充电".equals(TestScreens.text(charge, R.id.tv_close_or_start_charge)), 8000);

        // the command itself fails: the button comes back too
        tab.server.handle("/home/startCharge", (request, state) -> {
            throw new IllegalStateException("server down");
        });
        TestScreens.click(charge, R.id.tv_close_or_start_charge);
        TestApp.runUntil(() -> "开始充电".equals(TestScreens.text(charge, R.id.tv_close_or_start_charge)), 8000);

        // the car takes the command and never confirms it: the check after 30 s cancels it and says so
        tab.server.handle("/home/chargeInfo", (request, state) ->
                "{\"code\":200,\"state\":2,\"user_state\":" + state.device("d1").get("charge_user_state") + "}");
        // The start is accepted and recorded in charge_user_state, but nothing moves charge_state.
        tab.server.handle("/home/startCharge", (request, state) -> {
            state.setDeviceField("d1", "charge_user_state", 1);
            return "{\"code\":200}";
        });
        TestScreens.click(charge, R.id.tv_close_or_start_charge);
        // Both the failure toast and the returned button must appear together within the 20000 ms
        // wait.
        TestApp.runUntil(() -> "设置失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast())
                && "开始充电".equals(TestScreens.text(charge, R.id.tv_close_or_start_charge)), 1000, 20000);
    }

    @Test
    public void firstUseGuideThenInsuranceAndTheWeatherAndMileageDialogs() {
        tab.bindVehicle("d1", "scooter");
        // An offer that ends an hour from now, so it is still open when shown.
        tab.state.setInsurancePromotion((int) (System.currentTimeMillis() / 1000) + 3600, "", "theft", "99");
        tab.open();

        // the guide overlay: each tap moves on, the last one asks for the advert and the insurance offer
        for (int i = 0; i < 6; i++) {
            GuideCustomView guide = shownGuide();
            if (guide == null) {
                break;
            }
            guide.performClick();
            TestApp.runUntil(() -> true);
        }
        // No guide may remain after the taps.
        assertEquals(null, shownGuide());
        TestApp.runUntil(() -> ShadowDialog.getLatestDialog() instanceof VehicleInsuranceDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // Dismissing and idling closes the automatic offer before the button opens it again.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        TestScreens.tap(tab.view(R.id.iv_insurance_btn));
        // The insurance button must reopen the same kind of dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof VehicleInsuranceDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // The weather card is ready only when both temperature and humidity are filled.
        TestApp.runUntil(() -> tab.text(R.id.new_vehicle_tvWeather).endsWith("°C")
                && !tab.text(R.id.tv_vehicle_humidity).isEmpty());
        tab.click(R.id.cv_weather_content);
        assertTrue(ShadowDialog.getLatestDialog() instanceof WeatherDialog);
        ViewGroup forecast = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_weather_dialog_forecast);
        // The forecast dialog shows three rows.
        assertEquals(3, forecast.getChildCount());
        ShadowDialog.getLatestDialog().dismiss();

        tab.click(R.id.v_mileage_content);
        assertTrue(ShadowDialog.getLatestDialog() instanceof VehicleMileDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_mile_setting).performClick();
        // The mileage dialog's settings link must start the device settings screen.
        assertEquals(DeviceSettingInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void insuranceOfferCountsDownHoursPastSixty() {
        tab.bindVehicle("d1", "scooter");
        // 72 h 5 min 30 s once the dialog's first tick has taken its 50 s off
        tab.state.setInsurancePromotion((int) (System.currentTimeMillis() / 1000) + 72 * 3600 + 5 * 60 + 80, "", "theft", "99");
        tab.open();
        // Taps through whatever guide is shown, up to six times, before the dialog can appear.
        for (int i = 0; i < 6 && shownGuide() != null; i++) {
            shownGuide().performClick();
            TestApp.runUntil(() -> true);
        }
        TestApp.runUntil(() -> ShadowDialog.getLatestDialog() instanceof VehicleInsuranceDialog
                && !((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_time)).getText().toString().isEmpty());
        // The hour count is not wrapped at 24 or 60, and the 30 s are not shown.
        assertEquals("72小时5分", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_time)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** The admin's Bluetooth car on the tab, its label settled and the tab's Bluetooth service bound. */
    private BluetoothAdapter openBluetoothCar(boolean bluetoothOn) throws InterruptedException {
        tab.bindVehicle("d1", "scooter");
        // Marks the car as Bluetooth-capable at the server.
        tab.state.setDeviceField("d1", "bluetooth_support", 1);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(bluetoothOn);
        // Declares Bluetooth LE support, so the app's feature check passes.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        tab.open();
        // The not-started label shows the tab has loaded the Bluetooth car.
        TestApp.runUntil(() -> "未启动".equals(tab.text(R.id.tv_car_start_status)));
        Thread.sleep(1500); // the tab binds its Bluetooth service a second after it opens
        return adapter;
    }

    /** A finger on the middle of the start button: the touch goes to what lies on top there. */
    private void touchStartRing() {
        View ring = tab.view(R.id.custom_car_start_status);
        // getLeft and getTop are relative to the parent, so x and y are the ring's centre in the
        // parent's coordinates, where the events are sent.
        float x = ring.getLeft() + ring.getWidth() / 2f, y = ring.getTop() + ring.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        ((ViewGroup) ring.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ((ViewGroup) ring.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the work the tap queued before the caller checks the ring's label.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GuideCustomView shownGuide() {
        // the top-most overlay takes the tap
        ViewGroup decor = (ViewGroup) tab.home().getWindow().getDecorView();
        // Walks the decor's children from last to first, so the first guide found is the top-most
        // one; null when none is shown.
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (decor.getChildAt(i) instanceof GuideCustomView) {
                return (GuideCustomView) decor.getChildAt(i);
            }
        }
        return null;
    }
}
