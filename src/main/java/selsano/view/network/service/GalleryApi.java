/*
 * Retrofit endpoint that fetches a gallery item as JSON, with the id put into the supercontents
 * path.
 */
package selsano.view.network.service;

import selsano.view.model.response.GalleryItem;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

public interface GalleryApi {

    @GET("supercontents/{id}?format=json")
    Observable<GalleryItem> getGalleryItems(@Path("id") String id);
}
