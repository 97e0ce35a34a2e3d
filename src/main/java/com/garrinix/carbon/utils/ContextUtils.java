package com.garrinix.carbon.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public final class ContextUtils {

    private ContextUtils() {
    }

    /**
     * False for a null context or one whose activity is finishing or destroyed, so no image load
     * or dialog starts on it.
     */
    public static boolean isContextValid(Context context) {
        // Unwraps until an Activity or the innermost base context, so a wrapped activity is judged
        // like the activity.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        // A non-activity context, such as the application, counts as valid.
        return context != null;
    }
}
