package com.garrinix.carbon.provider;

import com.garrinix.carbon.R;

/**
 * The library's bundled layouts for the loading, error and empty states.
 */
public class CarbonDefaultMultiStateViewProvider implements CarbonMultiStateViewProvider {
    @Override public int getLoadingViewResId() {
        return R.layout.layout_msv_loading;
    }

    @Override public int getErrorViewResId() {
        return R.layout.layout_msv_error;
    }

    @Override public int getEmptyViewResId() {
        return R.layout.layout_msv_empty;
    }
}
