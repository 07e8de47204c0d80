/*
 * Binds insurance entries to list rows. The mode chooses what shows: vehicle mode hides the car
 * column, and history mode shows every status as overdue. Each field falls back in turn: the name
 * goes from the server name to speciesName, the car from the cached device name to the raw udid,
 * and the time line from the activation code to the start–end dates. speciesName is static so
 * other screens, such as InsuranceDetailsReadActivity, share the same code-to-name mapping. Rows
 * are reused through a ViewHolder stored as the view's tag.
 */
package com.fentarex.niu.ui.myinsurance.InsuranceAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.MyInsuranceListInfo;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.device.DeviceHelper;
import com.fentarex.niu.ui.myinsurance.MyInsuranceOrderActivity;
import com.fentarex.niu.util.DataFormat;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 保险列表（当前保险 mode 1、历史保险 mode 2、某辆车的保险 mode 3）：险种名称、车辆、起止日期与状态.
 * 激活码保险尚未投保，显示激活码并提示去填写投保信息.
 */
public class CurrentInsuranceAdapter extends BaseAdapter {

    public static final int MODE_CURRENT = 1;
    public static final int MODE_HISTORY = 2;
    public static final int MODE_VEHICLE = 3;

    private final Context context;
    private final List<MyInsuranceListInfo> insuranceInfos;
    private final int mode;

    public CurrentInsuranceAdapter(Context context, List<MyInsuranceListInfo> insuranceInfos, int mode) {
        this.context = context;
        this.insuranceInfos = insuranceInfos;
        this.mode = mode;
    }

    /** 险种代码 "1".."14" 对应的名称（R.array.insurance_name），未知代码原样返回. */
    public static String speciesName(Context context, String species) {
        String[] names = context.getResources().getStringArray(R.array.insurance_name);
        try {
            // Codes are 1-based: "3" gives names[2]. "0", numbers past the end of the array, and
            // non-numeric text all fall through and return the code unchanged. A null code makes
            // parseInt throw NumberFormatException, so null is returned.
            int index = Integer.parseInt(species) - 1;
            if (index >= 0 && index < names.length) {
                return names[index];
            }
        } catch (NumberFormatException e) {
            // 未知险种
        }
        return species;
    }

    @Override
    public int getCount() {
        return insuranceInfos.size();
    }

    @Override
    public MyInsuranceListInfo getItem(int position) {
        return insuranceInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.insurance_list_item, parent, false);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_insurance_name);
            holder.carText = (TextView) convertView.findViewById(R.id.tv_electric_car_name);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MyInsuranceListInfo info = insuranceInfos.get(position);
        String name = TextUtils.isEmpty(info.getInsure_name()) ? speciesName(context, info.getInsure_type()) : info.getInsure_name();
        holder.nameText.setText(name);

        // The device is looked up in the in-memory user cache. A udid missing from the cache is
        // shown as the raw udid.
        DeviceConfig device = UserMemoryCache.getInstance().getDevice(info.getUdid());
        holder.carText.setText(device != null ? DeviceHelper.formatName(device) : info.getUdid());
        // 某辆车的保险列表不需要再显示车辆
        holder.carText.setVisibility(mode == MODE_VEHICLE ? View.GONE : View.VISIBLE);

        // A non-empty activation code marks an insurance that is not yet filled in. The time line
        // shows the code and the status asks the user to fill it in, in every mode.
        if (!TextUtils.isEmpty(info.getAtcode())) {
            holder.timeText.setText(context.getString(R.string.insurance_item_code, info.getAtcode()));
            holder.statusText.setText(R.string.insurance_status_to_fill);
        } else {
            // Dates are shown only when both ends are present. Otherwise the text is cleared so a
            // recycled row does not keep the previous entry's dates.
            if (!TextUtils.isEmpty(info.getInsure_start()) && !TextUtils.isEmpty(info.getInsure_end())) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // Both fields must hold integer text. parseInt turns it into the int that
                // DataFormat.toDate expects, and the result is formatted as year-month-day.
                String start = sdf.format(DataFormat.toDate(Integer.parseInt(info.getInsure_start())));
                String end = sdf.format(DataFormat.toDate(Integer.parseInt(info.getInsure_end())));
                holder.timeText.setText(context.getString(R.string.insurance_item_period, start, end));
            } else {
                holder.timeText.setText("");
            }
            // In history mode the server status is ignored and every row reads as overdue.
            holder.statusText.setText(statusText(mode == MODE_HISTORY ? MyInsuranceOrderActivity.INSURANCE_OVERDUE : info.getStatus()));
        }
        return convertView;
    }

    /**
     * Waiting and overdue have their own labels, and any other value, including null, reads as
     * effective. equals is called on the constant, so a null status does not throw.
     */
    private int statusText(String status) {
        if (MyInsuranceOrderActivity.INSURANCE_WAITING_EFFECTIVE.equals(status)) {
            return R.string.insurance_status_waiting;
        } else if (MyInsuranceOrderActivity.INSURANCE_OVERDUE.equals(status)) {
            return R.string.insurance_status_overdue;
        }
        return R.string.insurance_status_effective;
    }

    /**
     * Caches the four row views once per inflated row.
     */
    private static class ViewHolder {
        TextView nameText;
        TextView carText;
        TextView timeText;
        TextView statusText;
    }
}
