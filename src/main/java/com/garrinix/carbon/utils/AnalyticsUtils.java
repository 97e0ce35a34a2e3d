/*
 * Sends screen views and events to the Google Analytics Tracker held by CarbonApp.
 */
package com.garrinix.carbon.utils;

import android.text.TextUtils;

import com.garrinix.carbon.core.CarbonApp;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public final class AnalyticsUtils {

    private static final String TAG = AnalyticsUtils.class.getSimpleName();

    private AnalyticsUtils() {
    }

    public static void sendScreenView(final String screenName) {
        // A null or empty name sends nothing and leaves the tracker's screen name as it was.
        if (!TextUtils.isEmpty(screenName)) {
            final Tracker tracker = CarbonApp.getInstance().getTracker();
            // The name stays set on the tracker, so later hits from it carry it too.
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public static void sendEvent(final String category, final String action) {
        sendEvent(category, action, null);
    }

    public static void sendEvent(final String category, final String action, final String label) {
        final HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category);
        builder.setAction(action);
        // A null label is left unset, and the two-argument overload relies on this.
        if (label != null) {
            builder.setLabel(label);
        }
        CarbonApp.getInstance().getTracker().send(builder.build());
    }

}
