/*
 * Backs a list of LocationRate rows, inflating one row layout per item and reusing rows through a
 * ViewHolder kept in the view tag. The adapter holds one selected mode, and getView marks the row
 * whose item mode equals it with a visible check and the active text colour. setMode changes that
 * selection and asks the list to redraw, and the divider is hidden under the last row.
 */
package com.fentarex.niu.ui.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.LocationRate;

import java.util.List;

public class DeviceRateListItemAdapter extends ArrayAdapter<LocationRate> {
	
	private LayoutInflater inflater = null;
	private Integer mode = null;
	
	public DeviceRateListItemAdapter(Context context, List<LocationRate> objects, Integer mode) {
		super(context, 0, objects);
		this.mode = mode;
		
		// A null mode becomes 3, so after construction the adapter always holds a non-null
		// selection value.
		if (this.mode == null) {
			this.mode = 3;
		}
		
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Passing null here leaves no row checked, because getView tests for a non-null mode first.
	 */
	public void setMode(Integer mode) {
		this.mode = mode;
		
		this.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LocationRate item = getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.device_setting_rate_item, null);
			holder.text = (TextView) convertView.findViewById(R.id.drli_tvText);
			holder.check = (ImageView) convertView.findViewById(R.id.drli_ivCheck);
			holder.line = convertView.findViewById(R.id.drli_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.text.setText(item.getText());
		holder.text.setTextColor(getContext().getResources().getColor(R.color.care_normal_text_color));
		
		// Check, colour and divider are reset on every call because a recycled row still carries
		// the state of the item it showed before.
		holder.check.setVisibility(View.GONE);
		holder.line.setVisibility(View.VISIBLE);
		
		if (mode != null && item.getMode() == mode) {
			holder.check.setVisibility(View.VISIBLE);
			holder.text.setTextColor(getContext().getResources().getColor(R.color.care_active_text_color));
		}
		if (position == getCount() - 1) {
			holder.line.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	static class ViewHolder {
		TextView text;
		ImageView check;
		View line;
	}
}
