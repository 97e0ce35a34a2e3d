/*
 * The RecyclerView version of the search list. It adds a search box through CarbonSearchDelegate,
 * forwarding lifecycle and menu calls and returning the delegate's fixed settings. It does not
 * fetch on its own. A submitted query runs fetchItems for the current page, which hands the stored
 * query to the abstract fetchItems(query, pageNumber).
 */
package com.garrinix.carbon.fragment;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;

import com.garrinix.carbon.adapter.CarbonFeedRecyclerAdapter;
import com.garrinix.carbon.network.model.CarbonFeedInterface;

public abstract class CarbonSearchRecyclerFragment<A extends CarbonFeedRecyclerAdapter, F extends CarbonFeedInterface>
		extends CarbonFeedRecyclerFragment<A, F> {

	private CarbonSearchDelegate carbonSearchDelegate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDelegate().onCreate(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		getDelegate().onResume();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The anonymous listener routes the submit back to this fragment's package-private
		// onQuerySubmitted.
		getDelegate().onCreateOptionsMenu(menu, inflater, new CarbonSearchDelegate.OnQueryTextListener() {
			@Override
			public void onQuerySubmitted() {
				CarbonSearchRecyclerFragment.this.onQuerySubmitted();
			}
		});
	}

	@Override
	void onQuerySubmitted() {
		super.onQuerySubmitted();
		// Base handling runs first, so getPageNumber reads the state it leaves.
		fetchItems(getPageNumber());
	}

	@Override
	protected boolean fetchItemsAutomatically() {
		return getDelegate().fetchItemsAutomatically();
	}

	@Override
	protected boolean isSeamlessEnabled() {
		return getDelegate().isSeamlessEnabled();
	}

	@Override
	protected String getScreenName() {
		return getDelegate().getScreenName();
	}

	@Override
	public int getEmptyErrorTextResId() {
		return getDelegate().getEmptyErrorTextId();
	}

	@Override
	protected void fetchItems(int pageNumber) {
		// The query is null until the first submit.
		fetchItems(getDelegate().getQuery(), pageNumber);
	}

	protected SearchView getSearchView() {
		return getDelegate().getSearchView();
	}

	/**
	 * Created lazily on first use, at the latest in onCreate, with the current activity. Unlike in
	 * CarbonSearchFragment, it is protected, so subclasses can reach the delegate.
	 */
	protected CarbonSearchDelegate getDelegate() {
		if (carbonSearchDelegate == null) {
			carbonSearchDelegate = new CarbonSearchDelegate(getActivity());
		}
		return carbonSearchDelegate;
	}

	protected abstract void fetchItems(String query, int pageNumber);
}
