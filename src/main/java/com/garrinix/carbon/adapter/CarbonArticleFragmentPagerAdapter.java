/*
 * Abstract pager adapter for feed items that passes the fragment manager and feed list unchanged
 * to CarbonBaseTypeFragmentPagerAdapter and adds nothing else.
 */
package com.garrinix.carbon.adapter;

import android.support.v4.app.FragmentManager;

import com.garrinix.carbon.network.model.CarbonFeedInterface;

import java.util.List;

/**
 * @description Used to set article content into ViewPager.
 */
public abstract class CarbonArticleFragmentPagerAdapter<F extends CarbonFeedInterface> extends CarbonBaseTypeFragmentPagerAdapter<F> {

    public CarbonArticleFragmentPagerAdapter(FragmentManager fm, List<F> feeds) {
        super(fm, feeds);
    }

}
