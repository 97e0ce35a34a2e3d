// Stand-in for the AdColony SDK: keeps the configuration and the zones asked for; every interstitial request answers "not filled" on the main looper.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class AdColony {
    public static final List<String> REQUESTED = new ArrayList<>();
    private static String appId;

    public static boolean configure(Activity activity, String appId, String... zoneIds) {
        AdColony.appId = appId;
        return true;
    }

    /** Test hook: the app id the SDK was configured with. */
    public static String getAppId() {
        return appId;
    }

    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener) {
        REQUESTED.add(zoneId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Never filled here, unlike the real SDK when ads exist.
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            }
        });
        return appId != null;
    }
}
