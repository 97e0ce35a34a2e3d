package com.google.deviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.Context;
import android.util.Base64;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdvertisingIdProviderTest {
    private static final String KEY = Base64.encodeToString(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, Base64.NO_WRAP);
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void restore() {
        AdvertisingIdClient.playServicesAvailable = true;
    }

    /** A scrambled 256-byte block, URL-safe base64 without padding. */
    private static void assertEncodedId(String id) {
        assertEquals(id, 342, id.length());
        assertEquals(256, Base64.decode(id, Base64.URL_SAFE).length);
    }

    @Test
    public void deviceIdIsEncodedWithAndWithoutAdvertisingId() {
        String withAdId = AdvertisingIdProvider.create(KEY, context).getDeviceId(context);
        assertEncodedId(withAdId);
        // random padding: every call gives another token
        assertNotEquals(withAdId, AdvertisingIdProvider.create(KEY, context).getDeviceId(context));

        AdvertisingIdClient.playServicesAvailable = false;
        assertEncodedId(AdvertisingIdProvider.create(KEY, context).getDeviceId(context));
    }

    @Test
    public void errorCodes() {
        // a key the codec cannot read: the scrambler has no key -> IOException -> "3"
        assertEquals("3", AdvertisingIdProvider.create("not base64!", context).getDeviceId(context));

        // nothing written -> "5"
        DeviceIdBase.initialize(KEY, context, new Base64TextCodec());
        AbstractDeviceIdProvider empty = new AbstractDeviceIdProvider(context, new Base64TextCodec(), new ProtoMessageBuffer()) {
            @Override
            protected void prepareContext(Context c) {
            }
        };
        assertEquals("5", empty.getDeviceId(context));
    }
}
