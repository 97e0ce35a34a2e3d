/*
 * Checks and requests single runtime permissions through the support library. isPermissionGranted
 * compares ContextCompat's result with PERMISSION_GRANTED, and LocationUtils calls it before
 * reading locations. Each request overload wraps one permission in an array. The answer arrives
 * later in the fragment's or activity's onRequestPermissionsResult with the same requestCode.
 */
package com.garrinix.carbon.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

public final class PermissionUtils {

    private PermissionUtils() { }

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Fragment fragment, String permission, int requestCode) {
        @SuppressWarnings("unchecked")
        String[] permissions = new String[]{permission};
        fragment.requestPermissions(permissions, requestCode);
    }

    public static void requestPermissions(final Activity activity, String permission,
                                          int requestCode) {
        @SuppressWarnings("unchecked")
        String[] permissions = new String[]{permission};
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
