package com.garrinix.carbon.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * Screen width in dp, the unit ad sizes are given in.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: 1080 px at density 3.0 gives 360 dp; the result is rounded, not truncated.
        return Math.round(metrics.widthPixels / metrics.density);
    }
}
