// Stand-in for the Adjust SDK: one default instance; nothing leaves the device.
package com.adjust.sdk;

public final class Adjust {
    private static final AdjustInstance DEFAULT = new AdjustInstance();

    public static AdjustInstance getDefaultInstance() {
        return DEFAULT;
    }
}
