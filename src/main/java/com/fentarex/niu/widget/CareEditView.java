/*
 * An EditText that shows a clear icon on its right while it has focus and contains text, and
 * empties itself when the icon is tapped. The view registers itself as both focus listener and
 * text watcher, so focus changes and text edits each recompute whether the icon shows. Touch
 * handling checks whether an up event landed in the right drawable's area. A focus listener from
 * the caller is forwarded from onFocusChange, because the view's own listener slot is taken.
 */
package com.fentarex.niu.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：获得焦点且有内容时在右侧显示清除图标，点击图标清空内容。
 * 自身占用了焦点监听，外部的焦点监听通过setOnFocusChangeListenerCustom设置。
 */
public class CareEditView extends EditText implements View.OnFocusChangeListener, TextWatcher {

    private Drawable clearDrawable;
    private boolean focused = false;
    private View.OnFocusChangeListener customFocusListener;

    public CareEditView(Context context) {
        this(context, null);
    }

    public CareEditView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CareEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A right drawable set in the layout is reused as the icon, otherwise a platform clear
        // icon is used. Index 2 is the right side in getCompoundDrawables order (left, top, right,
        // bottom).
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        int size = (int) getTextSize();
        // Bounds must be set because setCompoundDrawables draws with the drawable's current
        // bounds; the icon is sized to the text size.
        clearDrawable.setBounds(0, 0, size, size);
        setClearIconVisible(false);
        // Because this takes the focus listener slot, a later setOnFocusChangeListener call would
        // replace it and stop the icon updates. setOnFocusChangeListenerCustom adds a listener
        // without that problem.
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    public void setOnFocusChangeListenerCustom(View.OnFocusChangeListener listener) {
        this.customFocusListener = listener;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        focused = hasFocus;
        setClearIconVisible(hasFocus && getText().length() > 0);
        if (customFocusListener != null) {
            customFocusListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Checking the right drawable means taps count only while the icon is showing.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The icon lies between the right edge of the text area (width minus total right
            // padding, which includes the drawable and its padding) and the plain right padding.
            boolean onIcon = event.getX() > (getWidth() - getTotalPaddingRight())
                    && event.getX() < (getWidth() - getPaddingRight());
            if (onIcon) {
                setText("");
                // Consuming the up event keeps the base class from also handling the tap; the text
                // change then hides the icon through onTextChanged.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Without focus the icon stays hidden, even when text is set from code.
        if (focused) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
