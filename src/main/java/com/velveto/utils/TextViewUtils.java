/*
 * Builds SpannableStrings in which one character range is scaled, and optionally colored, for
 * display in text views.
 */
package com.velveto.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

public class TextViewUtils {

    /**
     * 大号字体
     *
     * @param text
     * @param largeStart
     * @param largeEnd
     * @param proportion
     * @return
     */
    public static SpannableString getLargeText(String text, int largeStart, int largeEnd, float proportion) {
        SpannableString stringSpan = new SpannableString(text);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(proportion);
        // Start is inclusive and end exclusive: for "Score 95", start 6, end 8 and proportion 1.5
        // make "95" 1.5 times the normal size. Out-of-range indices throw
        // IndexOutOfBoundsException.
        stringSpan.setSpan(sizeSpan, largeStart, largeEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return stringSpan;
    }

    /**
     * 大号彩色字体
     *
     * @param text
     * @param largeStart
     * @param largeEnd
     * @param proportion
     * @param color
     * @return
     */
    public static SpannableString getLargeColorText(String text, int largeStart, int largeEnd, float proportion, int color) {
        SpannableString stringSpan = new SpannableString(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(proportion);
        // Both spans cover the same range; with INCLUSIVE_EXCLUSIVE, text inserted at the start
        // picks up both styles but text inserted at the end does not.
        stringSpan.setSpan(colorSpan, largeStart, largeEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        stringSpan.setSpan(sizeSpan, largeStart, largeEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return stringSpan;
    }
}
