package com.google.deviceid;

import android.util.Base64;

final class Base64TextCodec implements BinaryTextCodec {
    @Override
    public final String encode(byte[] bytes) {
        // Flags 11 are URL_SAFE | NO_WRAP | NO_PADDING, so output has no '+', '/', '=' or line
        // breaks.
        return Base64.encodeToString(bytes, 11);
    }

    @Override
    public final byte[] decode(String source) throws IllegalArgumentException {
        // Flag 2 is NO_WRAP; malformed input throws IllegalArgumentException.
        return Base64.decode(source, 2);
    }
}
