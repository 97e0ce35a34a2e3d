/*
 * Builds a URL query string from optional parameters, skipping any pair with a null key or value.
 * Uri.Builder encodes each key and value.
 */
package com.garrinix.carbon.utils;

import android.net.Uri;
import android.text.TextUtils;

public final class SafeUriBuilder {
    private final Uri.Builder builder = new Uri.Builder();

    public final SafeUriBuilder appendQueryParameter(String key, String value) {
        if (key != null && value != null) {
            builder.appendQueryParameter(key, value);
        }
        return this;
    }

    /**
     * The values are joined with the delimiter first and encoded as one value. A null or empty
     * array adds nothing.
     */
    public final SafeUriBuilder appendQueryParameter(String key, String delimiter, String... values) {
        if (key != null && values != null && values.length != 0) {
            builder.appendQueryParameter(key, TextUtils.join(delimiter, values));
        }
        return this;
    }

    @Override
    public final String toString() {
        String builderString = builder.toString();
        // With no scheme or path, the builder gives "?q=1" after one parameter and "" with none.
        // The empty check keeps charAt from failing on "".
        return !builderString.isEmpty() && builderString.charAt(0) == '?'
                ? builderString.substring(1) : builderString;
    }
}
