/*
 * The display-ad part of the manifest: one video-fallback interstitial, feed ad groups and
 * standalone ad groups, with JSON keys mapped by SerializedName. The default helpers pass their
 * group list and the "default" category to AdContainerUtils.getAdContainer.
 */
package com.garrinix.carbon.seamless.network.model;

import com.garrinix.carbon.seamless.config.AdConfig;
import com.garrinix.carbon.seamless.utils.AdContainerUtils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class DisplayAds {

    @SerializedName("videoFallback")
    private Ad videoFallbackInterstitialAd;
    @SerializedName("feed")
    private List<AdContainer<FeedAd>> feedAds;
    @SerializedName("standalone")
    private List<AdContainer<Ad>> standaloneAds;

    public final List<AdContainer<Ad>> getStandaloneAds() {
        return standaloneAds;
    }

    /**
     * Returns whatever AdContainerUtils finds for the "default" category, without further checks.
     */
    public final AdContainer<Ad> getDefaultStandaloneAds() {
        return AdContainerUtils.getAdContainer(standaloneAds, AdConfig.AD_CATEGORY_DEFAULT);
    }

    public final List<AdContainer<FeedAd>> getFeedAds() {
        return feedAds;
    }

    /**
     * A missing group, a missing ads list and an empty ads list all become null, so callers only
     * need to test for null.
     */
    public final List<FeedAd> getDefaultFeedAds() {
        final AdContainer<FeedAd> adContainer =
                AdContainerUtils.getAdContainer(feedAds, AdConfig.AD_CATEGORY_DEFAULT);
        return adContainer != null && adContainer.getAds() != null && !adContainer.getAds().isEmpty() ?
                adContainer.getAds() : null;
    }

    public final Ad getVideoFallbackInterstitialAd() {
        return videoFallbackInterstitialAd;
    }

    @Override
    public final String toString() {
        return "DisplayAds{" +
                "videoFallbackInterstitialAd=" + videoFallbackInterstitialAd +
                ", feedAds=" + feedAds +
                ", standaloneAds=" + standaloneAds +
                '}';
    }
}
