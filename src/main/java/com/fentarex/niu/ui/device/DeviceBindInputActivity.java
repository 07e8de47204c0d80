/*
 * Binds a device to the current user by its code. A code typed into the field is passed through
 * DeviceHelper.decodeUdid on submit. A non-blank "udid" extra is bound as given as soon as the
 * screen opens. A normal reply stores the returned device, opens DeviceBindSuccessActivity and
 * closes both the scanner and this screen. DEVICE_BIND_APPLY opens GuardianApplyActivity. Every
 * other failure goes to DefaultHttpListener's own handling.
 */
package com.fentarex.niu.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.HttpConstants;
import com.fentarex.niu.R;
import com.fentarex.niu.common.MyScreenManager;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.HttpUtils;
import com.fentarex.niu.entity.BindObject;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.DeviceManager;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.widget.toastcompat.ToastCompat;
import com.google.zxing.client.android.CaptureActivity;

import java.util.HashMap;

/**
 * 输入设备码绑定设备（扫码得到的设备码也由这里绑定，extra "udid"时打开即绑定）。
 * 绑定成功进入绑定成功页；设备已有管理员时(3018)进入申请成为监护人；其他失败提示服务器的信息
 */
public class DeviceBindInputActivity extends CommonActivity {
    private static final String TAG = DeviceBindInputActivity.class.getSimpleName();
    private EditText codeView;

    public DeviceBindInputActivity() {
        super(TAG, R.string.device_bind_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_bind_input_activity);
        codeView = (EditText) findViewById(R.id.bind_input_etCode);
        codeView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submit();
                return true;
            }
        });
        findViewById(R.id.bind_input_btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        String udid = getIntent().getStringExtra("udid");
        if (!StringUtils.isBlank(udid)) {
            // The code is shown in the field as well, so the user can edit and resubmit it if the
            // bind fails.
            codeView.setText(udid);
            bindDevice(udid);
        }
    }

    private void submit() {
        String udid = DeviceHelper.decodeUdid(codeView.getText().toString());
        // A blank decoded code shows a prompt and sends nothing.
        if (StringUtils.isBlank(udid)) {
            ToastCompat.makeText(this, getString(R.string.device_bind_input_code), Toast.LENGTH_SHORT).show();
            return;
        }
        bindDevice(udid);
    }

    private void bindDevice(final String udid) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("udid", udid);
        map.put("uid", UserMemoryCache.getInstance().getUid());
        // The URL comes from HttpUtils.putToken with the bind endpoint and the map; the same map
        // is also passed to getForObject.
        String url = HttpUtils.putToken(HttpConstants.URL_DEVICE_BIND, map);
        newRequestTemplate().getForObject(url, BindObject.class, new DefaultHttpListener<BindObject>(this) {
            @Override
            protected void onResponseNormal(BindObject rsp) {
                ToastCompat.makeText(DeviceBindInputActivity.this, R.string.device_bind_success_tip, Toast.LENGTH_LONG).show();
                // The device is stored locally only when the reply includes it.
                if (rsp.getDevice() != null) {
                    new DeviceManager().addDevice(rsp.getDevice());
                }
                Intent intent = new Intent(DeviceBindInputActivity.this, DeviceBindSuccessActivity.class);
                // Prefers the udid from the server and falls back to the one sent, so the success
                // page can find the device in the cache.
                intent.putExtra("udid", StringUtils.isBlank(rsp.getUdid()) ? udid : rsp.getUdid());
                // Active and prompt are put only when present. The success page treats a missing
                // active as 1 and a missing prompt as blank.
                if (rsp.getActive() != null) {
                    intent.putExtra("active", rsp.getActive());
                }
                if (rsp.getPrompt() != null) {
                    intent.putExtra("prompt", rsp.getPrompt());
                }
                startActivity(intent);
                // Closing the scanner too means back from the success page does not return to
                // scanning or to this screen.
                MyScreenManager.getInstance().finishActivity(CaptureActivity.class);
                finish();
            }

            @Override
            protected void onResponseUnnormal(BindObject rsp) {
                // The null check comes before unboxing the code. In this branch the screen stays
                // open.
                if (rsp.getCode() != null && rsp.getCode() == HttpCodes.DEVICE_BIND_APPLY) {
                    // 设备已有管理员：申请成为监护人
                    Intent intent = new Intent(DeviceBindInputActivity.this, GuardianApplyActivity.class);
                    intent.putExtra("udid", udid);
                    intent.putExtra("apply", rsp.getApply());
                    intent.putExtra("wait", rsp.getWait());
                    intent.putExtra("confirm", rsp.getConfirm());
                    startActivity(intent);
                } else {
                    super.onResponseUnnormal(rsp);
                }
            }
        }, map);
    }
}
