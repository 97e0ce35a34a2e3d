/*
 * Answers manifest lookups for a single category with RxJava, blocking the calling thread until a
 * result is ready. Containers are filtered to those that hold the category, and their ads are
 * streamed in list order, first container first. Standalone lookups keep the first ad of the
 * wanted type, feed lookups gather every matching ad, and video lookups return the first matching
 * container.
 */
package com.garrinix.carbon.seamless.utils;

import com.garrinix.carbon.seamless.network.model.Ad;
import com.garrinix.carbon.seamless.network.model.AdContainer;
import com.garrinix.carbon.seamless.network.model.AdType;
import com.garrinix.carbon.seamless.network.model.FeedAd;
import com.garrinix.carbon.seamless.network.model.Manifest;
import com.garrinix.carbon.seamless.network.model.VideoAdContainer;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.internal.operators.OperatorToObservableList;
import rx.observables.BlockingObservable;

final class RxAdUtils {

    private RxAdUtils() {
    }

    private static <T extends Ad> Observable<T> getAdObservable(
            List<AdContainer<T>> adContainers, final String category) {
        // Assumes the list is non-null; both callers check it first.
        Observable<AdContainer<T>> observable = Observable.from(adContainers);
        return observable.filter(new Func1<AdContainer<T>, Boolean>() {
            @Override
            public Boolean call(AdContainer<T> adContainer) {
                return adContainer.containsCategory(category);
            }
        }).flatMap(new Func1<AdContainer<T>, Observable<T>>() {
            @Override
            public Observable<T> call(AdContainer<T> adContainer) {
                return Observable.from(adContainer.getAds());
            }
        });
    }

    static Ad getStandaloneAd(Manifest manifest, final AdType adType, String category) {
        if (manifest == null || manifest.getStandaloneAds() == null) {
            return null;
        }

        // firstOrDefault stops at the first matching ad and gives null when no container or ad
        // matches.
        return BlockingObservable.from(getAdObservable(manifest.getStandaloneAds(), category)
                .filter(new Func1<Ad, Boolean>() {
                    @Override
                    public Boolean call(Ad ad) {
                        return ad.getAdType() == adType;
                    }
                })).firstOrDefault(null);
    }

    static List<FeedAd> getFeedAds(Manifest manifest, String category) {
        if (manifest == null || manifest.getFeedAds() == null) {
            return null;
        }

        return BlockingObservable.from(getAdObservable(manifest.getFeedAds(), category)
                .lift(OperatorToObservableList.<FeedAd>instance()))
                .firstOrDefault(null);
    }

    static VideoAdContainer getVideoAdContainer(Manifest manifest, final String category) {
        // Unlike the other lookups, this one needs a non-null manifest.
        if (manifest.getVideoAdContainers() == null) {
            return null;
        }

        Observable<VideoAdContainer> observable = Observable.from(manifest.getVideoAdContainers());
        return BlockingObservable.from(observable.filter(new Func1<VideoAdContainer, Boolean>() {
            @Override
            public Boolean call(VideoAdContainer videoAdContainer) {
                return videoAdContainer.containsCategory(category);
            }
        })).firstOrDefault(null);
    }

}
