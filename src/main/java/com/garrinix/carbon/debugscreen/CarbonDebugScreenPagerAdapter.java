/*
 * Feeds the panel's two tabs: position 1 is the log page and any other position is the manifests
 * page. Titles come from TITLES, whose length also sets the page count.
 */
package com.garrinix.carbon.debugscreen;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

final class CarbonDebugScreenPagerAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = {"Manifests", "Log"};

    public CarbonDebugScreenPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public final Fragment getItem(int position) {
        return position == 1
                ? CarbonLogFragment.newInstance()
                : CarbonTestConfigFragment.newInstance();
    }

    @Override
    public final int getCount() {
        return TITLES.length;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
