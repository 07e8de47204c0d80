/*
 * Shows the user's insurance orders as two swipeable pages, current and history, switched by a
 * radio tab bar with a sliding underline. Checking a tab moves the ViewPager to the matching page.
 * Scrolling the pager animates lineView by one line width per page, but onPageSelected is empty,
 * so a swipe does not change which radio button is checked. The activation button clears
 * InsuranceDateInfo and opens the activation-code scanner. onResume and onPause send paired
 * TCAgent page start and end events under the same string.
 */
package com.fentarex.niu.ui.myinsurance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.zxing.client.android.ActivationCodeScanActivity;
import com.tendcloud.tenddata.TCAgent;
import com.fentarex.niu.AppContext;
import com.fentarex.niu.R;
import com.fentarex.niu.entity.InsuranceDateInfo;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.myinsurance.fragment.CurrentInsuranceFragment;
import com.fentarex.niu.ui.myinsurance.fragment.HistoryInsuranceFragment;

import java.util.ArrayList;
import java.util.List;

public class MyInsuranceOrderActivity extends CommonActivity implements
        View.OnClickListener {

    /**
     * Order status values compared as strings: waiting is "1", effective is "2" and overdue is
     * "3".
     */
    public static final String INSURANCE_IS_EFFECTIVE = "2";// 保险有效

    public static final String INSURANCE_WAITING_EFFECTIVE = "1";// 保险等待生效

    public static final String INSURANCE_OVERDUE = "3";// 保险过期

    private static final String TAG = MyInsuranceOrderActivity.class
            .getSimpleName();

    private ViewPager viewPager;// 页面内容

    private RadioGroup tabGroup; // 顶部切换的标签

    private LinearLayout lineView; // 切换时的动画

    private List<Fragment> fragments;

    private HistoryInsuranceFragment historyFragment; // 历史订单界面

    private TextView activationButton; // 激活码按钮

    public MyInsuranceOrderActivity() {
        super(TAG, R.string.insurance_for_me_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_order);

        setSlideFinishEnable(false);
        // Registered so that AppContext.exit, which MessageConfirmActivity calls, can close this
        // screen together with the rest of the flow.
        AppContext.getInstance().addActivity(this);

        initViews();
        setListeners();
    }

    private void initViews() {

        viewPager = (ViewPager) findViewById(R.id.vp_content);
        tabGroup = (RadioGroup) findViewById(R.id.rg_insurance);
        lineView = (LinearLayout) findViewById(R.id.ll_line);
        activationButton = (TextView) findViewById(R.id.btn_activation_insurance);
        activationButton.setOnClickListener(this);
        // List order sets the page indexes: 0 is CurrentInsuranceFragment and 1 is
        // historyFragment, the same indexes the tab listener uses.
        fragments = new ArrayList<Fragment>();
        fragments.add(new CurrentInsuranceFragment());// 当前订单
        historyFragment = new HistoryInsuranceFragment();
        fragments.add(historyFragment);
        viewPager.setAdapter(new MyFragmentViewPager(
                getSupportFragmentManager(), fragments));
    }

    private void setListeners() {

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps radio button ids to page indexes; an unknown id leaves the page as it is.
                switch (checkedId) {
                case R.id.rb_current_order:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.rb_history_order:
                    viewPager.setCurrentItem(1);
                    break;
                }
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            private float lineWidth = 0;

            // The end position of the previous underline animation; the next animation starts from
            // here, so the line moves smoothly instead of jumping back to 0.
            private float lastX = 0;

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
                // The underline moves one lineView width per page. For example, width 360 at
                // position 0 with offset 0.5 gives fromX 180, and page 1 fully shown gives 360.
                lineWidth = lineView.getWidth();
                float fromX = lineWidth * position + lineWidth * positionOffset;
                // A TranslateAnimation does not move the view's real position, so setFillAfter
                // keeps the line drawn at fromX, and each 50 ms step starts where the last one
                // ended.
                Animation animation = new TranslateAnimation(lastX, fromX, 0, 0);
                lastX = fromX;
                animation.setDuration(50);
                animation.setFillAfter(true);
                lineView.startAnimation(animation);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 
     * Description：ViewPager适配器
     */
    class MyFragmentViewPager extends FragmentPagerAdapter {
        private List<Fragment> fragmentList;

        public MyFragmentViewPager(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.fragmentList = list;
        }

        @Override
        public Fragment getItem(int arg0) {
            // Returns the same fragment instances created in initViews.
            return fragmentList.get(arg0);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    @Override
    protected void onResume() {
        Log.i("ewewwessau", "onResume: ");
        super.onResume();
        // Paired with the onPageEnd call in onPause under the same string, so each visit is
        // recorded as one page start and one page end.
        TCAgent.onPageStart(this,
                getResources().getString(R.string.MyInsuranceOrderActivity_text));
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this,
                getResources().getString(R.string.MyInsuranceOrderActivity_text));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_activation_insurance:
            // Clears the shared application data first, so the scan flow starts from an empty
            // form.
            InsuranceDateInfo.cleanInstance();
            // 进入激活码扫描界面
            Intent intent = new Intent();
            intent.setClass(this, ActivationCodeScanActivity.class);
            startActivity(intent);
            break;
        }
    }
}
