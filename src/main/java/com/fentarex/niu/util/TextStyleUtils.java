/*
 * Builds single-styled SpannableString objects for labels. Each method wraps the given text and
 * sets every span over the whole text, from index 0 to its length. The one-argument
 * makeAccuracyText reads a color resource from the application-wide AppContext instance and passes
 * it to the two-argument form, so both give the same size. Sizes are passed to AbsoluteSizeSpan
 * with dip set to true, so they scale with screen density rather than being raw pixels.
 */
package com.fentarex.niu.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.fentarex.niu.AppContext;
import com.fentarex.niu.R;

public class TextStyleUtils {

    /**
     * 定位精度的风格 12号
     */
    public static SpannableString makeAccuracyText(String origin) {
        // Resolves the color through AppContext.getInstance(), so that instance must exist before
        // this is called.
        return makeAccuracyText(origin,
                AppContext.getInstance().getResources().getColor(R.color.care_light_text_color));
    }

    public static SpannableString makeAccuracyText(String origin, int color) {
        SpannableString ss = new SpannableString(origin);
        // SPAN_EXCLUSIVE_EXCLUSIVE means text later inserted at either end of the span is not
        // styled; here the span covers the entire string.
        ss.setSpan(new ForegroundColorSpan(color), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The true flag makes 12 a dip value, so on a density-2 screen the glyphs come out at 24
        // pixels.
        ss.setSpan(new AbsoluteSizeSpan(12, true), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * 过期时间的风格 红色 14号
     */
    public static SpannableString makeExpireText(String origin) {
        SpannableString ss = new SpannableString(origin);
        // The color is fixed here, unlike makeAccuracyText, which lets the caller pick one.
        ss.setSpan(new ForegroundColorSpan(0xFFFF6A6A), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(14, true), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * 生成ss的风格
     * 
     * @param origin 文本
     * @param size 大小
     * @param color 颜色
     * @param style 字体
     * @return SpannableString... ...
     */
    public static SpannableString makeSpannableString(String origin, int size, int color, int style) {
        SpannableString ss = new SpannableString(origin);
        ss.setSpan(new ForegroundColorSpan(color), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(size, true), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // style is a Typeface style constant passed straight to StyleSpan, such as bold or italic,
        // and is applied on top of the color and size spans.
        ss.setSpan(new StyleSpan(style), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

}
