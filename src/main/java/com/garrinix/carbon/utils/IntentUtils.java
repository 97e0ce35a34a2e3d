/*
 * Puts ids, titles, positions, model objects and video config into Intent extras under the Keys
 * constants, one extra per call. A later put under the same key replaces the earlier value.
 */
package com.garrinix.carbon.utils;

import android.content.Intent;

import com.garrinix.carbon.config.CarbonVideoConfig;
import com.garrinix.carbon.network.model.CarbonArticleInterface;
import com.garrinix.carbon.network.model.CarbonFeedInterface;
import com.garrinix.carbon.network.model.CarbonGalleryInterface;
import com.garrinix.carbon.network.model.CarbonPushInterface;

import java.util.ArrayList;

public final class IntentUtils {

    private IntentUtils() {
    }

    public static void putGalleryIdToIntent(final Intent intent, final String galleryId) {
        intent.putExtra(Keys.KEY_GALLERY_ID, galleryId);
    }

    public static void putGalleryTitleToIntent(final Intent intent, final String galleryTitle) {
        intent.putExtra(Keys.KEY_GALLERY_TITLE, galleryTitle);
    }

    /**
     * KEY_FEED_ITEM and KEY_ARTICLE_ITEM match the keys BundleUtils uses. A receiver can therefore
     * read these from getExtras() with the BundleUtils getters.
     */
    public static void putFeedItemToIntent(final Intent intent, final CarbonFeedInterface feedItem) {
        intent.putExtra(Keys.KEY_FEED_ITEM, feedItem);
    }

    /**
     * The list goes in as a Parcelable ArrayList. BundleUtils.getParcelableArrayListFromBundle
     * with KEY_FEED_ITEMS returns it, or null if it is absent.
     */
    public static void putFeedItemsToIntent(final Intent intent, final ArrayList<? extends CarbonFeedInterface> feedItems) {
        intent.putParcelableArrayListExtra(Keys.KEY_FEED_ITEMS, feedItems);
    }

    public static void putGalleryItemsToIntent(final Intent intent, final ArrayList<? extends CarbonGalleryInterface> galleryItems) {
        intent.putParcelableArrayListExtra(Keys.KEY_GALLERY_ITEMS, galleryItems);
    }

    /**
     * Read back with BundleUtils.getIntFromBundle, which gives 0 when this was never set, the same
     * as an explicit start at 0.
     */
    public static void putGalleryStartPositionToIntent(final Intent intent, final int galleryStartPosition) {
        intent.putExtra(Keys.KEY_GALLERY_START_POSITION, galleryStartPosition);
    }

    public static void putFeedIdToIntent(final Intent intent, final String feedId) {
        intent.putExtra(Keys.KEY_FEED_ID, feedId);
    }

    public static void putFeedTypeToIntent(final Intent intent, final String feedType) {
        intent.putExtra(Keys.KEY_FEED_TYPE, feedType);
    }

    public static void putPositionToIntent(final Intent intent, final int position) {
        intent.putExtra(Keys.KEY_POSITION, position);
    }

    public static void putScreenNameToIntent(final Intent intent, final String screenName) {
        intent.putExtra(Keys.KEY_SCREEN_NAME, screenName);
    }

    public static void putArticleItemToIntent(final Intent intent, final CarbonArticleInterface articleItem) {
        intent.putExtra(Keys.KEY_ARTICLE_ITEM, articleItem);
    }

    /**
     * Writes under KEY_PUSH_ITEM, whereas BundleUtils.putPushItemToBundle uses KEY_ARTICLE_ITEM,
     * so the key to read depends on which helper stored the item.
     */
    public static void putPushItemToIntent(final Intent intent, final CarbonPushInterface pushItem) {
        intent.putExtra(Keys.KEY_PUSH_ITEM, pushItem);
    }

    public static void putVideoConfigToIntent(final Intent intent, final CarbonVideoConfig videoConfig) {
        intent.putExtra(Keys.KEY_VIDEO_CONFIG, videoConfig);
    }

}
