/*
 * Retrofit endpoint that fetches one article as JSON, putting the given id into the supercontents
 * path.
 */
package selsano.view.network.service;

import selsano.view.model.response.ArticleItem;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

public interface ArticleApi {

    @GET("supercontents/{id}?format=json")
    Observable<ArticleItem> getArticle(@Path("id") String id);
}
