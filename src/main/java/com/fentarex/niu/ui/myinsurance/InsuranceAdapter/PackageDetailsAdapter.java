/*
 * Lists a package's coverage items, one row each with name, amount, duration in months and a
 * status label. The status is the same on every row, chosen once at construction by activated. A
 * null details list counts as empty, so the list view shows no rows and never asks for an item
 * from it.
 */
package com.fentarex.niu.ui.myinsurance.InsuranceAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.ActivationInsuranceResponse2;

import java.util.List;

/**
 * 套餐的保障项目表：每行为保障名称、保额与保障时长；activated 为 true（激活成功页）时
 * 每行标明已生效，否则标明待激活.
 */
public class PackageDetailsAdapter extends BaseAdapter {

    private final Context context;
    private final List<ActivationInsuranceResponse2.InfoBean.DetailBean> details;
    private final boolean activated;

    public PackageDetailsAdapter(Context context, List<ActivationInsuranceResponse2.InfoBean.DetailBean> details,
                                 boolean activated) {
        this.context = context;
        this.details = details;
        this.activated = activated;
    }

    @Override
    public int getCount() {
        // Null gives 0 rows, which is why getItem and getView can index details without their own
        // null check.
        return details == null ? 0 : details.size();
    }

    @Override
    public ActivationInsuranceResponse2.InfoBean.DetailBean getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused without a holder. All four views are looked up and rewritten on
        // each bind, so no value from an earlier row remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.package_details_item, parent, false);
        }
        ActivationInsuranceResponse2.InfoBean.DetailBean detail = details.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(detail.getName());
        ((TextView) convertView.findViewById(R.id.tv_money)).setText(detail.getAmount());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(
                context.getString(R.string.insurance_months, detail.getTime_length()));
        ((TextView) convertView.findViewById(R.id.tv_status)).setText(
                activated ? R.string.insurance_detail_activated : R.string.insurance_detail_to_activate);
        return convertView;
    }
}
