/*
 * Lets the user place a circular safe region on a map, pick its radius from a fixed set of
 * options, name it, and send it to the server as a new or updated zone. Intent extras choose add
 * or edit mode. Once the map has loaded, the camera centers on either a single device location fix
 * or the edited region's stored coordinates. Each camera stop writes the map center into the
 * shared region object and may start a reverse geocode, whose result fills the city and the
 * address shown on screen. A result from the search screen runs a POI search that moves the center
 * again, and saving validates the on-screen name and address before sending the request.
 */
package com.fentarex.niu.ui.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrotor.map.CMap;
import com.jalrotor.map.CMapOptions;
import com.jalrotor.map.CMapView;
import com.jalrotor.map.OnCMapReadyCallback;
import com.jalrotor.map.location.CLocation;
import com.jalrotor.map.location.CLocationClient;
import com.jalrotor.map.location.CLocationClientOption;
import com.jalrotor.map.location.CLocationListener;
import com.jalrotor.map.model.CCameraPosition;
import com.jalrotor.map.model.CLatLng;
import com.jalrotor.map.search.geocode.CGeoCodeResult;
import com.jalrotor.map.search.geocode.CGeoCoder;
import com.jalrotor.map.search.geocode.CReverseGeoCodeOption;
import com.jalrotor.map.search.geocode.CReverseGeoCodeResult;
import com.jalrotor.map.search.geocode.OnCGetGeoCoderResultListener;
import com.jalrotor.map.search.poi.CPoiCitySearchOption;
import com.jalrotor.map.search.poi.CPoiItem;
import com.jalrotor.map.search.poi.CPoiResult;
import com.jalrotor.map.search.poi.CPoiSearch;
import com.jalrotor.map.search.poi.OnCGetPoiSearchResultListener;
import com.tendcloud.tenddata.TCAgent;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.validator.Form;
import com.fentarex.niu.common.validator.NotEmptyRule;
import com.fentarex.niu.common.validator.Validate;
import com.fentarex.niu.entity.SafeRegion;
import com.fentarex.niu.entity.SettingZoneObject;
import com.fentarex.niu.support.MapApi;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.map.CoordConvertor;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.UIHelper;
import com.fentarex.niu.util.Validator;
import com.fentarex.niu.widget.rangebar.RangeBar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.util.TextUtils;

/**
 * The activity is its own click, geocoder and POI listener, so all three kinds of callback change
 * the same region, city and position fields.
 */
public class SafeRegionMapActivity extends CommonActivity implements View.OnClickListener, OnCGetGeoCoderResultListener,
        OnCGetPoiSearchResultListener {

    public static final String TAG = SafeRegionMapActivity.class.getSimpleName();

    // 可选半径（米）
    private static final int[] radiusOptions = new int[] { 100, 200, 500, 1000 };

    // 各半径对应的缩放级别
    private static float[] zoomLevels = null;

    static {
        // Holds one camera zoom per radius, read at the same index as radiusOptions; onCreate
        // reads it again from MapApi.
        zoomLevels = MapApi.getParams().getSafeRegionZooms();
    }

    /**
     * This is the smallest option, 100 m. It is used for new regions and as the fallback when an
     * edit intent carries a radius that is not one of the options.
     */
    private static final int defaultRadius = radiusOptions[0];

    /**
     * Holds the zoom seen at the last camera change. A difference above 1e-08 makes the circle
     * view resize, because the same meters then cover a different number of pixels.
     */
    private float lastZoom = 0;

    private Activity activity = null;
    private CMapView mapView = null;
    private CMap map = null;

    private CLocationClient locationClient = null;
    private MyLocationListenner locationListener = null;
    /**
     * Set only by moveToLocation; on one map backend the search button requires it, and it is
     * passed on to the search screen.
     */
    private CLatLng lastLatLng = null; // 最近一次移动到的位置

    private CGeoCoder geoCoder = null; // geo search query
    private CPoiSearch poiSearch = null; // eg. key search the place query

    private Dialog loadingDialog = null;

    /**
     * Filled from reverse geocoding results and used as the city for search and POI lookup; it
     * stays null until the first successful result.
     */
    private String city = null;

    private TextView circleView = null;
    private View undoView = null;

    /**
     * Compared against each camera target to decide whether the undo icon is shown.
     */
    private CLatLng originLatLng = null; // 初始位置，用于撤销
    /**
     * Reference point for shouldReverseGeoCode; while it is null, every camera stop
     * reverse-geocodes.
     */
    private CLatLng lastReverseLatLng = null;

    private boolean waitingForLocation = true; // 首次定位成功后设置为false

    /**
     * In edit mode the first reverse geocode result only refreshes city, so the address carried in
     * by the intent is not overwritten when the screen opens.
     */
    private boolean skipFirstReverse = true;
    private boolean nameFromLandmark = false;

    // action:
    // 0 - 新增安全区域
    // 1 - 修改安全区域
    private int action = 0;
    /**
     * The single object that every callback edits and that saveRegion sends; readIntentExtras
     * creates it, so it is non-null from onCreate on.
     */
    private SafeRegion region = null;

    /**
     * Position of the current radius in radiusOptions and zoomLevels, and also the RangeBar's
     * right thumb index.
     */
    private int radiusIndex = 0;

    public SafeRegionMapActivity() {
        super(TAG, R.string.device_safe_region_title, true);
    }

    /**
     * Only the first fix is used: waitingForLocation flips to false, the listener is removed and
     * the client is stopped, so later fixes cannot move the map away from where the user has
     * dragged it.
     */
    private void applyLocation(CLocation location) {
        if (location != null && mapView != null) {
            if (waitingForLocation) {
                waitingForLocation = false;
                // 停止定位
                locationClient.unRegisterLocationListener(locationListener);
                locationClient.stop();

                CLatLng latLng = new CLatLng(location.getLatitude(), location.getLongitude());

                moveToLocation(latLng);
            }
        }
    }

    /**
     * Called from the map-loaded callback, so map is already set when startLocating or
     * moveToLocation uses it. Add mode waits for a location fix; edit mode centers on the stored
     * coordinates at once.
     */
    private void centerInitialLocation() {
        if (action == 0) {
            // 定位当前位置
            startLocating();
        }
        else {

            moveToLocation(new CLatLng(region.getLat(), region.getLng()));

        }
    }

    /**
     * Makes latLng the new center, the undo origin and the reverse geocode reference, and starts
     * one reverse geocode whose result arrives later in onGetReverseGeoCodeResult. The camera then
     * moves to the zoom for the current radius, which also dismisses the loading dialog.
     */
    private void moveToLocation(CLatLng latLng) {
        lastLatLng = latLng;
        CReverseGeoCodeOption option = new CReverseGeoCodeOption(latLng);
        option.setPoiNeeded(true);
        geoCoder.reverseGeoCode(option);

        region.setLat(latLng.getLatitude());
        region.setLng(latLng.getLongitude());

        originLatLng = latLng;
        lastReverseLatLng = new CLatLng(latLng.getLatitude(), latLng.getLongitude());

        centerCamera(zoomLevels[radiusIndex]);
    }

    /**
     * Builds the request from region rather than from the views; onClick copies the name label
     * into region just before this call. The brace placeholders in the URL match the keys put into
     * params, so any new placeholder needs a matching entry.
     */
    private void saveRegion(SafeRegion region) {

        if (!validateForm()) {
            return;
        }

        UserMemoryCache cache = UserMemoryCache.getInstance();

        // Keeps at most six decimals, drops trailing zeros, and uses a US locale so the separator
        // is always a dot: 31.23045678 becomes 31.230457 and 120.5 stays 120.5.
        DecimalFormat format = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US));

        Map<String, String> params = new HashMap<String, String>();

        params.put("uid", cache.getUid());
        params.put("token", cache.getToken());
        params.put("name", region.getName());
        params.put("address", region.getAddress());
        params.put("desc", DeviceHelper.formatSafeRegionDesc(this, region));
        params.put("radius", String.valueOf(region.getRadius()));
        params.put("lat", String.valueOf(format.format(region.getLat())));
        params.put("lng", String.valueOf(format.format(region.getLng())));

        String url = "https://api.service.example/service/safezone_set?uid={uid}&token={token}&name={name}&address={address}&desc={desc}&lat={lat}&lng={lng}&radius={radius}&action=add";

        // Edit mode switches the request to an update and adds the zone id read from the intent.
        if (action == 1) {
            url = "https://api.service.example/service/safezone_set?uid={uid}&token={token}&name={name}&address={address}&desc={desc}&lat={lat}&lng={lng}&radius={radius}&action=upd&zid={zid}";
            params.put("zid", region.getZid());
        }
        newRequestTemplate().getForObject(url, SettingZoneObject.class, new DefaultHttpListener(this) {

            @Override
            protected void onResponseNormal(Object object) {
                onSaveSuccess((SettingZoneObject) object);
            }

            // On success the caller receives RESULT_OK and this screen closes.
            protected void onSaveSuccess(SettingZoneObject response) {
                SafeRegionMapActivity.this.showToast(
                        SafeRegionMapActivity.this.getString(R.string.device_safe_region_set_success),
                        Toast.LENGTH_SHORT);
                activity.setResult(RESULT_OK);
                activity.finish();
            }
        }, params);
    }

    @Override
    public void onGetGeoCodeResult(CGeoCodeResult result) {
    }

    @Override
    public void onGetReverseGeoCodeResult(CReverseGeoCodeResult result) {
        // A failed or missing result leaves the address and city unchanged.
        if (result == null || !result.isSuccess()) {
            return;
        }
        // City is recorded even for the skipped first result in edit mode, so search works right
        // after the screen opens.
        if (result.getAddressDetail() != null) {
            this.city = result.getAddressDetail().getCity();
        }
        if (action == 1 && skipFirstReverse) {
            skipFirstReverse = false;
            return;
        }

        // The labels are rewritten only when the address text changed, but the landmark is updated
        // either way.
        boolean needUpdate = true;
        if (result.getAddress().equals(region.getAddress())) {
            needUpdate = false;

        }
        region.setAddress(result.getAddress());
        if (!TextUtils.isEmpty(result.getLandmark())) {
            region.setLandmark(result.getLandmark());
            if (nameFromLandmark) {
                region.setName(result.getLandmark());
            }
        }
        if (needUpdate) {
            updateNameAndAddress();
        }
    }

    /**
     * Takes the first POI from the city search started in onActivityResult. When that POI has a
     * location, region moves there and the camera pans at the current zoom; the resulting camera
     * stop may then reverse-geocode the new spot through onCameraChangeFinish.
     */
    @Override
    public void onGetPoiResult(CPoiResult result) {
        if (result == null || !result.isSuccess()) {
            return;
        }
        List<CPoiItem> items = result.getPoiList();

        if (items == null || items.size() == 0) {
            return;
        }

        CPoiItem first = items.get(0);
        region.setAddress(first.getAddress());
        if (first.getLocation() != null) {
            region.setLat(first.getLocation().getLatitude());
            region.setLng(first.getLocation().getLongitude());

            Logger.debug(TAG, "onGetPoiResult lat = " + region.getLat() + ", lng = " + region.getLng());

            centerCamera(null);
        }

        updateNameAndAddress();
    }

    /**
     * The views are looked up on each call rather than cached, and both show whatever region holds
     * at that moment.
     */
    private void updateNameAndAddress() {
        TextView mTvName = (TextView) findViewById(R.id.region_tvName);
        TextView mTvAddress = (TextView) findViewById(R.id.region_tvAddress);

        mTvName.setText(region.getName());
        mTvAddress.setText(region.getAddress());
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The loading dialog shown below stays up until centerCamera first runs after the map
        // loads.
        Logger.verbose(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        super.setSlideFinishEnable(false);

        activity = this;

        zoomLevels = MapApi.getParams().getSafeRegionZooms();

        setContentView(R.layout.safe_region_map_activity);

        loadingDialog = UIHelper.showCommonLoadingDiaLog(this);

        ImageView ivRight = (ImageView) findViewById(R.id.common_header_iv_right);
        ivRight.setImageResource(R.drawable.header_query_icon);
        ivRight.setVisibility(View.VISIBLE);

        undoView = findViewById(R.id.region_ivUndo);

        // Must run before initViews, which reads region's radius and the action to place the
        // RangeBar thumb and fill the labels.
        readIntentExtras();

        initViews();

        CMapOptions mapOptions = new CMapOptions();
        mapOptions.setScaleControlEnabled(false);
        mapOptions.setZoomControlsEnabled(false);

        // The map view is created in code and added to the layout frame; setupMap runs once the
        // map object is ready.
        mapView = MapApi.getInstance().createMapView(this, mapOptions);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout layout = (FrameLayout) findViewById(R.id.layoutRegionMap);
        mapView.addTo(layout, layoutParams);

        mapView.getMapAsync(new OnCMapReadyCallback() {

            @Override
            public void onMapReady(CMap map) {
                setupMap(map);
            }
        });
        // Forwards the bundle to the map view, just as the lifecycle methods below forward their
        // calls to mapView.
        mapView.onCreate(savedInstanceState);

        // The geocoder reports back to this activity and is used by moveToLocation, the
        // camera-finish callback and undo.
        geoCoder = MapApi.getInstance().createGeoCoder(getApplication());
        geoCoder.setOnGetGeoCodeResultListener(this);
    }

    /**
     * In add mode only the default radius is set. In edit mode zid, name, address, landmark,
     * coordinates and radius are copied and the state is marked 1; missing coordinates default to
     * 0.
     */
    private void readIntentExtras() {

        final Intent intent = getIntent();

        region = new SafeRegion();

        action = intent.getIntExtra("action", 0);
        if (action == 0) {
            region.setRadius(defaultRadius);
        }
        else {
            nameFromLandmark = false;
            region.setZid(intent.getStringExtra("zid"));
            region.setName(intent.getStringExtra("name"));
            region.setAddress(intent.getStringExtra("address"));
            region.setLandmark(intent.getStringExtra("landmark"));
            region.setLat(intent.getDoubleExtra("lat", 0));
            region.setLng(intent.getDoubleExtra("lng", 0));

            Logger.debug(TAG, "get lat = " + region.getLat() + ", lng = " + region.getLng());

            region.setRadius(intent.getIntExtra("radius", defaultRadius));

            // binarySearch depends on radiusOptions being sorted. A radius such as 300 is not
            // found, gives a negative result, and is replaced by 100.
            if (Arrays.binarySearch(radiusOptions, region.getRadius()) < 0) {
                region.setRadius(defaultRadius);
            }
            region.setState(1);

            // Sets the undo and reverse geocode references early; moveToLocation resets them to
            // the same coordinates once the map loads.
            originLatLng = new CLatLng(region.getLat(), region.getLng());
            lastReverseLatLng = new CLatLng(region.getLat(), region.getLng());
        }
    }

    /**
     * Map load starts the first centering and sizes the circle; camera changes keep the circle and
     * region in step with what the user sees.
     */
    private void setupMap(CMap map) {

        this.map = map;

        this.map.setOnMapLoadedListener(new CMap.OnMapLoadedListener() {

            @Override
            public void onMapLoaded() {
                centerInitialLocation();

                updateCircleRadius(region.getRadius());
            }
        });

        this.map.setOnCameraChangeListener(new CMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CCameraPosition position) {

                // Only zoom changes matter here, because a pan does not change the
                // meters-to-pixels scale and the circle keeps its size.
                if (Math.abs(lastZoom - position.zoom) > 1e-08) {
                    updateCircleRadius(region.getRadius());
                    lastZoom = position.zoom;
                }
            }

            @Override
            public void onCameraChangeFinish(CCameraPosition position) {

                CLatLng latLng = position.target;
                // Targets rejected by Validator.isPositionValid are ignored, so region keeps its
                // last accepted coordinates.
                if (!Validator.isPositionValid(latLng.getLatitude(), latLng.getLongitude())) {
                    return;
                }

                region.setLat(latLng.getLatitude());
                region.setLng(latLng.getLongitude());

                if (shouldReverseGeoCode(position.target)) {
                    Logger.debug(TAG, "position changed, reverse");
                    CReverseGeoCodeOption option = new CReverseGeoCodeOption(latLng);
                    option.setPoiNeeded(true);
                    geoCoder.reverseGeoCode(option);
                }

                // The undo icon is visible only when the center lies more than 0.0001 degrees from
                // the origin in latitude or longitude, about 11 m north-south.
                if (isFarFromOrigin(position.target)) {
                    undoView.setVisibility(View.VISIBLE);
                }
                else {
                    undoView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Returns true when there is no reference or when either coordinate differs from
     * lastReverseLatLng by more than 0.00001 degrees, about 1.1 m. With the reference at 31.23000,
     * a target at 31.23002 returns true, while 31.230005 at the same longitude returns false.
     */
    private boolean shouldReverseGeoCode(CLatLng latLng) {

        boolean result = true;

        if (lastReverseLatLng != null) {

            if (Math.abs(latLng.getLatitude() - lastReverseLatLng.getLatitude()) > 0.00001) {
                result = true;
            } else if (Math.abs(latLng.getLongitude() - lastReverseLatLng.getLongitude()) > 0.00001) {
                result = true;
            } else {
                lastReverseLatLng = latLng;
                result = false;
            }
        }

        return result;
    }

    /**
     * Checks each axis separately rather than a distance; with no origin or no target it returns
     * false, so the icon stays hidden.
     */
    private boolean isFarFromOrigin(CLatLng latLng) {

        boolean result = false;

        if (originLatLng != null && latLng != null) {
            if (Math.abs(latLng.getLatitude() - originLatLng.getLatitude()) > 0.0001) {
                result = true;
            } else if (Math.abs(latLng.getLongitude() - originLatLng.getLongitude()) > 0.0001) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Routes clicks on the name row, save button, header search icon and undo icon to onClick,
     * then sets up the radius bar.
     */
    private void initViews() {
        int[] resIds = new int[] { R.id.region_layoutName, R.id.region_btnAction, R.id.common_header_iv_right,
                R.id.region_ivUndo, };
        for (int resId : resIds) {
            findViewById(resId).setOnClickListener(this);
        }

        circleView = (TextView) findViewById(R.id.region_map_circle);

        if (region != null) {
            // Finds the index of the region's radius; if no option matches, radiusIndex stays 0.
            for (int i = 0; i < radiusOptions.length; ++i) {
                if (region.getRadius() == radiusOptions[i]) {
                    radiusIndex = i;
                }
            }
        }

        RangeBar rangeBar = (RangeBar) findViewById(R.id.region_map_rangeBar);
        // The left thumb stays at 0, and only the right thumb selects the radius.
        rangeBar.setThumbIndices(0, radiusIndex);

        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                // Repeated reports of the same index are ignored, so the camera is not animated
                // again.
                if (rightThumbIndex == radiusIndex) {
                    return;
                }
                // For an index in range, the radius changes, the circle resizes and the camera
                // zooms to the matching level; moving to index 2, for example, sets 500 m and
                // zoomLevels[2].
                if (rightThumbIndex < radiusOptions.length) {
                    Logger.debug(TAG, "OnRangeBarChangeListener, leftThumbIndex = " + leftThumbIndex
                            + " rightThumbIndex = " + rightThumbIndex);
                    region.setRadius(radiusOptions[rightThumbIndex]);
                    updateCircleRadius(region.getRadius());
                    centerCamera(zoomLevels[rightThumbIndex]);
                }
                radiusIndex = rightThumbIndex;
            }
        });

        if (action == 1) {
            updateNameAndAddress();
        }
    }

    /**
     * Draws the circle as a centered square view whose side is twice the radius in pixels at the
     * current zoom, rounded by adding 0.5 before truncation. For example, 200 m at 120.3 px gives
     * 241.1, so the side is 241 px. The method returns early until both the map and the view
     * exist.
     */
    private void updateCircleRadius(int radius) {
        if (map == null || circleView == null) {
            return;
        }
        float scale = map.getProjection().metersToEquatorPixels(radius);
        Float newSize = scale * 2 + 0.5f;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(newSize.intValue(), newSize.intValue());
        params.gravity = Gravity.CENTER;
        circleView.setLayoutParams(params);
        circleView.requestLayout();
    }

    /**
     * Edits the name label as well as region: confirming writes both, and cancelling writes
     * neither. The field is prefilled from the label, with the cursor placed at its end.
     */
    private void showNameEditor() {
        View editorView = getLayoutInflater().inflate(R.layout.safe_region_name_editor, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(editorView);
        AlertDialog dialog = builder.create();

        final EditText etName = (EditText) editorView.findViewById(R.id.region_etName);
        final TextView tvName = (TextView) findViewById(R.id.region_tvName);
        etName.setText(tvName.getText());
        if (!TextUtils.isEmpty(etName.getText())) {
            etName.setSelection(etName.getText().length());
        }

        Button btnEnter = (Button) editorView.findViewById(R.id.region_btnEnter);
        Button btnCancel = (Button) editorView.findViewById(R.id.region_btnCancel);

        final AlertDialog submitter = dialog;

        btnEnter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                tvName.setText(etName.getText());
                if (region != null) {
                    region.setName(etName.getText().toString());
                }
                submitter.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                submitter.dismiss();
            }
        });

        submitter.show();
        etName.requestFocus();
    }

    /**
     * Moves to region's current coordinates rather than to a passed point, so callers must set
     * region first. A null zoom, or one within 1e-08 of the current zoom, only pans; otherwise the
     * camera pans and zooms together. The loading dialog is also closed the first time the map is
     * centered.
     */
    private void centerCamera(Float zoom) {
        if (Logger.isDebugEnabled()) {
            Logger.debug(TAG, "locationToCenter, radius = " + region.getRadius() + ", zoom = " + zoom + ", lat = "
                    + region.getLat() + ", lng = " + region.getLng());
        }

        CLatLng latLng = new CLatLng(region.getLat(), region.getLng());
        CCameraPosition position = map.getCameraPosition();
        if (zoom != null && Math.abs(zoom - position.zoom) > 1e-08) {
            map.getCameraUpdater().toLatLngZoom(latLng, zoom, 400);
        }
        else {
            map.getCameraUpdater().toLatLng(latLng, 400);
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Creates a new location client on each call. Fixes arrive in MyLocationListenner and reach
     * applyLocation after coordinate conversion.
     */
    private void startLocating() {

        map.setMyLocationEnabled(false);

        locationClient = MapApi.getInstance().createLocationClient(getApplication());

        CLocationClientOption option = new CLocationClientOption();

        option.setPriority(100);
        option.setGpsEnable(true);
        option.setInterval(5000);
        option.setFastestInterval(100);

        locationClient.setLocationOption(option);
        locationListener = new MyLocationListenner();
        locationClient.registerLocationListener(locationListener);
        locationClient.start();
        locationClient.requestLocation();
    }

    /**
     * Search needs a known reference: on the backend for which isGoogleMap is true, a last
     * moved-to position; otherwise, a city from reverse geocoding. Until one is available, the
     * user sees a try-again toast.
     */
    private boolean canSearch() {
        if (MapApi.isGoogleMap() && lastLatLng == null) {
            return false;
        }
        else if (!MapApi.isGoogleMap() && TextUtils.isEmpty(city)) {
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.region_layoutName:
                Logger.verbose(TAG, "onClick edit region name");
                showNameEditor();
                break;

            // The label text, possibly edited, is copied into region before validation and saving.
            case R.id.region_btnAction:
                Logger.verbose(TAG, "onClick save region");

                TextView tvName = (TextView) findViewById(R.id.region_tvName);
                region.setName(tvName.getText().toString());
                saveRegion(region);
                break;

            case R.id.common_header_iv_right:
                Logger.verbose(TAG, "onClick search");
                if (canSearch()) {
                    // Request code 1 is the one onActivityResult checks for.
                    Intent intent = new Intent(this, SafeRegionSearchActivity.class);
                    intent.putExtra("city", city);
                    if (lastLatLng != null) {
                        intent.putExtra("lat", lastLatLng.getLatitude());
                        intent.putExtra("lng", lastLatLng.getLongitude());
                    }
                    startActivityForResult(intent, 1);
                }
                else {
                    super.showToast(getString(R.string.device_safe_region_unknown_city_and_try_again_later), Toast.LENGTH_SHORT);
                }
                break;

            case R.id.region_ivUndo:
                // Undo returns to the point where the screen first centered, keeps the current
                // zoom, and reverse-geocodes that point to refresh the address.
                if (originLatLng != null) {
                    region.setLat(originLatLng.getLatitude());
                    region.setLng(originLatLng.getLongitude());
                    centerCamera(null);
                    CReverseGeoCodeOption option = new CReverseGeoCodeOption(originLatLng);
                    option.setPoiNeeded(true);
                    geoCoder.reverseGeoCode(option);
                }
                break;

            default:
                Logger.warn(TAG, "Unknown Click Event: " + view.getId());
        }
    }

    /**
     * If the address label still shows the default text, no address was ever resolved; that case
     * is rejected with a toast before the name rule runs. Otherwise the result is the name
     * non-empty check.
     */
    private boolean validateForm() {
        Form form = new Form(this);

        // 名称不能为空
        Validate validateName = new Validate((TextView) findViewById(R.id.region_tvName));
        validateName.addRule(new NotEmptyRule(R.string.validator_safe_region_name_notempty));
        form.addValidate(validateName);

        TextView addressTextView = (TextView) findViewById(R.id.region_tvAddress);
        String addressText = addressTextView.getText().toString();
        if (addressText.equals(getString(R.string.device_safe_region_default_address))) {
            showToast(R.string.validator_safe_region_address_notempty, Toast.LENGTH_SHORT);
            return false;
        }
        else {
            return form.validate();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.verbose(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful search result starts a POI search, and a missing city falls back to
        // the one from reverse geocoding. The searched keyword becomes the landmark at once,
        // before the POI result arrives.
        if (requestCode == 1) {
            Logger.debug(TAG, "onActivityResult from search ");
            if (resultCode == RESULT_OK) {
                String key = data.getStringExtra("key");
                String district = data.getStringExtra("district");
                String newCity = data.getStringExtra("city");
                if (TextUtils.isEmpty(newCity)) {
                    newCity = city;
                }
                String placeId = data.getStringExtra("placeId");
                Logger.debug(TAG, "onActivityResult from search, city = " + newCity + ", district = " + district
                        + ", placeId = " + placeId);
                // The POI searcher is created on the first search and destroyed in onDestroy.
                if (poiSearch == null) {
                    poiSearch = MapApi.getInstance().createPoiSearch(getApplication());
                    poiSearch.setOnGetPoiSearchResultListener(this);
                }
                CPoiCitySearchOption option = new CPoiCitySearchOption();
                option.setCity(newCity);
                option.setKeyword(key);
                option.setPlaceId(placeId);
                poiSearch.searchInCity(option);
                region.setLandmark(key);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
        // Page tracking ends here and starts in onResume, using the same page string so the two
        // events pair up.
        TCAgent.onPageEnd(this, this.getResources().getString(R.string.SafeRegionMapActivity_text));
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
        TCAgent.onPageStart(this, this.getResources().getString(R.string.SafeRegionMapActivity_text));
    }

    @Override
    protected void onDestroy() {
        // A location client exists only in add mode, after startLocating has run.
        if (locationClient != null) {
            locationClient.stop();
            map.setMyLocationEnabled(false);
        }
        if (geoCoder != null) {
            geoCoder.destroy();
        }
        if (poiSearch != null) {
            poiSearch.destroy();
        }
        if (map != null) {
            map.destroy();
        }
        // mapView is released after destroy is forwarded to it.
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 定位监听：必要时转换坐标后移动地图到定位位置
     */
    private class MyLocationListenner implements CLocationListener {

        @Override
        public void onReceiveLocation(final CLocation location) {

            // The fix passes through CoordConvertor, the converted point is written back into it,
            // and applyLocation then ignores every fix after the first.
            CoordConvertor.convertWGSToGDNecessary(
                    new CLatLng(location.getLatitude(), location.getLongitude()), new CoordConvertor.ConvertListener() {

                        @Override
                        public void onFinish(CLatLng latLng, boolean isListenerSet, boolean convertAfterSetListener) {
                            location.setLatitude(latLng.getLatitude());
                            location.setLongitude(latLng.getLongitude());
                            applyLocation(location);
                        }
                    });
        }
    }

}
