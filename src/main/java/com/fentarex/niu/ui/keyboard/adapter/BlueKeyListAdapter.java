/*
 * A RecyclerView adapter for BlueKeyItemData entries. onCreateViewHolder inflates one row layout
 * and wraps it in a BlueKeyHolder. onBindViewHolder copies the device number and battery text of
 * the item at that position into the holder. The list is kept by reference, so changes to it show
 * only after the adapter is notified.
 */
package com.fentarex.niu.ui.keyboard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentarex.niu.R;

import java.util.List;

public class BlueKeyListAdapter extends RecyclerView.Adapter<BlueKeyHolder> {
    private String logTag = "BlueKeyListAdapter";

    private Context context;

    private List<BlueKeyItemData > items;

    public BlueKeyListAdapter(Context context,List<BlueKeyItemData> itemDatas) {
        this.context = context;
        this.items = itemDatas;
    }

    @Override
    public BlueKeyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row gets its layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.bluetooth_keyboard_item, parent, false);

        return new BlueKeyHolder(view);
    }

    @Override
    public void onBindViewHolder(BlueKeyHolder holder, int position) {
        holder.tv_bluekey_device_num.setText(items.get(position).getDeviceNum());
        holder.tv_bluekey_energy.setText(items.get(position).getBatteryDnergy());
        // Every row gets the same battery drawable, whatever its battery value.
        holder.iv_bluekey_battery.setBackgroundResource(R.drawable.ic_battery_80_icon);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        return super.getItemViewType(position);
    }
}
