/*
 * A schedule tab pager that opens on the current day's tab once its adapter is set. The layout is
 * fixed, and subclasses must supply fetchItems.
 */
package com.garrinix.carbon.fragment;

import android.support.v4.app.FragmentPagerAdapter;

import com.garrinix.carbon.R;
import com.garrinix.carbon.adapter.CarbonSchedulePagerAdapter;
import com.garrinix.carbon.network.model.CarbonScheduleInterface;
import com.garrinix.carbon.utils.DateUtils;

public abstract class CarbonSchedulePagerFragment<A extends CarbonSchedulePagerAdapter, S extends CarbonScheduleInterface>
		extends CarbonDynamicTabPagerFragment<A, S> {

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_carbon_dynamic_tab_pager;
	}

	@Override
	protected void setViewPagerAdapter(FragmentPagerAdapter viewPagerAdapter) {
		super.setViewPagerAdapter(viewPagerAdapter);
		// Selects the tab at the index getCurrentDayOfWeek returns, so tabs must be ordered in
		// that same day order.
		getViewPager().setCurrentItem(DateUtils.getCurrentDayOfWeek());
	}

	@Override
	protected abstract void fetchItems();
}
