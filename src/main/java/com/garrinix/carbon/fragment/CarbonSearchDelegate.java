/*
 * Search behaviour shared by the two search fragments. It inflates a search action view that is
 * expanded and full width. On submit it stores the query, hides the keyboard and notifies the
 * fragment through OnQueryTextListener. After onResume, the next focus gain of the search field is
 * dropped once. It also supplies fixed values: no automatic fetch, no seamless wrapper, the search
 * title as the screen name, and an empty-search error text.
 */
package com.garrinix.carbon.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.garrinix.carbon.R;

final class CarbonSearchDelegate {

	private final Activity activity;

	private SearchView searchView;
	private String query;
	/**
	 * Set by onResume only once a search view exists, and cleared by the first focus gain that
	 * follows.
	 */
	private boolean disableSearchViewFocus;

	interface OnQueryTextListener {
		void onQuerySubmitted();
	}

	CarbonSearchDelegate(Activity activity) {
		this.activity = activity;
	}

	final void onCreate(Fragment fragment) {
		// Without this, the fragment's onCreateOptionsMenu is never called and the search view is
		// never created.
		fragment.setHasOptionsMenu(true);
	}

	final void onResume() {
		if (searchView != null) {
			disableSearchViewFocus = true;
		}
	}

	final void onCreateOptionsMenu(Menu menu, MenuInflater inflater, final OnQueryTextListener listener) {
		inflater.inflate(R.menu.carbon_menu_search, menu);
		searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.carbon_menu_search));
		searchView.setQueryHint(activity.getString(R.string.carbon_action_search));
		// Expanded so the field is open without tapping an icon. A max width of Integer.MAX_VALUE
		// lets it span the whole bar.
		searchView.onActionViewExpanded();
		searchView.setMaxWidth(Integer.MAX_VALUE);
		final EditText editText = (EditText) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
		if (editText != null) {
			// Turns on sentence capitalisation when the inner text field is found.
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		}
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// The query is stored before the listener runs, so the fetch it triggers reads the
				// new query.
				setQuery(query);
				hideKeyboard(activity);
				searchView.clearFocus();
				listener.onQuerySubmitted();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning false leaves typing to the default handling; only a submit triggers a
				// fetch.
				return false;
			}
		});
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Drops one focus gain after resume so returning to the screen does not reopen the
				// keyboard.
				if (hasFocus && disableSearchViewFocus) {
					searchView.clearFocus();
					disableSearchViewFocus = false;
				}
			}
		});
	}

	final boolean fetchItemsAutomatically() {
		return false;
	}

	final boolean isSeamlessEnabled() {
		return false;
	}

	final String getScreenName() {
		return activity.getString(R.string.carbon_action_search);
	}

	final int getEmptyErrorTextId() {
		return R.string.carbon_error_text_empty_search;
	}

	final String getQuery() {
		return query;
	}

	final SearchView getSearchView() {
		return searchView;
	}

	private void setQuery(String query) {
		this.query = query;
	}

	private void hideKeyboard(Activity activity) {
		// Skipped while finishing. With no focused view there is no window token to hide the
		// keyboard from.
		if (activity != null && !activity.isFinishing()) {
			final View view = activity.getCurrentFocus();
			if (view != null) {
				final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
}
