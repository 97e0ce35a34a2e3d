/*
 * Builds drawables tinted with a colour resource and uses them to recolour the action bar's up
 * arrow. An id of 0 means no drawable, or no tint.
 */
package com.garrinix.carbon.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.garrinix.carbon.R;

public final class ThemeUtils {

    private ThemeUtils() {
        //no instance
    }

    public static Drawable getTintedDrawable(Context context, @DrawableRes int drawableID, @ColorRes int tintColorID) {
        if (drawableID == ResourceUtils.INVALID_ID) {
            return null;
        } else if (tintColorID == ResourceUtils.INVALID_ID) {
            return ContextCompat.getDrawable(context, drawableID);
        } else {
            int color = ContextCompat.getColor(context, tintColorID);
            Drawable drawable = ContextCompat.getDrawable(context, drawableID);
            // mutate gives this drawable its own state, so the filter does not recolour other uses
            // of the same resource. SRC_IN paints the colour over the drawable's opaque pixels,
            // keeping its shape.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            return drawable;
        }
    }

    public static void setBackArrowColor(AppCompatActivity appCompatActivity, @ColorRes int colorResId) {
        // A colorResId of 0 still sets the arrow, untinted. Without an action bar nothing happens.
        if (appCompatActivity != null && appCompatActivity.getSupportActionBar() != null) {
            Drawable backArrowDrawable = getTintedDrawable(appCompatActivity, R.drawable.abc_ic_ab_back_material, colorResId);
            if (backArrowDrawable != null) {
                appCompatActivity.getSupportActionBar().setHomeAsUpIndicator(backArrowDrawable);
            }
        }
    }

}
