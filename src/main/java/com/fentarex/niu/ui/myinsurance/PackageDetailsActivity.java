/*
 * Shows the insurance package table and lets the user pick one of their vehicles from clickable
 * labels, then activate insurance for it with the stored activation code. bindData picks the
 * description text from the session's new_vip value, fills the list from InsuranceDateInfo and
 * inflates one label per cached device into labelContainer. TabTask then measures those labels and
 * rebuilds them in container as horizontal rows that wrap at screenWidth, after which the first
 * labels are removed. Clicking a label saves its udid and DeviceConfig in InsuranceDateInfo. The
 * activation button needs a selected udid before it sends the activation request.
 */
package com.fentarex.niu.ui.myinsurance;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentarex.niu.AppContext;
import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.ChaoNiuBaoTestBean;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.InsuranceCarBrandResponse;
import com.fentarex.niu.entity.InsuranceDateInfo;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.device.DeviceHelper;
import com.fentarex.niu.ui.myinsurance.InsuranceAdapter.PackageDetailsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * Description：超级牛保投保页
 * 
 */
public class PackageDetailsActivity extends CommonActivity implements
        View.OnClickListener {

    /**
     * Filled in bindData with three references to one ChaoNiuBaoTestBean instance.
     */
    private List<ChaoNiuBaoTestBean> beanList;

    private ListView insuranceListView;

    /**
     * Holds the wrapped label rows that addRow builds; the labels the user finally sees live here.
     */
    LinearLayout container; // 标签行的容器
    private LinearLayout labelContainer;

    float density; // 屏幕密度

    /**
     * Index in devices of the next label addRow creates. It advances once per rebuilt label, so
     * each one gets the udid of the device in the same position.
     */
    private int labelIndex;

    /**
     * Every tv_label created by setLabel, from the first pass and from the rebuilt rows, so a
     * click can reset all of them.
     */
    private List<TextView> labelViews;

    private TextView activationButton;// 激活码购买按钮

    /**
     * Set only when a label is clicked; while it is null or empty, the activation button will not
     * proceed.
     */
    private String selectedUdid; // 选中车辆的udid

    private TextView text1View; // 第一段文本

    private TextView insuranceText; // 超级牛保的说明文字

    /**
     * Read once when the activity is constructed; it may be null, which bindData checks before
     * building labels.
     */
    private List<DeviceConfig> devices = UserMemoryCache.getInstance()
            .getDevices();// 用户的设备列表

    public PackageDetailsActivity() {
        super("PackageDetailsActivity", R.string.insurance_package_details_title1,
                true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.package_details_activity);

        setSlideFinishEnable(false);

        AppContext.getInstance().addActivity(this);

        initViews();
        bindData();
    }

    private void initViews() {
        labelViews = new ArrayList<TextView>();
        beanList = new ArrayList<ChaoNiuBaoTestBean>();
        labelContainer = (LinearLayout) findViewById(R.id.ll_label_content);
        insuranceListView = (ListView) findViewById(R.id.lv_insurance_table);
        container = (LinearLayout) findViewById(R.id.container);
        activationButton = (TextView) findViewById(R.id.btn_activation_insurance);
        text1View = (TextView) findViewById(R.id.tv_text1);
        insuranceText = (TextView) findViewById(R.id.tv_insurance_text);
    }

    private void bindData() {

        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
        UserSession userSession = userMemoryCache.getUser();

        // A new_vip of "0" hides text1View and shows text5. Any other value, including the "2"
        // that MessageConfirmActivity sets after a successful application, shows text1View and
        // text7.
        if ("0".equals(userSession.getNew_vip())) {
            text1View.setVisibility(View.GONE);
            insuranceText.setText(getResources()
                    .getString(R.string.chao_niu_bao_text5));
        } else {
            text1View.setVisibility(View.VISIBLE);
            insuranceText.setText(getResources().getString(
                    R.string.chao_niu_bao_text7));
        }

        activationButton.setOnClickListener(this);

        beanList = new ArrayList<ChaoNiuBaoTestBean>();
        ChaoNiuBaoTestBean testBean = new ChaoNiuBaoTestBean();
        for (int i = 0; i < 3; i++) {
            beanList.add(testBean);
        }
        InsuranceDateInfo.getInstance().getInsuranceList();
        // The table rows come from InsuranceDateInfo's insurance list, not from beanList.
        insuranceListView.setAdapter(new PackageDetailsAdapter(this,
                InsuranceDateInfo.getInstance().getInsuranceList(), false));

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        density = dm.density;
        // The row width budget is the screen width minus 40 dp. For example, a 1080 px screen at
        // density 3 leaves 1080 − 120 = 960 px, and the compound assignment truncates back to int.
        screenWidth -= 40 * density;// 屏幕宽度=屏幕宽度-间隔因子

        // With no cached devices, no labels are built, so selectedUdid can never be set and
        // activation always shows the prompt.
        if (devices != null && devices.size() != 0) {
            for (int i = 0; i < devices.size(); i++) {
                View labelView = setLabel(
                        DeviceHelper.formatName(devices.get(i)), devices.get(i)
                                .getUdid());
                labelContainer.addView(labelView);
            }
            animation = AnimationUtils.loadAnimation(this, R.anim.expand);
            // Started after all labels are in labelContainer, because TabTask walks its children
            // by index.
            new TabTask().execute();
        }
    }

    /**
     * Inflates one label item: tv_label shows text1 (the device name), and tv_label_type holds
     * text2 (the udid), from which the click handler reads the udid back.
     */
    public View setLabel(String text1, String text2) {

        final View item = LayoutInflater.from(this).inflate(
                R.layout.package_details_label_item, null);
        final TextView labelText = (TextView) item.findViewById(R.id.tv_label);
        final TextView labelType = (TextView) item
                .findViewById(R.id.tv_label_type);
        labelText.setOnClickListener(new View.OnClickListener() {
            @Override // 点击label项的功能
            public void onClick(View v) {
                // 首先遍历，将其他的选中项全部设置为未选中状态
                for (int i = 0; i < labelViews.size(); i++) {
                    TextView labelView = labelViews.get(i);
                    // Resets every known label to the unselected style before highlighting the one
                    // clicked, so only one looks selected at a time.
                    labelView.setBackground(getResources().getDrawable(
                            R.drawable.car_label_shape));
                    labelView.setTextColor(getResources().getColor(
                            R.color.color_363840));
                }
                // 然后将刚刚点击的label项设置成选中状态
                labelText.setBackgroundColor(getResources().getColor(
                        R.color.color_363840));
                labelText.setTextColor(Color.WHITE);

                // The udid comes from the sibling tv_label_type in the same item, which setLabel
                // filled with text2.
                selectedUdid = labelType.getText().toString(); // 设备的udid
                // 将用户选中的设备存入到缓存中
                DeviceConfig deviceConfig = UserMemoryCache.getInstance()
                        .getDevice(selectedUdid);
                // Both the udid and its DeviceConfig go into InsuranceDateInfo; activateInsurance
                // and MessageConfirmActivity later read the checked device from there.
                InsuranceDateInfo.getInstance().setCarUdid(selectedUdid);
                InsuranceDateInfo.getInstance().setCheckedDevice(deviceConfig);
            }
        });

        labelViews.add(labelText);
        labelText.setText(text1);
        labelType.setText(text2);
        Log.i("ninkjda",
                "setLabel: " + labelText.getText().toString() + "````````"
                        + labelType.getText().toString());
        return item;
    }

    // *************************代码用于对label标签进行布局***********************************

    private int screenWidth; // 屏幕宽度

    private Animation animation;

    /**
     * doInBackground only walks the first labels and hands each tv_label to the UI thread through
     * publishProgress. All measuring and view changes happen in onProgressUpdate and
     * onPostExecute, which run on the UI thread.
     */
    class TabTask extends AsyncTask<Void, TextView, Boolean> {
        /**
         * Running pixel width of the row being built.
         */
        int width = 0;

        LinearLayout ll = null;

        /**
         * Labels waiting to be placed in the current row.
         */
        List<TextView> list1 = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            list1 = new ArrayList<TextView>();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            for (int i = 0; i < labelContainer.getChildCount(); i++) {
                try {
                    // 暂停一段时间
                    Thread.sleep(1);
                } catch (InterruptedException e) { // 暂停线程需要 try catch
                    e.printStackTrace();
                }
                // 需要加载的数据
                TextView label = (TextView) labelContainer.getChildAt(i)
                        .findViewById(R.id.tv_label);
                // 将数据传给 调用的数据来刷新界面
                publishProgress(label);
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(TextView... values) {
            super.onProgressUpdate(values);
            // 注意：数据来自于调用 publish 时的参数
            // 获得 TextView 的宽度
            width += values[0].getWidth() + 2 * density;
            if (width > screenWidth) {
                addRow(list1);
                // 必须先添加行，然后再清空。因为引用与对象是有区别的。
                list1.clear();
                list1.add(values[0]);
                width = values[0].getWidth();
            } else {
                list1.add(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);
            // 所有 TextView 加载完毕后要立即加载剩余的 row
            addRow(list1);
            // 将原有容器中的标签全部移除
            labelContainer.removeAllViews();
        }
    }

    // 用于在布局中添加新行
    private void addRow(List<TextView> list1) {
        // Each label is built again with setLabel, taking its text from the measured label and its
        // udid from devices at labelIndex. This lines up because rows are emitted in the same
        // order the first labels were added.
        LinearLayout ll = createRowLayout();
        for (int i = 0; i < list1.size(); i++) {
            ll.addView(setLabel(list1.get(i).getText().toString(), devices
                    .get(labelIndex).getUdid()));
            labelIndex++;
        }
        container.addView(ll);
    }

    // 创建一个新的用于放置标签的行布局（水平）
    private LinearLayout createRowLayout() {
        LinearLayout ll = new LinearLayout(this);
        // 放置标签的行布局对于标签是水平
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setAnimationCacheEnabled(true);
        return ll;
    }

    // *****************************************************************

    // 进行激活码直接投保
    private void activateInsurance() {
        InsuranceDateInfo insuranceDateInfo = InsuranceDateInfo.getInstance();
        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
        HashMap<String, String> insuranceParams = new HashMap<String, String>();
        // Requires an activation code and a checked device already stored in InsuranceDateInfo;
        // the device is set by a label click.
        insuranceParams.put("active_code", insuranceDateInfo.getActivationCode());
        insuranceParams
                .put("udid", insuranceDateInfo.getCheckedDevice().getUdid());
        insuranceParams.put("uid", userMemoryCache.getUid());
        insuranceParams.put("token", userMemoryCache.getToken());
        // On an OK code it opens InsuranceActivationSuccessActivity; other codes show nothing from
        // this listener.
        new RequestTemplate()
                .getForObject(
                        "https://api.app-server.example/insurance/immedactive?active_code={active_code}&udid={udid}&uid={uid}&token={token}",
                        InsuranceCarBrandResponse.class,
                        new DefaultHttpListener(this) {

                            @Override
                            protected void onResponseNormal(Object result) {
                                InsuranceCarBrandResponse responseResult = (InsuranceCarBrandResponse) result;
                                handleActivationResponse(responseResult);
                            }

                            protected void handleActivationResponse(
                                    InsuranceCarBrandResponse result) {
                                Log.i("PackageDetailsActivity",
                                        "onResponseNormal: "
                                                + result.toString());
                                if (result.getCode() == HttpCodes.OK) {
                                    Intent intent = new Intent();
                                    intent.setClass(PackageDetailsActivity.this,
                                            InsuranceActivationSuccessActivity.class);
                                    PackageDetailsActivity.this
                                            .startActivity(intent);
                                }
                            }
                        }, insuranceParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_activation_insurance:
            // TextUtils.isEmpty counts both null and "" as no selection. The prompt asks the user
            // to choose a vehicle, and the duration 0 is Toast.LENGTH_SHORT.
            if (!TextUtils.isEmpty(selectedUdid)) {
                Log.i("PackageDetailsActivity",
                        "onClick: "
                                + InsuranceDateInfo.getInstance()
                                        .getCheckedDevice().getUdid());
                activateInsurance();
            } else {
                Toast.makeText(this, "请选择投保车辆", 0).show();
            }
            break;
        }
    }
}
