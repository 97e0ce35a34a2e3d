/*
 * Adds the advertising ID and its limit-ad-tracking flag to the device-ID message. A create call
 * starts a background thread when no client exists yet. That thread connects one
 * AdvertisingIdClient shared by all instances and releases a one-shot latch when it finishes.
 * Reads wait at most two seconds on that latch. If Play Services is reported unavailable, the
 * static fallback flag switches every instance to getFallbackId, and nothing shown ever clears it.
 */
package com.google.deviceid;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AdvertisingIdProvider extends DeviceIdBase {
    /**
     * Set only after a successful connect; read and written under the class lock.
     */
    private static AdvertisingIdClient adClient = null;
    /**
     * Single count, released by the fetcher on every outcome. Once open, it never blocks again.
     */
    private static CountDownLatch initLatch = new CountDownLatch(1);
    /**
     * Volatile because the fetcher thread writes it while callers read it outside any lock.
     */
    private static volatile boolean fallbackMode = false;
    private boolean adEnabled = true;

    public static AdvertisingIdProvider create(String publicKeyBase64, Context context) {
        return build(publicKeyBase64, context);
    }

    private static AdvertisingIdProvider build(String publicKeyBase64, Context context) {
        Base64TextCodec codec = new Base64TextCodec();
        initialize(publicKeyBase64, context, codec);
        synchronized (AdvertisingIdProvider.class) {
            // A fetcher starts only while no client exists, so a failed connect is attempted again
            // by the next create.
            if (adClient == null) {
                Thread thread = new Thread(new AdvertisingIdFetcher(context));
                thread.start();
            }
        }
        return new AdvertisingIdProvider(context, codec, new ProtoMessageBuffer());
    }

    private AdvertisingIdProvider(Context context, BinaryTextCodec codec, MessageBuffer buffer) {
        super(context, codec, buffer);
    }

    private AdvertisingIdInfo fetchAdInfo() throws IOException {
        try {
            // A timeout or interrupt returns an info with a null ID, and prepareContext then
            // writes none of the advertising fields.
            if (!initLatch.await(2L, TimeUnit.SECONDS)) {
                return new AdvertisingIdInfo(null, false);
            }
        } catch (InterruptedException e) {
            return new AdvertisingIdInfo(null, false);
        }
        String adId;
        boolean limitAdTrackingEnabled = false;
        // getInfo runs under the class lock, so it never overlaps a fetcher's connect.
        synchronized (AdvertisingIdProvider.class) {
            if (adClient == null) {
                return new AdvertisingIdInfo(null, false);
            }
            AdvertisingIdClient.Info info = adClient.getInfo();
            adId = info.getId();
            // A UUID-shaped ID is shortened to its encoded 16 bytes; other values pass through as
            // they are.
            adId = normalizeUuid(adId);
            limitAdTrackingEnabled = info.isLimitAdTrackingEnabled();
        }
        return new AdvertisingIdInfo(adId, limitAdTrackingEnabled);
    }

    @Override
    protected final void prepareContext(Context context) {
        super.prepareContext(context);
        try {
            // Field 24 carries the advertising ID normally, and the fallback ID when fallback mode
            // is on or the ad ID is disabled.
            if (!fallbackMode && adEnabled) {
                AdvertisingIdInfo adInfo = fetchAdInfo();
                String adId = adInfo.getId();
                // Without an ID, fields 28, 26 and 24 are all skipped. With one, they are written
                // in that order, 28 holding 1 or 0 for the tracking limit.
                if (adId != null) {
                    writeVarint64(28, adInfo.isLimitAdTrackingEnabled() ? 1 : 0);
                    writeVarint64(26, 5L);
                    writeString(24, adId);
                }
            } else {
                writeString(24, getFallbackId(context));
            }
        } catch (IOException | DeviceIdException e) {
        }
    }

    /**
     * Pairs an ID, null when unavailable, with the limit-ad-tracking flag.
     */
    final class AdvertisingIdInfo {
        private String adId;
        private boolean limitAdTracking;

        public AdvertisingIdInfo(String adId, boolean limitAdTracking) {
            this.adId = adId;
            this.limitAdTracking = limitAdTracking;
        }

        public final String getId() {
            return adId;
        }

        public final boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }

    private static final class AdvertisingIdFetcher implements Runnable {
        private Context appContext;

        public AdvertisingIdFetcher(Context context) {
            // Keeps the application context so the long-lived shared client does not hold the
            // caller's context. It falls back to the given context when none is available.
            appContext = context.getApplicationContext();
            if (appContext == null) {
                appContext = context;
            }
        }

        @Override
        public final void run() {
            synchronized (AdvertisingIdProvider.class) {
                try {
                    if (adClient == null) {
                        AdvertisingIdClient client = new AdvertisingIdClient(appContext);
                        client.start();
                        adClient = client;
                    }
                } catch (GooglePlayServicesNotAvailableException e) {
                    // Only "not available" switches to fallback mode. Repairable and I/O failures
                    // leave adClient null and fallback off, so the ID is just omitted.
                    fallbackMode = true;
                } catch (GooglePlayServicesRepairableException ignored) {
                } catch (IOException e) {
                } finally {
                    // Counting down in finally means waiters are released even when connecting
                    // throws.
                    initLatch.countDown();
                }
            }
        }
    }
}
