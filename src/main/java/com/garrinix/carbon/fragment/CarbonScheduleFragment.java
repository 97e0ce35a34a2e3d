/*
 * A tab page that lists schedule items handed in through the "schedule_items" argument rather than
 * fetching them. Refresh and paging are turned off, and the fragment reports itself as a tab.
 */
package com.garrinix.carbon.fragment;

import android.os.Bundle;
import android.view.View;

import com.garrinix.carbon.adapter.CarbonScheduleAdapter;
import com.garrinix.carbon.network.model.CarbonScheduleInterface;
import com.garrinix.carbon.utils.BundleUtils;

import java.util.ArrayList;

public abstract class CarbonScheduleFragment<A extends CarbonScheduleAdapter, S extends CarbonScheduleInterface>
		extends CarbonListFragment<A, S> {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final ArrayList<S> scheduleItems = BundleUtils.getParcelableArrayListFromBundle(getArguments(), "schedule_items");
		// Set after super.onViewCreated, so the list view already exists.
		getListView().setAdapter(createListAdapter(scheduleItems));
	}

	@Override
	protected boolean isRefreshEnabled() {
		return false;
	}

	@Override
	protected boolean isPagingEnabled() {
		return false;
	}

	@Override
	protected boolean isTabFragment() {
		return true;
	}
}
