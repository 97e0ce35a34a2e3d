/*
 * Retrofit endpoint that asks medialink for a MediaConfig, sending the given path as a URL-encoded
 * query parameter.
 */
package selsano.view.network.service;

import selsano.view.model.response.MediaConfig;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface MediaApi {

    @GET("v2/medialink?format=json")
    Observable<MediaConfig> getMediaUrl(@Query("path") String path);
}
