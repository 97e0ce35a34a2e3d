/*
 * Finds the first container in a list whose categories include the given one. It blocks the
 * calling thread while scanning and returns null for a null or empty list or when nothing matches.
 */
package com.garrinix.carbon.seamless.utils;

import com.garrinix.carbon.seamless.network.model.BaseAdContainer;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.observables.BlockingObservable;

public final class AdContainerUtils {

    private AdContainerUtils() {
    }

    public static <T extends BaseAdContainer> T getAdContainer(
            List<T> adContainers, final String category) {
        if (adContainers == null || adContainers.isEmpty()) {
            return null;
        }

        Observable<T> observable = Observable.from(adContainers);
        return BlockingObservable.from(observable.filter(new Func1<T, Boolean>() {
            @Override
            public Boolean call(T adContainer) {
                return adContainer.containsCategory(category);
            }
        })).firstOrDefault(null);
    }

}
