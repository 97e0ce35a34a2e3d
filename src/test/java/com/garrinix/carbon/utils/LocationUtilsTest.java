package com.garrinix.carbon.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationUtilsTest {
    private static Location fix(String provider, float accuracy) {
        Location location = new Location(provider);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void mostAccurateFixOfEnabledProvidersOnlyWithPermission() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Passive holds the most accurate fix, 1 m, but it is disabled, so it must be ignored.
        lm.setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        // Network is 500 m against GPS at 10 m; the smaller accuracy radius wins.
        lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 500f));
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 10f));
        lm.setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix(LocationManager.PASSIVE_PROVIDER, 1f));

        // Without a location permission the result is null, not an exception.
        assertNull(LocationUtils.getLastKnownLocation(app));
        // Fine location alone is enough.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // GPS is picked as the most accurate of the enabled providers.
        assertEquals(LocationManager.GPS_PROVIDER, LocationUtils.getLastKnownLocation(app).getProvider());
    }
}
