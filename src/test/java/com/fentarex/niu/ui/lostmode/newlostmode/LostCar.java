package com.fentarex.niu.ui.lostmode.newlostmode;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.fentarex.niu.R;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.ui.testutils.ble.SampleGattAttributes;
import com.fentarex.niu.util.BleService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Test helper for the lost-mode maps: the phone's position as the host's location service reports
 * it, the car's advertisement as the host's Bluetooth stack reports it and its answer to a
 * connection, and what the map shows. Positions are outside China, where the map's
 * coordinates are the phone's own.
 */
final class LostCar {
    static final double CAR_LAT = 52.52;
    static final double CAR_LNG = 13.405;
    static final String ADDRESS = "00:11:22:33:44:55";

    private LostCar() {
    }


    /** The car's advertisement (manufacturer data the server gave it) reaches the app's active scans. */
    static void advertise(String data, int rssi) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        byte[] advert = new byte[4 + data.length() / 2];
        advert[0] = (byte) (advert.length - 1);
        advert[1] = (byte) 0xff;
        advert[2] = (byte) 0xff;
        advert[3] = (byte) 0xff;
        System.arraycopy(BleService.hexToBytes(data), 0, advert, 4, data.length() / 2);
        ScanResult result = new ScanResult(adapter.getRemoteDevice(ADDRESS), ScanRecord.parseFromBytes(advert), rssi,
                System.nanoTime());
        for (ScanCallback callback : new ArrayList<ScanCallback>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** The car answers a connection: its Bluetooth side offers the app's service. */
    static void answersConnections() {
        BluetoothDevice car = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(car).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService service = new BluetoothGattService(UUID.fromString(SampleGattAttributes.DEVICE_SERVICE_UUID),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(SampleGattAttributes.DEVICE_CHARACTERISTIC_UUID),
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
            shadowOf(gatt).addDiscoverableService(service);
            new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(ADDRESS));
        });
    }

    static boolean scanning() {
        return !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty();
    }

    static BaiduMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.lost_mode_map_view)).getMap();
    }

    /** The markers on the map drawn with the given picture. */
    static List<LatLng> markers(Activity activity, int drawable) {
        List<LatLng> found = new ArrayList<LatLng>();
        for (Overlay overlay : map(activity).getOverlays()) {
            if (overlay instanceof Marker && ((Marker) overlay).getIcon() != null
                    && ("fromResource:" + drawable).equals(((Marker) overlay).getIcon().getSource())) {
                found.add(((Marker) overlay).getPosition());
            }
        }
        return found;
    }

    static boolean markerAt(Activity activity, int drawable, double lat, double lng) {
        for (LatLng at : markers(activity, drawable)) {
            if (Math.abs(at.latitude - lat) < 1e-6 && Math.abs(at.longitude - lng) < 1e-6) {
                return true;
            }
        }
        return false;
    }

    /** The route lines on the map. */
    static List<Polyline> routes(Activity activity) {
        List<Polyline> found = new ArrayList<Polyline>();
        for (Overlay overlay : map(activity).getOverlays()) {
            if (overlay instanceof Polyline) {
                found.add((Polyline) overlay);
            }
        }
        return found;
    }

    /** The user taps the screen's back arrow; Android then ends the finished screen. */
    static void leave(Activity screen) {
        TestScreens.click(screen, R.id.common_header_ib_back);
        assertTrue(screen.isFinishing());
        Instrumentation android = ShadowInstrumentation.getInstrumentation();
        android.callActivityOnPause(screen);
        android.callActivityOnStop(screen);
        android.callActivityOnDestroy(screen);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a receiver of the screen is registered for the app's in-app broadcasts (kept in a private field). */
    static boolean listening(Class<? extends Activity> screen) throws ReflectiveOperationException {
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        Map<?, ?> registered = (Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()));
        for (Object receiver : registered.keySet()) {
            if (((BroadcastReceiver) receiver).getClass().getEnclosingClass() == screen) {
                return true;
            }
        }
        return false;
    }
}
