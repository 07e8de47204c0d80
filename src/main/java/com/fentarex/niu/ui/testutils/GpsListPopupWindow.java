/*
 * Popup that lists GPS signal rows taken from the first response in the shared
 * TestUtilsInquireResponse list. It fills the screen width, wraps its content height and has a
 * translucent background. A tap that ends above the voltage_layout view closes it. The constructor
 * reads index 0 of that list, so it must only be built after a response has been stored there.
 */
package com.fentarex.niu.ui.testutils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.TestUtilsInquireResponse;

import java.util.List;

public class GpsListPopupWindow extends PopupWindow {

    private Context context;
    private View contentView;
    private ListView gpsList;
    TestUtilsInquireResponse inquireResponse;

    public GpsListPopupWindow(Context context) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.test_utils_gps_popup_list, null);
        setOutsideTouchable(true);

        // On ACTION_UP, a tap whose y is above the top of voltage_layout dismisses the popup. It
        // returns true so every touch is consumed. If voltage_layout is not in the layout,
        // findViewById gives null and the NullPointerException is swallowed, so the popup simply
        // stays open.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                try {
                    int voltageViewTop = contentView.findViewById(R.id.voltage_layout).getTop();
                    int y=(int) motionEvent.getY();
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        if(y<voltageViewTop){
                            dismiss();
                        }
                    }
                } catch (NullPointerException e) {

                }
                return true;
            }
        });
        setContentView(contentView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        setupList();
    }

    private void setupList() {
        // Takes the first entry of the static list; TestUtilsActivity clears that list and adds
        // one response on each successful query, so there is at most one entry.
        inquireResponse = (TestUtilsInquireResponse) TestUtilsInquireResponse.getListInstance().get(0);
        gpsList = (ListView) contentView.findViewById(R.id.gps_list);
        gpsList.setAdapter(new Adapter());
    }

    class Adapter extends BaseAdapter {


        /**
         * Each inner list is one row. Index 0 goes to tv_1 and index 1 to tv_2, so every row needs
         * at least two strings.
         */
        private List<List<String>> gpsSignals;

        public Adapter() {
            gpsSignals = inquireResponse.getGps_signal();
        }

        @Override
        public int getCount() {
            return gpsSignals.size();
        }

        @Override
        public Object getItem(int i) {
            return gpsSignals.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row view is reused, and only its two texts are set again.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.test_utils_popup_item, null);
            }
            Log.i("asaa", "getView: " + gpsSignals.get(i) + "`````" + gpsSignals.size() + "=======" + inquireResponse.getGps_signal().size());
            TextView tv1 = (TextView) view.findViewById(R.id.tv_1);
            TextView tv2 = (TextView) view.findViewById(R.id.tv_2);
            tv1.setText(gpsSignals.get(i).get(0));
            tv2.setText(gpsSignals.get(i).get(1));
            return view;
        }
    }

}
