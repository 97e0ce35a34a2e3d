/*
 * Describes the device by name and OS release, plus a tablet flag read from resources.
 */
package com.garrinix.carbon.utils;

import android.content.Context;
import android.os.Build;

import com.garrinix.carbon.R;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static String getDeviceName() {
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;
        // Avoids repeating the brand, with a case-sensitive check. Manufacturer "acme" with model
        // "X1" gives "Acme X1", and with model "acme X1" also gives "Acme X1".
        if (model.startsWith(manufacturer)) {
            return CarbonTextUtils.capitalizeFirstChar(model);
        } else {
            return CarbonTextUtils.capitalizeFirstChar(manufacturer) + " " + model;
        }
    }

    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isTablet(final Context context) {
        return context.getResources().getBoolean(R.bool.carbon_is_tablet);
    }

}
