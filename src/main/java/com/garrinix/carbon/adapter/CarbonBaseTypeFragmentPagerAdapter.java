package com.garrinix.carbon.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Fragment pager over a typed list; subclasses give the fragment for each item.
 */
public abstract class CarbonBaseTypeFragmentPagerAdapter<T> extends FragmentStatePagerAdapter {

    protected List<T> items;

    /**
     * The list is shared, not copied. After its size changes, call notifyDataSetChanged, or
     * ViewPager throws.
     */
    public CarbonBaseTypeFragmentPagerAdapter(FragmentManager fragmentManager, List<T> items) {
        super(fragmentManager);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
