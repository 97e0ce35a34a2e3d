/*
 * Maps each color role the Carbon UI asks for to a color resource. Swipe refresh gets a one-entry
 * array holding the accent color, and multi-state tinting uses the platform's black.
 */
package selsano.view.provider;

import com.garrinix.carbon.provider.CarbonColorProvider;

import selsano.view.R;

public final class AppColorProvider implements CarbonColorProvider {
    @Override public int getPrimaryColorResId() {
        return R.color.primary_color;
    }

    @Override public int getPrimaryDarkColorResId() {
        return R.color.primary_color_dark;
    }

    @Override public int getAccentColorResId() {
        return R.color.accent_color;
    }

    @Override public int[] getSwipeRefreshColorResIds() {
        return new int[]{R.color.accent_color};
    }

    @Override public int getMultiStateTintColorResId() {
        return android.R.color.black;
    }

    @Override
    public int getBackArrowColorResId() {
        // 0 is not a valid resource id on Android.
        return 0;
    }

}
