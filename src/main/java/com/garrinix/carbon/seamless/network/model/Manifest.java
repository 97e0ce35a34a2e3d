/*
 * The ad manifest from the server, stored whole under one Hawk key so it can be read back later.
 * The static save, get and exists methods work on that stored copy. The instance getters reach
 * into data, and return null when the display or video section they need is missing instead of
 * dereferencing it.
 */
package com.garrinix.carbon.seamless.network.model;

import com.orhanobut.hawk.Hawk;

import java.util.List;

public final class Manifest extends BaseResponse {

    private static final String KEY_MANIFEST = "carbon_seamless_manifest";

    private Data data;

    //region Static Methods

    public static void save(final Manifest manifest) {
        // Replaces any manifest stored earlier under the same key.
        Hawk.put(KEY_MANIFEST, manifest);
    }

    public static Manifest get() {
        // Use exists() to tell whether a stored copy is present before relying on this result.
        return Hawk.get(KEY_MANIFEST);
    }

    public static boolean exists() {
        return Hawk.contains(KEY_MANIFEST);
    }

    //endregion

    public final Data getData() {
        return data;
    }

    public final List<AdContainer<Ad>> getStandaloneAds() {
        return !isDisplayAdsPresent() ? null : data.getDisplayAds().getStandaloneAds();
    }

    public final AdContainer<Ad> getDefaultStandaloneAds() {
        return !isDisplayAdsPresent() ? null : data.getDisplayAds().getDefaultStandaloneAds();
    }

    public final List<AdContainer<FeedAd>> getFeedAds() {
        return !isDisplayAdsPresent() ? null : data.getDisplayAds().getFeedAds();
    }

    public final List<FeedAd> getDefaultFeedAds() {
        return !isDisplayAdsPresent() ? null : data.getDisplayAds().getDefaultFeedAds();
    }

    public final List<VideoAdContainer> getVideoAdContainers() {
        return !isVideoAdsPresent() ? null : data.getVideoAds().getAds();
    }

    public final VideoAdContainer getDefaultVideoAdContainer() {
        return !isVideoAdsPresent() ? null : data.getVideoAds().getDefaultVideoAdContainer();
    }

    public final Ad getVideoFallbackInterstitialAd() {
        return !isDisplayAdsPresent() ? null : data.getDisplayAds().getVideoFallbackInterstitialAd();
    }

    public final boolean isDisplayAdsPresent() {
        return data != null && data.getDisplayAds() != null;
    }

    public final boolean isVideoAdsPresent() {
        return data != null && data.getVideoAds() != null;
    }

    /**
     * False when the video section is missing; otherwise the flag from VideoAds.
     */
    public final boolean useDefaultImaPlayer() {
        return isVideoAdsPresent() && data.getVideoAds().useDefaultImaPlayer();
    }

    @Override
    public final String toString() {
        return "Manifest{" +
                "data=" + data +
                '}';
    }
}
