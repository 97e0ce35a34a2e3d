package com.garrinix.carbon.provider;

import android.support.annotation.StyleRes;

/**
 * Supplies the style resource that dialogs are themed with.
 */
public interface CarbonThemeProvider {
    @StyleRes int getDialogThemeResId();
}
