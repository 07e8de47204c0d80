/*
 * Reads a code typed into one text field and submits it from either the keyboard action or the OK
 * button, both through submit. The type argument is read in onCreateView and picks both the hint
 * and the path taken. A blank entry shows the hint as a toast. An "invit" code is sent with the
 * cached uid and token to the invite-bind request. Any other type is broadcast in the same form as
 * a QR scan, so the host treats typed and scanned codes alike.
 */
package com.google.zxing.fragment.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fentarex.niu.HttpConstants;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.BindObject;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.DeviceManager;
import com.fentarex.niu.ui.device.DeviceBindSuccessActivity;
import com.fentarex.niu.util.StringUtils;

import java.util.HashMap;

/**
 * A typed code on the bind screen. Type "device": the device code printed under the QR code; it is
 * handed to the screen as if scanned ({@link CaptureFragment#ACTION_SCAN_RESULT}). Type "invit": an
 * invitation code from a device's owner, bound here through service/invite_bind.
 */
public class DeviceBindInputFragment extends Fragment {
    /**
     * Only "invit" takes the invite path; any other value, including null, is handled as a device
     * code.
     */
    private String type;
    private EditText codeView;

    public static DeviceBindInputFragment newInstance(String type) {
        DeviceBindInputFragment fragment = new DeviceBindInputFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the type defaults to "device"; with arguments but no "type" key it
        // becomes null, which submit also treats as a device code.
        type = getArguments() == null ? "device" : getArguments().getString("type");
        View view = inflater.inflate(R.layout.device_bind_input_fragment, container, false);
        codeView = (EditText) view.findViewById(R.id.bind_input_etCode);
        // The hint names the kind of code expected and is reused as the blank-input message in
        // submit.
        codeView.setHint("invit".equals(type) ? R.string.device_bind_input_invitation_code : R.string.device_bind_input_code);
        codeView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action submits, whatever its actionId, and returning true marks the
                // action as handled.
                submit();
                return true;
            }
        });
        view.findViewById(R.id.bind_input_btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return view;
    }

    private void submit() {
        // Surrounding whitespace is trimmed first, so an entry of only spaces counts as blank.
        String code = codeView.getText().toString().trim();
        if (StringUtils.isBlank(code)) {
            // The hint doubles as the error text, so it tells the user which code is still
            // missing.
            Toast.makeText(getActivity(), codeView.getHint(), Toast.LENGTH_SHORT).show();
            return;
        }
        if ("invit".equals(type)) {
            bindByInviteCode(code);
        } else {
            Intent intent = new Intent(CaptureFragment.ACTION_SCAN_RESULT);
            // Same action, package restriction and "result" extra as CaptureFragment, so a
            // receiver cannot tell a typed code from a scanned one.
            intent.setPackage(getActivity().getPackageName());
            intent.putExtra("result", code);
            getActivity().sendBroadcast(intent);
        }
    }

    private void bindByInviteCode(String code) {
        UserMemoryCache cache = UserMemoryCache.getInstance();
        HashMap<String, String> params = new HashMap<String, String>();
        // Credentials are read from the in-memory user cache when the request is built.
        params.put("uid", cache.getUid());
        params.put("code", code);
        params.put("token", cache.getToken());
        // The response is parsed into BindObject; only onResponseNormal is overridden here, and
        // every other outcome is left to DefaultHttpListener.
        new RequestTemplate(getClass().getName()).getForObject(HttpConstants.URL_DEVICE_INVITE_BIND, BindObject.class,
                new DefaultHttpListener<BindObject>(getActivity()) {
                    @Override
                    protected void onResponseNormal(BindObject response) {
                        // The response can arrive after the fragment is detached; in that case
                        // nothing is shown or started.
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), R.string.device_bind_success_tip, Toast.LENGTH_LONG).show();
                        if (response.getDevice() != null) {
                            // The device is added to the local DeviceManager only when the
                            // response carries one.
                            new DeviceManager().addDevice(response.getDevice());
                        }
                        Intent intent = new Intent(getActivity(), DeviceBindSuccessActivity.class);
                        // udid is always passed; active and prompt are added only when present, so
                        // the success screen sees a missing extra rather than a stored null.
                        intent.putExtra("udid", response.getUdid());
                        if (response.getActive() != null) {
                            intent.putExtra("active", response.getActive());
                        }
                        if (response.getPrompt() != null) {
                            intent.putExtra("prompt", response.getPrompt());
                        }
                        startActivity(intent);
                        // Finishing the host removes the bind screen from the back stack once the
                        // success screen is started.
                        getActivity().finish();
                    }
                }, params);
    }
}
