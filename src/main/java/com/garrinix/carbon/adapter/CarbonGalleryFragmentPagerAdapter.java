/*
 * Fixes the item type of CarbonBaseTypeFragmentPagerAdapter to gallery items and passes the
 * manager and list straight to it. It adds no behaviour and stays abstract.
 */
package com.garrinix.carbon.adapter;

import android.support.v4.app.FragmentManager;

import com.garrinix.carbon.network.model.CarbonGalleryInterface;

import java.util.List;

/**
 * FragmentPagerAdapter used to display a list of {@link CarbonGalleryInterface} objects.
 */
public abstract class CarbonGalleryFragmentPagerAdapter<G extends CarbonGalleryInterface>
        extends CarbonBaseTypeFragmentPagerAdapter<G> {

    public CarbonGalleryFragmentPagerAdapter(FragmentManager fragmentManager, List<G> items) {
        super(fragmentManager, items);
    }

}
