/*
 * A manifest group of ads of one kind, either plain Ad or FeedAd, tagged with the categories it
 * inherits from BaseAdContainer. getAdForType picks the first ad of a given AdType.
 */
package com.garrinix.carbon.seamless.network.model;

import java.util.List;

import rx.functions.Func1;
import rx.observables.BlockingObservable;
import rx.Observable;

public final class AdContainer<T extends Ad> extends BaseAdContainer {

    private List<T> ads;

    public final List<T> getAds() {
        return ads;
    }

    /**
     * Filters the list in order using ==, which matches enum constants exactly. BlockingObservable
     * waits synchronously over the in-memory list, and firstOrDefault(null) returns null when
     * nothing matches. The result is typed as Ad, not T.
     */
    public final Ad getAdForType(final AdType adType) {
        if (ads == null || ads.isEmpty()) {
            return null;
        }
        return BlockingObservable.from(Observable.from(ads).filter(new Func1<Ad, Boolean>() {
            @Override
            public Boolean call(final Ad ad) {
                return ad.getAdType() == adType;
            }
        })).firstOrDefault(null);
    }

    @Override
    public final String toString() {
        return "AdContainer{" +
                "adCategories=" + getAdCategories() +
                ", ads=" + ads +
                '}';
    }
}
