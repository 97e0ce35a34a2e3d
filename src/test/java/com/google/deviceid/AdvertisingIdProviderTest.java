package com.google.deviceid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.Context;
import android.util.Base64;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.protobuf.nano.CodedInputByteBufferNano;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.security.MessageDigest;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdvertisingIdProviderTest {
    private static final String KEY = Base64.encodeToString(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, Base64.NO_WRAP);
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void restore() {
        // The flag is static, so it is reset for the tests that follow.
        AdvertisingIdClient.playServicesAvailable = true;
    }

    /** A scrambled 256-byte block, URL-safe base64 without padding. */
    private static void assertEncodedId(String id) {
        // 256 bytes make 85 full groups of three, which is 340 chars. The one byte left adds 2
        // more, giving 342 with no padding.
        assertEquals(id, 342, id.length());
        assertEquals(256, Base64.decode(id, Base64.URL_SAFE).length);
    }

    /** An id read back (the scrambler undoes itself with the same key): its MD5 checked, its field 24. */
    private static String field24(String id) throws Exception {
        byte[] block = new byte[256];
        new ByteScrambler().scramble(Base64.decode(id, Base64.URL_SAFE), block);
        // Bytes 0-15 are the MD5 of bytes 16-255.
        assertArrayEquals(Arrays.copyOf(block, 16), MessageDigest.getInstance("MD5").digest(Arrays.copyOfRange(block, 16, 256)));
        // Byte 16 holds the message length and the message starts at 17. & 0xff reads the length
        // as 0..255, not as a negative byte.
        CodedInputByteBufferNano message = CodedInputByteBufferNano.newInstance(block, 17, block[16] & 0xff);
        for (int tag = message.readTag(); tag != 0; tag = message.readTag()) {
            // Field 24 with wire type 2 (length-delimited): 24 << 3 | 2 = 194.
            if (tag == (24 << 3 | 2)) {
                return message.readString();
            }
            message.skipField(tag);
        }
        // Null when the message has no field 24.
        return null;
    }

    @Test
    public void deviceIdIsEncodedWithAndWithoutAdvertisingId() throws Exception {
        AdvertisingIdProvider provider = AdvertisingIdProvider.create(KEY, context);
        String withAdId = provider.getDeviceId(context);
        assertEncodedId(withAdId);
        // Field 24 holds the advertising id in its normalized form.
        assertEquals(provider.normalizeUuid(AdvertisingIdClient.getAdvertisingIdInfo(context).getId()), field24(withAdId));
        // random padding: every call gives another token
        assertNotEquals(withAdId, AdvertisingIdProvider.create(KEY, context).getDeviceId(context));

        AdvertisingIdClient.playServicesAvailable = false;
        // Without play services the id still has the full size.
        assertEncodedId(AdvertisingIdProvider.create(KEY, context).getDeviceId(context));
    }

    @Test
    public void errorCodes() {
        // a key the codec cannot read: the scrambler has no key -> IOException -> "3"
        assertEquals("3", AdvertisingIdProvider.create("not base64!", context).getDeviceId(context));

        // nothing written -> "5"
        DeviceIdBase.initialize(KEY, context, new Base64TextCodec());
        // An empty prepareContext writes nothing into the message, which gives "5".
        AbstractDeviceIdProvider empty = new AbstractDeviceIdProvider(context, new Base64TextCodec(), new ProtoMessageBuffer()) {
            @Override
            protected void prepareContext(Context c) {
            }
        };
        assertEquals("5", empty.getDeviceId(context));
    }
}
