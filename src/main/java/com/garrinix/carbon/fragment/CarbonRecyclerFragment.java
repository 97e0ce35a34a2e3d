/*
 * Shows a paged list in a RecyclerView grid by wrapping the subclass adapter twice: first in a
 * seamless wrapper built with an optional AdConfig, then in a load-more wrapper, which is the only
 * adapter the RecyclerView holds. onViewCreated binds the view and sets the layout manager and
 * spacing, and createAndSetListAdapter builds the wrapper chain. addItemsToAdapter either replaces
 * or appends items according to pageNumber. A scroll listener asks for the next page near the end
 * of the list, using the incrementPageNumber flag as a one-shot gate. Resume, pause and destroy
 * are forwarded to the wrappers once they exist.
 */
package com.garrinix.carbon.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garrinix.carbon.R;
import com.garrinix.carbon.adapter.CarbonBaseTypeRecyclerAdapter;
import com.garrinix.carbon.adapter.CarbonLoadMoreRecyclerWrapperAdapter;
import com.garrinix.carbon.adapter.CarbonSpacingItemDecoration;
import com.garrinix.carbon.seamless.adapter.CarbonSeamlessRecyclerWrapperAdapter;
import com.garrinix.carbon.seamless.config.AdConfig;

import java.util.ArrayList;

public abstract class CarbonRecyclerFragment<A extends CarbonBaseTypeRecyclerAdapter, T>
		extends CarbonBaseListFragment<T> {

	private RecyclerView recyclerView;
	private GridLayoutManager layoutManager;
	private CarbonSeamlessRecyclerWrapperAdapter<A> seamlessWrapperAdapter;
	private CarbonLoadMoreRecyclerWrapperAdapter<CarbonSeamlessRecyclerWrapperAdapter<A>> loadMoreWrapperAdapter;
	/**
	 * Runs on every scroll state change and counts rows through the layout manager, so wrapper
	 * rows are included. For example, with 40 rows and a threshold of 5, any last visible position
	 * of 35 or more passes. incrementPageNumber is cleared after one request, so later scroll
	 * events cannot load the same page twice until the flag is set again.
	 */
	private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - PAGING_VISIBLE_THRESHOLD) {
				if (incrementPageNumber && isPagingEnabled()) {
					pageNumber++;
					onLoadMore(pageNumber);
					incrementPageNumber = false;
				}
			}
		}
	};

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_carbon_recycler;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Bound before super.onViewCreated, so any override the base class calls from there, such
		// as setListVisibility, already finds the view.
		recyclerView = (RecyclerView) view.findViewById(R.id.carbon_recycler_view);
		super.onViewCreated(view, savedInstanceState);
		recyclerView.addOnScrollListener(onScrollListener);
		recyclerView.setHasFixedSize(true);
		recyclerView.setNestedScrollingEnabled(false);

		// Kept in a field because the scroll listener and the span-count update use its grid
		// methods directly.
		layoutManager = getRecyclerViewLayoutManager();
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(getRecyclerViewItemDecoration());
	}

	protected int getSpanCountIntegerRes() {
		return R.integer.carbon_grid_span_count;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (seamlessWrapperAdapter != null) {
			seamlessWrapperAdapter.resume();
		}
	}

	@Override
	public void onPause() {
		if (seamlessWrapperAdapter != null) {
			seamlessWrapperAdapter.pause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (seamlessWrapperAdapter != null) {
			seamlessWrapperAdapter.destroy();
		}
		if (loadMoreWrapperAdapter != null) {
			loadMoreWrapperAdapter.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void handleTabletConfigurationChange(Configuration configuration) {
		super.handleTabletConfigurationChange(configuration);
		// Rereads the span count from resources for the new configuration. Decorations are then
		// invalidated so spacing is recomputed for the new column count.
		layoutManager.setSpanCount(getResources().getInteger(getSpanCountIntegerRes()));
		recyclerView.invalidateItemDecorations();
	}

	@Override
	protected void createAndSetListAdapter(ArrayList<T> items) {
		// A null config is passed when feed ads are disabled.
		final AdConfig adConfig = isFeedAdsEnabled() ? getAdConfig() : null;
		// Both wrappers are created together here, so checking one of them for null tells whether
		// the adapter chain exists.
		seamlessWrapperAdapter = new CarbonSeamlessRecyclerWrapperAdapter<>(getContext(), createListAdapter(items), adConfig);
		loadMoreWrapperAdapter = new CarbonLoadMoreRecyclerWrapperAdapter<>(seamlessWrapperAdapter);
		recyclerView.setAdapter(loadMoreWrapperAdapter);
	}

	protected abstract A createListAdapter(ArrayList<T> items);

	@Override
	protected void addItemsToAdapter(ArrayList<T> items) {
		// On the first page the list is replaced, and on later pages it is appended. The outer
		// wrapper is notified because it is what the RecyclerView observes.
		if (pageNumber == getFirstPageNumber()) {
			seamlessWrapperAdapter.getAdapter().setItems(items);
		} else {
			seamlessWrapperAdapter.getAdapter().addItems(items);
		}
		loadMoreWrapperAdapter.notifyDataSetChanged();
	}

	@Override
	protected void clearAdapter() {
		if (loadMoreWrapperAdapter != null) {
			seamlessWrapperAdapter.getAdapter().clear();
			loadMoreWrapperAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected boolean isAdapterNullOrEmpty() {
		// Counts the items of the adapter the RecyclerView holds, which is the outer wrapper, not
		// the inner list.
		return recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0;
	}

	protected GridLayoutManager getRecyclerViewLayoutManager() {
		return new GridLayoutManager(getContext(), getResources().getInteger(getSpanCountIntegerRes()));
	}

	protected RecyclerView.ItemDecoration getRecyclerViewItemDecoration() {
		return new CarbonSpacingItemDecoration(getContext(), getItemPaddingResId());
	}

	protected int getItemPaddingResId() {
		return R.dimen.carbon_small_margin;
	}

	@Override
	protected void startLoadingFeedAds() {
		if (seamlessWrapperAdapter != null) {
			// Resumes if requests have already started; otherwise it starts them the first time.
			if (seamlessWrapperAdapter.isAdRequestsStarted()) {
				seamlessWrapperAdapter.resume();
			} else {
				seamlessWrapperAdapter.start();
			}
		}
	}

	@Override
	protected void pauseLoadingFeedAds() {
		if (seamlessWrapperAdapter != null) {
			seamlessWrapperAdapter.pause();
		}
	}

	@Override
	protected void setListVisibility(int visibility) {
		recyclerView.setVisibility(visibility);
	}

	@Override
	protected void jumpToTop() {
		// GridLayoutManager extends LinearLayoutManager, so the default manager takes this branch.
		// An offset of 0 puts the first row exactly at the top edge. stopScroll then halts any
		// fling still running.
		if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
			((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
		} else {
			recyclerView.scrollToPosition(0);
		}
		recyclerView.stopScroll();
	}

	protected final CarbonLoadMoreRecyclerWrapperAdapter<CarbonSeamlessRecyclerWrapperAdapter<A>> getLoadMoreWrapperAdapter() {
		return loadMoreWrapperAdapter;
	}

	/**
	 * Unwraps two levels, load-more and then seamless. Returns null until createAndSetListAdapter
	 * has run.
	 */
	protected final A getAdapter() {
		if (loadMoreWrapperAdapter != null
				&& loadMoreWrapperAdapter.getAdapter() != null
				&& loadMoreWrapperAdapter.getAdapter().getAdapter() != null) {
			return loadMoreWrapperAdapter.getAdapter().getAdapter();
		}
		return null;
	}

	protected final RecyclerView getRecyclerView() {
		return recyclerView;
	}
}
