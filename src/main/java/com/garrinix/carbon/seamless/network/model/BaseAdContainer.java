/*
 * Base for manifest ad containers. It holds the category names read from the JSON key "adCategory"
 * and answers whether one of them matches a given category.
 */
package com.garrinix.carbon.seamless.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import rx.functions.Func1;
import rx.observables.BlockingObservable;
import rx.Observable;

public abstract class BaseAdContainer {

    @SerializedName("adCategory")
    private List<String> adCategories;

    public List<String> getAdCategories() {
        return adCategories;
    }

    /**
     * Matching ignores case, so "Default" matches "default". Each match is mapped to true and the
     * first one is taken; the result is false when nothing passes the filter.
     */
    public boolean containsCategory(final String category) {
        return BlockingObservable.from(Observable.from(adCategories).filter(new Func1<String, Boolean>() {
            @Override
            public Boolean call(final String adCategory) {
                return adCategory.equalsIgnoreCase(category);
            }
        }).flatMap(new Func1<String, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(final String adCategory) {
                return Observable.just(true);
            }
        })).firstOrDefault(false);
    }
}
