/*
 * Stores Carbon model objects in a Bundle under the Keys constants and reads values back. Each
 * getter returns a fixed default when the bundle is null or lacks the key. The put methods hand
 * the objects straight to putParcelable or putParcelableArrayList, so the model interfaces must be
 * Parcelable types for this to compile.
 */
package com.garrinix.carbon.utils;

import android.os.Bundle;
import android.os.Parcelable;

import com.garrinix.carbon.network.model.CarbonArticleInterface;
import com.garrinix.carbon.network.model.CarbonFeedInterface;
import com.garrinix.carbon.network.model.CarbonGalleryInterface;
import com.garrinix.carbon.network.model.CarbonMenuInterface;
import com.garrinix.carbon.network.model.CarbonScheduleInterface;

import java.util.ArrayList;

public final class BundleUtils {

    private BundleUtils() {
    }

    public static void putMenuItemsToBundle(final Bundle outState, final ArrayList<? extends CarbonMenuInterface> menuItems) {
        outState.putParcelableArrayList(Keys.KEY_MENU_ITEMS, menuItems);
    }

    public static void putMenuItemToBundle(final Bundle outState, final CarbonMenuInterface menuItem) {
        outState.putParcelable(Keys.KEY_MENU_ITEM, menuItem);
    }

    public static void putGalleryItemToBundle(final Bundle outState, final CarbonGalleryInterface galleryItem) {
        outState.putParcelable(Keys.KEY_GALLERY_ITEM, galleryItem);
    }

    public static void putFeedItemToBundle(final Bundle outState, final CarbonFeedInterface feedItem) {
        outState.putParcelable(Keys.KEY_FEED_ITEM, feedItem);
    }

    public static void putScheduleItemsToBundle(final Bundle outState, final ArrayList<? extends CarbonScheduleInterface> scheduleItems) {
        outState.putParcelableArrayList(Keys.KEY_SCHEDULE_ITEMS, scheduleItems);
    }

    public static void putArticleItemToBundle(final Bundle outState, final CarbonArticleInterface articleItem) {
        outState.putParcelable(Keys.KEY_ARTICLE_ITEM, articleItem);
    }

    /**
     * Uses KEY_ARTICLE_ITEM, the same key as putArticleItemToBundle. A bundle therefore holds at
     * most one of the two, and a reader fetches either one with that key.
     */
    public static void putPushItemToBundle(final Bundle outState, final CarbonArticleInterface articleItem) {
        outState.putParcelable(Keys.KEY_ARTICLE_ITEM, articleItem);
    }

    /**
     * A missing key or a null bundle gives 0, which callers cannot tell apart from a stored 0.
     */
    public static int getIntFromBundle(final Bundle bundle, final String key) {
        if (bundle != null && bundle.containsKey(key)) {
            return bundle.getInt(key);
        }
        return 0;
    }

    public static boolean getBooleanFromBundle(final Bundle bundle, final String key) {
        if (bundle != null && bundle.containsKey(key)) {
            return bundle.getBoolean(key);
        }
        return false;
    }

    public static String getStringFromBundle(final Bundle bundle, final String key) {
        if (bundle != null && bundle.containsKey(key)) {
            return bundle.getString(key);
        }
        return null;
    }

    /**
     * T is inferred from the caller's assignment, so a value of another Parcelable type fails with
     * ClassCastException at the call site, not here.
     */
    public static <T extends Parcelable> T getParcelableFromBundle(final Bundle bundle, final String key) {
        if (bundle != null && bundle.containsKey(key)) {
            return bundle.getParcelable(key);
        }
        return null;
    }

    /**
     * Returns null, not an empty list, when nothing is stored.
     */
    public static <T extends Parcelable> ArrayList<T> getParcelableArrayListFromBundle(final Bundle bundle, final String key) {
        if (bundle != null && bundle.containsKey(key)) {
            return bundle.getParcelableArrayList(key);
        }
        return null;
    }

}
