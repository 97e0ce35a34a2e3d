package com.garrinix.carbon.adapter;

import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;

/**
 * PagerAdapter over a typed list of items, one page each.
 */
public abstract class CarbonBaseTypePagerAdapter<T> extends PagerAdapter {

    protected ArrayList<T> items;

    /**
     * The list is shared, not copied.
     */
    public CarbonBaseTypePagerAdapter(ArrayList<T> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Throws IndexOutOfBoundsException outside 0 to getCount() - 1.
     */
    public T getItem(int position) {
        return items.get(position);
    }
}
