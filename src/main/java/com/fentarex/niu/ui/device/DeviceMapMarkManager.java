/*
 * Places device markers and accuracy circles on a CMap, and merges devices that sit close together
 * on screen into one marker. calculateMergeGroups reads the map devices from UserMemoryCache,
 * projects them to screen points and groups them. createOrUpdateMarkers then reuses or creates one
 * marker per group, keyed by the group's first device, and removes markers whose key no longer
 * leads a group. The markers and circles maps and the centerUdid, followedUdid, lastLocatedUdid
 * and currentZoom fields are shared across all public entry points. init must run before any
 * marker is built, because the context and the image manager are only set there.
 */
package com.fentarex.niu.ui.device;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.jalrotor.map.CMap;
import com.jalrotor.map.CProjection;
import com.jalrotor.map.model.CBitmapDescriptor;
import com.jalrotor.map.model.CCircle;
import com.jalrotor.map.model.CCircleOptions;
import com.jalrotor.map.model.CLatLng;
import com.jalrotor.map.model.CMarker;
import com.jalrotor.map.model.CMarkerOptions;
import com.fentarex.niu.AppContext;
import com.fentarex.niu.R;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.support.MapApi;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.common.LocationHelper;
import com.fentarex.niu.util.ArrayUtils;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.PhoneInfoUtils;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.util.UIHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 设备地图标注管理
 */
public class DeviceMapMarkManager {
    private static final String logTag = DeviceMapMarkManager.class.getSimpleName();
    private static float deviceLocationZoom = MapApi.getParams().getDeviceLocationZoom();
    /**
     * Passed as the animation duration to every camera move this class makes.
     */
    private static final int MAP_LOCATION_ANIMATION_DURATION = 400;

    /**
     * Keyed by the udid of the first device of each merge group; each marker's extra-info Bundle
     * carries "udid" and "mergeUdids", the udids of every device drawn by that marker.
     */
    private Map<String, CMarker> markers = new HashMap<String, CMarker>();
    /**
     * Keyed the same way as markers, so a circle is removed together with its marker.
     */
    private Map<String, CCircle> circles = new HashMap<String, CCircle>(); // 设备定位误差范围
    private String circleVisibleUdid; // 显示定位范围的设备
    private DeviceMapMarkerImageManager markerImageManager = null;

    /** 地图中心设备 */
    private String centerUdid = null;
    /**
     * Compared with centerUdid in locationToDevice to detect a switch to a different device.
     */
    private String lastLocatedUdid = null;
    /**
     * When followedEnabled is true and this is set, recreateWhenDataChanged moves the camera back
     * to this device after every refresh.
     */
    private String followedUdid = null;
    private boolean followedEnabled = true;

    private String selectedUdid = null;

    private CMap map = null;
    private Context context = null;
    private LayoutInflater layoutInflater = null;
    /**
     * Zoom recorded after the last marker pass; 0 means no pass has run yet, and recreateByZoom
     * skips work when the new zoom equals it.
     */
    private float currentZoom = 0.0f;
    /**
     * Pixel defaults only; init replaces both with 40dp converted to pixels.
     */
    private float mergeDistanceX = 30.0f;
    private float mergeDistanceY = 30.0f;
    private int maxMergeCount = 1000;

    /**
     * Only stores the map; init must still be called before markers can be drawn.
     */
    public DeviceMapMarkManager(CMap map) {
        this.map = map;
    }

    public void init(Context context, LayoutInflater layoutInflater) {
        this.context = context;
        this.layoutInflater = layoutInflater;

        // Two devices merge only when they are within this many pixels of each other on both axes
        // at once, so the merge area is a square, not a circle.
        mergeDistanceX = UIHelper.convertDpToPx(context, 40f);
        mergeDistanceY = UIHelper.convertDpToPx(context, 40f);

        markerImageManager = new DeviceMapMarkerImageManager(context, layoutInflater);

        deviceLocationZoom = MapApi.getParams().getDeviceLocationZoom();
    }

    /**
     * Returns a new list so callers can change it without touching the cache, but it holds the
     * same DeviceConfig objects; a null cache list gives an empty list.
     */
    private List<DeviceConfig> getMapDevices() {
        List<DeviceConfig> srcDevices = UserMemoryCache.getInstance().getDevicesShowInMap();
        List<DeviceConfig> devices = new ArrayList<DeviceConfig>();

        if (srcDevices != null) {
            devices.addAll(srcDevices);
        }
        return devices;
    }

    /**
     * Keeps only devices that canLocateToMap accepts, so every later position lookup works on
     * devices that are allowed on the map.
     */
    private List<DeviceConfig> getValidMapDevices() {
        List<DeviceConfig> allDevices = getMapDevices();
        List<DeviceConfig> devices = new ArrayList<DeviceConfig>();
        if (devices != null) {
            for (DeviceConfig deviceConfig : allDevices) {
                if (canLocateToMap(deviceConfig)) {
                    devices.add(deviceConfig);
                }
            }
        }
        return devices;
    }

    /**
     * Returns a udid only when exactly one valid device is not the user's phone. For example,
     * phone plus one other device gives that device; phone plus two others, or no others, gives
     * null.
     */
    private String getOtherDeviceUdid() {
        List<DeviceConfig> devices = getValidMapDevices();
        String udid = null;
        if (devices.size() != 0) {
            int rcvDeviceCount = 0;
            DeviceConfig rcvedDevice = null;
            for (DeviceConfig deviceConfig : devices) {
                if (!deviceConfig.isMyPhone()) {
                    rcvDeviceCount++;
                    rcvedDevice = deviceConfig;
                }
            }
            if (rcvDeviceCount == 1 && rcvedDevice != null) {
                udid = rcvedDevice.getUdid();
            }
        }
        return udid;
    }

    public void setFollowedUdid(String followedUdid) {
        this.followedUdid = followedUdid;
    }

    /**
     * When false, recreateWhenDataChanged stops following followedUdid and falls back to its
     * single-group rule.
     */
    public void setFollowedEnabled(boolean followedEnabled) {
        this.followedEnabled = followedEnabled;
    }

    /**
     * Clears the selected flag on every cached map device and sets it on the matching one; because
     * the list shares objects with the cache, the flags change in the cache itself. A blank udid
     * leaves no device selected.
     */
    public void setSelectedUdid(String udid) {
        List<DeviceConfig> devices = getMapDevices();
        for (DeviceConfig deviceConfig : devices) {
            if (deviceConfig != null) {
                deviceConfig.setSelected(false);
                if (!StringUtils.isBlank(udid) && udid.equals(deviceConfig.getUdid())) {
                    deviceConfig.setSelected(true);
                }
            }
        }
        selectedUdid = udid;
    }

    /**
     * Returns false only when no map devices exist; with several devices it defers to
     * zoomToAllDevices, otherwise it centers on the single device.
     */
    public synchronized boolean initDeviceInMap() {
        Logger.debug(logTag, "initDeviceInMap");
        List<DeviceConfig> devices = getMapDevices();
        if (devices == null || devices.size() == 0) {
            Logger.debug(logTag, "no device");
            return false;
        }

        // This counts all map devices, valid or not, while zoomToAllDevices counts only valid
        // ones.
        if (!hasOnlyOneDevice()) {
            return zoomToAllDevices();
        } else {
            Logger.debug(logTag, "除了我只有一个设备，直接定位到该设备");
            // 如果只有一个设备（可能是自己，也可能是别人的设备），直接定位到该设备
            DeviceConfig deviceConfig = getOnlyOneDevice();
            // A device without a last position leaves the center and follow state and the camera
            // unchanged, yet the method still returns true.
            CLatLng location = LocationHelper.getLastPosition(deviceConfig);
            if (location != null) {
                centerUdid = deviceConfig.getUdid();
                lastLocatedUdid = centerUdid;
                followedUdid = centerUdid;
            }

            if (location != null) {
                float zoom = MapApi.getParams().getDeviceLocationZoom(deviceConfig.getAccuracy());
                map.getCameraUpdater().toLatLngZoom(location, zoom - 0.01f, MAP_LOCATION_ANIMATION_DURATION); // 稍微减小一点
            }

            return true;
        }
    }

    /**
     * Returns true only for exactly one map device, including devices that cannot be located.
     */
    public boolean hasOnlyOneDevice() {
        List<DeviceConfig> devices = getMapDevices();
        if (devices == null || devices.size() == 0) {
            Logger.debug(logTag, "no device");
            return false;
        }

        return devices.size() == 1;
    }

    public DeviceConfig getOnlyOneDevice() {
        if (!hasOnlyOneDevice()) {
            return null;
        }
        DeviceConfig device = getMapDevices().get(0);
        return device;
    }

    /**
     * Returns false when no device can be located; otherwise moves the camera and returns true.
     */
    private boolean zoomToAllDevices() {
        Logger.debug(logTag, "zoomToAllDeviceBounds");

        List<DeviceConfig> devices = getValidMapDevices();

        if (devices == null || devices.size() == 0) {
            Logger.debug(logTag, "no valid device");
            return false;
        }

        // A single valid device is centered, followed and zoomed to as if located directly.
        if (devices.size() == 1) {
            // 如果只有一个设备（可能是自己，也可能是别人的设备），直接定位到该设备
            DeviceConfig deviceConfig = devices.get(0);
            centerUdid = deviceConfig.getUdid();
            lastLocatedUdid = centerUdid;
            followedUdid = centerUdid;

            CLatLng location = LocationHelper.getLastPosition(deviceConfig);
            float zoom = MapApi.getParams().getDeviceLocationZoom(deviceConfig.getAccuracy());
            map.getCameraUpdater().toLatLngZoom(location, zoom - 0.01f, MAP_LOCATION_ANIMATION_DURATION); // 稍微减小一点
        } else {
            // Each device's position is added, then the two padded corners from getBoundsLatLngs,
            // so the fitted area leaves room around the outer markers.
            List<CLatLng> points = new ArrayList<CLatLng>();
            for (DeviceConfig deviceConfig : devices) {
                points.add(LocationHelper.getLastPosition(deviceConfig));
            }

            // Unlike the single-device branch, this leaves followedUdid unchanged; the lone
            // non-phone device becomes the center, so it leads its merge group.
            String udid = getOtherDeviceUdid(); // 除了我只有一个设备
            if (udid != null) {
                centerUdid = udid;
                lastLocatedUdid = centerUdid;
            }

            points.addAll(getBoundsLatLngs(devices));
            // Padding is 0 here because the padding is already built into the extra corner points.
            map.getCameraUpdater().toLatLngBounds(points, 0, MAP_LOCATION_ANIMATION_DURATION);
        }

        return true;
    }

    /**
     * Merge groups depend on screen distance, so a zoom change can split or join groups and needs
     * a full marker pass.
     */
    public synchronized void recreateByZoom(float newZoom) {
        Logger.debug(logTag, "recreateByZoom");

        if (currentZoom == newZoom) {
            Logger.debug(logTag, "zoom not changed");
            return;
        }

        List<DeviceConfig[]> mergedDevices = calculateMergeGroups();
        createOrUpdateMarkers(mergedDevices, false);

        // Overwrites the camera zoom that createOrUpdateMarkers just stored with the zoom the
        // caller passed in.
        currentZoom = newZoom;
    }

    /**
     * Rebuilds the markers for fresh device data, then moves the camera either to the followed
     * device or, failing that, to the only group.
     */
    public synchronized void recreateWhenDataChanged() {
        Logger.debug(logTag, "recreateWhenDataChanged");

        List<DeviceConfig[]> mergedDevices = calculateMergeGroups();
        createOrUpdateMarkers(mergedDevices, false);

        // Following takes precedence; if the followed device cannot be located, the camera stays
        // where it is.
        if (followedEnabled && !TextUtils.isEmpty(followedUdid)) {
            DeviceConfig device = UserMemoryCache.getInstance().getDeviceOrMyPhone(followedUdid);
            if (canLocateToMap(device)) {
                CLatLng location = LocationHelper.getLastPosition(device);
                float zoom = MapApi.getParams().getDeviceLocationZoom(device.getAccuracy());
                map.getCameraUpdater().toLatLngZoom(location, zoom, MAP_LOCATION_ANIMATION_DURATION);
            }
        } else if (mergedDevices != null && mergedDevices.size() == 1 && mergedDevices.get(0).length > 0) {
            // 如果合并完的点里面只有一个点，则直接定位到其中心
            DeviceConfig device = mergedDevices.get(0)[0];
            CLatLng location = LocationHelper.getLastPosition(device);
            Logger.debug(logTag, "只有一个设备，直接定位到中心点，经纬度是：" + location.getLongitude() + "," + location.getLatitude());
            float zoom = MapApi.getParams().getDeviceLocationZoom(device.getAccuracy());
            map.getCameraUpdater().toLatLngZoom(location, zoom, MAP_LOCATION_ANIMATION_DURATION);
        }
    }

    /**
     * Passing true makes createOrUpdateMarkers call locationToAllDevices after the markers are
     * updated; with no valid devices it returns early and the camera does not move.
     */
    public synchronized void recreateAndZoomToAll() {
        // 显示标注和圈
        // 生成图标并悬加到地图
        // 地图放大到可以看到所有标注
        followedUdid = null;
        Logger.debug(logTag, "recreateAndZoomToAll");

        List<DeviceConfig[]> mergedDevices = calculateMergeGroups();
        createOrUpdateMarkers(mergedDevices, true);
    }

    /**
     * Searches every marker's mergeUdids, so a device hidden inside another device's group is
     * found through that group's marker; a null udid matches nothing.
     */
    public CMarker findMarker(String udid) {
        for (Map.Entry<String, CMarker> entry : markers.entrySet()) {
            Bundle bundle = entry.getValue().getExtraInfo();
            if (bundle != null) {
                String[] udids = bundle.getStringArray("mergeUdids");
                if (udids != null) {
                    for (String itemUdid : udids) {
                        if (itemUdid.equals(udid)) {
                            return entry.getValue();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Uses the same mergeUdids lookup as findMarker and raises the group marker that contains the
     * device; returns false when none does.
     */
    public boolean setMarkerToTop(String udid) {
        for (Map.Entry<String, CMarker> entry : markers.entrySet()) {
            Bundle bundle = entry.getValue().getExtraInfo();
            if (bundle != null) {
                String[] udids = bundle.getStringArray("mergeUdids");
                if (udids != null) {
                    for (String itemUdid : udids) {
                        if (itemUdid.equals(udid)) {
                            entry.getValue().setToTop();
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private String locatingUdid = null;

    /**
     * The device is set as followed before validation, so a failed call still leaves followedUdid
     * pointing at it.
     */
    public boolean locationToDevice(final String udid) {
        locatingUdid = udid;
        followedUdid = udid;

        DeviceConfig device = UserMemoryCache.getInstance().getDeviceOrMyPhone(udid);
        if (!canLocateToMap(device)) {
            Logger.debug(logTag, "无效的设备(" + udid + ")，或者设备经纬度无效！");
            return false;
        }

        // Missing accuracy counts as 0 when picking the zoom.
        float accuracy = (device.getAccuracy() == null ? 0f : device.getAccuracy());
        float zoom = MapApi.getParams().getDeviceLocationZoom(accuracy);
        Logger.debug(logTag, "设备" + udid + "定位精度为：" + device.getAccuracy() + ",zoom = " + zoom);
        centerUdid = udid;

        // 缩放级别不变且切换到另一个设备时，手动刷新一次标注
        if (currentZoom != 0 && currentZoom == zoom && lastLocatedUdid != null && !lastLocatedUdid.equals(centerUdid)) {
            recreateWhenDataChanged();
        }

        // 设置该marker在最顶层
        setMarkerToTop(udid);

        CLatLng location = LocationHelper.getLastPosition(device);
        map.getCameraUpdater().toLatLngZoom(location, zoom, MAP_LOCATION_ANIMATION_DURATION);

        // Recorded only after a successful move, so a rejected udid never becomes lastLocatedUdid.
        lastLocatedUdid = udid;
        return true;
    }

    public boolean locationToAllDevices() {
        followedUdid = null;
        return zoomToAllDevices();
    }

    /**
     * Shows the circle for udid and hides all others, without the on-screen size check used in
     * createOrUpdateMarkers; udid must not be null because equals is called on it.
     */
    public void setCircleVisible(String udid) {
        circleVisibleUdid = udid;

        for (Map.Entry<String, CCircle> entry : circles.entrySet()) {
            String key = entry.getKey();
            CCircle circle = entry.getValue();

            if (udid.equals(key)) {
                circleVisibleUdid = udid;
                if (!circle.isVisible()) {
                    circle.setVisible(true);
                }
            } else {
                if (circle.isVisible()) {
                    circle.setVisible(false);
                }
            }
        }
    }

    /**
     * Hides every circle but keeps them in the map so later passes can reuse them.
     */
    public void setCirclesHide() {
        circleVisibleUdid = null;

        for (Map.Entry<String, CCircle> entry : circles.entrySet()) {
            CCircle circle = entry.getValue();
            if (circle.isVisible()) {
                circle.setVisible(false);
            }
        }
    }

    /**
     * Returns false when no device is chosen for a circle; otherwise it converts the circle's
     * diameter (accuracy times 2 metres) to equator pixels and then to dp, and shows the circle
     * only above 30dp. For example, 25m of accuracy that comes out at 24dp stays hidden.
     */
    private boolean isAccuracyCircleShown(float accuracy) {
        if (circleVisibleUdid == null) {
            return false;
        }

        // 精度圈在屏幕上的直径大于30dp时才显示
        float mapVisibleRadius = map.getProjection().metersToEquatorPixels(accuracy * 2);
        int mapVisibleRadiusDpInt = UIHelper.convertPxToDpInt(AppContext.getInstance(), mapVisibleRadius);
        if (mapVisibleRadiusDpInt <= 30) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * For each group, updates or creates the lead device's circle and marker, then drops markers
     * for udids that no longer lead a group.
     */
    private void createOrUpdateMarkers(List<DeviceConfig[]> mergedDevices, boolean zoomToAllDeviceBounds) {
        if (mergedDevices == null || mergedDevices.size() == 0) {
            return;
        }

        // Collects the lead udid of every group; this list decides which existing markers survive
        // the cleanup below.
        String[] udids = new String[mergedDevices.size()];

        Logger.debug(logTag, "createOrUpdate, mergeDevices.size = " + mergedDevices.size());

        for (int i = 0; i < mergedDevices.size(); i++) {
            DeviceConfig[] mergedDeviceArray = mergedDevices.get(i);
            DeviceConfig device = mergedDeviceArray[0];
            udids[i] = device.getUdid();

            // 定位点
            if (!canLocateToMap(device)) {
                continue;
            }

            String udid = device.getUdid();
            CLatLng location = LocationHelper.getLastPosition(device);
            // 精度圈
            CCircle circle = circles.get(udid);
            // Missing accuracy gives a radius of 0.
            float accuracy = (float) (device.getAccuracy() == null ? 0 : device.getAccuracy());
            if (circle != null) {
                circle.setCenter(location);
                circle.setRadius(accuracy);

                // Visibility only changes for the chosen device; other existing circles keep
                // whatever state they had.
                if (udid.equals(circleVisibleUdid) && !circle.isVisible() && isAccuracyCircleShown(accuracy)) {
                    circle.setVisible(true);
                } else if (udid.equals(circleVisibleUdid) && circle.isVisible() && !isAccuracyCircleShown(accuracy)) {
                    circle.setVisible(false);
                }

            } else {
                CCircleOptions options = new CCircleOptions();
                int fillColor = ContextCompat.getColor(context, R.color.accuracy_circle_bg);
                int strokeColor = ContextCompat.getColor(context, R.color.accuracy_circle_stroke);

                options.center(location).fillColor(fillColor).radius(accuracy).strokeColor(strokeColor)
                        .strokeWidth(2f).zIndex(1);
                circle = map.addCircle(options);
                circles.put(udid, circle);
                // New circles start hidden unless they belong to the chosen device and are large
                // enough on screen.
                circle.setVisible(udid.equals(circleVisibleUdid) && isAccuracyCircleShown(accuracy));
            }

            // Marker
            CMarker marker = markers.get(udid);

            if (marker != null) { // 更新
                Logger.debug(logTag, "设备" + device.getUdid() + "标注已存在，准备更新");

                // 是否需要更新图标
                Bundle bundle = marker.getExtraInfo();
                String[] mergeUdids = bundle.getStringArray("mergeUdids");
                // The icon is rebuilt when the image manager reports a change or the group size
                // differs, e.g. a group that grows from 2 to 3 devices.
                if (markerImageManager.hasChange(mergedDeviceArray) || mergeUdids.length != mergedDeviceArray.length) {
                    CBitmapDescriptor bmDesc = CBitmapDescriptor.fromBitmap(markerImageManager.getImage(mergedDeviceArray));
                    marker.setIcon(bmDesc);
                    Logger.debug(logTag, "设备" + device.getUdid() + "标注图片发生变化，更新图片");
                } else {
                    Logger.debug(logTag, "设备" + device.getUdid() + "标注未发生变化，只更新附加属性");
                }

                // 更新位置、显示状态以及附加属性
                marker.setPosition(location);
                marker.setVisible(true);
                bundle.putString("udid", device.getUdid());
                // mergeUdids is rewritten every pass so findMarker and setMarkerToTop see the
                // current group members.
                mergeUdids = new String[mergedDeviceArray.length];
                for (int j = 0; j < mergedDeviceArray.length; j++) {
                    mergeUdids[j] = mergedDeviceArray[j].getUdid();
                }
                bundle.putStringArray("mergeUdids", mergeUdids);

            } else { // 创建
                Logger.debug(logTag, "设备" + device.getUdid() + "标注不存在，准备创建");
                marker = createMarker(mergedDeviceArray);
                markers.put(device.getUdid(), marker);
            }

            device.setRefresh(false);
        }

        // 经过上面的处理，所有未隐藏的marker都是有效的
        // 对于无效的marker和精度圆进行隐藏和删除显示
        Arrays.sort(udids);
        for (Iterator<String> it = markers.keySet().iterator(); it.hasNext();) {
            String udid = it.next();
            CMarker marker = markers.get(udid);

            // udid不存在，则删除
            if (Arrays.binarySearch(udids, udid) < 0) {
                CCircle circle = circles.get(udid);
                if (circle != null) {
                    circle.remove();
                    circles.remove(udid);
                }
                marker.remove();
                // Removing through the iterator avoids a ConcurrentModificationException on
                // markers.
                it.remove();

                if (Logger.isDebugEnabled()) {
                    Bundle bundle = marker.getExtraInfo();
                    String[] mergeUdids = bundle.getStringArray("mergeUdids");
                    Logger.debug(logTag, "remove marker, udids = " + ArrayUtils.join(mergeUdids, ","));
                }
            }
        }

        if (zoomToAllDeviceBounds) {
            locationToAllDevices();
        }

        // Reads the camera zoom at the end of the pass so later zoom comparisons start from the
        // map's actual state.
        currentZoom = map.getCameraPosition().zoom;
        Logger.debug(logTag, "显示标注后的zoom=" + currentZoom);
    }

    /**
     * Removes markers and circles whose key is not among all cached devices (not only map
     * devices), and returns true when at least one was removed.
     */
    public boolean tryToRemoveDeviceMarkerAndCircle() {
        List<DeviceConfig> physicalDeviceList = UserMemoryCache.getInstance().getDevices();

        // 所有的物理设备列表
        List<String> deviceUdidList = new LinkedList<String>();
        if (physicalDeviceList != null) {
            for (DeviceConfig config : physicalDeviceList) {
                deviceUdidList.add(config.getUdid());
            }
        }

        boolean shouldRefresh = false;
        for (Iterator<String> it = markers.keySet().iterator(); it.hasNext();) {
            String udid = it.next();
            CMarker marker = markers.get(udid);

            if (!deviceUdidList.contains(udid)) {

                if (circles.containsKey(udid)) {
                    CCircle circle = circles.get(udid);
                    if (circle != null) {
                        circle.remove();
                    }

                    circles.remove(udid);
                }

                marker.remove();
                it.remove();

                shouldRefresh = true;
            }
        }

        return shouldRefresh;
    }

    /**
     * 分析地图信息，生成合并后的设备列表
     */
    private List<DeviceConfig[]> calculateMergeGroups() {

        // With no valid device the center is cleared and an empty list comes back, which makes
        // createOrUpdateMarkers return without touching existing markers.
        List<DeviceConfig> deviceList = getValidMapDevices();

        if (deviceList == null || deviceList.size() == 0) {
            Logger.debug(logTag, "calculateMergeDevices, no valid devices");
            centerUdid = null;
            return new ArrayList<DeviceConfig[]>(0);
        }

        List<DeviceConfig[]> mergedDevices = new ArrayList<DeviceConfig[]>();
        // Without a projection there are no screen distances, so every device gets its own group.
        CProjection projection = map.getProjection();
        if (projection == null) {
            Logger.debug(logTag, "calculateMergeDevices, projection is null");
            for (DeviceConfig deviceConfig : deviceList) {
                mergedDevices.add(new DeviceConfig[] { deviceConfig });
            }
            return mergedDevices;
        }

        // 首先计算所有设备的屏幕位置
        List<Point> screenLocations = new ArrayList<Point>(deviceList.size());
        for (DeviceConfig userDevice : deviceList) {
            CLatLng latLng = LocationHelper.getLastPosition(userDevice);
            // A device without a position is projected from 0,0 so the index lists stay aligned.
            if (latLng == null) {
                latLng = new CLatLng(0, 0);
            }
            screenLocations.add(projection.toScreenLocation(latLng));
        }

        // 开始合并
        int count = deviceList.size();
        // parents[j] holds the index of the device that claimed j, or -1 while unclaimed; device 0
        // always claims itself.
        int[] parents = new int[count];
        for (int i = 0; i < count; i++) {
            parents[i] = -1;
        }
        parents[0] = 0;

        // Devices are taken in list order, and each one claims every later unclaimed device inside
        // its merge square. Groups do not chain: with A near B, B near C and A far from C, B joins
        // A (parent 0) and C joins B (parent 1). Grouping then yields {A,B} and {C}, so C keeps
        // its own marker.
        for (int i = 0; i < count; i++) {
            for (int j = i + 1; j < count; j++) {
                if (parents[j] < 0) {
                    if (isWithinMergeDistance(screenLocations.get(i), screenLocations.get(j))) {
                        parents[j] = i;
                    }
                }
            }
        }

        HashMap<Integer, HashSet<Integer>> clusters = new HashMap<Integer, HashSet<Integer>>();
        List<Integer> parentList = new ArrayList<Integer>();

        // Unclaimed devices lead their own group; parentList keeps groups in order of first
        // appearance.
        for (int i = 0; i < count; i++) {
            if (parents[i] < 0) {
                parents[i] = i;
            }

            if (clusters.get(parents[i]) == null) {
                clusters.put(parents[i], new HashSet<Integer>());
                parentList.add(parents[i]);
            }

            clusters.get(parents[i]).add(i);
        }

        // The center device is moved to the front of its group, so it supplies the marker key, the
        // position and the first image slot.
        for (Integer parentIndex : parentList) {
            HashSet<Integer> clusterDeviceIndex = clusters.get(parentIndex);

            List<DeviceConfig> mergeDeviceList = new ArrayList<DeviceConfig>();
            for (Integer index : clusterDeviceIndex) {
                // 地图中心设备排在最前面
                if (!TextUtils.isEmpty(centerUdid) && centerUdid.equals(deviceList.get(index).getUdid())
                        && mergeDeviceList.size() > 0) {
                    mergeDeviceList.add(0, deviceList.get(index));
                } else {
                    mergeDeviceList.add(deviceList.get(index));
                }
            }

            mergedDevices.add(mergeDeviceList.toArray(new DeviceConfig[0]));
        }

        return mergedDevices;
    }

    /**
     * 创建标注
     * 
     * @param deviceArray
     *            第一个是中心点设备，其他的是被合并点设备
     */
    private CMarker createMarker(DeviceConfig[] deviceArray) {
        // The marker is placed at the first device's position; the other devices in the array are
        // drawn only through the merged icon image.
        DeviceConfig device = deviceArray[0];
        CBitmapDescriptor bmDesc = CBitmapDescriptor.fromBitmap(markerImageManager.getImage(deviceArray));
        CLatLng location = LocationHelper.getLastPosition(device);

        CMarkerOptions options = new CMarkerOptions();
        options.position(location);
        options.icon(bmDesc);
        Bundle bundle = new Bundle();
        bundle.putString("udid", device.getUdid());
        String[] udids = new String[deviceArray.length];
        for (int i = 0; i < deviceArray.length; i++) {
            udids[i] = deviceArray[i].getUdid();
        }
        bundle.putStringArray("mergeUdids", udids);

        CMarker mMarker = map.addMarker(options);
        mMarker.setExtraInfo(bundle);
        return mMarker;
    }

    /**
     * Destroys and forgets every marker and recycles the images; the circles map is left as it is.
     */
    public void clear() {
        for (Map.Entry<String, CMarker> entry : markers.entrySet()) {
            entry.getValue().destroy();
        }

        markers.clear();
        markerImageManager.recycle();
    }

    /**
     * A null device is rejected here; any other case is decided by
     * LocationHelper.shouldLocationToMap.
     */
    private boolean canLocateToMap(DeviceConfig device) {
        if (device == null) {
            return false;
        }
        return LocationHelper.shouldLocationToMap(device);
    }

    /**
     * 判断两个点是否在合并范围内
     */
    private boolean isWithinMergeDistance(Point p1, Point p2) {
        // Inclusive test on both axes: with an 80px limit, offsets of 70px and 90px do not merge,
        // while 80px and 80px do.
        if (Math.abs(p1.x - p2.x) <= mergeDistanceX && Math.abs(p1.y - p2.y) <= mergeDistanceY) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 根据设备列表计算并生成2点的坐标
     */
    private List<CLatLng> getBoundsLatLngs(List<DeviceConfig> deviceList) {
        // Fewer than two devices give an empty list. Otherwise the latitude and longitude extremes
        // are padded by 60dp, scaled by span per screen pixel: a 0.02° longitude span on a
        // 1080px-wide screen with 180px of padding adds about 0.0033° on each side.
        List<CLatLng> latLngList = null;
        if (deviceList != null && deviceList.size() >= 2) {
            CLatLng location = LocationHelper.getLastPosition(deviceList.get(0));

            double north = location.getLatitude();
            double south = location.getLatitude();
            double east = location.getLongitude();
            double west = location.getLongitude();

            for (int i = 1; i < deviceList.size(); i++) {
                location = LocationHelper.getLastPosition(deviceList.get(i));
                if (location.getLatitude() > north) {
                    north = location.getLatitude();
                }
                if (location.getLongitude() > east) {
                    east = location.getLongitude();
                }
                if (location.getLatitude() < south) {
                    south = location.getLatitude();
                }
                if (location.getLongitude() < west) {
                    west = location.getLongitude();
                }
            }

            // 进一步调整
            Activity activity = (Activity) context;
            int mapWidth = PhoneInfoUtils.getScreenWidth(activity);
            int mapHeight = PhoneInfoUtils.getScreenHeight(activity);
            int paddingInDp = 60;
            int padding = UIHelper.convertDpToPxInt(context, paddingInDp);
            double dx = ((east - west) / mapWidth) * padding;
            double dy = ((north - south) / mapHeight) * padding;

            latLngList = new ArrayList<CLatLng>();
            latLngList.add(new CLatLng(south - dy, west - dx));
            latLngList.add(new CLatLng(north + dy, east + dx));
        } else {
            latLngList = new ArrayList<CLatLng>();
        }

        return latLngList;
    }
}
