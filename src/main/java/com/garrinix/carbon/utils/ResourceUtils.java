/*
 * Skips resource work when an id is 0, which this class, TextViewUtils and ThemeUtils treat as "no
 * resource". Each setter applies the colour or background only for a nonzero id.
 */
package com.garrinix.carbon.utils;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

public final class ResourceUtils {

    public static final int INVALID_ID = 0;

    private ResourceUtils() {
        //no instance
    }

    /**
     * Returns false at the first 0, so (R.color.a, 0) gives false. With no arguments the loop
     * never runs and the result is true.
     */
    public static boolean isValidId(int... ids) {
        for (int id : ids) {
            if (id == INVALID_ID) {
                return false;
            }
        }
        return true;
    }

    public static void checkAndSetTextColor(TextView textView, @ColorRes int colorResId) {
        if (isValidId(colorResId)) {
            int color = ContextCompat.getColor(textView.getContext(), colorResId);
            textView.setTextColor(color);
        }
    }

    public static void checkAndSetBackgroundResource(View view, @DrawableRes int drawableResId) {
        if (isValidId(drawableResId)) {
            view.setBackgroundResource(drawableResId);
        }
    }

}
