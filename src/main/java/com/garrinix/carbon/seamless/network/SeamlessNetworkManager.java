/*
 * Creates the two Retrofit services that fetch the ad manifest and the test configuration, sharing
 * one OkHttp client and one Gson instance. Gson is given a custom adapter, so AdType values in the
 * JSON are read through AdTypeTypeAdapter. Both services can return RxJava observables through the
 * registered call adapter. The services are built once in the constructor and handed out unchanged
 * by the getters.
 */
package com.garrinix.carbon.seamless.network;

import android.content.Context;

import com.garrinix.carbon.seamless.network.interceptor.UserAgentInterceptor;
import com.garrinix.carbon.seamless.network.model.AdType;
import com.garrinix.carbon.seamless.network.service.ManifestService;
import com.garrinix.carbon.seamless.network.service.TestConfigService;
import com.garrinix.carbon.seamless.network.typeadapter.AdTypeTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class SeamlessNetworkManager {

    private final ManifestService manifestService;
    private final TestConfigService testConfigService;

    public SeamlessNetworkManager(final Context context) {
        final OkHttpClient okHttpClient = createOkHttpClient(context);
        final Gson gson = new GsonBuilder().registerTypeAdapter(AdType.class, new AdTypeTypeAdapter()).create();
        final Retrofit.Builder builder = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient);
        // The same Retrofit.Builder is reused: baseUrl replaces the earlier value, and each
        // build() produces a separate Retrofit, so the second base URL does not change the first
        // service.
        manifestService = builder.baseUrl("https://s.mediahost.example/").build()
                .create(ManifestService.class);
        testConfigService = builder.baseUrl("https://s3-eu-west-1.amazonaws.com/").build()
                .create(TestConfigService.class);
    }

    private OkHttpClient createOkHttpClient(final Context context) {
        // BASIC logs only request and response lines, without headers or bodies. Interceptors run
        // in the order they are added, so logging sees each request before UserAgentInterceptor
        // sets its header.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        return new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(new UserAgentInterceptor(context))
                .build();
    }

    public ManifestService getManifestService() {
        return manifestService;
    }

    public TestConfigService getTestConfigService() {
        return testConfigService;
    }
}
