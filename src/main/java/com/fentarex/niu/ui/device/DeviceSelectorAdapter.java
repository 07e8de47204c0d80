/*
 * Shows DeviceConfig entries as rows of photo, flag and name, reusing inflated rows through a
 * ViewHolder stored in the view tag. The photo is a fixed icon for the show-all and add entries
 * and comes from DeviceHelper for real devices. The flag and name always come from DeviceHelper.
 */
package com.fentarex.niu.ui.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.DeviceConfig;

import java.util.List;

@SuppressLint("InflateParams")
public class DeviceSelectorAdapter extends ArrayAdapter<DeviceConfig> {
	
	private LayoutInflater inflater = null;
	private boolean selectFirst = false;

	public DeviceSelectorAdapter(Context context, List<DeviceConfig> objects) {
		super(context, 0, 0, objects);
		
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * With selectFirst true, the row at position 0 is drawn in the selected state.
	 */
	public DeviceSelectorAdapter(Context context, List<DeviceConfig> objects, boolean selectFirst) {
		super(context, 0, 0, objects);
		
		this.inflater = LayoutInflater.from(context);
		this.selectFirst = selectFirst;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceConfig item = getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.device_selector_item, null);
			holder.photo = (ImageView) convertView.findViewById(R.id.device_photo);
			holder.photoFlag = (ImageView) convertView.findViewById(R.id.device_ivPhotoFlag);
			holder.name = (TextView) convertView.findViewById(R.id.device_name);
			
			// The selected state is applied only when a row is freshly inflated for position 0. A
			// recycled view passing through here is left unchanged.
			if (selectFirst && position == 0) {
				convertView.findViewById(R.id.ll_device_selector_item).setSelected(true);
			}
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Show-all is tested before show-add, so an entry with both flags gets the show-all icon.
		if (item.isShowAll()) {
			holder.photo.setImageResource(R.drawable.device_all_icon);
		} else if (item.isShowAdd()) {
			holder.photo.setImageResource(R.drawable.ic_device_add);
		} else {
			DeviceHelper.displayPhoto(item, holder.photo);
		}
		
		DeviceHelper.displayPhotoFlag(item, holder.photoFlag);
		holder.name.setText(DeviceHelper.formatName(item));
		return convertView;
	}

	static class ViewHolder {
		ImageView photo;
		ImageView photoFlag;
		TextView name;
	}

}
