/*
 * Popup list of the cached vehicles, showing each one's name and udid. Choosing one moves the
 * given ViewPager to that vehicle's page, found through VehicleDataView.getIndex, and closes the
 * popup. Its height is a fraction of the screen height, and a touch released above the weather
 * content area also closes it.
 */
package com.fentarex.niu.ui.vehicle;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.support.UserMemoryCache;

import java.util.List;

public class VehicleCarSelectListPopupWindow extends PopupWindow {
	private Context context;
	private View contentView;
	private DisplayMetrics metrics;
	private int screenHeight;
	private ListView carList;
	private List<DeviceConfig> devices;
	private VehicleDataView dataView;
	private ViewPager viewPager;

	public VehicleCarSelectListPopupWindow(Context context,
			VehicleDataView dataView, ViewPager viewPager) {
		this.context = context;
		this.dataView = dataView;
		this.viewPager = viewPager;
		contentView = LayoutInflater.from(this.context).inflate(
				R.layout.vehicle_select_car_list_popup_window, null);
		// The list is taken once here, and the adapter and item clicks both index into it.
		devices = UserMemoryCache.getInstance().getDevices();

		setOutsideTouchable(true);
		// Consumes every touch on the content view by returning true. On release it compares the
		// touch y with the top of vehicle_weather_content and dismisses the popup when y is above
		// it.
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("sdd11scx", "onTouch: ");

				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					onCarPicked();
					break;

				default:
					break;
				}

				View ll = contentView
						.findViewById(R.id.vehicle_weather_content);
				int bottom = ll.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < bottom) {
						dismiss();
					}
				}
				return true;
			}
		});

		metrics = this.context.getResources().getDisplayMetrics();
		screenHeight = metrics.heightPixels;

		setContentView(contentView);
		// Height is the screen height divided by 2.1; for example, 2100 px gives 1000 px.
		setHeight((int) (screenHeight / 2.1));
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setFocusable(true);
		ColorDrawable colorDrawable = new ColorDrawable(0xff000000);
		setAnimationStyle(R.style.take_photo_weather_anim);

		setupList();
	}

	private void setupList() {
		carList = (ListView) contentView.findViewById(R.id.lv_car_list);
		carList.setAdapter(new CarListAdapter(context));

		carList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position maps straight into devices because the adapter serves that list in
				// order. A null entry skips the page change, but the popup still closes.
				DeviceConfig config = devices.get(position);
				if(config!=null){
					int index=dataView.getIndex(config);
					viewPager.setCurrentItem(index);
				}

				onCarPicked();
				dismiss();

			}
		});
	}

	private void onCarPicked(){
	}

	/**
	 * Serves the devices list captured in the constructor. getCount reads its size on each call,
	 * and item ids are simply positions.
	 */
	class CarListAdapter extends BaseAdapter {
		private Context context;

		public CarListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int pos) {
			return devices.get(pos);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// Reuses convertView when one is given and inflates a new row only when none is
			// recycled, then refills both texts for the position.
			View view = convertView;
			if (view == null)
				view = LayoutInflater.from(context).inflate(
						R.layout.vehicle_car_list_item, null);

			TextView carName = (TextView) view.findViewById(R.id.tv_car_name);
			TextView carUdid = (TextView) view.findViewById(R.id.tv_car_udid);
			carName.setText(devices.get(pos).getName());
			carUdid.setText(devices.get(pos).getUdid());

			return view;
		}
	}
}
