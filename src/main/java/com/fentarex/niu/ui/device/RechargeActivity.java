/*
 * Shows a device's service status, loads its recharge products and promotional banners from the
 * server, and sends the chosen product to PaymentActivity. onCreate reads the "udid" extra and
 * calls initViews, which fills the device header from the in-memory cache and then loadProducts.
 * The product response fills the plan title and expiry, builds the banner pager with its indicator
 * dots, and starts a background loop that posts page indexes to pageHandler every 3 s until
 * onDestroy sets destroyed. The highlighted grid cell is tracked in two places that must stay in
 * step: the adapter's selectedPid and the activity's selected* view fields.
 */
package com.fentarex.niu.ui.device;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.tendcloud.tenddata.TCAgent;
import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.HttpUtils;
import com.fentarex.niu.common.http.MyUIL;
import com.fentarex.niu.entity.CommonWebViewParam;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.RechargeImageInfo;
import com.fentarex.niu.entity.RechargeInfo;
import com.fentarex.niu.entity.RechargeInfoList;
import com.fentarex.niu.entity.UserVipResponse;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.common.CommonDialog;
import com.fentarex.niu.ui.common.CommonWebViewActivity;
import com.fentarex.niu.ui.setting.VipPrivilegeActivity;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.util.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class RechargeActivity extends CommonActivity {
    private static final String                          TAG          = RechargeActivity.class.getSimpleName();

    /**
     * Device identifier from the launching intent, used as the cache key, as a request parameter,
     * and passed on to PaymentActivity.
     */
    private String                                       udid         = null;

    /**
     * Products from the last successful response; grid positions index straight into this list.
     */
    private List<RechargeInfo>                           products     = null;

    private MyGridAdapter                                gridAdapter;

    /**
     * Stays null until the user taps a cell; the confirm button then falls back to defaultProduct.
     */
    private RechargeInfo                                 selectedProduct       = null;                 // 用户选择的充值项目

    /**
     * First product unless a product's pid equals the response's recommendation; if several match,
     * the last match wins.
     */
    private RechargeInfo                                 defaultProduct       = null;                  // 推荐的默认充值项目

    /**
     * Views of the currently highlighted grid cell, recorded either by MyGridAdapter.getView when
     * it draws the selected pid or by the item-click handler, so the next click can un-highlight
     * them.
     */
    private RelativeLayout                               selectedContentLayout = null;

    private TextView                                     selectedTypeText             = null;

    private TextView                                     selectedMonthText;

    /**
     * One indicator per banner; its length is also the page count used for wrap-around in
     * advancePage and onPageSelected.
     */
    private ImageView[]                                  dots                  = null;

    /**
     * Holds only the indicator most recently created in the dot-building loop.
     */
    private ImageView                                    dot                   = null;

    private TextView                                     expirationText;                               // 到期时间
    private TextView                                     dayText;
    private TextView                                     typeText;                                     // 套餐类型

    private TextView                                     priceText;                                    // 价格
    private TextView                                     moneyText;
    private TextView                                     descText;
    private LinearLayout                                 privilegeLayout;
    private ImageView                                    vipImage;
    private ViewPager             advPager                 = null;
    /**
     * Atomic because the auto-scroll thread advances it while the main thread resets it in
     * onPageSelected.
     */
    private AtomicInteger         pageIndex               = new AtomicInteger(0);
    /**
     * Cleared while a finger is down or moving on the pager, so the background loop skips posting
     * page changes until release.
     */
    private boolean                                      autoScroll               = true;
    /**
     * Volatile so the auto-scroll thread sees onDestroy's write and leaves its loop.
     */
    private volatile boolean                             destroyed                = false;
    private List<ImageView>       advViews                = new ArrayList<ImageView>();;
    private List<RechargeImageInfo>                      banners;                                 // 广告列表

    /**
     * Built on the main thread, so handleMessage runs there; msg.what carries the target page
     * index, letting the background thread move the pager without touching views itself.
     */
    private final Handler          pageHandler         = new Handler() {
                                                           @Override
                                                           public void handleMessage(Message msg) {
                                                               advPager.setCurrentItem(msg.what);
                                                               super.handleMessage(msg);
                                                           }
                                                       };

    public RechargeActivity() {
        super(TAG, R.string.device_recharge_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_recharge_activity);
        // Read before initViews because the header, cache lookups and the product request all
        // depend on it.
        udid = getIntent().getStringExtra("udid");
        initViews();
    }

    @Override
    protected void onResume() {
        Logger.debug(TAG, "onResume");
        super.onResume();
        // Analytics page start for this screen, paired with the page end in onPause.
        TCAgent.onPageStart(this, getResources().getString(R.string.RechargeActivity_text));
        // Re-reads the cached device on every resume so expiry values changed in the cache while
        // another screen was in front are shown; skipped when the cache has no entry.
        DeviceConfig device = UserMemoryCache.getInstance().getDevice(udid);
        if (device != null) {
            updateServiceInfo(device);
        }
        final UserMemoryCache cache = UserMemoryCache.getInstance();
        HashMap<String, String> uriVariables = new HashMap<String, String>();
        uriVariables.put("uid", cache.getUid());
        uriVariables.put("token", cache.getToken());
        // Refreshes the user's VIP flag; a normal response writes it onto the cached user, and no
        // error callbacks are overridden here.
        newRequestTemplate().getForObject("https://api.service.example/user/vip?uid={uid}&token={token}",
                UserVipResponse.class, new DefaultHttpListener() {
                    @Override
                    protected void onResponseNormal(Object response) {
                       handleVip((UserVipResponse)response);
                    }
                    protected void handleVip(UserVipResponse response){
                        cache.getUser().setVip(response.getVip());
                    }
                }, uriVariables);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getResources().getString(R.string.RechargeActivity_text));
    }

    @Override
    protected void onDestroy() {
        // Stop flag first so the auto-scroll loop exits, then pending page messages are dropped so
        // setCurrentItem is not called on a destroyed activity.
        destroyed = true;
        pageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Binds the header and price views, wires the VIP image and banner pager, fills the device
     * header from the cache, then starts the product request last so all views it updates already
     * exist.
     */
    private void initViews() {
        ImageView ivPhoto = (ImageView) findViewById(R.id.recharge_ivPhoto);

        ImageView ivState = (ImageView) findViewById(R.id.recharge_ivState);
        TextView tvName = (TextView) findViewById(R.id.recharge_tvName);
        TextView tvId = (TextView) findViewById(R.id.recharge_tvId);
        TextView tvState = (TextView) findViewById(R.id.recharge_tvState);
        expirationText = (TextView) findViewById(R.id.recharge_tvExpiration);
        dayText = (TextView) findViewById(R.id.recharge_tvDay);
        typeText = (TextView) findViewById(R.id.recharge_tvType);

        // 历史价格 //售价
        priceText = (TextView) findViewById(R.id.recharge_tvPrice);
        moneyText = (TextView) findViewById(R.id.device_tvMoney);
        descText = (TextView) findViewById(R.id.device_tvDesc);
        privilegeLayout = (LinearLayout) findViewById(R.id.device_privilege_ll);
        vipImage = (ImageView)findViewById(R.id.setting_recharge_ivForVip);
        vipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(RechargeActivity.this, getResources().getString(R.string.talking_data_event_12));
                Intent intent = new Intent(RechargeActivity.this, VipPrivilegeActivity.class);
                startActivity(intent);
            }
        });
        advPager = (ViewPager)findViewById(R.id.adv_pager);
        // The adapter starts empty; banners are added later through setImageInfos once the product
        // response arrives.
        advPager.setAdapter(new AdvAdapter());
        advPager.setOnPageChangeListener(new GuidePageChangeListener());//绑定事件监听
        /**
         * 触摸时暂停自动轮播
         */
        advPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN and MOVE pause auto-scroll; UP and any other action (such as CANCEL) resume
                // it; returning false leaves the swipe for the pager to handle.
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    autoScroll = false;
                    break;
                case MotionEvent.ACTION_UP:
                    autoScroll = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    autoScroll = false;
                    break;
                default:
                    autoScroll = true;
                    break;
                }
                return false;
            }
        });
        DeviceConfig device = UserMemoryCache.getInstance().getDevice(udid);

        // When the formatted name is the udid itself, the id line is left blank so the identifier
        // is not shown twice.
        if (udid.equals(DeviceHelper.formatName(device))) {
            tvName.setText(DeviceHelper.formatName(device));
            tvId.setText("");
        } else {
            tvName.setText(DeviceHelper.formatName(device));
            tvId.setText(udid);
        }
        DeviceHelper.displayCenteredPhoto(device, ivPhoto);
        tvState.setText(DeviceHelper.getStateText(this, device.getState()));
        DeviceHelper.displayStateImage(device, ivState);

        // Fills remaining days and expiry from the cached values before the request updates the
        // expiry.
        updateServiceInfo(device);
        loadProducts();
    }

    /**
     * A blank warning clears dayText rather than leaving earlier text; expiry is formatted from
     * device.getExpire().
     */
    private void updateServiceInfo(DeviceConfig device) {

        // 剩余时间
        String serviceWarnText = DeviceHelper.formatServiceWarnText(this, device);
        if (StringUtils.isBlank(serviceWarnText)) {
            dayText.setText("");
        } else {
            dayText.setText(serviceWarnText);
        }

        // 到期时间
        expirationText.setText(DeviceHelper.formatServiceTimeText(getApplicationContext(), device.getExpire()));
    }

    /**
     * Requests the products, plan category, expiry, recommendation and banners for this device,
     * then builds the grid, banner pager and confirm button from the reply.
     */
    private void loadProducts() {

        // 获取所有可用的充值项目
        UserMemoryCache cache = UserMemoryCache.getInstance();
        HashMap<String, String> uriVariables = new HashMap<String, String>();
        uriVariables.put("uid", cache.getUid());
        uriVariables.put("udid", udid);
        uriVariables.put("token", cache.getToken());
        // 广告小圆点的内边距
        final int padding = UIHelper.convertDpToPxInt(this, 5.0F);
        final int paddingForAdv = UIHelper.convertDpToPxInt(this, 3.0F);
        newRequestTemplate().getForObject(
                "https://api.service.example/pay/product?udid={udid}&uid={uid}&token={token}", RechargeInfoList.class,
                new DefaultHttpListener(this) {
                    @Override
                    protected void onResponseNormal(Object response) {
                        handleProducts((RechargeInfoList) response);
                    }
                    @Override
                    protected void onResponseUnnormal(Object response) {
                        handleError((RechargeInfoList) response);
                    }

                    protected void handleProducts(RechargeInfoList response) {
                        // Lets the base listener run its normal-response handling before this
                        // screen's own work.
                        super.onResponseNormal(response);
                        DeviceConfig device = UserMemoryCache.getInstance().getDevice(udid);
                        if (response != null) {
                            String comboTitle = String.format(getString(R.string.device_recharge_combo),
                                                              response.getCategory());
                            typeText.setText(comboTitle);

                            if (device != null) {
                                // Writes the fresh expiry into the cached device so
                                // updateServiceInfo below and later resumes show it.
                                device.setExpire(response.getExpire());
                            }    
                            
                            banners=response.getBanners();
                            if(banners!=null&&banners.size()>0){
                                ((AdvAdapter) advPager.getAdapter()).setImageInfos(banners);
                                ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
                                // One 20x20 px dot per banner, the first shown focused and the
                                // rest blurred, all appended to the indicator row.
                                dots = new ImageView[banners.size()];
                                // 添加小圆点的图片
                                for (int i = 0; i < banners.size(); i++) {
                                    dot = new ImageView(RechargeActivity.this);
                                    dot.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
                                    dot.setPadding(padding, paddingForAdv, padding, paddingForAdv);
                                    dots[i] = dot;
                                    if (i == 0) {
                                        dots[i].setBackgroundResource(R.drawable.banner_dian_focus);// 设置第一个小圆点选中
                                    } else {
                                        dots[i].setBackgroundResource(R.drawable.banner_dian_blur);// 其他图片都设置未选中
                                    }
                                    group.addView(dots[i]);
                                }
                                // A single banner hides the indicator row and starts no
                                // auto-scroll; with more, the loop posts the current index then
                                // advances. With 3 banners: posts 0, index becomes 1, sleep 3 s;
                                // posts 1, becomes 2; posts 2, becomes 3 which is above 2 so
                                // 3-3=0; posts 0 again.
                                if (banners.size() == 1) {
                                    group.setVisibility(View.GONE);
                                } else {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            while (!destroyed) {
                                                if (autoScroll) {
                                                    pageHandler.sendEmptyMessage(pageIndex.get());
                                                    advancePage();
                                                }
                                            }
                                        }
                                    }).start();
                                }
                            }
                        }
                        // Without any product the screen shows a toast and closes; the banner and
                        // expiry work above has already run.
                        if (response == null || response.getProduct() == null || response.getProduct().size() == 0) {
                            showToast(R.string.device_recharge_no_menu, Toast.LENGTH_SHORT);
                            finish();
                            return;
                        }

                        updateServiceInfo(device);

                        // 显示可选的套餐列表
                        products = response.getProduct();
                        defaultProduct = products.get(0);

                        // Without a recommendation the first product stays the default.
                        if (response.getRecomn() != null) {
                            for (RechargeInfo product : products) {
                                if (product.getPid().equals(response.getRecomn())) {
                                    defaultProduct = product;
                                }
                            }
                        }
                        GridView gridView = (GridView) findViewById(R.id.recharge_gvDate);
                        gridAdapter = new MyGridAdapter(RechargeActivity.this, products);
                        // Marks the default cell; when the grid draws it, getView records its
                        // views into the selected* fields.
                        gridAdapter.setSelectedPid(defaultProduct.getPid());
                        updatePriceView(defaultProduct);

                        gridView.setAdapter(gridAdapter);
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // Null until some cell has been drawn or tapped as selected, so
                                // there is nothing to un-highlight before that.
                                if (selectedTypeText != null) {
                                    selectedContentLayout.setSelected(false);
                                    selectedTypeText.setSelected(false);
                                    selectedMonthText.setSelected(false);
                                    selectedTypeText.setTextColor(getResources().getColor(R.color.care_normal_text_color));
                                    selectedMonthText.setTextColor(getResources().getColor(R.color.care_normal_text_color));
                                }
                                selectedContentLayout = (RelativeLayout) view.findViewById(R.id.device_gridview_content);
                                selectedContentLayout.setSelected(true);
                                selectedTypeText = (TextView) view.findViewById(R.id.device_gridview_tvType);
                                selectedMonthText = (TextView) view.findViewById(R.id.tv_month);
                                selectedTypeText.setSelected(true);
                                selectedMonthText.setSelected(true);
                                selectedTypeText.setTextColor(getResources().getColor(R.color.care_dark_button_text_color));
                                selectedMonthText.setTextColor(getResources().getColor(R.color.care_dark_button_text_color));
                                // Position indexes products directly because the adapter was built
                                // on the same list.
                                selectedProduct = products.get(position);
                                // Keeps the adapter's pid in step so recycled or redrawn cells
                                // keep the right highlight.
                                gridAdapter.setSelectedPid(selectedProduct.getPid());
                                updatePriceView(selectedProduct);
                            }
                        });

                        Button btnEnter = (Button) findViewById(R.id.recharge_btnEnter);
                        btnEnter.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirming without tapping any cell buys the default product.
                                if (selectedProduct == null) {
                                    selectedProduct = defaultProduct;
                                }
                                Intent intent = new Intent(RechargeActivity.this, PaymentActivity.class);
                                intent.putExtra("udid", udid);
                                // PaymentActivity receives the product's money as "amount" and its
                                // pid as "pid".
                                intent.putExtra("amount", selectedProduct.getMoney());
                                intent.putExtra("pid", selectedProduct.getPid());
                                startActivity(intent);
                            }
                        });

                    }

                    // The token-timeout code goes to the shared status handling; any other code
                    // shows the server message in a dialog that closes this screen.
                    protected void handleError(RechargeInfoList response) {
                        // 2002 交给统一的状态处理
                        if(response.getCode().intValue()==HttpCodes.TOKEN_TIMEOUT){
                            HttpUtils.handleStatus(RechargeActivity.this, response.getCode(), response.getMsg());
                        }else{
                            showErrorDialog(response.getMsg());
                        }
                    }
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or transport failures show a generic server-error dialog, which
                        // also closes the screen.
                        showErrorDialog(getString(R.string.care_server_request_error));
                    }
                }, uriVariables);
    }

    /**
     * Not cancelable, and its only button dismisses and finishes, so the user cannot stay on the
     * page without product data.
     */
    private void showErrorDialog(String errorMessage) {
        CommonDialog errDialog = new CommonDialog(this);
        errDialog.setMessage(errorMessage);
        errDialog.setPositiveButton(new CommonDialog.OnClickListener() {
            @Override
            public void onClick(View view, DialogInterface dialog) {
                dialog.dismiss();
                finish();
            }
        });
        errDialog.setCancelable(false);
        errDialog.show();
    }

    /**
     * Only money: shows it plain, clears all paint flags to drop a strike-through left by an
     * earlier product, then restores anti-aliasing and hides the discount views. Both: price 30
     * and money 25 give a struck-through "¥30" in priceText and "¥25" in moneyText, plus the sale
     * text. Any other combination leaves the views as they were.
     */
    private void updatePriceView(RechargeInfo rInfo) {
        if (rInfo.getPrice() == null && rInfo.getMoney() != null) {
            // 只有售价
            priceText.setText("¥"+rInfo.getMoney().toString());
            priceText.setTextColor(getResources().getColor(R.color.device_top_up_day));
            priceText.getPaint().setFlags(0);
            priceText.getPaint().setAntiAlias(true);
            privilegeLayout.setVisibility(View.GONE);
            descText.setVisibility(View.GONE);
        } else if (rInfo.getPrice() != null && rInfo.getMoney() != null) {
            // 两者都有
            privilegeLayout.setVisibility(View.VISIBLE);
            priceText.setText("¥"+rInfo.getPrice().toString());
            priceText.setTextColor(getResources().getColor(R.color.care_light_text_color));
            // 抗锯齿加中划线
            priceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
            moneyText.setText("¥"+rInfo.getMoney().toString());
            descText.setVisibility(View.VISIBLE);
            descText.setText(rInfo.getSale());
        }
    }

    /**
     * Pager adapter over prebuilt banner views: instantiateItem adds views.get(position) to the
     * container and returns it as the page key, isViewFromObject compares by identity, and
     * destroyItem removes the same view.
     */
    private final class AdvAdapter extends PagerAdapter {
        private List<View> views              = null;
        private List<RechargeImageInfo>         imageInfos = null;

        public AdvAdapter() {
        }

        public AdvAdapter(List<RechargeImageInfo> imageInfos) {
            loadImages(imageInfos);
        }

        public void setImageInfos(List<RechargeImageInfo> imageInfos) {
            loadImages(imageInfos);
            notifyDataSetChanged();
        }

        private void loadImages(List<RechargeImageInfo> imageInfos) {

            this.imageInfos = imageInfos;
            // A null list gives zero views and getCount returns 0.
            int size = imageInfos == null ? 0 : imageInfos.size();

            views = new ArrayList<View>(size);
            for (int i = 0; i < size; ++i) {
                ImageView imageView = new ImageView(RechargeActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Every banner view is also appended to the activity's advViews list.
                advViews.add(imageView);

                final String link = imageInfos.get(i).getLink();
                // Banners without a link are disabled so taps on them do not reach the click
                // listener.
                if (link != null && link.length() > 0) {
                    imageView.setEnabled(true);
                } else {
                    imageView.setEnabled(false);
                }
                /** banner点击事件 **/
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        handleBannerLink(link);
                    }

                });
                // Loads the banner image, using the default banner drawable as placeholder.
                MyUIL.displayImage(imageInfos.get(i).getImage(), imageView, R.drawable.device_top_up_banner);
                views.add(imageView);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            return imageInfos == null ? 0 : imageInfos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager keeps no adapter state across restores.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    }

    /**
     * Runs on the auto-scroll thread: increments the index, wraps it by subtracting the page count
     * once it passes the last page, then sleeps 3000 ms; an interrupt only shortens the wait.
     */
    private void advancePage() {
        pageIndex.incrementAndGet();
        // 动态设置pageIndex的值，当滑到最后一页，又回到初始页
        if (pageIndex.get() > dots.length - 1) {
            pageIndex.getAndAdd(-dots.length);
        }
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Keeps auto-scroll and the dots in step with manual swipes.
     */
    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {

            // 动态设置pageIndex的值
            pageIndex.getAndSet(arg0);
            // 图片显示的底部小圆点逻辑
            for (int i = 0; i < dots.length; i++) {
                if (arg0 == i) {
                    dots[i].setBackgroundResource(R.drawable.banner_dian_focus);// 设置选中
                } else {
                    dots[i].setBackgroundResource(R.drawable.banner_dian_blur);
                }
            }
        }

    }

    private void handleBannerLink(String link) {
        if (!StringUtils.isBlank(link)) {
            if (link.trim().equals("native://vip")) {
                // 页面跳转
                Intent intent = new Intent(this, VipPrivilegeActivity.class);
                startActivity(intent);

            } else if (link.trim().startsWith("http://") || link.trim().startsWith("https://")) {
                CommonWebViewParam param = new CommonWebViewParam();
                param.setUrl(link);
                param.setShowHeader(true);
                param.setShowLoading(true);
                Intent intent = new Intent(this, CommonWebViewActivity.class);
                param.putToIntent(intent);
                startActivity(intent);
            }
        }
    }

    /**
     * Grid adapter with a view holder per cell; the cell title shows the product's months. The
     * cell matching selectedPid is highlighted and its views stored in the activity's selected*
     * fields; every other cell is reset explicitly, since recycled views may still carry an
     * earlier highlight.
     */
    protected class MyGridAdapter extends ArrayAdapter<RechargeInfo> {

        private LayoutInflater inflater;
        /**
         * Null means no cell is highlighted yet; setSelectedPid boxes the int it receives.
         */
        private Integer        selectedPid = null;

        public MyGridAdapter(Context context, List<RechargeInfo> products) {
            super(context, 0, products);
            inflater = LayoutInflater.from(context);
        }

        public void setSelectedPid(int pid) {
            this.selectedPid = pid;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final RechargeInfo item = getItem(position);
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.device_top_up_gridview_item, null);
                holder.titleText = (TextView) convertView.findViewById(R.id.device_gridview_tvType);
                holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.device_gridview_content);
                holder.monthText = (TextView) convertView.findViewById(R.id.tv_month);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleText.setText(item.getMonths());

            // Compares the boxed pid by value with the item's pid.
            if (selectedPid != null && selectedPid.equals(item.getPid())) {
                holder.contentLayout.setSelected(true);
                holder.titleText.setSelected(true);
                holder.monthText.setSelected(true);
                holder.titleText.setTextColor(getResources().getColor(R.color.care_dark_button_text_color));
                holder.monthText.setTextColor(getResources().getColor(R.color.care_dark_button_text_color));
                selectedTypeText = holder.titleText;
                selectedContentLayout = holder.contentLayout;
                selectedMonthText= holder.monthText;
            } else {
                holder.contentLayout.setSelected(false);
                holder.titleText.setSelected(false);
                holder.monthText.setSelected(false);
                holder.titleText.setTextColor(getResources().getColor(R.color.care_normal_text_color));
                holder.monthText.setTextColor(getResources().getColor(R.color.care_normal_text_color));
            }
            return convertView;
        }

        private class ViewHolder {
            TextView titleText;
            RelativeLayout contentLayout;
            TextView monthText;
        }
    }
}
