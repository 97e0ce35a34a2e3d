// Stand-in for comScore analytics: keeps the configuration and whether it was started.
package com.comscore;

import android.content.Context;

public final class Analytics {
    private static final Configuration CONFIGURATION = new Configuration();
    private static boolean started;

    public static Configuration getConfiguration() {
        return CONFIGURATION;
    }

    public static void start(Context context) {
        started = true;
    }

    public static boolean isStarted() {
        return started;
    }
}
