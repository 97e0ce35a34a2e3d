package com.garrinix.carbon.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * Keeps the pages a pager adapter removed, per view type, to hand them back as convert views.
 * A scrap view is preferred for the position it last showed.
 */
public class CarbonRecycleBin {

    private SparseArray<View>[] scrapViews;

    /**
     * Must run before any other call. It also drops every scrap view kept so far.
     */
    @SuppressWarnings("unchecked")
    public void setViewTypeCount(int viewTypeCount) {
        if (viewTypeCount < 1) {
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }
        scrapViews = new SparseArray[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++) {
            scrapViews[i] = new SparseArray<>();
        }
    }

    /**
     * viewType must be in 0 to viewTypeCount - 1. With no view for this position, the one with the
     * highest key is taken; null when the type has none.
     */
    public View getScrapView(int position, int viewType) {
        SparseArray<View> scrap = scrapViews[viewType];
        int index = scrap.indexOfKey(position);
        if (index < 0) {
            index = scrap.size() - 1;
        }
        if (index < 0) {
            return null;
        }
        View view = scrap.valueAt(index);
        scrap.removeAt(index);
        return view;
    }

    public void addScrapView(View scrap, int position, int viewType) {
        // A view already kept for this position and type is replaced and dropped.
        scrapViews[viewType].put(position, scrap);
    }

    /**
     * After a data change a position may show another item: scrap views stay, but no longer
     * match the position they showed.
     */
    public void scrapActiveViews() {
        // Keys -1, -2, ... never equal a position, so these views come back only as the fallback.
        // Views at 2, 5 and 7 get keys -1, -2 and -3.
        for (int type = 0; type < scrapViews.length; type++) {
            SparseArray<View> unmatched = new SparseArray<>();
            for (int i = 0; i < scrapViews[type].size(); i++) {
                unmatched.put(-1 - i, scrapViews[type].valueAt(i));
            }
            scrapViews[type] = unmatched;
        }
    }
}
