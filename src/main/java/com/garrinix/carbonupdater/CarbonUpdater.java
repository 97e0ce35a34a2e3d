package com.garrinix.carbonupdater;

import android.content.Context;
import android.content.pm.PackageManager;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Asks the version controller whether this package and version code must or may be updated, and
 * hands the listener the dialog to show (or null) exactly once.
 */
public final class CarbonUpdater {
    private static final String BASE_URL = "https://s.mediahost.example/";
    private static final String PLATFORM = "android";

    private CarbonUpdater() {
    }

    public static void check(Context context, int dialogThemeResId, UpdateDialogListener listener) {
        // A new client is built on every call; nothing is kept between checks.
        UpdateApi updateApi = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(UpdateApi.class);

        // The request runs on the io scheduler and its result arrives on the main thread, where
        // the dialog is built.
        updateApi.getUpdateConfig(PLATFORM, context.getPackageName(), getVersionCode(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new UpdateConfigSubscriber(
                        new UpdateDialogManager(context, dialogThemeResId, listener), listener));
    }

    private static String getVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // Sent as "0" when the package cannot be read.
            return "0";
        }
    }
}
