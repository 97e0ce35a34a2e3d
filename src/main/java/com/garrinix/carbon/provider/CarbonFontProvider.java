package com.garrinix.carbon.provider;

import android.support.annotation.StringRes;

/**
 * Each getter returns a string resource whose value is a font file name under assets/fonts/.
 */
public interface CarbonFontProvider {
    /**
     * All four weights need a name string; the interface has no optional weight.
     */
    @StringRes int getRegularFontNameResId();

    @StringRes int getMediumFontNameResId();

    @StringRes int getBoldFontNameResId();

    @StringRes int getLightFontNameResId();
}
