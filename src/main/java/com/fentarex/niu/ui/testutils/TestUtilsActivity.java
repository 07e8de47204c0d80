/*
 * Test screen that looks up a device by a typed or scanned code, shows its device code and IMEI
 * split into groups of four, and fills three pager fragments: basic data, test instructions and
 * electric car. A radio group and the ViewPager follow each other in both directions. The inquiry
 * response is kept as the single entry of a static list on TestUtilsInquireResponse, read by the
 * scan-result path and checkBluetooth, and cleared on destroy. Instruction tests are filled only
 * once Bluetooth is on; otherwise the system enable prompt is shown and its OK result repeats the
 * check. On API level 21 or lower the activity finishes right after setting its layout.
 */
package com.fentarex.niu.ui.testutils;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.TestUtilsScanActivity;
import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.TestUtilsInquireResponse;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestUtilsActivity extends CommonActivity implements View.OnClickListener {


    private ViewPager viewPager;
    private List<Fragment> fragments;
    private TestUtilsBasicDataFragment basicDataFragment;
    private TestUtilsTestInstructionsFragment instructionsFragment;
    private TestUtilsElectricCarFragment electricCarFragment;
    RadioGroup radioGroup;

    private TextView inquireButton;
    private TextView scanButton;
    private EditText udidInput;
    private TextView imeiText, udidText;

    public TestUtilsActivity() {
        super("TestUtilsActivity", null, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_utils_activity);
        setSlideFinishEnable(false);
        // At API 21 and below bindViews never runs, so no view or fragment field is set before
        // finish.
        if (Build.VERSION.SDK_INT <= 21) {
            finish();
        } else {
            bindViews();
            bindListeners();
        }
    }


    private void bindViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_test_utils);
        // Children of this group must be RadioButtons in the same order as the pages, since
        // onPageSelected uses the page position as the child index.
        radioGroup = (RadioGroup) findViewById(R.id.v_2);
        imeiText = (TextView) findViewById(R.id.tv_text0);
        scanButton = (TextView) findViewById(R.id.tv_scan);
        scanButton.setOnClickListener(this);
        inquireButton = (TextView) findViewById(R.id.tv_inquire);
        inquireButton.setOnClickListener(this);
        udidInput = (EditText) findViewById(R.id.edt_input);
        udidText = (TextView) findViewById(R.id.tv_udid_code);

        // The order added here fixes the page indices the radio listener uses: 0 basic data, 1
        // instructions, 2 electric car.
        fragments = new ArrayList<>();
        basicDataFragment = new TestUtilsBasicDataFragment();
        instructionsFragment = new TestUtilsTestInstructionsFragment();
        electricCarFragment = new TestUtilsElectricCarFragment();
        fragments.add(basicDataFragment);
        fragments.add(instructionsFragment);
        fragments.add(electricCarFragment);
        viewPager.setAdapter(new MyFragmentPageAdapter(getSupportFragmentManager()));

    }


    private void bindListeners() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Maps each radio id to its page; any other id leaves the current page unchanged.
                switch (i) {
                    case R.id.rb_1:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.rb_2:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.rb_3:
                        viewPager.setCurrentItem(2);
                        break;
                }
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the radio selection in step when the user swipes; a child at this position
                // that is not a RadioButton would fail the cast.
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(position);
                radioButton.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Serves the same three fragment instances from the fragments list, so data set on
     * basicDataFragment and the others reaches the displayed pages.
     */
    class MyFragmentPageAdapter extends FragmentPagerAdapter {

        public MyFragmentPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_scan:
                //扫码界面
                Intent openCameraIntent = new Intent();
                openCameraIntent.setClass(TestUtilsActivity.this, TestUtilsScanActivity.class);
                // Request code 1 is also used for the Bluetooth prompt; onActivityResult tells the
                // two apart by result code.
                startActivityForResult(openCameraIntent, 1);
                break;
            case R.id.tv_inquire:
                // Runs the inquiry only for non-empty input; input made only of spaces still
                // passes TextUtils.isEmpty.
                if(!TextUtils.isEmpty(udidInput.getText().toString())){
                    inquire();
                }else{
                    Toast.makeText(TestUtilsActivity.this,"请输入设备码",Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    /**
     * 查询指令的网络请求
     */
    private void inquire() {
        // Sends the typed code with the cached uid and token as a GET; each {placeholder} in the
        // address is filled from params by its key.
        UserMemoryCache cache = UserMemoryCache.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("udid", udidInput.getText().toString());
        params.put("uid", cache.getUid());
        params.put("token", cache.getToken());
        RequestTemplate template = new RequestTemplate();
        template.getForObject("https://api.appvendor.example/demo/device?udid={udid}&uid={uid}&token={token}",
                TestUtilsInquireResponse.class,
                new DefaultHttpListener(this) {
                    @Override
                    protected void onResponseNormal(Object response) {
                        handleInquireResponse((TestUtilsInquireResponse) response);
                    }

                    protected void handleInquireResponse(TestUtilsInquireResponse response) {
                        Log.i("TestUtilsActivity", "onResponseNormal: " + response.toString());
                        if (response != null) {
                            // Only an OK code updates the screen; other codes are ignored here,
                            // and an offline device still goes on after its toast.
                            if (response.getCode() == HttpCodes.OK) {
                                if(response.getIs_online()==0){
                                    Toast.makeText(TestUtilsActivity.this,"设备离线",Toast.LENGTH_SHORT).show();
                                }
                                // Cleared before adding, so the list holds exactly this response
                                // at index 0, which the reads below and the scan-result path rely
                                // on.
                                TestUtilsInquireResponse.clearList();
                                TestUtilsInquireResponse.getListInstance().add(response);
                                String udidStr = ((TestUtilsInquireResponse) TestUtilsInquireResponse.getListInstance().get(0)).getUdid();
                                StringBuffer sb = new StringBuffer(udidStr); // 设备编码
                                // Inserts a space before index 4, then 9, and so on, because each
                                // inserted space shifts the rest by one; "123456789" becomes "1234
                                // 5678 9", and "12345678" becomes "1234 5678" with no trailing
                                // space since 9 is not below the new length 9.
                                for (int i = 4; i < sb.length(); i = i + 5) {
                                    sb.insert(i, ' ');
                                }
                                udidText.setText(sb);
                                String imeiStr = ((TestUtilsInquireResponse) TestUtilsInquireResponse.getListInstance().get(0)).getImei();
                                StringBuffer sbb = new StringBuffer(imeiStr); // imei 编码
                                for (int i = 4; i < sbb.length(); i = i + 5) {
                                    sbb.insert(i, ' ');
                                }
                                imeiText.setText(sbb);
                                // Fragments are filled in this order: basic data with the typed
                                // code, instructions only through checkBluetooth, then electric
                                // car.
                                basicDataFragment.setData(udidInput.getText().toString()); // 基础信息的数据填充
                                checkBluetooth(); // 验证蓝牙是否开启;
                                electricCarFragment.setData();
                            }
                        }
                    }
                }, params);
    }

    @TargetApi(18)
    private void checkBluetooth() {
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        // When Bluetooth is off the system enable prompt is shown with request code 1; its
        // RESULT_OK calls this method again, and only then are the instructions filled.
        if (!bluetoothAdapter.isEnabled()) { // 蓝牙没有开启 开启蓝牙
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, 1);
        } else { // 蓝牙已经开启,  开始测试 ;
            // Instructions are filled only when an inquiry or scan has already stored a response.
            if (TestUtilsInquireResponse.getListInstance().size() > 0) {
                instructionsFragment.setData(); // 测试的数据填充以及逻辑
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static list so a later visit starts without the previous device's response.
        TestUtilsInquireResponse.clearList();
    }

    /**
     * scan flag 7      mainFragment 数据填充
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 7 is treated as a finished scan; it reads index 0 of the shared list, so an
        // entry must already be there when the scanner returns 7.
        if (resultCode == 7) {
            String imeiStr = ((TestUtilsInquireResponse) TestUtilsInquireResponse.getListInstance().get(0)).getImei();
            StringBuffer imeiBuffer = new StringBuffer(imeiStr);
            String udidStr = ((TestUtilsInquireResponse) TestUtilsInquireResponse.getListInstance().get(0)).getUdid();
            StringBuffer udidbuffer = new StringBuffer(udidStr);
            for (int i = 4; i < udidbuffer.length(); i = i + 5) {
                udidbuffer.insert(i, ' ');
            }
            udidText.setText(udidbuffer);
            // Puts the unspaced code into the input so basicDataFragment and a later inquiry use
            // the scanned device.
            udidInput.setText(udidStr);
            for (int i = 4; i < imeiBuffer.length(); i = i + 5) {
                imeiBuffer.insert(i, ' ');
            }
            imeiText.setText(imeiBuffer);
            basicDataFragment.setData(udidInput.getText().toString());
            checkBluetooth();
            electricCarFragment.setData();

        }
        // Reached after the Bluetooth prompt is accepted, and also when the scanner returns
        // RESULT_OK, since both use request code 1.
        if (requestCode == 1 && resultCode == RESULT_OK) {// 蓝牙是否已经开启
            checkBluetooth();

        }
    }

}
