/*
 * Looks up the device advertising id through Google Play Services off the main thread and saves it
 * with Hawk under the advertising id key, where AdUtils reads it when building ad requests.
 * storeAdvertisingId subscribes to a one-shot Observable that runs the lookup on the io scheduler
 * and delivers the id on the main thread. Lookup failures are printed and turn into a null id.
 */
package com.garrinix.carbon.seamless.utils;

import android.content.Context;

import com.garrinix.carbon.utils.Keys;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.orhanobut.hawk.Hawk;

import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class AdIdUtils {

    private AdIdUtils() {
    }

    /**
     * Calls Google Play Services library to acquire advertising id and stores it.
     */
    public static void storeAdvertisingId(final Context context) {
        // Subscribing starts the lookup. No subscription is kept, so it can't be cancelled, and
        // anything that reaches onError is dropped.
        getAdIdObservable(context).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(String advertisingId) {
                Hawk.put(Keys.KEY_ADVERTISING_ID, advertisingId);
            }
        });
    }

    private static Observable<String> getAdIdObservable(final Context context) {
        // getAdvertisingIdInfo blocks, so it runs on a background thread, and observeOn moves the
        // Hawk write back to the main thread.
        return createAdIdObservable(context)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static Observable<String> createAdIdObservable(final Context context) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // Emits exactly one value, possibly null, and then completes.
                subscriber.onNext(getAdvertisingId(context));
                subscriber.onCompleted();
            }
        });
    }

    private static String getAdvertisingId(Context context) {
        AdvertisingIdClient.Info adInfo;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
            return null;
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
            return null;
        }

        return adInfo.getId();
    }

}
