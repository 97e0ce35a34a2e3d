package com.google.deviceid;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.IOException;

/**
 * Writes the device fields every ID carries and holds the key that ByteScrambler uses.
 */
public abstract class DeviceIdBase extends AbstractDeviceIdProvider {
    /**
     * Shared by every instance and replaced on each initialize.
     */
    private static byte[] scramblerKey;

    protected DeviceIdBase(Context context, BinaryTextCodec codec, MessageBuffer buffer) {
        super(context, codec, buffer);
    }

    /**
     * Called on every create; a key the codec cannot read leaves no key, so IDs come back as "3".
     */
    protected static synchronized void initialize(String publicKeyBase64, Context context,
                                                  BinaryTextCodec codec) {
        try {
            // A null key string clears the key as well.
            scramblerKey = publicKeyBase64 == null ? null : codec.decode(publicKeyBase64);
        } catch (IllegalArgumentException e) {
            // An undecodable key clears any earlier key rather than keeping it.
            scramblerKey = null;
        }
    }

    static synchronized byte[] getScramblerKey() {
        return scramblerKey;
    }

    @Override
    protected void prepareContext(Context context) {
        try {
            // The numbers are field tags, so changing them changes the encoded ID.
            writeVarint64(1, displayMetrics.widthPixels);
            writeVarint64(2, displayMetrics.heightPixels);
            writeVarint64(3, displayMetrics.densityDpi);
            writeVarint64(4, Build.VERSION.SDK_INT);
            // The model is written only when present; the four numbers always are.
            if (Build.MODEL != null) {
                writeString(5, Build.MODEL);
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * The Android ID stands in for the advertising ID on devices without Play Services.
     */
    protected String getFallbackId(Context context) throws DeviceIdException {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Null and empty both count as missing.
        if (TextUtils.isEmpty(androidId)) {
            throw new DeviceIdException("No Android ID");
        }
        return androidId;
    }
}
