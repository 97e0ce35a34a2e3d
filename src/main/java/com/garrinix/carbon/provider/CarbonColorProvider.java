package com.garrinix.carbon.provider;

import android.support.annotation.ColorRes;

/**
 * Colour resource ids the app hands the framework; getBackArrowColorResId returns 0 for no tint.
 */
public interface CarbonColorProvider {
    @ColorRes int getPrimaryColorResId();

    @ColorRes int getPrimaryDarkColorResId();

    @ColorRes int getAccentColorResId();

    /**
     * Colour resource ids, not colour values, like the other getters.
     */
    int[] getSwipeRefreshColorResIds();

    @ColorRes int getMultiStateTintColorResId();

    @ColorRes int getBackArrowColorResId();
}
