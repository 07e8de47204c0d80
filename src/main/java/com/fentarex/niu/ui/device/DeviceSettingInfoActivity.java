/*
 * Shows and edits the settings of one device, looked up by the "udid" intent extra in the
 * in-memory user cache: its ID, name, chassis, model, battery voltage, brand and photo. onCreate
 * only stores the udid, and each onResume rebinds every row from the cached DeviceConfig. Row
 * clicks either start an editor or selector screen for a result or send a request with the session
 * uid and token. onActivityResult then routes each result by request code, updating the view,
 * DeviceManager and the cached device. Photos go camera or album, then a 1:1 crop into mPhotoFile,
 * then a multipart upload, so mOriginalUri and mPhotoFile must be set before the steps that read
 * them.
 */
package com.fentarex.niu.ui.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.SharedPreferencesConst;
import com.fentarex.niu.common.CommonEditorHttpHandler;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.MyUIL;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.CommonEditorParam;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.DeviceGuardian;
import com.fentarex.niu.entity.DevicePhotoSettingResponse;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.BroadcastManager;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.DeviceManager;
import com.fentarex.niu.ui.BatteryListResponse;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.common.AlbumHelper;
import com.fentarex.niu.ui.common.CommonEditorActivity;
import com.fentarex.niu.ui.common.MaskLayer;
import com.fentarex.niu.ui.common.PopupMenu;
import com.fentarex.niu.util.FileUtils;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.PhoneInfoUtils;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.widget.toastcompat.ToastCompat;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own row click listener, and initView registers it on every settings row. The
 * anonymous onClickListener field is only handed to the voltage popup.
 */
public class DeviceSettingInfoActivity extends CommonActivity
        implements View.OnClickListener {
    private static final String TAG = DeviceSettingInfoActivity.class
            .getSimpleName();
    /**
     * Device key read from the intent in onCreate. It is used for the cache lookup, every request
     * URL or parameter, and the names of the saved photo files.
     */
    private String mUdid = null;

    /**
     * Request codes must stay distinct from each other and from 1234 and 4321, which
     * onActivityResult hands to AlbumHelper; a clash would route a result to the wrong branch.
     */
    private static final int REQUEST_CODE_BY_CAMERA = 2;
    private static final int REQUEST_CODE_UPLOAD_PHOTO = 3;
    private static final int REQUEST_CODE_SET_NAME = 4;
    private static final int REQUEST_CODE_SET_CHASSIS = 5;
    private static final int REQUEST_CODE_SET_MODEL = 6;
    private static final int REQUEST_CODESET_CAR_IMAGE = 7;
    /**
     * Computed once when the class loads. It ends with a slash, so file names are appended to it
     * directly to form full paths.
     */
    private static final String FILE_SAVEPATH = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/care/photos/devices/";

    /**
     * Set only when a camera output file can be prepared. The camera result crops this file, so
     * while it is null a camera result is skipped.
     */
    private Uri mOriginalUri;
    /**
     * Target of the crop, chosen in getCropFileUri and later sent by uploadPhoto. A crop must
     * therefore be started before any upload.
     */
    private File mPhotoFile;
    /**
     * Reassigned from UserMemoryCache on every initView. The chassis and model branches of
     * onActivityResult write new values straight into this object.
     */
    private DeviceConfig mDevice = null;
    private DeviceManager mDeviceManager = new DeviceManager();

    /**
     * Set to true on the first onResume, and nothing shown here sets it back.
     */
    private boolean hasShowGuide;
    /**
     * Only checkIsGuardian writes this, and it only ever sets it to true.
     */
    private boolean isAdministrator;//true为管理员
    TextView tvUserBrandName;
    /**
     * Kept as a field so the voltage popup gets the same TextView that initView bound.
     */
    TextView tvVoltage;

    /**
     * Passed to VoltagePopupWindow as its click callback.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.getId();
        }
    };

    public DeviceSettingInfoActivity() {
        // Passes the tag, the title resource and a flag to CommonActivity.
        super(TAG, R.string.device_setting_info_title, true);
    }

    /**
     * Binding is left to onResume, so the rows also refresh after returning from the editor
     * screens.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.verbose(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_setting_info_activity);
        this.mUdid = this.getIntent().getStringExtra("udid");

    }


    /**
     * Asks the service whether the current user guards this device. The {udid}, {uid} and {token}
     * placeholders in the URL match the keys of params, which travel with the request.
     */
    private void checkIsGuardian() {
        UserMemoryCache sessionCache = UserMemoryCache.getInstance();
        // Without a cache instance there is no uid or token, so no request is sent.
        if (sessionCache == null) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("udid", this.mUdid);
        params.put("uid", sessionCache.getUid());
        params.put("token", sessionCache.getToken());
        RequestTemplate template = newRequestTemplate();
        String url = "https://api.bikeservice.example/service/check"
                + "?udid={udid}&uid={uid}&token={token}";
        template.getForObject(url, DeviceGuardian.class, new DefaultHttpListener(
                this) {
            @Override
            protected void onResponseNormal(Object response) {
                DeviceGuardian mResponse1 = (DeviceGuardian) response;
                handleGuardian(mResponse1);
            }

            protected void handleGuardian(DeviceGuardian response) {
                // Runs the listener's default handling first. Then owner 1 marks the user as
                // administrator; a null owner is checked before intValue() so unboxing cannot
                // throw.
                super.onResponseNormal(response);
                if (response.getOwner() != null && response.getOwner().intValue() == 1) {
                    isAdministrator = true;
                }
            }
        }, params);
    }

    /**
     * initView runs before super.onResume(). Because it rereads the cache on every resume, edits
     * saved elsewhere show up when the user comes back.
     */
    @Override
    public void onResume() {
        this.initView();
        if (this.hasShowGuide == false) {
            this.hasShowGuide = true;
        }
        super.onResume();
    }

    /**
     * Fills every row from the cached device and registers the click handlers. If the udid is
     * unknown, it shows a toast, finishes the activity and returns, so no later line touches a
     * null device.
     */
    private void initView() {
        this.mDevice = UserMemoryCache.getInstance().getDevice(this.mUdid);
        if (this.mDevice == null) {
            this.showToast(R.string.device_not_found,
                    Toast.LENGTH_SHORT);
            this.finish();
            return;
        }
        // Device Udid
        TextView tvId = (TextView) this.findViewById(R.id.device_setting_tvId);
        tvId.setText(this.mDevice.getUdid());
        // Device Name
        TextView tvName = (TextView) this.findViewById(R.id.device_setting_tvName);
        // A null name is shown as an empty string, so old text never stays in the row.
        tvName.setText(this.mDevice.getName() == null ? "" : this.mDevice.getName());
        // Device chassis
        TextView chassis = (TextView) this.findViewById(R.id.device_setting_tvChassis);
        // A null chassis, model or voltage leaves whatever text the layout or an earlier bind put
        // in the view.
        if (mDevice != null && mDevice.getChassis() != null) {
            chassis.setText(this.mDevice.getChassis());
        }
        TextView modelText = (TextView) this.findViewById(R.id.device_setting_model_text);
        if (mDevice != null && mDevice.getUser_model() != null) {
            modelText.setText(this.mDevice.getUser_model());
        }

        tvVoltage = (TextView) this.findViewById(R.id.device_setting_battery_text);
        if (mDevice != null && mDevice.getUser_voltage() != null) {
            // The unit is appended to the stored value, so a voltage of 48 is shown as "48V".
            tvVoltage.setText(this.mDevice.getUser_voltage() + "V");
        }
        tvUserBrandName = (TextView) this.findViewById(R.id.device_setting_brand_text);
        // Placeholder brand text that is replaced whenever the device has its own brand name.
        tvUserBrandName.setText("示例品牌");
        if (mDevice != null && mDevice.getUser_brand_name() != null) {
            tvUserBrandName.setText(this.mDevice.getUser_brand_name());
        }
        ImageView ivPhoto = (ImageView) this.findViewById(R.id.device_setting_ivPhoto);
        DeviceHelper.displayCenteredPhoto(this.mDevice, ivPhoto);

        // These rows all route to onClick below. Each id must exist in the layout, or findViewById
        // returns null and setOnClickListener throws.
        int[] ids = {R.id.device_setting_id,
                R.id.device_setting_chassis,
                R.id.device_setting_photo, R.id.device_setting_name,
                R.id.device_setting_brand, R.id.device_setting_battery, R.id.device_setting_model};
        for (int id : ids) {
            this.findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * Lays a one-time guide over the name row unless DeviceHelper.hideNewerGuide() says to skip
     * it. The "know" button removes the overlay and records, in the "newer_guide_settings"
     * preferences, that the guide was seen.
     */
    private void showNewerGuide() {
        final SharedPreferences sharedPreferences = this.getSharedPreferences(
                "newer_guide_settings",
                Context.MODE_PRIVATE);

        if (DeviceHelper.hideNewerGuide()) {
            return;
        }
        // Assumes the name row is a ViewGroup whose first child is a TextView; any other layout
        // makes these casts throw.
        final ViewGroup viewGroup = (ViewGroup) findViewById(R.id.device_setting_name);
        final TextView container = (TextView) viewGroup.getChildAt(0);

        LinearLayout guideView = (LinearLayout) View
                .inflate(this, R.layout.newer_guide_add_device, null);
        guideView.setGravity(Gravity.RIGHT);
        final ImageView tip = (ImageView) guideView
                .findViewById(R.id.tip);
        tip.setImageResource(R.drawable.new_guidelines_list_head_set_bg);
        final Button knowButton = (Button) guideView.findViewById(R.id.knowBtn);
        final MaskLayer layer = new MaskLayer(this);

        // 在布局完成后才能获取布局位置，显示图片
        layer.setAddCoverImgCallback(new MaskLayer.AddCoverImgCallback() {
            // The layout changes below run only when windowWidth is 0. For any other value the
            // guide keeps its inflated padding and sizes.
            @Override
            public void onAddCoverImg(int windowWidth,
                                      int[] intArray,
                                      int[] displayMetrics) {
                if (windowWidth == 0) {
                    // The horizontal padding is half the dimension. For example, a 32px dimension
                    // gives padding 16, and with intArray[0] = 40 and displayMetrics[0] = 20 the
                    // left padding becomes 76.
                    int padding = DeviceSettingInfoActivity.this.getResources()
                            .getDimensionPixelSize(
                                    R.dimen.newer_guide_padding_horizontal) / 2;

                    int paddingLeft = intArray[0] + displayMetrics[0] + padding;
                    guideView.setPadding(paddingLeft, 0, padding, 0);

                    {
                        // The tip image fills the width left over after both paddings, at a 4:3
                        // height. For example, a 1080px screen with left padding 76 and padding 16
                        // gives a width of 988 and a height of 741.
                        float imgWidth = PhoneInfoUtils.getScreenWidth(DeviceSettingInfoActivity.this) - paddingLeft - padding;

                        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) tip
                                .getLayoutParams();
                        lParams.height = (int) (imgWidth * 0.75f);
                        tip.setLayoutParams(lParams);

                    }

                    {
                        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) knowButton
                                .getLayoutParams();
                        // Doubling the half padding gives the button a right margin equal to the
                        // full dimension.
                        lParams.rightMargin = padding * 2;
                        knowButton.setLayoutParams(lParams);
                    }
                }
            }
        });

        // Covers the name row's TextView with the nickname tip image. The callback above must be
        // registered before this call so it can size the guide.
        layer.addCoverImg(container, R.drawable.new_guidelines_list_head_set_nickname, 0);

        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay is removed first. apply() then writes the flag in the background, so
                // the click returns without waiting for storage.
                layer.removeLayer();

                // 保存使用过导航引导
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(SharedPreferencesConst
                        .getNewerGuideKey("newer_guide_device_setting"), true);
                editor.apply();
            }
        });

        // The guide fills the layer and is pinned to the top of the layer's first child, so it
        // starts where the covered row is drawn.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, layer.getId(0));
        layer.addView(guideView, layoutParams);
    }

    /**
     * Routes row clicks. Text fields open CommonEditorActivity with a CommonEditorParam that
     * carries a request URL with a {field} placeholder and the current text. The brand and QR
     * screens get the udid, and the battery row fetches a voltage list first.
     */
    @Override
    public void onClick(View arg0) {
        UserMemoryCache sessionCache = UserMemoryCache.getInstance();
        // Base URL for the name edit. The model and chassis cases reassign it to their own
        // endpoints before use.
        String requestUrl = "https://api.bikeservice.example/service/device_set" + "?udid="
                + this.mUdid + "&uid=" + sessionCache.getUid()
                + "&token=" + sessionCache.getToken();

        switch (arg0.getId()) {
            case R.id.device_setting_name:
                CommonEditorParam nameParam = new CommonEditorParam();
                nameParam.setUrl(requestUrl + "&name={name}");
                nameParam.setMethod("GET");
                nameParam.setHandlerClassName(CommonEditorHttpHandler.class
                        .getName());
                nameParam.setLayoutResID(R.layout.device_setting_name_activity);
                nameParam.setTitle(this
                        .getString(R.string.device_setting_name_title));
                nameParam.setKeyword(this
                        .getString(R.string.device_setting_name_label));
                // The limit is counted in GBK bytes, so it fits 16 ASCII letters or 8 Chinese
                // characters, since GBK encodes each Chinese character as 2 bytes.
                nameParam.setMaxGbkByteSize(16);
                nameParam.setTextOldValue(((TextView) this
                        .findViewById(R.id.device_setting_tvName)).getText().toString());
                // The new name comes back under REQUEST_CODE_SET_NAME and is applied in
                // onActivityResult.
                this.startCommonEditorActivity(nameParam, REQUEST_CODE_SET_NAME);
                break;
            case R.id.device_setting_photo:
                break;
            case R.id.device_setting_id:
                // The QR screen needs only the udid to find the device.
                Intent intent = new Intent(this, DeviceQRCodeActivity.class);
                intent.putExtra("udid", this.mUdid);
                this.startActivity(intent);
                break;
            case R.id.device_setting_brand:
                // The brand can be changed only when the server flag is exactly "1"; otherwise the
                // click does nothing. A successful selection triggers the home refresh broadcast
                // in onActivityResult.
                if (mDevice.getBrand_modified() != null && mDevice.getBrand_modified().equals("1")) {
                    Intent intentMP = new Intent(this, DeviceSettingSelectorBrandActivity.class);
                    intentMP.putExtra("udid", this.mUdid);
                    startActivityForResult(intentMP, REQUEST_CODESET_CAR_IMAGE);
                }
                break;
            case R.id.device_setting_battery:
                this.getBatteryList();
                break;
            case R.id.device_setting_model:
                // The model goes to a different endpoint from the name, but its parameter handling
                // and 16-byte limit are the same.
                requestUrl = "https://api.bikeservice.example/ebike/deviceSet" + "?udid="
                        + this.mUdid + "&uid=" + sessionCache.getUid()
                        + "&token=" + sessionCache.getToken();
                CommonEditorParam modelParam = new CommonEditorParam();
                modelParam.setUrl(requestUrl + "&user_model={user_model}");
                modelParam.setMethod("GET");
                modelParam.setHandlerClassName(CommonEditorHttpHandler.class
                        .getName());
                modelParam.setLayoutResID(R.layout.device_setting_model_activity);
                modelParam.setTitle(this
                        .getString(R.string.device_setting_model_title));
                modelParam.setKeyword(this
                        .getString(R.string.device_setting_model_title));
                modelParam.setMaxGbkByteSize(16);
                modelParam.setTextOldValue(((TextView) this
                        .findViewById(R.id.device_setting_model_text)).getText().toString());
                this.startCommonEditorActivity(modelParam, REQUEST_CODE_SET_MODEL);
                break;
            // Unlike the name and model cases, the chassis editor sets no byte limit.
            case R.id.device_setting_chassis:
                requestUrl = "https://api.bikeservice.example/ebike/chassis" + "?udid="
                        + this.mUdid + "&uid=" + sessionCache.getUid()
                        + "&token=" + sessionCache.getToken();
                CommonEditorParam chassisParam = new CommonEditorParam();
                chassisParam.setUrl(requestUrl + "&chassis={chassis}");
                chassisParam.setMethod("GET");
                chassisParam.setHandlerClassName(CommonEditorHttpHandler.class
                        .getName());
                chassisParam.setLayoutResID(R.layout.device_setting_chassis_activity);
                chassisParam.setTitle(this
                        .getString(R.string.device_setting_chassis_title));
                chassisParam.setKeyword(this
                        .getString(R.string.device_setting_chassis_label));
                chassisParam.setTextOldValue(((TextView) this
                        .findViewById(R.id.device_setting_tvChassis)).getText().toString());
                this.startCommonEditorActivity(chassisParam, REQUEST_CODE_SET_CHASSIS);
                break;
            default:
                // Ids with no case are only logged.
                Log.i(TAG + " Click", "Unknown: " + arg0.getId());
                break;
        }
    }


    /**
     * 获取电池信息
     */
    public void getBatteryList() {
        // Loads the selectable voltages for the user and opens the bottom popup only when the
        // reply code is HttpCodes.OK and the list has at least one entry. For an empty list or
        // another code, nothing appears beyond what DefaultHttpListener does itself.
        UserSession loginSession = UserMemoryCache.getInstance().getUser();

        Map<String, String> params = new HashMap<String, String>();
        // Reads uid and token from the logged-in UserSession rather than from the cache accessors
        // the other requests use.
        params.put("uid", loginSession.getUid());
        params.put("token", loginSession.getToken());

        RequestTemplate template = new RequestTemplate();

        String url = "https://api.bikeservice.example/device/getVoltageList"
                + "?uid={uid}&token={token}";

        template.getForObject(url, BatteryListResponse.class,
                new DefaultHttpListener(this) {
                    @Override
                    protected void onResponseNormal(Object response) {
                        BatteryListResponse mResponse = (BatteryListResponse) response;
                        handleBatteryList(mResponse);
                    }

                    protected void handleBatteryList(BatteryListResponse response) {
                        // The response is null-checked before getCode() is unboxed.
                        if (response != null && response.getCode().intValue() == HttpCodes.OK) {
                            if (response.getList() != null && response.getList().size() > 0) {
                                showPopFormBottom(response.getList(), mUdid);
                            }
                        }
                    }
                }, params);
    }

    /**
     * Shows the voltage choices anchored to the bottom over the battery row. The popup receives
     * the voltage TextView and the cached device together with the list and udid.
     */
    public void showPopFormBottom(List<Integer> voltageList, String udid) {
        VoltagePopupWindow menuWindow2 = new VoltagePopupWindow(this, onClickListener, voltageList, udid, tvVoltage, mDevice);
        menuWindow2.showAtLocation((View) this.findViewById(R.id.device_setting_battery), Gravity.BOTTOM, 0, 0);
    }


    /**
     * putToIntent copies the editor settings into the intent extras. The request code decides
     * which onActivityResult branch applies the edited text.
     */
    private void startCommonEditorActivity(CommonEditorParam param,
                                           int requestCode) {
        Intent intent = new Intent(this, CommonEditorActivity.class);
        param.putToIntent(intent);
        this.startActivityForResult(intent, requestCode);
    }

    /**
     * Offers two photo sources: menu position 0 opens the camera and position 1 the album. Other
     * positions are ignored.
     */
    private void setPhoto() {
        PopupMenu menu = new PopupMenu(this);
        menu.setMenuItemTitles(new String[]{
                this.getString(R.string.care_photo_upload_from_camera),
                this.getString(R.string.care_photo_upload_from_album)});
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public void onItemClick(String menuItemTitle, int position) {
                if (position == 0) {
                    DeviceSettingInfoActivity.this.setPhotoFromCamera();
                } else if (position == 1) {
                    DeviceSettingInfoActivity.this.setPhotoFromAlbum();
                }
            }
        });

        View v = this.findViewById(R.id.device_setting_personal_info_wrapper);
        menu.showFromBottom(v);
    }

    private void setPhotoFromAlbum() {
        // The picked image is read back in onActivityResult, where request codes 1234 and 4321 are
        // passed to AlbumHelper.getUriFromResult.
        AlbumHelper.open(this, this.getString(R.string.care_photo_upload_from_album));
    }

    /**
     * If storage is not mounted, getCameraFileSaveUri returns null and leaves mOriginalUri as it
     * was, which is null unless an earlier capture set it.
     */
    private void setPhotoFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, this.getCameraFileSaveUri());
        this.startActivityForResult(intent, REQUEST_CODE_BY_CAMERA);
    }

    /**
     * Builds a fixed path per device, so each capture overwrites the last one. For example, udid
     * "A1" gives FILE_SAVEPATH + "A1_camera.png". Missing directories are created first.
     */
    private Uri getCameraFileSaveUri() {
        Uri uri = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File dir = new File(FILE_SAVEPATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String filename = this.mUdid + "_camera.png";
            String photoPath = FILE_SAVEPATH + filename;
            this.mOriginalUri = Uri.fromFile(new File(photoPath));
            uri = this.mOriginalUri;
        } else {
            Logger.warn(TAG,
                    "无法保存拍摄的相片，请检查SD卡是否挂载");
            // 存储路径不能正常访问
            ToastCompat.makeText(
                    this,
                    this.getString(R.string.device_save_shot_image_failure_and_check_sdcard),
                    Toast.LENGTH_LONG)
                    .show();
        }
        return uri;
    }

    /**
     * Asks a crop activity for a square 200x200 result written to a new file. Its result arrives
     * as REQUEST_CODE_UPLOAD_PHOTO and starts the upload.
     */
    private void cropPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // getCropFileUri also sets mPhotoFile here, which is the file uploadPhoto later sends.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, this.getCropFileUri(uri));
        intent.putExtra("crop", true);
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);

        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("from", "extra_photo_crop");
        this.startActivityForResult(intent, REQUEST_CODE_UPLOAD_PHOTO);

    }

    /**
     * Whole seconds since the epoch give a unique name per second. For example, 5000 ms gives 5,
     * so udid "A1" yields "A1_5.png", and two crops in the same second reuse one name.
     */
    private String getPhotoFileName() {
        int time = (int) (System.currentTimeMillis() / 1000);
        return this.mUdid + "_" + time + ".png";
    }


    /**
     * Returns a file URI in FILE_SAVEPATH for the crop output and records the file in mPhotoFile.
     * If storage is not mounted, it shows a toast and returns null, leaving mPhotoFile unchanged.
     */
    private Uri getCropFileUri(Uri uri) {
        Uri fileSaveUri = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File dir = new File(FILE_SAVEPATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String path = FileUtils.getAbsolutePathIfNotStandardUri(uri);
            if (StringUtils.isBlank(path)) {
                FileUtils.getAbsoluteImagePath(this, uri);
            }
            String photoPath = FILE_SAVEPATH + this.getPhotoFileName();
            this.mPhotoFile = new File(photoPath);
            fileSaveUri = Uri.fromFile(this.mPhotoFile);
        } else {
            // 存储路径不能正常访问
            ToastCompat.makeText(
                    this,
                    this.getString(R.string.device_save_cut_image_failure_and_check_sdcard),
                    Toast.LENGTH_LONG)
                    .show();
        }
        return fileSaveUri;
    }

    /**
     * Sends mPhotoFile as the multipart "photo" part with uid, udid, token and the time in
     * seconds. A reply with a non-empty original URL is shown in the photo view and written to the
     * cache through DeviceManager; an empty URL leaves the old photo in place.
     */
    private void uploadPhoto() {
        UserMemoryCache sessionCache = UserMemoryCache.getInstance();

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", sessionCache.getUid());
        params.put("udid", this.mUdid);
        params.put("token", sessionCache.getToken());
        params.put("time", String.valueOf((int) (System.currentTimeMillis() / 1000)));
        Map<String, File> files = new HashMap<String, File>();
        files.put("photo", this.mPhotoFile);

        RequestTemplate template = this.newRequestTemplate();
        String url = "https://api.bikeservice.example/service/device_img";
        template.postForMultipartObject(url,
                DevicePhotoSettingResponse.class,
                files, params, new DefaultHttpListener(this) {
                    @Override
                    protected void onResponseNormal(Object response) {
                        DevicePhotoSettingResponse mResponse = (DevicePhotoSettingResponse) response;
                        handlePhotoResponse(mResponse);
                    }

                    protected void handlePhotoResponse(
                            DevicePhotoSettingResponse response) {
                        String photoUrl = response.getOriginalUrl();
                        ImageView ivPhoto = (ImageView) findViewById(R.id.device_setting_ivPhoto);
                        if (!TextUtils.isEmpty(photoUrl)) {
                            MyUIL.displayPhoto(photoUrl, ivPhoto);

                            // 直接修改缓存相关数据
                            mDeviceManager.updatePhoto(mUdid, photoUrl);
                        }
                    }
                });
    }

    /**
     * Only RESULT_OK is handled, so cancelling any screen changes nothing. For example, backing
     * out of the crop means no upload happens.
     */
    @Override
    public void onActivityResult(int requestCode, int resutCode, Intent data) {
        super.onActivityResult(requestCode, resutCode, data);

        if (resutCode == RESULT_OK) {
            Logger.debug(TAG, "resultCode.return=" + requestCode);
            Uri selectedImage = null;
            switch (requestCode) {
                case REQUEST_CODESET_CAR_IMAGE:
                    Log.i(TAG, "onActivityResult: 发生广播刷新首页图片");
                    // A confirmed brand change asks the home screen to reload the car image.
                    BroadcastManager.getInstance().sendRefreshHomeCar();

                    break;
                case REQUEST_CODE_BY_CAMERA:
                    // The camera wrote to the EXTRA_OUTPUT file, so the data intent is not read;
                    // the saved file is cropped instead.
                    if (this.mOriginalUri != null) {
                        selectedImage = this.mOriginalUri;
                        this.cropPhoto(selectedImage);

                    }
                    break;
                case REQUEST_CODE_UPLOAD_PHOTO:
                    this.uploadPhoto();
                    break;
                case 1234:
                case 4321:
                    // Both album request codes are resolved by AlbumHelper. A null URI shows a
                    // toast instead of cropping.
                    selectedImage = AlbumHelper.getUriFromResult(this,
                            requestCode, data);
                    if (selectedImage == null) {
                        // 无法从相册中获取图片
                        ToastCompat.makeText(
                                this,
                                this.getString(R.string.care_photo_open_from_album_failure),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        this.cropPhoto(selectedImage);
                    }
                    break;
                case REQUEST_CODE_SET_NAME:
                    // Returning to this screen runs onResume after this callback, and initView
                    // then rebinds the rows from UserMemoryCache. The edited value stays on screen
                    // only if the cached device already holds it.
                    TextView tvName = (TextView) this.findViewById(R.id.device_setting_tvName);
                    // Assumes an OK result always carries data with the "text.new" extra; a null
                    // intent would throw here.
                    String name = data.getStringExtra("text.new");
                    tvName.setText(name);

                    this.mDeviceManager.updateName(this.mUdid, name);

                    break;

                case REQUEST_CODE_SET_CHASSIS:
                    TextView tvChassis = (TextView) this.findViewById(R.id.device_setting_tvChassis);
                    String chassis = data.getStringExtra("text.new");
                    tvChassis.setText(chassis);

                    // Besides DeviceManager, the cached device object itself is updated, so the
                    // next initView reads the new chassis.
                    this.mDeviceManager.updateChassis(this.mUdid, chassis);

                    // 更新缓存里面的数据
                    mDevice.setChassis(chassis);

                    break;


                case REQUEST_CODE_SET_MODEL:
                    TextView tvModel = (TextView) this.findViewById(R.id.device_setting_model_text);
                    String userModel = data.getStringExtra("text.new");
                    tvModel.setText(userModel);

                    // Same flow as the chassis branch: update the view, DeviceManager, then the
                    // cached device object.
                    this.mDeviceManager.updateModel(this.mUdid, userModel);

                    // 更新缓存里面的数据
                    mDevice.setUser_model(userModel);
                    break;
                default:
                    break;

            }
        }
    }
}
