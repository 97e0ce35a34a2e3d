/*
 * Retrofit endpoints that each fetch a JSON array from an address the caller supplies:
 * competitions, extra submenu entries and menu items.
 */
package selsano.view.network.service;

import java.util.ArrayList;

import selsano.view.model.response.Competition;
import selsano.view.model.response.MenuItem;
import selsano.view.model.response.SubMenuItem;

import retrofit2.http.GET;
import retrofit2.http.Url;

import rx.Observable;

public interface MenuApi {

    /**
     * No request is sent until the returned Observable is subscribed to.
     */
    @GET
    Observable<ArrayList<Competition>> getCompetitionItem(@Url String url);

    @GET
    Observable<ArrayList<SubMenuItem>> getMenuExtraItem(@Url String url);

    @GET
    Observable<ArrayList<MenuItem>> getMenuItems(@Url String url);
}
