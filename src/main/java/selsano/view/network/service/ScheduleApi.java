/*
 * Retrofit endpoint that loads the week's program guide as a list of schedule items, taking no
 * parameters.
 */
package selsano.view.network.service;

import java.util.ArrayList;

import selsano.view.model.response.ScheduleItem;

import retrofit2.http.GET;

import rx.Observable;

public interface ScheduleApi {

    @GET("programguide/week?format=json")
    Observable<ArrayList<ScheduleItem>> getScheduleList();
}
