/*
 * Retrofit calls fetching geoblock rules and account geo-IP data; each runs only when executed or
 * enqueued.
 */
package selsano.view.retrofit.connection.service;

import selsano.view.retrofit.geo.GeoBlockResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ContentService {

    @GET("geoblock.json")
    Call<GeoBlockResponse> getGeoBlock();

    @GET("account/geoip")
    Call<Object> getGeoIp();
}
