// Stand-in for the Gemius SDK: global settings (app info, logging, cookies), accepted and not kept.
package com.gemius.sdk;

import android.content.Context;

public final class Config {
    public static void setAppInfo(String name, String version) {
    }

    public static void setLoggingEnabled(boolean enabled) {
    }

    public static void enableCookies() {
    }

    public static void disableCookies(Context context) {
    }
}
