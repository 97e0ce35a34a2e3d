// Stand-in for the Gemius SDK: global settings (app info, logging, cookies).
package com.gemius.sdk;

import android.content.Context;

public final class Config {
    private static String appName;
    private static String appVersion;
    private static boolean loggingEnabled;
    private static boolean cookiesEnabled = true;

    public static void setAppInfo(String name, String version) {
        appName = name;
        appVersion = version;
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void enableCookies() {
        cookiesEnabled = true;
    }

    public static void disableCookies(Context context) {
        cookiesEnabled = false;
    }
}
