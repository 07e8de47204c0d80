/*
 * Publishes SettingPickerView's protected setItems and select for the sport screens, so callers
 * can replace the items while keeping the current position, or set a position before the items
 * exist.
 */
package com.fentarex.niu.ui.sport;

import android.content.Context;
import android.util.AttributeSet;

import com.fentarex.niu.ui.setting.SettingPickerView;

import java.util.List;

/**
 * 运动资料的滚轮选择器(sport_pickerview)：同 {@link SettingPickerView}，另可只给选项或按位置选中
 */
public class PickerView extends SettingPickerView {

    public PickerView(Context context) {
        super(context);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置选项，保留当前选中位置
     */
    public void setData(List<String> data) {
        setItems(data);
    }

    /**
     * 按位置选中；可在setData之前调用
     */
    public void setSelected(int index) {
        // Negative positions are ignored and the selection stays; positions past the end are
        // clamped once items exist.
        if (index >= 0) {
            select(index);
        }
    }
}
