// Stand-in for the Adjust SDK: keeps the config it was started with and whether a session is in the foreground.
package com.adjust.sdk;

public final class AdjustInstance {
    private AdjustConfig config;
    private boolean resumed;

    AdjustInstance() {
    }

    public void onCreate(AdjustConfig config) {
        this.config = config;
    }

    public void onResume() {
        resumed = config != null;
    }

    public void onPause() {
        resumed = false;
    }

    /** Test hook: the app token and environment the SDK was started with. */
    public String getStartedWith() {
        return config == null ? null : config.appToken + " " + config.environment;
    }

    public boolean isResumed() {
        return resumed;
    }
}
