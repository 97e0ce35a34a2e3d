/*
 * Declares a Retrofit call that fetches the ad manifest JSON, putting app id, device type and
 * version into the path and emitting the result through an Observable.
 */
package com.garrinix.carbon.seamless.network.service;

import com.garrinix.carbon.seamless.network.model.Manifest;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

public interface ManifestService {

    @GET("q/s/admanifest/android/{appId}/{deviceType}/{version}.json")
    Observable<Manifest> getManifest(
            @Path("appId") String appId,
            @Path("deviceType") String deviceType,
            @Path("version") String version
    );

}
