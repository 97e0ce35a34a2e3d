package com.garrinix.carbon.provider;

import com.garrinix.carbon.R;

/**
 * Font provider backed by the library's Roboto name strings, one string resource per weight.
 */
public class RobotoProvider implements CarbonFontProvider {
    @Override public int getRegularFontNameResId() {
        return R.string.carbon_font_roboto_regular;
    }

    @Override public int getMediumFontNameResId() {
        return R.string.carbon_font_roboto_medium;
    }

    @Override public int getBoldFontNameResId() {
        return R.string.carbon_font_roboto_bold;
    }

    @Override public int getLightFontNameResId() {
        return R.string.carbon_font_roboto_light;
    }
}
