package com.garrinix.carbon.utils;

import android.os.Build;

/**
 * SDK version checks. Each returns true on the named release and on every later one.
 */
public final class ApiUtils {

    private ApiUtils() {
    }

    /**
     * @return {@code true} if the SDK version is Marshmallow or newer.
     */
    public static boolean is6x() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * @return {@code true} if the SDK version is Lollipop or newer.
     */
    public static boolean is5x() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * @return {@code true} if the SDK version is Ice Cream Sandwich or newer.
     */
    public static boolean is4x() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * @return {@code true} if the SDK version is Jelly Bean MR1 or newer.
     */
    public static boolean atLeastJellyBeanMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

}
