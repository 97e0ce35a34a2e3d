/*
 * Base for tab pagers with a fixed set of tabs: it supplies its own layout and, once the view
 * exists, installs the adapter a subclass builds.
 */
package com.garrinix.carbon.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.garrinix.carbon.R;

public abstract class CarbonStaticTabPagerFragment<A extends FragmentPagerAdapter> extends CarbonBaseTabPagerFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_carbon_static_tab_pager;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setViewPagerAdapter(createViewPagerAdapter());
    }

    /**
     * Called from onViewCreated after the base class has set up its views, so it runs again each
     * time the view is recreated.
     */
    protected abstract A createViewPagerAdapter();

}
