/*
 * Binds a list of Baidu PoiInfo places to rows of the address_item layout, showing each place's
 * name and address. The owning screen swaps the backing list through setAddressList and must then
 * call notifyDataSetChanged itself. The showImage flag applies to every row at once, so the
 * history list and the search results can be styled differently. Row views are recycled through a
 * ViewHolder stored as each view's tag.
 */
package com.fentarex.niu.ui.vehicle.navigateSend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.fentarex.niu.R;

import java.util.List;

public class AddressAdapter extends BaseAdapter {

    private Context context;

    /**
     * Backing list read directly by getCount and getView; setAddressList replaces the reference
     * rather than copying the list.
     */
    private List<PoiInfo> addressList;
    private boolean showImage;

    public AddressAdapter(Context context, List<PoiInfo> addressList) {
        this.context = context;
        this.addressList = addressList;
    }

    public void setAddressList(List<PoiInfo> addressList) {
        this.addressList = addressList;
    }

    public void isShowImageType(boolean showImage) {
        this.showImage = showImage;
    }

    public List<PoiInfo> getAddressList() {
        return addressList;
    }

    @Override
    public int getCount() {
        return addressList.size();
    }

    @Override
    public Object getItem(int position) {
        return addressList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are inflated and looked up only for a new row; a recycled row reuses the
        // holder kept in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.address_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_address_name);
            holder.addressText = (TextView) convertView.findViewById(R.id.tv_address_name1);
            holder.lineView = (TextView) convertView.findViewById(R.id.v_line);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameText.setText(addressList.get(position).name);
        holder.addressText.setText(addressList.get(position).address);
        // The divider is hidden only on the last row; for example, with 3 items only position 2
        // loses its line.
        if (position == addressList.size() - 1) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }

        if (showImage) {
            holder.imageView.setVisibility(View.VISIBLE);
        } else {
            holder.imageView.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        TextView nameText;
        TextView addressText;
        TextView lineView;
        ImageView imageView;
    }
}
