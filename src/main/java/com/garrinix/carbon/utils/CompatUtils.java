package com.garrinix.carbon.utils;

import android.view.View;
import android.view.ViewTreeObserver;

public final class CompatUtils {

    private CompatUtils() {
    }

    /**
     * Uses the view's current observer, since one fetched earlier may no longer be alive.
     */
    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
