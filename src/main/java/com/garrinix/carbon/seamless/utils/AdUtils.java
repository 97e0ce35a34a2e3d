/*
 * Builds and sends Google Publisher ad requests for banner-style and interstitial ads described by
 * the loaded Manifest. Each public loader first checks that a manifest exists, seamless ads are
 * enabled and the AdConfig has an entity. It then picks an Ad by trying the config's categories
 * from last to first, falling back to the manifest's default ads. The chosen ad unit is set on a
 * new PublisherAdView or PublisherInterstitialAd, and the request built by getPublisherAdRequest
 * is sent only when the config has ads enabled. Feed ads are picked by the same category walk.
 */
package com.garrinix.carbon.seamless.utils;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;

import com.garrinix.carbon.core.CarbonApp;
import com.garrinix.carbon.debugscreen.log.CLog;
import com.garrinix.carbon.listener.CarbonBannerListener;
import com.garrinix.carbon.listener.CarbonInterstitialAdListener;
import com.garrinix.carbon.seamless.config.AdConfig;
import com.garrinix.carbon.seamless.network.model.Ad;
import com.garrinix.carbon.seamless.network.model.AdContainer;
import com.garrinix.carbon.seamless.network.model.AdType;
import com.garrinix.carbon.seamless.network.model.FeedAd;
import com.garrinix.carbon.seamless.network.model.Manifest;
import com.garrinix.carbon.utils.AppUtils;
import com.garrinix.carbon.utils.DeviceUtils;
import com.garrinix.carbon.utils.Keys;
import com.garrinix.carbon.utils.LocationUtils;
import com.garrinix.carbon.widget.CarbonAdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.orhanobut.hawk.Hawk;

import java.util.List;

public final class AdUtils {

    private static final String TAG = AdUtils.class.getSimpleName();

    private AdUtils() {
    }

    public static void loadMreAd(Context context, AdConfig adConfig, CarbonAdView adView) {
        loadStandaloneAd(context, adConfig, adView, AdType.MRE, true);
    }

    public static void loadMreAd(Context context, AdConfig adConfig, CarbonAdView adView,
            boolean allowMediation) {
        loadStandaloneAd(context, adConfig, adView, AdType.MRE, allowMediation);
    }

    public static void loadMmaAd(Context context, AdConfig adConfig, CarbonAdView adView) {
        AdType adType;
        // Tablets get a leaderboard in place of the MMA size; the rest of the load is the same as
        // for MRE.
        if (DeviceUtils.isTablet(context)) {
            adType = AdType.LB;
        } else {
            adType = AdType.MMA;
        }
        loadStandaloneAd(context, adConfig, adView, adType, true);
    }

    public static void loadMmaAd(Context context, AdConfig adConfig, CarbonAdView adView,
            boolean allowMediation) {
        AdType adType;
        if (DeviceUtils.isTablet(context)) {
            adType = AdType.LB;
        } else {
            adType = AdType.MMA;
        }
        loadStandaloneAd(context, adConfig, adView, adType, allowMediation);
    }

    private static void loadStandaloneAd(Context context, AdConfig adConfig,
            CarbonAdView adView, AdType adType, boolean allowMediation) {
        // Returns quietly when there is no manifest, seamless is off, the config is null or has an
        // empty entity, or the view is null.
        if (adsCannotBeShown(adConfig, adView)) {
            return;
        }

        Ad ad = getStandaloneAd(adType, adConfig.getCategoriesArray());
        // Null when neither a category nor the default container has an ad of this type.
        if (ad == null) {
            return;
        }

        // The ad view is hidden so that no empty slot stays on screen when the ad is too wide.
        if (ad.isAdBiggerThanScreenWidth()) {
            adView.setVisibility(View.GONE);
            CLog.e(TAG, "Failed to load leaderboard ad because screen width is smaller than " +
                    "required with to display ad");
            return;
        }

        PublisherAdView publisherAdView = new PublisherAdView(context);
        publisherAdView.setAdUnitId(ad.getAdUnitId());
        publisherAdView.setAdSizes(ad.getAdSizes());
        publisherAdView.setAdListener(new CarbonBannerListener(
                adView, publisherAdView, allowMediation));
        // Ad unit, sizes and listener are set even when ads are disabled; only the request itself
        // is skipped.
        if (adConfig.getAdsEnabled()) {
            publisherAdView.loadAd(getPublisherAdRequest(context, adConfig));
            CLog.d(TAG, "Requested standalone ad with ad unit: " + ad.getAdUnitId());
        }
    }

    public static void loadInterstitialAd(Context context, AdConfig adConfig) {
        if (adsCannotBeShown(adConfig)) {
            return;
        }

        loadInterstitialAd(context, getStandaloneAd(
                AdType.INTERSTITIAL, adConfig.getCategoriesArray()), adConfig);
    }

    public static void loadFallbackInterstitialAd(Context context, AdConfig adConfig) {
        if (adsCannotBeShown()) {
            return;
        }

        // Unlike loadInterstitialAd, this skips the config check and the interstitial stack limit,
        // and it uses the manifest's video fallback ad instead of a category lookup.
        loadInterstitial(context, Manifest.get().getVideoFallbackInterstitialAd(), adConfig);
    }

    private static void loadInterstitialAd(Context context, Ad ad, AdConfig adConfig) {
        if (CarbonApp.getInstance().isInterstitialAdStackFull()) {
            return;
        }

        loadInterstitial(context, ad, adConfig);
    }

    private static void loadInterstitial(Context context, Ad ad, AdConfig adConfig) {
        if (ad == null) {
            return;
        }

        PublisherInterstitialAd publisherInterstitialAd = new PublisherInterstitialAd(context);
        publisherInterstitialAd.setAdUnitId(ad.getAdUnitId());
        publisherInterstitialAd.setAdListener(new CarbonInterstitialAdListener(
                publisherInterstitialAd));
        if (adConfig.getAdsEnabled()) {
            publisherInterstitialAd.loadAd(getPublisherAdRequest(context, adConfig));
            CLog.d(TAG, "Requested interstitial ad with ad unit: " + ad.getAdUnitId());
        }
    }

    /**
     * Collects targeting from the config and the device: content id, content url, categories, last
     * known location, the stored advertising id as publisher-provided id, custom keyword pairs, a
     * keyword and app info. Null or empty inputs are left out, except app info, which is always
     * added last.
     */
    public static PublisherAdRequest getPublisherAdRequest(Context context, AdConfig adConfig) {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();

        // Add contentId custom targeting
        if (!TextUtils.isEmpty(adConfig.getContentId())) {
            builder.addCustomTargeting("contentId",
                    adConfig.getContentId());
        }

        // Add content url
        if (!TextUtils.isEmpty(adConfig.getContentUrl())) {
            builder.setContentUrl(adConfig.getContentUrl());
        }

        // Add category custom targeting
        List<String> categories = adConfig.getCategories();
        if (categories != null && !categories.isEmpty()) {
            builder.addCustomTargeting(
                    "category", categories);
        }

        // Add location
        Location lastKnownLocation = LocationUtils.getLastKnownLocation(context);
        if (lastKnownLocation != null) {
            builder.setLocation(lastKnownLocation);
        }

        // Add advertising id
        if (Hawk.get(Keys.KEY_ADVERTISING_ID) != null) {
            builder.setPublisherProvidedId(
                    Hawk.get(Keys.KEY_ADVERTISING_ID));
        }

        CLog.d(TAG, "Requested publisher ad with adConfig: [" + adConfig + "]");
        CLog.d(TAG, "Last known location: " + lastKnownLocation);

        // Add custom keywords
        List<CustomKeyword> customKeywords = adConfig.getCustomKeywords();
        if (customKeywords != null && !customKeywords.isEmpty()) {
            for (CustomKeyword customKeyword : customKeywords) {
                builder.addCustomTargeting(customKeyword.getKey(), customKeyword.getValues());
            }
        }

        // Add keyword
        if (!TextUtils.isEmpty(adConfig.getKeyword())) {
            builder.addKeyword(adConfig.getKeyword());
        }

        return builder.addCustomTargeting("appInfo",
                AppUtils.getAppInfo(context)).build();
    }

    /**
     * Resolves the ad the way getStandaloneAd does and returns only its ad unit id; callers must
     * make sure such an ad exists.
     */
    static String getStandaloneAdUnit(Manifest manifest, AdType adType, String... categories) {
        return getStandaloneAd(manifest, adType, categories).getAdUnitId();
    }

    private static Ad getStandaloneAd(AdType adType, String... categories) {
        return getStandaloneAd(Manifest.get(), adType, categories);
    }

    private static Ad getStandaloneAd(Manifest manifest, AdType adType, String... categories) {
        Ad ad = null;
        // Categories are tried from the last one back to the first, so later entries take
        // priority. For ["news", "sports"], a sports ad wins over a news ad, and the first hit
        // ends the loop.
        for (int i = categories.length - 1; i >= 0; i--) {
            ad = RxAdUtils.getStandaloneAd(manifest, adType, categories[i]);
            if (ad != null) {
                break;
            }
        }
        // The manifest's default standalone container is asked for the type only when no category
        // matched. It may have none either, which leaves null.
        if (ad == null && manifest != null) {
            AdContainer<Ad> adContainer = manifest.getDefaultStandaloneAds();
            if (adContainer != null) {
                ad = adContainer.getAdForType(adType);
            }
        }
        return ad;
    }

    public static List<FeedAd> getFeedAds(AdConfig adConfig) {
        if (adsCannotBeShown(adConfig)){
            return null;
        }
        return getFeedAds(Manifest.get(), adConfig.getCategoriesArray());
    }

    /**
     * Uses the same category walk as for standalone ads, but a category counts as found only when
     * it yields a non-empty list, because RxAdUtils.getFeedAds can give an empty list rather than
     * null when nothing matches.
     */
    static List<FeedAd> getFeedAds(Manifest manifest, String... categories) {
        List<FeedAd> feedAds = null;
        for (int i = categories.length - 1; i >= 0; i--) {
            feedAds = RxAdUtils.getFeedAds(manifest, categories[i]);
            if (feedAds != null && feedAds.size() > 0) {
                break;
            }
        }
        if ((feedAds == null || feedAds.isEmpty())) {
            // When no category matched, the manifest's default feed ads are returned, and these
            // may themselves be null or empty.
            feedAds = manifest.getDefaultFeedAds();
        }
        return feedAds;
    }

    /**
     * Base check shared by every loader: a manifest must be loaded and seamless ads must be
     * switched on in CarbonApp.
     */
    private static boolean adsCannotBeShown() {
        return !Manifest.exists() || !CarbonApp.getInstance().isSeamlessEnabled();
    }

    static boolean adsCannotBeShown(AdConfig adConfig) {
        // Adds the rule that a config must be given and must have a non-empty entity; VideoAdUtils
        // relies on this check too.
        return adsCannotBeShown() ||
                adConfig == null ||
                TextUtils.isEmpty(adConfig.getEntity());
    }

    private static boolean adsCannotBeShown(AdConfig adConfig, CarbonAdView adView) {
        return adsCannotBeShown(adConfig) || adView == null;
    }

}
