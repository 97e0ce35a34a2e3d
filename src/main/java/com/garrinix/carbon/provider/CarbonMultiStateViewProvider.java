package com.garrinix.carbon.provider;

import android.support.annotation.LayoutRes;

/**
 * Layouts inflated for the loading, error and empty states of a multi-state view.
 */
public interface CarbonMultiStateViewProvider {
    /**
     * Each getter returns a layout resource id, not an inflated view.
     */
    @LayoutRes int getLoadingViewResId();

    @LayoutRes int getErrorViewResId();

    @LayoutRes int getEmptyViewResId();
}
