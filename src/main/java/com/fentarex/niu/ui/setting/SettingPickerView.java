/*
 * Draws a vertical wheel of strings in which the selected item sits at the center and its
 * neighbours shrink and fade with distance. Dragging changes the selection, and releasing snaps
 * back and reports. The state is items, selectedIndex and a pixel offset. Drawing places item i at
 * center + i·rowHeight + offset, and each touch move adjusts offset, moving selectedIndex whenever
 * offset passes half a row. select clamps the index once items exist, so a position may be set
 * before the data.
 */
package com.fentarex.niu.ui.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：选中项在中间，上下各显示两项，越远越小越淡；上下拖动选择，松手后对齐到最近的一项并回调
 * {@link onSelectListener#onSelect(String)}。
 */
public class SettingPickerView extends View {

    /** 两侧各显示的项数 */
    private static final int SIDE_ITEMS = 2;

    private final List<String> items = new ArrayList<String>();
    /**
     * May be out of range while items is empty; it is clamped when items arrive.
     */
    private int selectedIndex = 0;
    /** 拖动偏移，像素，向下为正 */
    private float offset = 0;
    /**
     * Y of the previous touch event, so each move adds only the new delta.
     */
    private float lastY;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float maxTextSize;
    private final float minTextSize;

    private onSelectListener selectListener;

    public interface onSelectListener {
        void onSelect(String text);
    }

    public SettingPickerView(Context context) {
        this(context, null);
    }

    public SettingPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // scaledDensity makes the 20 and 13 text sizes follow the user's font scale.
        float density = context.getResources().getDisplayMetrics().scaledDensity;
        maxTextSize = 20 * density;
        minTextSize = 13 * density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xFF333333);
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * @param data 选项
     * @param selected 选中的项，不在选项中时选中第一项
     */
    public void setData(List<String> data, String selected) {
        items.clear();
        items.addAll(data);
        // Matching uses equals, so with duplicates the first match wins; an unmatched or null
        // selection gives index 0.
        int index = items.indexOf(selected);
        select(index < 0 ? 0 : index);
    }

    protected void setItems(List<String> data) {
        items.clear();
        items.addAll(data);
        // Keeps the previous position, clamped to the new list.
        select(selectedIndex);
    }

    /**
     * 选中第index项；还没有选项时先记下位置，设置选项后生效
     */
    protected void select(int index) {
        // For example, index 7 with 5 items becomes 4 and −2 becomes 0; with no items, 7 is kept
        // as it is.
        selectedIndex = items.isEmpty() ? index : Math.max(0, Math.min(index, items.size() - 1));
        offset = 0;
        invalidate();
    }

    private float itemHeight() {
        // Before layout the height is 0, so the suggested minimum height is used instead.
        float h = getHeight() > 0 ? getHeight() : getSuggestedMinimumHeight();
        // Splits the height into five rows, two on each side of the center; 500 px gives 100 px
        // rows.
        return h / (SIDE_ITEMS * 2 + 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each row gets twice the largest text size: 20 sp at scaled density 2 gives 40 px × 2 × 5
        // = 400 px.
        int defaultHeight = (int) (maxTextSize * 2 * (SIDE_ITEMS * 2 + 1));
        int height = resolveSize(defaultHeight, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // Goes one item beyond the visible two on each side, so an item sliding in during a drag
        // is already drawn.
        for (int i = -SIDE_ITEMS - 1; i <= SIDE_ITEMS + 1; i++) {
            int index = selectedIndex + i;
            if (index < 0 || index >= items.size()) {
                continue;
            }
            float y = centerY + i * itemHeight + offset;
            // 0 at the center and 1 at 2.5 rows away; with 100 px rows, an item 150 px off gives
            // 0.6, so its text size is max − 0.6·(max − min) and its alpha is 255·(1 − 0.42) ≈
            // 147.
            float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (SIDE_ITEMS + 0.5f)));
            paint.setTextSize(maxTextSize - (maxTextSize - minTextSize) * distance);
            paint.setAlpha((int) (255 * (1 - 0.7f * distance)));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Shifting the baseline by half of ascent + descent centers the text vertically on y.
            canvas.drawText(items.get(index), centerX, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // A fast move can pass several rows in one event: an offset of 260 with 100 px
                // rows moves up two items and leaves 60. At either end of the list the loops stop,
                // and the offset keeps growing.
                float itemHeight = itemHeight();
                // 拖过半项时换选中项
                while (offset > itemHeight / 2 && selectedIndex > 0) {
                    selectedIndex--;
                    offset -= itemHeight;
                }
                while (offset < -itemHeight / 2 && selectedIndex < items.size() - 1) {
                    selectedIndex++;
                    offset += itemHeight;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Zeroing the offset snaps the wheel to the current item; the listener is told on
                // every release, even after a tap that changed nothing.
                offset = 0;
                invalidate();
                if (selectListener != null && !items.isEmpty()) {
                    selectListener.onSelect(items.get(selectedIndex));
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
