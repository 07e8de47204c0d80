/*
 * Turns the SafeRegion list into rows showing the name, a formatted description and who set the
 * region. It keeps the caller's list reference rather than a copy, so the owner's changes appear
 * after notifyDataSetChanged. Rows are recycled, with a ViewHolder stored in each view's tag to
 * avoid repeated view lookups.
 */
package com.fentarex.niu.ui.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.SafeRegion;

import java.util.List;

import org.apache.http.util.TextUtils;

public class SafeRegionListItemAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	
	private Context context = null;
	private List<SafeRegion> regions = null;
	
	public SafeRegionListItemAdapter(Context context,List<SafeRegion> regions) {
		this.context = context;
		this.regions = regions;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return regions == null ? 0 : regions.size();
	}

	@Override
	public SafeRegion getItem(int position) {
		return regions == null ? null : regions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across reloads.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// region is non-null here because getItem returns null only when regions is null, and then
		// getCount is 0 and no rows are built.
		SafeRegion region = getItem(position);
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.safe_region_list_item, null);
			
			holder.nameView = (TextView)convertView.findViewById(R.id.srli_tvName);
			holder.descView = (TextView)convertView.findViewById(R.id.srli_tvDesc);
			holder.setterView = (TextView)convertView.findViewById(R.id.srli_tvSetter);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.nameView.setText(region.getName());
		holder.descView.setText(DeviceHelper.formatSafeRegionDesc(context, region));

		// For example, a user value of "admin" gives "admin " followed by the setted string, while
		// a null or empty user leaves the setted string alone.
		String setter = context.getString(R.string.device_safe_region_setted);
		if (!TextUtils.isEmpty(region.getUser())) {
			setter = region.getUser() + " " + setter;
		}
		holder.setterView.setText(setter);
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView nameView;
		TextView descView;
		TextView setterView;
	}
}
