/*
 * An OkHttp interceptor that stamps every outgoing request with one User-Agent string. The string
 * is built once at construction from a fixed library version, the device name and the Android SDK
 * level.
 */
package com.garrinix.carbon.seamless.network.interceptor;

import android.content.Context;
import android.os.Build;

import com.garrinix.carbon.utils.DeviceUtils;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class UserAgentInterceptor implements Interceptor {

    private final String userAgent;

    public UserAgentInterceptor(final Context context) {
        userAgent = createUserAgentString(context);
    }

    /**
     * On SDK 28, for example, this yields "Carbon Seamless/0.0.1 (<device name>; Android 28)",
     * formatted with the default locale.
     */
    private String createUserAgentString(final Context context) {
        return String.format(Locale.getDefault(), "Carbon Seamless/%s (%s; Android %d)",
                "0.0.1", DeviceUtils.getDeviceName(), Build.VERSION.SDK_INT);
    }

    @Override
    public final Response intercept(final Chain chain) throws IOException {
        // header() replaces any existing User-Agent value instead of adding a second one.
        final Request request = chain.request().newBuilder()
                .header("User-Agent", userAgent)
                .build();
        return chain.proceed(request);
    }
}
