/*
 * Converts bytes to URL-safe Base64 without line breaks or padding, and decodes Base64 text back
 * to bytes.
 */
package com.google.deviceid;

import android.util.Base64;

final class Base64TextCodec implements BinaryTextCodec {
    @Override
    public final String encode(byte[] bytes) {
        // Dropping padding makes 16 bytes encode to 22 characters instead of 24.
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    @Override
    public final byte[] decode(String source) throws IllegalArgumentException {
        // Malformed input throws IllegalArgumentException.
        return Base64.decode(source, Base64.NO_WRAP);
    }
}
