/*
 * Pager screen with a ViewPager and a scrollable TabLayout, whose tab colors and indicator come
 * from subclass resource ids. `setViewPagerAdapter` must run after `onViewCreated`. It attaches
 * the adapter, builds the tabs from it, selects `getStartPosition()` and sets the activity
 * toolbar's elevation to 0 so the toolbar sits flush with the tabs. `onDestroy` restores the
 * standard toolbar elevation. Seamless, Gemius and analytics are switched off for this container.
 */
package com.garrinix.carbon.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.garrinix.carbon.R;
import com.garrinix.carbon.core.CarbonBaseFragment;

public abstract class CarbonBaseTabPagerFragment extends CarbonBaseFragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (ViewPager) view.findViewById(R.id.carbon_view_pager);
        tabLayout = (TabLayout) view.findViewById(R.id.carbon_tab_layout);
        customizeTabLayout(tabLayout);
    }

    @Override
    protected boolean isSeamlessEnabled() {
        return false;
    }

    @Override
    protected boolean isGemiusEnabled() {
        return false;
    }

    @Override
    protected boolean isAnalyticsEnabled() {
        return false;
    }

    @Override
    public void onDestroy() {
        // Restores the elevation removed in `setViewPagerAdapter`, because the activity toolbar
        // outlives this fragment.
        setToolbarElevation(getResources().getDimensionPixelSize(R.dimen.carbon_toolbar_elevation));
        super.onDestroy();
    }

    private void customizeTabLayout(TabLayout tabLayout) {
        Resources resources = getResources();

        tabLayout.setTabTextColors(
                resources.getColor(getTabNormalTextColorResId()),
                resources.getColor(getTabSelectedTextColorResId()));
        tabLayout.setSelectedTabIndicatorColor(
                resources.getColor(getTabSelectedIndicatorColorResId()));
        tabLayout.setSelectedTabIndicatorHeight(resources.getDimensionPixelOffset(getTabIndicatorHeightResId()));
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    protected int getTabIndicatorHeightResId() {
        return R.dimen.carbon_tab_indicator_height;
    }

    protected void setViewPagerAdapter(FragmentPagerAdapter viewPagerAdapter) {
        viewPager.setAdapter(viewPagerAdapter);
        // Must follow `setAdapter`, since the tabs are generated from the adapter's pages;
        // selecting the start item comes after so that the tab indicator follows it.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(getStartPosition());

        setToolbarElevation(0);
    }

    protected int getStartPosition() {
        return 0;
    }

    protected final ViewPager getViewPager() {
        return viewPager;
    }

    protected final TabLayout getTabLayout() {
        return tabLayout;
    }

    /**
     * Does nothing when the activity has no toolbar.
     */
    private void setToolbarElevation(int value) {
        Toolbar toolbar = getActivityToolbar();
        if (toolbar != null) {
            ViewCompat.setElevation(toolbar, value);
        }
    }

    protected abstract int getTabNormalTextColorResId();

    protected abstract int getTabSelectedTextColorResId();

    protected abstract int getTabSelectedIndicatorColorResId();
}
