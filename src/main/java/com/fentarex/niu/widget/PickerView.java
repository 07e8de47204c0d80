/*
 * A wheel picker built on SettingPickerView that adds two horizontal lines framing the selected
 * middle row. setData passes items to the base class, and the margin setters store insets and
 * request a redraw. onDraw draws the lines after the base content, so they sit on top of the
 * items.
 */
package com.fentarex.niu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.fentarex.niu.ui.setting.SettingPickerView;

import java.util.List;

/**
 * 年/月滚轮选择器：同 {@link SettingPickerView}，在选中项上下各画一条分隔线，线两端可留边距
 */
public class PickerView extends SettingPickerView {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lineMarginLeft;
    private float lineMarginRight;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.parseColor("#DDE1E8"));
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public void setData(List<String> data) {
        setItems(data);
    }

    public void setLineMarginLeft(float margin) {
        this.lineMarginLeft = margin;
        invalidate();
    }

    public void setLineMarginRight(float margin) {
        this.lineMarginRight = margin;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing the base class first puts the lines over the items rather than under them.
        super.onDraw(canvas);
        // 选中项占中间的五分之一高度
        float half = getHeight() / 10f;
        // The lines sit one tenth of the height above and below center, so in a 300 px tall view
        // they fall at y = 120 and y = 180.
        float centerY = getHeight() / 2f;
        // The margins are in pixels: the left one moves the start of the lines, the right one is
        // subtracted from the full width.
        float right = getWidth() - lineMarginRight;
        canvas.drawLine(lineMarginLeft, centerY - half, right, centerY - half, linePaint);
        canvas.drawLine(lineMarginLeft, centerY + half, right, centerY + half, linePaint);
    }
}
