/*
 * Lets the signed-in user change the profile photo, name and sex, starting from the values held in
 * UserMemoryCache. A change of sex is sent as soon as the radio selection changes. The name is
 * sent only when Save passes validation. Both go through SettingDataRequest.updateProperty, and on
 * success UserManager updates the cached session to match the server. The photo runs from the
 * album picker to onActivityResult, which copies the image into the cache directory, then to
 * UserPhotoUploadTask, which posts it as multipart form data and scales local bitmaps for display.
 */
package com.fentarex.niu.ui.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fentarex.niu.HttpConstants;
import com.fentarex.niu.R;
import com.fentarex.niu.ServiceException;
import com.fentarex.niu.common.validator.Form;
import com.fentarex.niu.common.validator.NotEmptyRule;
import com.fentarex.niu.common.validator.Validate;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.PhotoUploadParam;
import com.fentarex.niu.entity.PhotoUploadResult;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.UserManager;
import com.fentarex.niu.support.data.DataRequestException;
import com.fentarex.niu.support.data.DataRequestListener;
import com.fentarex.niu.support.data.SettingDataRequest;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.common.AlbumHelper;
import com.fentarex.niu.ui.user.UserHelper;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.widget.toastcompat.ToastCompat;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 个人资料：头像(从相册选择后上传)、昵称、性别
 */
public class SettingPersonalInfoActivity extends CommonActivity implements View.OnClickListener {

    private static final String TAG = SettingPersonalInfoActivity.class.getSimpleName();

    /** 性别：1 男，2 女 */
    private static final String SEX_MALE = "1";
    /**
     * These codes are compared with the stored sex to preselect a button and are sent as the "sex"
     * property; any other stored value leaves both buttons unchecked.
     */
    private static final String SEX_FEMALE = "2";

    private ImageView photoView;
    private EditText nameEdit;
    private RadioGroup sexGroup;
    private SettingDataRequest dataRequest;
    /**
     * Used only from success callbacks, so the cached user changes only after the server accepted
     * the change.
     */
    private final UserManager userManager = new UserManager();

    public SettingPersonalInfoActivity() {
        super(TAG, R.string.setting_personal_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_personal_info_activity);
        // Created before the listeners below are registered, because they call it.
        dataRequest = new SettingDataRequest(this, SettingPersonalInfoActivity.class);

        photoView = (ImageView) findViewById(R.id.setting_personal_ivPhoto);
        nameEdit = (EditText) findViewById(R.id.setting_personal_etName);
        sexGroup = (RadioGroup) findViewById(R.id.setting_personal_rgSex);
        findViewById(R.id.setting_personal_photo).setOnClickListener(this);
        findViewById(R.id.setting_personal_btnSave).setOnClickListener(this);

        // The form is filled from the cached session, so a user must already be cached when this
        // screen opens.
        UserSession user = UserMemoryCache.getInstance().getUser();
        UserHelper.displayCenteredPhoto(user.getPhoto(), photoView);
        if (!StringUtils.isBlank(user.getName())) {
            nameEdit.setText(user.getName());
            // Moves the cursor to the end of the prefilled name.
            nameEdit.setSelection(nameEdit.getText().length());
        }
        if (SEX_MALE.equals(user.getSex())) {
            ((RadioButton) findViewById(R.id.setting_personal_rbMale)).setChecked(true);
        } else if (SEX_FEMALE.equals(user.getSex())) {
            ((RadioButton) findViewById(R.id.setting_personal_rbFemale)).setChecked(true);
        }
        // Registered only after the stored sex has been preselected, so the setChecked calls above
        // do not send an update request.
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the female button counts as male.
                final String sex = checkedId == R.id.setting_personal_rbFemale ? SEX_FEMALE : SEX_MALE;
                dataRequest.updateProperty("sex", sex, new SavedListener() {
                    @Override
                    public void onSuccessResponse(BaseResponse data, int requestCode) {
                        // A failed request leaves the radio group showing the new choice while the
                        // cached sex keeps the old value.
                        userManager.updateSex(sex);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_personal_photo:
                // The picker's answer arrives in onActivityResult.
                AlbumHelper.open(this, getString(R.string.care_photo_upload_from_album));
                break;
            case R.id.setting_personal_btnSave:
                saveName();
                break;
        }
    }

    private void saveName() {
        Form form = new Form(this);
        Validate validate = new Validate(nameEdit);
        validate.addRule(new NotEmptyRule(getString(R.string.validator_name_notempty)));
        form.addValidate(validate);
        if (!form.validate()) {
            return;
        }
        // The trimmed text is what is sent and cached, so leading and trailing spaces are never
        // saved.
        final String name = nameEdit.getText().toString().trim();
        dataRequest.updateProperty("name", name, new SavedListener() {
            @Override
            public void onSuccessResponse(BaseResponse data, int requestCode) {
                userManager.updateName(name);
                ToastCompat.makeText(SettingPersonalInfoActivity.this, R.string.setting_personal_saved, 0).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks and results of any other request.
        if (resultCode != RESULT_OK || !AlbumHelper.isOpenActivityResult(requestCode)) {
            return;
        }
        Uri uri = AlbumHelper.getUriFromResult(this, requestCode, data);
        // The upload task needs a plain File, which it both streams to the server and decodes with
        // BitmapFactory.decodeFile.
        File photoFile = copyToCache(uri);
        if (photoFile == null) {
            ToastCompat.makeText(this, R.string.setting_personal_photo_failure, 0).show();
            return;
        }
        PhotoUploadParam param = new PhotoUploadParam();
        param.setPhotoFile(photoFile);
        new UserPhotoUploadTask().execute(param);
    }

    /**
     * 选中的图片复制到缓存目录，上传用
     */
    private File copyToCache(Uri uri) {
        // Returns null when there is no uri, when the resolver gives no stream, or when reading or
        // writing fails.
        if (uri == null) {
            return null;
        }
        // The fixed name means each pick overwrites the previous copy; a partly written file from
        // a failed copy stays on disk.
        File file = new File(getCacheDir(), "user_photo.jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException e) {
            return null;
        } finally {
            // Runs on every exit, including the early null return, and closes whichever streams
            // were opened.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Accepts null and swallows close errors so it can be called unconditionally from finally
     * blocks.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * 设置保存失败时由DefaultHttpListener提示
     */
    private abstract static class SavedListener implements DataRequestListener<BaseResponse> {
        /**
         * Every property save shares this error handling, so subclasses implement only
         * onSuccessResponse.
         */
        @Override
        public boolean onErrorResponse(DataRequestException e, int requestCode) {
            return false;
        }
    }

    /**
     * 上传头像(multipart，字段photo)到 {@link HttpConstants#URL_USER_PHOTO_SETTING}，
     * 服务器返回新头像的地址(photo)；本地生成三种尺寸的头像
     */
    private class UserPhotoUploadTask extends PhotoUploadAsyncTask {

        /**
         * Written by doTask and read by onSuccess, passing the server URL between the two steps;
         * null when the answer has no "photo" value or it is JSON null.
         */
        private String photoUrl;

        UserPhotoUploadTask() {
            super(SettingPersonalInfoActivity.this);
        }

        @Override
        protected PhotoUploadResult doTask(PhotoUploadParam... params) {
            // Only the first parameter is used.
            File file = params[0].getPhotoFile();
            UserMemoryCache cache = UserMemoryCache.getInstance();
            Map<String, String> fields = new LinkedHashMap<String, String>();
            fields.put("uid", cache.getUid());
            fields.put("token", cache.getToken());
            // Unix time in seconds, cast to int.
            fields.put("time", String.valueOf((int) (System.currentTimeMillis() / 1000)));
            String json;
            try {
                // A network failure becomes a ServiceException carrying the photo-failure message.
                json = postMultipart(HttpConstants.URL_USER_PHOTO_SETTING, fields, file);
            } catch (IOException e) {
                throw new ServiceException(getString(R.string.setting_personal_photo_failure));
            }
            // 结果里的Bitmap字段不从JSON读，只取返回码和信息
            BaseResponse response = new Gson().fromJson(json, BaseResponse.class);
            PhotoUploadResult result = new PhotoUploadResult();
            result.setCode(response.getCode());
            result.setMsg(response.getMsg());
            // The body is parsed a second time because BaseResponse carries only code and message;
            // this throws if the body is not a JSON object.
            JsonElement photo = new JsonParser().parse(json).getAsJsonObject().get("photo");
            photoUrl = photo == null || photo.isJsonNull() ? null : photo.getAsString();

            // The displayed bitmaps come from the local file, not from the returned URL; if
            // decoding fails, all three stay null and onSuccess leaves the image unchanged.
            Bitmap source = BitmapFactory.decodeFile(file.getPath());
            if (source != null) {
                result.setSmallPhoto(scale(source, PhotoUploadResult.SIZE_SMALL));
                result.setMediumPhoto(scale(source, PhotoUploadResult.SIZE_MEDIUM));
                result.setLargePhoto(scale(source, PhotoUploadResult.SIZE_LARGE));
            }
            return result;
        }

        @Override
        protected void onSuccess(PhotoUploadResult result) {
            if (result.getLargePhoto() != null) {
                photoView.setImageBitmap(result.getLargePhoto());
            }
            // The image view can change even when the cached photo URL does not, for example when
            // the server returned no "photo".
            if (!StringUtils.isBlank(photoUrl)) {
                userManager.updatePhoto(photoUrl);
            }
        }

        private Bitmap scale(Bitmap source, int sizeDp) {
            // Converts dp to pixels, so a size of 40 at density 1.5 gives a 60×60 bitmap;
            // non-square sources are stretched to a square.
            int size = (int) (sizeDp * getResources().getDisplayMetrics().density);
            return Bitmap.createScaledBitmap(source, size, size, true);
        }

        private String postMultipart(String url, Map<String, String> fields, File file) throws IOException {
            // The boundary is derived from the current millisecond time; it marks where each part
            // of the body starts and ends.
            String boundary = "----niu" + System.currentTimeMillis();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                // Each field is one part: a boundary line, a Content-Disposition header, a blank
                // line, the value in UTF-8, then CRLF; names go through writeBytes, which keeps
                // only the low byte of each char.
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    out.writeBytes("--" + boundary + "\r\n");
                    out.writeBytes("Content-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n");
                    out.write(field.getValue().getBytes("UTF-8"));
                    out.writeBytes("\r\n");
                }
                out.writeBytes("--" + boundary + "\r\n");
                // The file part is always named "photo" and labelled image/jpeg, whatever format
                // the picked image has.
                out.writeBytes("Content-Disposition: form-data; name=\"photo\"; filename=\"" + file.getName() + "\"\r\n");
                out.writeBytes("Content-Type: image/jpeg\r\n\r\n");
                FileInputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                // The leading CRLF ends the file data, and the trailing "--" marks the final
                // boundary.
                out.writeBytes("\r\n--" + boundary + "--\r\n");
                out.flush();

                // HttpURLConnection throws here for error statuses, so a rejected upload reaches
                // doTask's catch as an IOException.
                InputStream response = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = response.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                response.close();
                // The whole answer is buffered in memory and decoded as UTF-8 before parsing.
                return body.toString("UTF-8");
            } finally {
                // Disconnects on success and on every exception.
                connection.disconnect();
            }
        }
    }
}
