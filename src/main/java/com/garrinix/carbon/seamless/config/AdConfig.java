/*
 * Describes how and where ads should be requested for one piece of content: an entity string that
 * also serves as a hyphen-separated category list, content identifiers, keywords and on/off
 * switches. Instances are made only through Builder, which reads the app-wide custom keywords from
 * CarbonApp when the builder is created. getCategories derives the category list on its first call
 * and caches it. getCustomKeywords merges per-content and app-wide keywords into a new list on
 * every call. Two shared presets exist: the home page with ads shown, and live stream with every
 * switch left at false.
 */
package com.garrinix.carbon.seamless.config;

import com.garrinix.carbon.core.CarbonApp;
import com.garrinix.carbon.seamless.utils.CustomKeyword;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdConfig {

    public static final String AD_CATEGORY_DEFAULT = "default";
    public static final String AD_CATEGORY_LIVE_STREAM = "livestream";
    public static final String AD_CATEGORY_HOME_PAGE = "homepage";

    /**
     * HOME_PAGE is the only preset that turns ads on; LIVE_STREAM keeps the Builder default of
     * false for every flag. Both presets run Builder's constructor, and so
     * CarbonApp.getInstance(), as soon as AdConfig is first loaded.
     */
    public static final AdConfig HOME_PAGE = AdConfig.builder(AD_CATEGORY_HOME_PAGE).showAds(true).build();
    public static final AdConfig LIVE_STREAM = AdConfig.builder(AD_CATEGORY_LIVE_STREAM).build();

    /**
     * Not set by the constructor; getCategories fills it on first use.
     */
    private List<String> categories;
    private String contentId;
    private String contentUrl;
    private List<CustomKeyword> customKeywords;
    private List<CustomKeyword> appWideCustomKeywords;
    /**
     * Besides naming the content, this string is the source that getCategories splits into
     * categories.
     */
    private final String entity;
    private String keyword;
    private boolean isAdsEnabled;
    private boolean isAdColonyAdsEnabled;
    private boolean isVideoFallbackInterstitialEnabled;

    public static Builder builder(final String entity) {
        return new Builder(entity);
    }

    /**
     * Lists are stored as the same references the builder holds, so two configs built from one
     * builder share them.
     */
    private AdConfig(final Builder builder) {
        contentId = builder.contentId;
        contentUrl = builder.contentUrl;
        customKeywords = builder.customKeywords;
        appWideCustomKeywords = builder.appWideCustomKeywords;
        entity = builder.entity;
        keyword = builder.keyword;
        isAdsEnabled = builder.isAdsEnabled;
        isAdColonyAdsEnabled = builder.isAdColonyAdsEnabled;
        isVideoFallbackInterstitialEnabled = builder.isVideoFallbackInterstitialEnabled;
    }

    /**
     * Splits entity on every "-", trims each piece, and caches the result. For example, "homepage
     * - live" gives ["homepage", "live"], and "a-" gives ["a"] because split drops trailing empty
     * pieces. A null entity returns null and caches nothing. The cached list comes from
     * Arrays.asList, so it is fixed-size: add and remove throw UnsupportedOperationException.
     */
    public List<String> getCategories() {
        if (entity == null) {
            return null;
        }
        if (categories == null) {
            final String[] tempCategories = entity.split("-");
            for (int i = 0; i < tempCategories.length; i++) {
                tempCategories[i] = tempCategories[i].trim();
            }
            categories = Arrays.asList(tempCategories);
        }
        return categories;
    }

    /**
     * Calls getCategories first so the categories field is filled before it is read here; a fresh
     * array is returned on each call.
     */
    public String[] getCategoriesArray() {
        return getCategories() == null ? null : categories.toArray(new String[0]);
    }

    public String getEntity() {
        return entity;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    /**
     * Content keywords come first, then app-wide ones, with duplicates kept. The result is never
     * null: it is an empty list when both sources are null or empty.
     */
    public List<CustomKeyword> getCustomKeywords() {
        final List<CustomKeyword> combinedCustomKeywords = new ArrayList<>();
        if (customKeywords != null && !customKeywords.isEmpty()) {
            combinedCustomKeywords.addAll(customKeywords);
        }
        if (appWideCustomKeywords != null && !appWideCustomKeywords.isEmpty()) {
            combinedCustomKeywords.addAll(appWideCustomKeywords);
        }
        return combinedCustomKeywords;
    }

    public String getKeyword() {
        return keyword;
    }

    public boolean getAdsEnabled() {
        return isAdsEnabled;
    }

    public boolean getAdColonyAdsEnabled() {
        return isAdColonyAdsEnabled;
    }

    public boolean getVideoFallbackInterstitialEnabled() {
        return isVideoFallbackInterstitialEnabled;
    }

    @Override
    public String toString() {
        return "AdConfig{" +
                "categories=" + categories +
                ", contentId='" + contentId + '\'' +
                ", contentUrl='" + contentUrl + '\'' +
                ", customKeywords=" + customKeywords +
                ", appWideCustomKeywords=" + appWideCustomKeywords +
                ", entity='" + entity + '\'' +
                '}';
    }

    /**
     * All boolean flags default to false. Entity is fixed at construction and may be null, in
     * which case getCategories returns null.
     */
    public static final class Builder {

        private String contentId;
        private String contentUrl;
        private List<CustomKeyword> customKeywords;
        private final List<CustomKeyword> appWideCustomKeywords;
        private final String entity;
        private String keyword;
        private boolean isAdsEnabled;
        private boolean isAdColonyAdsEnabled;
        private boolean isVideoFallbackInterstitialEnabled;

        public Builder(final String entity) {
            this.entity = entity;
            // App-wide keywords are taken once, here, rather than when build() is called.
            appWideCustomKeywords = CarbonApp.getInstance().getCustomKeywords();
        }

        public final Builder contentId(final String contentId) {
            this.contentId = contentId;
            return this;
        }

        public final Builder contentUrl(final String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public final Builder customKeywords(final List<CustomKeyword> customKeywords) {
            this.customKeywords = customKeywords;
            return this;
        }

        public final Builder keyword(final String keyword) {
            this.keyword = keyword;
            return this;
        }

        public final Builder showAds(final boolean isAdsEnabled) {
            this.isAdsEnabled = isAdsEnabled;
            return this;
        }

        public final Builder showAdColonyAds(final boolean isAdColonyAdsEnabled) {
            this.isAdColonyAdsEnabled = isAdColonyAdsEnabled;
            return this;
        }

        public final Builder showVideoFallbackInterstitialAd(final boolean isVideoFallbackInterstitialEnabled) {
            this.isVideoFallbackInterstitialEnabled = isVideoFallbackInterstitialEnabled;
            return this;
        }

        /**
         * Each call creates a new AdConfig that shares this builder's list references.
         */
        public final AdConfig build() {
            return new AdConfig(this);
        }
    }
}
