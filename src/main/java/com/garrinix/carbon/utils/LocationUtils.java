package com.garrinix.carbon.utils;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

public final class LocationUtils {

    private LocationUtils() { }

    /**
     * Returns the most accurate last known location of the enabled providers,
     * or null if the fine location permission is not granted or no location is known.
     */
    public static Location getLastKnownLocation(Context context) {
        Location currentLocation = null;
        // Without ACCESS_FINE_LOCATION the method returns null and never touches LocationManager.
        if (PermissionUtils.isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationManager locationManager = (LocationManager)
                    context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                // Only enabled providers are asked; a disabled provider's cached fix is ignored.
                List<String> providers = locationManager.getProviders(true);
                if (providers != null) {
                    for (String provider : providers) {
                        Location location = locationManager.getLastKnownLocation(provider);
                        if (location != null) {
                            // getAccuracy is a radius in metres: the smaller value is the more
                            // precise fix; for example 10 m replaces 50 m.
                            if (currentLocation == null || location.getAccuracy()
                                    < currentLocation.getAccuracy()) {
                                currentLocation = location;
                            }
                        }
                    }
                }
            }
        }
        return currentLocation;
    }

}
