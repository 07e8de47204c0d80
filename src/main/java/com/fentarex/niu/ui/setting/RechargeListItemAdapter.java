/*
 * Fills each row of a device list with the device's name, id, battery or abnormal state, service
 * expiry and photo. getView reuses recycled rows through a ViewHolder kept in the row's tag.
 * bindBatteryAndState writes the battery reading first, and an abnormal state then overwrites it
 * in the same view. The expiry line can end with a warning suffix whose colour and size come from
 * createHighlightedSuffix.
 */
package com.fentarex.niu.ui.setting;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.ui.device.DeviceHelper;

import java.util.List;

public class RechargeListItemAdapter extends ArrayAdapter<DeviceConfig> {
	private LayoutInflater inflater = null;

	public RechargeListItemAdapter(Context context, List<DeviceConfig> device_list) {
		// The resource ids are 0 because getView inflates its own row layout and never uses
		// ArrayAdapter's default row view.
		super(context, 0, 0, device_list);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final DeviceConfig item = getItem(position);
		ViewHolder holder = null;
		// A null convertView means no recycled row is available. The new row's child views are
		// looked up once, kept in a holder and stored as the row's tag, so later reuse skips
		// findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.setting_recharge_list_item, null);
			holder.udidView = (TextView) convertView.findViewById(R.id.setting_recharge_tvUdid);
			holder.nameView = (TextView) convertView.findViewById(R.id.setting_recharge_tvName);
			holder.stateView = (TextView) convertView.findViewById(R.id.setting_recharge_tvState);
			holder.photoView = (ImageView) convertView.findViewById(R.id.setting_recharge_ivPhoto);
			holder.expirationView = (TextView) convertView.findViewById(R.id.setting_recharge_tvExpiration);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String name = DeviceHelper.formatName(item);
		holder.nameView.setText(name);
		// 设置udid
			holder.udidView.setText(item.getUdid());

		// 电池信息
		bindBatteryAndState(item, holder.stateView);

		// 到期时间
		
		String expirationText = DeviceHelper.formatServiceTimeText(getContext(), item.getExpire());
		// The expiry text is set first and the warning is appended as its own span, so only the
		// warning is recoloured and resized. A leading space separates it from the date, and an
		// empty warning appends nothing.
		holder.expirationView.setText(expirationText);
		String expireWarnText = DeviceHelper.formatServiceWarnText(getContext(), item);
		
		if (!TextUtils.isEmpty(expireWarnText)) {
			expireWarnText = " " + expireWarnText;
			SpannableString redText = createHighlightedSuffix(expireWarnText);
			holder.expirationView.append(redText);
		}
		// 显示自定义图片
		DeviceHelper.displayCenteredPhoto(item, holder.photoView);
		return convertView;
	}

	/**
	 * Returns the whole suffix coloured and sized. getDimension already returns pixels, so
	 * AbsoluteSizeSpan is told the size is not in dip.
	 */
	private SpannableString createHighlightedSuffix(String suffix) {
		Float sizePx = getContext().getResources().getDimension(R.dimen.care_medium_text_size);
		int color = getContext().getResources().getColor(R.color.care_stress_color);
		SpannableString span = new SpannableString(suffix);
		span.setSpan(new ForegroundColorSpan(color), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(sizePx.intValue(), false), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	private void bindBatteryAndState(DeviceConfig device, TextView view) {
		if (DeviceHelper.isShowBattery(device)) {
			int battery;
			// A missing battery reading counts as 0, so it shows as "0%" with the low-battery
			// warning.
			if (device.getBattery() == null) {
				battery = 0;
			} else {
				battery = device.getBattery();
			}
			view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.map_bettery_level, 0, 0, 0);
			// The battery percentage becomes the drawable's level, which picks the image shown for
			// that charge.
			view.getCompoundDrawables()[0].setLevel(battery);
			// The normal colour is set on every bind because a recycled row may still have the
			// warning colour.
			view.setTextColor(ContextCompat.getColor(getContext(), R.color.color_3972be));
			view.setText((battery + "%"));
			// The threshold is inclusive. For example, 15 shows "15%" plus the low-battery text in
			// the warning colour, while 16 shows "16%" in the normal colour.
			if (battery <= 15) {
				view.setTextColor(ContextCompat.getColor(getContext(), R.color.care_warn_color));
				view.append(" " + getContext().getString(R.string.device_low_battery));
			}
		}

		// 状态信息
		Integer resId = DeviceHelper.getAbnormalStateImageResId(device);
		// A non-null image id means the device is in an abnormal state. Its icon, text and warning
		// colour then replace any battery display written above.
		if (resId != null) {
			view.setTextColor(ContextCompat.getColor(getContext(), R.color.care_warn_color));
			String stateString = DeviceHelper.getStateText(device);
			view.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
			view.setText(stateString);
		}
	}

	static class ViewHolder {
		TextView udidView;
		TextView nameView;
		TextView stateView;
		TextView expirationView;
		ImageView photoView;
	}

}
