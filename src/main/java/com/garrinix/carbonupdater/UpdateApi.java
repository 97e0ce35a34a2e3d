/*
 * Declares the Retrofit endpoint that asks the version-check service whether an update exists. It
 * sends platform, app id and version as query parameters and emits the parsed config as an RxJava
 * Observable.
 */
package com.garrinix.carbonupdater;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

interface UpdateApi {
    @GET("q/s/mobileversioncontroller/check.ashx")
    Observable<UpdateConfig> getUpdateConfig(@Query("platform") final String platform,
                                             @Query("appId") final String packageName,
                                             @Query("version") final String versionCode);
}
