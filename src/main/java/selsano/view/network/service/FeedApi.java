/*
 * Retrofit endpoints that return RxJava observables: one item by id from the supercontents path,
 * and two lists read from addresses the caller supplies.
 */
package selsano.view.network.service;

import java.util.ArrayList;

import selsano.view.model.response.BluTvItem;
import selsano.view.model.response.FeedItem;
import selsano.view.model.response.HomeFeedResponse;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Url;

import rx.Observable;

public interface FeedApi {

    @GET("supercontents/{id}?format=json")
    Observable<BluTvItem> getBluTvItem(@Path("id") String id);

    @GET
    Observable<ArrayList<FeedItem>> getFeedList(@Url String url);

    @GET
    Observable<HomeFeedResponse> getHomeFeedList(@Url String url);
}
