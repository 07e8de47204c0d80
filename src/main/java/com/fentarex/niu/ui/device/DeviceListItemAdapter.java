/*
 * Adapts a list of DeviceConfig entries into expandable rows, each with a photo, state, battery,
 * address and up to five function buttons. getView fills a recycled row through a ViewHolder,
 * builds that row's FunInfo list with buildFunInfos, and binds each visible button to
 * handleFunction. handleFunction either shows a denial toast or opens the matching screen, passing
 * the device udid as the "udid" extra. Only the row whose position equals selectedPosition shows
 * its function layout; tapping a row's unfold area changes that shared field and refreshes the
 * whole list.
 */
package com.fentarex.niu.ui.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.support.biz.DeviceBizHelper;
import com.fentarex.niu.support.data.DataRequestException;
import com.fentarex.niu.support.data.DataRequestListener;
import com.fentarex.niu.support.data.FindMyPhoneRequest;
import com.fentarex.niu.ui.common.CommonDialog;
import com.fentarex.niu.ui.common.DeviceActivateHelper;
import com.fentarex.niu.ui.common.LocationHelper;
import com.fentarex.niu.ui.ebicycle.EbicycleFootMapActivity;
import com.fentarex.niu.ui.ebicycle.EbicycleMainActivity;
import com.fentarex.niu.ui.friend.FriendSettingActivity;
import com.fentarex.niu.ui.setting.SettingActivity;
import com.fentarex.niu.ui.sport.SportWebActivity;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.util.UIHelper;
import com.fentarex.niu.widget.toastcompat.ToastCompat;

import java.util.ArrayList;
import java.util.List;

public class DeviceListItemAdapter extends BaseAdapter {
    private static final String TAG = DeviceListItemAdapter.class.getSimpleName();

    private LayoutInflater inflater = null;
    private Context context = null;
    private List<DeviceConfig> configs = null;

    /**
     * Overwritten in the constructor with 2dp converted to pixels; passed to
     * DeviceHelper.displayBattery for every row.
     */
    private int paddingPx = 10;

    /**
     * One request object shared by all rows; playAlarmSound sends every sound request through it.
     */
    FindMyPhoneRequest findMyPhoneRequest = null;
    /**
     * Position of the single unfolded row; starting at 0 means the first row shows its function
     * buttons before any tap.
     */
    private int selectedPosition = 0;
    private ListView listView;
    /**
     * Cached text of the ebcon label, compared in getView against each button's text to decide
     * whether it gets the highlighted style.
     */
    private String ebconLabel;

    /**
     * The context is later cast to Activity for calls, navigation, alarm sound and the activate
     * tip, so it must be an Activity for those actions to work.
     */
    public DeviceListItemAdapter(Context context, List<DeviceConfig> configs, ListView listView) {
        this.context = context;
        this.configs = configs;
        inflater = LayoutInflater.from(context);
        paddingPx = UIHelper.convertDpToPxInt(context, 2.0F);

        findMyPhoneRequest = new FindMyPhoneRequest(context, DeviceListActivity.class);
        this.listView = listView;
        this.ebconLabel = context.getString(R.string.device_action_ebcon);
    }

    /**
     * A null list is treated as empty, so the list shows no rows rather than failing.
     */
    @Override
    public int getCount() {
        return configs == null ? 0 : configs.size();
    }

    /**
     * Returns null only when the list is null; an out-of-range position is passed straight to
     * List.get.
     */
    @Override
    public DeviceConfig getItem(int position) {
        return configs == null ? null : configs.get(position);
    }

    /**
     * The id is just the position, so ids change whenever the list order changes.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Builds the ordered button list for one device; getView shows only the first five entries, so
     * this order decides which buttons appear.
     */
    private List<FunInfo>buildFunInfos(DeviceConfig config) {
        List<FunInfo> result = new ArrayList<>();

        if (config.isFriend()) {//好友设备的五个功能：足迹、电子围栏、通话、导航和设置
            // Friend devices always get these same five entries and none is ever marked disabled,
            // so no disabled icon is set for them.
            FunInfo footInfo = new FunInfo("ntrace");
            footInfo.setIconResId(R.drawable.device_list_foot_icon);
            footInfo.setTextResId(R.string.device_action_foot);
            result.add(footInfo);

            FunInfo safeRegionInfo = new FunInfo("fence");
            safeRegionInfo.setIconResId(R.drawable.device_list_safe_region_icon);
            safeRegionInfo.setTextResId(R.string.device_action_safe_region);
            result.add(safeRegionInfo);

            FunInfo callInfo = new FunInfo("call");
            callInfo.setIconResId(R.drawable.device_list_call_icon);
            callInfo.setTextResId(R.string.device_action_call);
            result.add(callInfo);

            FunInfo navInfo = new FunInfo("navigation");
            navInfo.setIconResId(R.drawable.device_list_nav_icon);
            navInfo.setTextResId(R.string.device_navigation_text2);
            result.add(navInfo);

            FunInfo settingInfo = new FunInfo("setting");
            settingInfo.setIconResId(R.drawable.device_list_setting_icon);
            settingInfo.setTextResId(R.string.device_action_setting);
            result.add(settingInfo);
        } else {//我的设备
            // Computed once and applied to the track, fence, sport, ebcon and navigation entries;
            // lose mode, sound and setting stay enabled whatever it returns.
            boolean disabled = DeviceHelper.shouldDisableActions(config);
            //非忽略的
            if(!DeviceBizHelper.isFunctionIgnore(config, "ntrace")){
                // Each own-device entry is added only when DeviceBizHelper does not mark its name
                // as ignored, so the list length varies per device.
                FunInfo footInfo = new FunInfo("ntrace");
                footInfo.setIconResId(R.drawable.device_list_foot_icon);
                footInfo.setDisabledIconResId(R.drawable.device_list_foot_disabled_icon);
                footInfo.setDisabled(disabled);
                footInfo.setTextResId(R.string.device_action_foot);
                result.add(footInfo);
            }

            // This shares its icon with "ntrace"; the label tells the two apart.
            if(!DeviceBizHelper.isFunctionIgnore(config, "ebiketrace")){
                FunInfo footInfo = new FunInfo("ebiketrace");
                footInfo.setIconResId(R.drawable.device_list_foot_icon);
                footInfo.setDisabledIconResId(R.drawable.device_list_foot_disabled_icon);
                footInfo.setDisabled(disabled);
                footInfo.setTextResId(R.string.device_action_ebike_foot);
                result.add(footInfo);
            }


            if(!DeviceBizHelper.isFunctionIgnore(config, "fence")){
                FunInfo safeRegionInfo = new FunInfo("fence");
                safeRegionInfo.setIconResId(R.drawable.device_list_safe_region_icon);
                safeRegionInfo.setDisabledIconResId(R.drawable.device_list_safe_region_disabled_icon);
                safeRegionInfo.setDisabled(disabled);
                safeRegionInfo.setTextResId(R.string.device_action_safe_region);
                result.add(safeRegionInfo);
            }

            if(!DeviceBizHelper.isFunctionIgnore(config, "sport")){
                FunInfo sportInfo = new FunInfo("sport");
                sportInfo.setIconResId(R.drawable.device_list_sport_icon);
                sportInfo.setDisabledIconResId(R.drawable.device_list_sport_disabled_icon);
                sportInfo.setDisabled(disabled);
                sportInfo.setTextResId(R.string.device_action_sport);
                result.add(sportInfo);
            }

            // No disabled icon is set here because this entry is never marked disabled.
            if(!DeviceBizHelper.isFunctionIgnore(config, "fmplose")){
                FunInfo loseModeInfo = new FunInfo("fmplose");
                loseModeInfo.setIconResId(R.drawable.device_list_lost_mode_icon);
                loseModeInfo.setTextResId(R.string.device_action_lose_mode);
                result.add(loseModeInfo);
            }

            if(!DeviceBizHelper.isFunctionIgnore(config, "fmptone")){
                FunInfo soundInfo = new FunInfo("fmptone");
                soundInfo.setIconResId(R.drawable.device_list_sound_icon);
                soundInfo.setTextResId(R.string.device_action_sound);
                result.add(soundInfo);
            }

            if(!DeviceBizHelper.isFunctionIgnore(config, "ebcon")){
                FunInfo ebconInfo = new FunInfo("ebcon");
                ebconInfo.setIconResId(R.drawable.device_list_ebicycle_con_icon);
                ebconInfo.setDisabledIconResId(R.drawable.device_list_ebicycle_con_disabled_icon);
                ebconInfo.setDisabled(disabled);
                ebconInfo.setTextResId(R.string.device_action_ebcon);
                result.add(ebconInfo);
            }

            if(!DeviceBizHelper.isFunctionIgnore(config, "navigation")){
                FunInfo navInfo = new FunInfo("navigation");
                navInfo.setIconResId(R.drawable.device_list_nav_icon);
                navInfo.setDisabledIconResId(R.drawable.device_list_nav_disabled_icon);
                navInfo.setDisabled(disabled);
                navInfo.setTextResId(R.string.device_navigation_text2);
                result.add(navInfo);
            }

            // Setting is appended last and unconditionally, so it only gets one of the five slots
            // when at most four other entries precede it.
            FunInfo settingInfo = new FunInfo("setting");
            settingInfo.setIconResId(R.drawable.device_list_setting_icon);
            settingInfo.setTextResId(R.string.device_action_setting);
            result.add(settingInfo);
        }
        return result;
    }

    /**
     * Dispatches a tapped button by its FunInfo name; the name strings here must match those used
     * in buildFunInfos, and a name with no case does nothing.
     */
    private void handleFunction(FunInfo funInfo, final DeviceConfig config) {
        switch (funInfo.getName()) {
            case "ntrace":{
                // A non-blank tip means access is denied: the tip is toasted and no screen opens.
                // A blank tip lets the map open.
                String tip = LocationHelper.formatAccessFootDeniedTip(config);
                if (!StringUtils.isBlank(tip)) {
                    ToastCompat.makeText(context, tip, Toast.LENGTH_SHORT).show();
                } else {
                    startActivityWithUdid(FootMapActivity.class, config.getUdid());
                }
                break;
            }
            case "ebiketrace":{
                String tip = LocationHelper.formatAccessFootDeniedTip(config);
                if (!StringUtils.isBlank(tip)) {
                    ToastCompat.makeText(context, tip, Toast.LENGTH_SHORT).show();
                } else {
                    startActivityWithUdid(EbicycleFootMapActivity.class, config.getUdid());
                }
                break;
            }

            case "fence": {
                String tip = LocationHelper.formatAccessSafeRegionDeniedTip(config);
                if (!StringUtils.isBlank(tip)) {
                    ToastCompat.makeText(context, tip, Toast.LENGTH_SHORT).show();
                } else {
                    startActivityWithUdid(SafeRegionListActivity.class, config.getUdid());
                }
                break;
            }
            case "call": {
                // Casts the context to Activity; DeviceActionHelper performs the actual call.
                DeviceActionHelper.call((Activity) context, config);
                break;
            }
            case "sport": {
                String tip = LocationHelper.formatAccessSportDeniedTip(config);
                if (!StringUtils.isBlank(tip)) {
                    ToastCompat.makeText(context, tip, Toast.LENGTH_SHORT).show();
                } else {
                    startActivityWithUdid(SportWebActivity.class, config.getUdid());
                }
                break;
            }
            // Opens the ebcon screen directly, with no denial check.
            case "ebcon":{
                startActivityWithUdid(EbicycleMainActivity.class, config.getUdid());
                break;
            }
            case "fmplose": { //丢失模式
                // Unlike the other checks, this one toasts a fixed string when the device does not
                // support lose mode.
                if (DeviceHelper.isSupportLoseMode(config)) {
                    startActivityWithUdid(LoseModelActivity.class, config.getUdid());
                } else {
                    ToastCompat.makeText(context, R.string.lose_mode_nonsupport_tip, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case "fmptone":{
                playAlarmSound(config);
                break;
            }
            case "navigation":{
                String tip = LocationHelper.formatAccessNavDeniedTip(config);
                if (!StringUtils.isBlank(tip)) {
                    ToastCompat.makeText(context, tip, Toast.LENGTH_SHORT).show();
                } else {
                    DeviceActionHelper.nav((Activity)context, config, null, null);
                }
                break;
            }
            case "setting":{
                Intent intent = null;

                // The checks run in this order and the first match wins, so a friend device whose
                // actions would be disabled still opens FriendSettingActivity, and the expired
                // screen is only reached by devices that are not find-my-phone, my phone or
                // friend.
                if (config.isFindMyPhone()) {
                    intent = new Intent(context, FindMyPhoneSettingActivity.class);
                } else if (config.isMyPhone()) {
                    intent = new Intent(context, SettingActivity.class);
                } else if (config.isFriend()) {
                    intent = new Intent(context, FriendSettingActivity.class);
                } else if (DeviceHelper.shouldDisableActions(config)) {
                    intent = new Intent(context, DeviceSettingExpiredActivity.class);
                } else {
                    intent = new Intent(context, DeviceSettingActivity.class);
                }
                // Every setting screen receives the device under the same "udid" key.
                intent.putExtra("udid", config.getUdid());
                context.startActivity(intent);
                break;
            }

            default:
        }
    }

    /**
     * Shared launcher for screens that need only the device udid, stored under the "udid" extra
     * key.
     */
    private void startActivityWithUdid(Class target, String udid) {
        Intent intent = new Intent(context, target);
        intent.putExtra("udid", udid);
        context.startActivity(intent);
    }

    /**
     * Asks the server to play an alarm on the device; the reply arrives later through the
     * listener, which shows a success or failure dialog.
     */
    private void playAlarmSound(final DeviceConfig config) {
        // The cast happens before the request is sent, so a non-Activity context fails here rather
        // than in the callback.
        final Activity activity = (Activity) context;

        findMyPhoneRequest.playAlarmSound(config.getUdid(), new DataRequestListener<BaseResponse>() {
            @Override
            public void onSuccessResponse(BaseResponse response, int token) {
                // Both outcomes use a dialog with setCancelable(false), so back cannot dismiss it.
                CommonDialog dialog = new CommonDialog(activity);
                dialog.setMessage(activity.getString(R.string.device_sent_sound_success));
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            public boolean onErrorResponse(DataRequestException e, int token) {
                CommonDialog dialog = new CommonDialog(activity);
                dialog.setMessage(activity.getString(R.string.device_sent_sound_fail));
                dialog.setCancelable(false);
                dialog.show();
                // Returns false after showing its own dialog; what the flag means is decided by
                // the DataRequestListener contract.
                return false;
            }
        });

    }

    /**
     * Binds one row. Every view state is set on each call, because a recycled row still carries
     * the previous device's visibility, colours and listeners.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final DeviceConfig config = getItem(position);
        ViewHolder holder;

        // A new row is inflated and its child views looked up once; recycled rows fetch the same
        // holder from the tag.
        if (view == null) {
            holder = new ViewHolder();

            view = inflater.inflate(R.layout.device_list_item, null);

            holder.photo = (ImageView) view.findViewById(R.id.dli_photo);
            holder.photoShade = view.findViewById(R.id.dli_vPhotoShade);
            holder.category = (ImageView) view.findViewById(R.id.dli_ivCategory);
            holder.batteryText = (TextView) view.findViewById(R.id.dli_battery_text);
            holder.nameText = (TextView) view.findViewById(R.id.dli_name);
            holder.addressText = (TextView) view.findViewById(R.id.dli_address);
            holder.addressRemark = (TextView) view.findViewById(R.id.dli_addressRemark);
            holder.arrearageTip = (TextView) view.findViewById(R.id.dli_arrearage_tip);
            holder.stateText = (TextView) view.findViewById(R.id.dli_state_text);
            holder.action1 = (TextView) view.findViewById(R.id.dli_action1);
            holder.action2 = (TextView) view.findViewById(R.id.dli_action2);
            holder.action3 = (TextView) view.findViewById(R.id.dli_action3);
            holder.action4 = (TextView) view.findViewById(R.id.dli_action4);
            holder.action5 = (TextView) view.findViewById(R.id.dli_action5);
            holder.unfoldLayout = (LinearLayout) view.findViewById(R.id.dli_llUnfold);
            holder.functionLayout = (LinearLayout) view.findViewById(R.id.dli_llFunction);
            holder.addressIcon = (ImageView) view.findViewById(R.id.dli_ivAddress);

            // The tag links the row view to its holder so later calls skip findViewById.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Photo styling depends on the state category: 1 shows the plain photo, 2 adds the shade
        // overlay, any other value applies DeviceHelper's filter. Both the shade and the filter
        // are reset in every branch so a recycled row cannot keep the previous device's look.
        DeviceHelper.displayCenteredPhoto(config, holder.photo);

        int category = DeviceHelper.getStateCategory(config);
        if (category == 1) {
            holder.photoShade.setVisibility(View.GONE);
            holder.photo.setColorFilter(null);
        } else if (category == 2) {
            holder.photoShade.setVisibility(View.VISIBLE);
            holder.photo.setColorFilter(null);
        } else {
            holder.photoShade.setVisibility(View.GONE);
            DeviceHelper.setFirstAidPhotoFilter(holder.photo);
        }

        DeviceHelper.displayCategoryIcon(config, holder.category);
        //设备状态
        DeviceHelper.displayState(config, holder.stateText);
        //显示电量
        DeviceHelper.displayBattery(config, holder.batteryText, paddingPx);

        holder.nameText.setText(DeviceHelper.formatName(config));
        // The formatted address is always set; only the remark line below can be hidden.
        String addressFormat = LocationHelper.formatLastAddress(config);
        holder.addressText.setText(addressFormat);
        // The remark is built only when LocationHelper allows showing the address: accuracy text,
        // a space, then the first string returned by formatTimeOfLocation for the begin and time
        // values.
        String addressRemark = "";
        if (LocationHelper.shouldShowAddress(config)) {
            addressRemark += DeviceHelper.formatAccuracyText(context, config);
            addressRemark += " ";
            addressRemark += DeviceHelper.formatTimeOfLocation(config.getBegin(), config.getTime())[0];
        }
        // When the address is not shown, the remark stays empty and the view is hidden.
        if (!StringUtils.isBlank(addressRemark)) {
            holder.addressRemark.setVisibility(View.VISIBLE);
            holder.addressRemark.setText(addressRemark);
        } else {
            holder.addressRemark.setVisibility(View.GONE);
        }

        DeviceHelper.getRemainDays(config);

        // A null tip hides the view; any other value is shown underlined and opens the recharge
        // screen for this device.
        String arrearageTip = DeviceHelper.getArrearageTip(config);
        if(arrearageTip != null){
            // Wrapping the text in u tags and parsing it with Html.fromHtml gives an underline
            // without a separate span.
            String htmlTip = "<u>" + arrearageTip + "</u>";
            holder.arrearageTip.setVisibility(View.VISIBLE);
            holder.arrearageTip.setText(Html.fromHtml(htmlTip));
            holder.arrearageTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, RechargeActivity.class);
                    intent.putExtra("udid", config.getUdid());
                    context.startActivity(intent);
                }
            });

        }else{
            holder.arrearageTip.setVisibility(View.GONE);
        }

        // The list is rebuilt on every bind, so a change in config is reflected the next time the
        // row is drawn.
        List<FunInfo> funInfos = buildFunInfos(config);
        // Fixed five slots: with seven entries, for example, entries six and seven are never
        // shown.
        TextView[] actions = { holder.action1, holder.action2, holder.action3, holder.action4, holder.action5 };

        for (int i = 0; i < actions.length; ++i) {
            // Each slot is hidden first and only shown again when an entry exists for it, so a row
            // with three entries hides slots four and five left over from a longer row.
            actions[i].setVisibility(View.GONE);
            if (funInfos.size() <= i) {
                continue;
            }

            final FunInfo funInfo = funInfos.get(i);
            actions[i].setVisibility(View.VISIBLE);

            String text = context.getString(funInfo.getTextResId());
            // The ebcon button is recognised by comparing its text with the cached label, not by
            // its name, so any entry whose label text equals that string gets the same style.
            boolean ebcon = ebconLabel.equals(text);
            actions[i].setBackgroundResource(ebcon ? R.color.eb_smartmode_button_bg : R.color.care_transparent);

            // A disabled entry is greyed, uses its disabled icon and loses its click listener;
            // clearing the listener also removes one left by a recycled row.
            if (funInfo.isDisabled()) {
                actions[i].setTextColor(context.getResources().getColor(R.color.care_device_map_action_disable_text_color));
                actions[i].setCompoundDrawablesWithIntrinsicBounds(0, funInfo.getDisabledIconResId(), 0, 0);
                //禁用时，取消点击事件
                actions[i].setOnClickListener(null);
            } else {
                // An enabled ebcon button gets white text and its second icon over the highlighted
                // background; other buttons use the normal text colour and their own icon.
                actions[i].setTextColor(ebcon ? Color.WHITE : context.getResources().getColor(R.color.care_normal_button_text_color));
                actions[i].setCompoundDrawablesWithIntrinsicBounds(0,
                        ebcon ? R.drawable.device_list_ebicycle_con_icon2 : funInfo.getIconResId(), 0, 0);

                // The listener keeps this row's FunInfo and config, so a tap acts on the device
                // bound at that moment.
                actions[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleFunction(funInfo, config);
                    }
                });
            }

            // The text is set last, after colour and icon, for both enabled and disabled slots.
            actions[i].setText(text);
        }

        // The address icon opens the location map, unless an activation tip is shown first or the
        // device has no location to show.
        holder.addressIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When showActivateTip returns true it has handled the tap, so nothing else runs.
                if (DeviceActivateHelper.showActivateTip(config.getUdid(), (Activity) context)) {
                    return;
                }

                // Without a mappable location a toast is shown instead of opening the map.
                if (LocationHelper.shouldLocationToMap(config)) {
                    Intent intent = new Intent(context, DeviceLocationMapActivity.class);
                    intent.putExtra("udid", config.getUdid());
                    context.startActivity(intent);
                } else {
                    ToastCompat.makeText(context, R.string.device_location_no, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Only the row matching selectedPosition shows its function buttons; all others are
        // folded.
        if (selectedPosition == position) {
            holder.functionLayout.setVisibility(View.VISIBLE);
        } else {
            holder.functionLayout.setVisibility(View.GONE);
        }

        // Tapping a row's unfold area makes it the only unfolded row, then refreshes every row so
        // the previously unfolded one folds.
        holder.unfoldLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible range is read at tap time. With first visible 3 and last visible 8,
                // tapping row 6 (8 minus 2) later scrolls so row 4 is at the top, and tapping row
                // 7 scrolls so row 5 is at the top.
                selectedPosition = position;
                // Scroll so the unfolded function row near the bottom becomes visible
                if (position == listView.getLastVisiblePosition() - 2) {
                    // The 300 ms delay lets the refresh below redraw the list before the new
                    // selection is set.
                    listView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            listView.setSelection(listView.getFirstVisiblePosition() + 1);
                        }
                    }, 300);
                }

                // Rows nearer the bottom need a two-row shift instead of one so the unfolded
                // buttons come into view.
                if (position == listView.getLastVisiblePosition() - 1) {
                    listView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            listView.setSelection(listView.getFirstVisiblePosition() + 2);
                        }
                    }, 300);
                }
                
                // Redraws all rows so each one re-reads selectedPosition when it is bound.
                notifyDataSetChanged();
            }
        });

        return view;
    }

    /**
     * Caches a row's child views in the row's tag; getView fills every field when it inflates a
     * new row.
     */
    static class ViewHolder {
        ImageView photo;
        View photoShade;
        ImageView category;
        TextView batteryText;
        TextView nameText;
        TextView addressText;
        TextView addressRemark;
        TextView stateText;
        TextView arrearageTip;
        TextView action1;
        TextView action2;
        TextView action3;
        TextView action4;
        TextView action5;
        ImageView addressIcon;
        LinearLayout unfoldLayout;
        LinearLayout functionLayout;
    }

    /**
     * One function button: name is the key handleFunction switches on, and the two icon ids and
     * text id are Android resource ids.
     */
    static class FunInfo {
        private String name;
        private int iconResId;
        private int textResId;
        private int disabledIconResId;
        /**
         * Stays false unless buildFunInfos sets it; entries that are never disabled have no
         * disabled icon id.
         */
        private boolean disabled = false;
    
        public FunInfo(String name) {
            this.name = name;
        }

        /**
         * Sets name, icon and text in one call and leaves the disabled icon at 0 and the disabled
         * flag false.
         */
        public FunInfo(String name, int iconResId, int textResId) {
            this.name = name;
            this.iconResId = iconResId;
            this.textResId = textResId;
        }

        public int getIconResId() {
            return iconResId;
        }

        public void setIconResId(int iconResId) {
            this.iconResId = iconResId;
        }

        public int getTextResId() {
            return textResId;
        }

        public void setTextResId(int textResId) {
            this.textResId = textResId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getDisabledIconResId() {
            return disabledIconResId;
        }

        public void setDisabledIconResId(int disabledIconResId) {
            this.disabledIconResId = disabledIconResId;
        }

        public boolean isDisabled() {
            return disabled;
        }

        public void setDisabled(boolean disabled) {
            this.disabled = disabled;
        }
    }
}
