/*
 * Produces a device identifier string for the given context.
 */
package com.google.deviceid;

import android.content.Context;

public interface DeviceIdProvider {
    String getDeviceId(Context context);
}
