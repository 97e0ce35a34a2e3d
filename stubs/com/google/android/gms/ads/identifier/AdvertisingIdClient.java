// Stand-in for Play Services' advertising-id client: a per-device UUID kept in SharedPreferences.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    /** Test switch: false makes this a device without Play Services, so without an advertising id. */
    public static volatile boolean playServicesAvailable = true;

    private final Context context;
    private boolean started;

    public AdvertisingIdClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void start() throws IOException, GooglePlayServicesNotAvailableException,
            GooglePlayServicesRepairableException {
        if (!playServicesAvailable) {
            throw new GooglePlayServicesNotAvailableException(1);
        }
        started = true;
    }

    public Info getInfo() throws IOException {
        if (!started || !playServicesAvailable) {
            throw new IOException("Not connected to Play Services");
        }
        SharedPreferences prefs = context.getSharedPreferences("adid_settings", Context.MODE_PRIVATE);
        String id = prefs.getString("adid_key", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("adid_key", id).commit();
        }
        return new Info(id, false);
    }

    /**
     * There is no main-thread check here; Play Services throws IllegalStateException when this is
     * called on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException,
            GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        AdvertisingIdClient client = new AdvertisingIdClient(context);
        client.start();
        return client.getInfo();
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
