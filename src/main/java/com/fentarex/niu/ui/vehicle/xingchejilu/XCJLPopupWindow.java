/*
 * Bottom action menu for a chosen dashcam video that turns taps on its entries into the numeric
 * codes of PopupOnClickListener. The type argument only picks the second entry's label: 2 shows
 * the uncollect text, any other value the collect text. The menu does not close itself after an
 * action, so the listener is expected to dismiss it; only Cancel dismisses directly.
 */
package com.fentarex.niu.ui.vehicle.xingchejilu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentarex.niu.R;

/**
 * 行车记录仪视频的操作菜单：1 播放，2 收藏（type 1 视频列表）或取消收藏（type 2 收藏列表），3 删除，4 全部删除，取消。
 */
public class XCJLPopupWindow extends PopupWindow implements View.OnClickListener {

    public interface PopupOnClickListener {
        /** type: 1 播放，2 收藏/取消收藏，3 删除，4 全部删除 */
        void onPopupClick(int type);
    }

    private final PopupOnClickListener listener;

    public XCJLPopupWindow(Context context, PopupOnClickListener listener, int type) {
        super(context);
        this.listener = listener;
        // Inflated with a null parent because a popup has no parent view yet, so the root's XML
        // layout params are ignored and the size comes from setWidth and setHeight below.
        View view = LayoutInflater.from(context).inflate(R.layout.xcjl_popup_window, null);
        ((TextView) view.findViewById(R.id.tv_xcjl_collect)).setText(type == 2 ? R.string.xcjl_uncollect : R.string.xcjl_collect);
        view.findViewById(R.id.tv_xcjl_play).setOnClickListener(this);
        view.findViewById(R.id.tv_xcjl_collect).setOnClickListener(this);
        view.findViewById(R.id.tv_xcjl_delete).setOnClickListener(this);
        view.findViewById(R.id.tv_xcjl_delete_all).setOnClickListener(this);
        view.findViewById(R.id.tv_xcjl_cancel).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable, with a background drawable set, lets an outside touch
        // or the back key close the menu.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(R.style.take_photo_weather_anim);
    }

    /**
     * gravity and the x, y offsets are relative to the window holding anchor, so Gravity.BOTTOM
     * with 0, 0 pins the menu to the bottom edge.
     */
    public void show(View anchor, int gravity, int x, int y) {
        showAtLocation(anchor, gravity, x, y);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_xcjl_play) {
            listener.onPopupClick(1);
        } else if (id == R.id.tv_xcjl_collect) {
            listener.onPopupClick(2);
        } else if (id == R.id.tv_xcjl_delete) {
            listener.onPopupClick(3);
        } else if (id == R.id.tv_xcjl_delete_all) {
            listener.onPopupClick(4);
        } else {
            // Any other clicked view, which here can only be the cancel entry, closes the menu
            // without calling the listener.
            dismiss();
        }
    }
}
