/*
 * Inflates a small info view for one location sample and fills it with the sample's time as
 * HH:mm:ss, its speed through a string resource, and its address. The constructor fills the text
 * once. showPopupWindow then measures the content and computes offsets so the window sits centred
 * over the anchor view.
 */
package com.fentarex.niu.ui.ebicycle.helper;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.MyStorkeLocationBean;
import com.fentarex.niu.util.DataFormat;

/**
 * Details of one point of a trip (time, speed, address) in a pop-up above the point's marker on
 * the trip map.
 */
public class StrokeFootPopupWindow extends PopupWindow {

    public StrokeFootPopupWindow(Activity activity, MyStorkeLocationBean bean) {
        super(View.inflate(activity, R.layout.popup_stroke_foot_info, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = getContentView();
        // A null bean leaves the layout's default texts in place.
        if (bean != null) {
            ((TextView) view.findViewById(R.id.popup_stroke_foot_time)).setText(bean.getTime() == null ? ""
                    : DataFormat.dateToString(DataFormat.toDate(bean.getTime()), "HH:mm:ss"));
            ((TextView) view.findViewById(R.id.popup_stroke_foot_speed)).setText(
                    activity.getString(R.string.stroke_foot_popup_speed, bean.getSpeed() == null ? 0 : bean.getSpeed()));
            // Falls back to the landmark when no address is set; if both are null, the field is
            // empty.
            String address = bean.getAddress() != null ? bean.getAddress() : bean.getLandmark();
            ((TextView) view.findViewById(R.id.popup_stroke_foot_address)).setText(address == null ? "" : address);
        }
    }

    /**
     * Shows the pop-up centred above the anchor.
     */
    public void showPopupWindow(View anchor) {
        View view = getContentView();
        // The window is not shown yet, so the content is measured with no constraints to learn its
        // natural size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int x = (anchor.getWidth() - view.getMeasuredWidth()) / 2;
        // showAsDropDown places the window under the anchor's bottom edge, and moving up by the
        // anchor height plus the popup height puts it just above. For an anchor 40 wide and 60
        // high and a popup 120 by 50, x = (40 - 120) / 2 = -40 and y = -60 - 50 = -110.
        int y = -anchor.getHeight() - view.getMeasuredHeight();
        showAsDropDown(anchor, x, y);
    }
}
