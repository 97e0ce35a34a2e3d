/*
 * Article screen that, once the article response arrives, can add a part-selection spinner and
 * then fills a related-news list under the article. `showRelatedNewsList` is reached from both
 * `onResponse` and `onDelayPassed`. It acts only when `isDelayPassed()` is true and no adapter is
 * set yet, so the list is built by whichever of the two calls first finds non-empty data.
 * Subclasses supply the related items and build the adapter. They may override the part count,
 * spinner enablement, the title text and colors, and the divider layout. Clicks on feed items are
 * routed to the app's navigation provider only while this fragment is visible to the user.
 */
package com.garrinix.carbon.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrinix.carbon.R;
import com.garrinix.carbon.adapter.CarbonRelatedNewsAdapter;
import com.garrinix.carbon.core.CarbonApp;
import com.garrinix.carbon.event.FeedItemClickEvent;
import com.garrinix.carbon.network.model.CarbonArticleInterface;
import com.garrinix.carbon.network.model.CarbonFeedInterface;
import com.garrinix.carbon.utils.ResourceUtils;
import com.garrinix.carbon.utils.TextViewUtils;
import com.garrinix.carbon.widget.SimpleListView;

import java.util.ArrayList;
import java.util.List;

public abstract class CarbonArticleRelatedNewsFragment<A extends CarbonRelatedNewsAdapter, T extends CarbonArticleInterface, F extends CarbonFeedInterface> extends CarbonArticleFragmentAppBarLayout<T> {

    /**
     * Returned when the spinner has no valid selection, so callers always get a usable part index.
     */
    private static final int DEFAULT_POSITION = 0;
    /**
     * Matches the value `Spinner.getSelectedItemPosition()` reports when nothing is selected, for
     * example before an adapter is set.
     */
    private static final int INVALID_POSITION = -1;

    private TextView relatedNewsTitle;
    private SimpleListView relatedNewsListView;
    /**
     * Set by `setRelatedNewsListAdapter` and stays null until related news is first shown.
     */
    private A adapter;
    private Spinner spinner;
    private View spinnerDivider;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_carbon_article_related_news;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        relatedNewsTitle = (TextView) view.findViewById(R.id.carbon_article_related_news_title);
        relatedNewsListView = (SimpleListView) view.findViewById(R.id.carbon_article_related_news_list_view);
        spinner = (Spinner) view.findViewById(R.id.carbon_article_section_spinner);
        spinnerDivider = view.findViewById(R.id.carbon_article_spinner_divider);
    }

    /**
     * Builds one label per part, numbered from 1. For a part count of 3 the entries are the
     * part-name string followed by " 1", " 2" and " 3". With the default count of 0 the adapter is
     * empty.
     */
    private void setSpinner() {
        List<String> spinnerList = new ArrayList<>();

        for (int i = 0; i < getPartListSize(); i++) {
            spinnerList.add(getString(R.string.carbon_article_spinner_part_name) + " " + (i + 1));
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, spinnerList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
    }

    /**
     * Maps a missing selection to 0. Example: with no adapter set, the spinner reports -1 and this
     * returns 0; with the third entry selected it returns 2.
     */
    protected int getSpinnerSelectedPosition() {
        return spinner.getSelectedItemPosition() == INVALID_POSITION ? DEFAULT_POSITION : spinner.getSelectedItemPosition();
    }

    protected boolean isVideoPartsEnabled() {
        return false;
    }

    /**
     * Defaults to 0, which keeps the spinner hidden; subclasses override it to report how many
     * parts the article has.
     */
    protected int getPartListSize() {
        return 0;
    }

    @Override
    protected void onResponse(T article) {
        super.onResponse(article);
        setActionIcon();

        // The spinner only appears when parts are enabled and there are at least two of them; with
        // one part there is nothing to choose, so it stays hidden.
        if (isVideoPartsEnabled() && getPartListSize() > 1) {
            setSpinner();
            spinner.setVisibility(View.VISIBLE);
            spinnerDivider.setVisibility(View.VISIBLE);
        }
        // Tries to show related news here as well as in `onDelayPassed`, because either event may
        // arrive last.
        showRelatedNewsList();
    }

    private void showRelatedNewsList() {
        // The null-adapter check makes this a one-time action: once the list has an adapter, later
        // calls do nothing.
        if (isDelayPassed() && relatedNewsListView.getAdapter() == null) {
            ArrayList<F> newsList = getRelatedNewsList();
            if (newsList != null && !newsList.isEmpty()) {
                setRelatedNewsListAdapter(newsList);
            }
        }
    }

    /**
     * Re-checks items and adapter under the lock, so a direct call from a subclass and the
     * internal path cannot both install an adapter. The title is styled before the list becomes
     * visible.
     */
    protected synchronized void setRelatedNewsListAdapter(ArrayList<F> items) {
        if (items != null && !items.isEmpty() && relatedNewsListView.getAdapter() == null) {
            setRelatedNewsTitle();

            relatedNewsListView.setVisibility(View.VISIBLE);
            relatedNewsListView.setDividerView(getRelatedNewsListViewDividerView());
            adapter = createListAdapter(items);
            relatedNewsListView.setAdapter(adapter);
        }
    }

    /**
     * Called once, with a non-empty list; the returned adapter is kept and exposed through
     * `getAdapter`.
     */
    protected abstract A createListAdapter(ArrayList<F> items);

    protected int getRelatedNewsListViewDividerView() {
        return R.layout.carbon_linear_layout_divider_4dp;
    }

    /**
     * Colors are applied only when the title view exists and is VISIBLE after the helper runs.
     * Each color is applied only if `ResourceUtils.isValidId` accepts its resource id.
     */
    private void setRelatedNewsTitle() {
        TextViewUtils.checkAndSetTextGone(relatedNewsTitle, getRelatedNewsTitleResId());
        if (relatedNewsTitle != null && relatedNewsTitle.getVisibility() == View.VISIBLE) {
            int relatedNewsTitleTextColorResId = getRelatedNewsTitleTextColorResId();
            if (ResourceUtils.isValidId(relatedNewsTitleTextColorResId)) {
                relatedNewsTitle.setTextColor(ContextCompat.getColor(getContext(), relatedNewsTitleTextColorResId));
            }
            int relatedNewsTitleBackgroundColorResId = getRelatedNewsTitleBackgroundColorResId();
            if (ResourceUtils.isValidId(relatedNewsTitleBackgroundColorResId)) {
                relatedNewsTitle.setBackgroundColor(ContextCompat.getColor(getContext(), relatedNewsTitleBackgroundColorResId));
            }
        }
    }

    /**
     * Default 0; subclasses return a color resource to tint the title text.
     */
    protected int getRelatedNewsTitleTextColorResId() {
        return 0;
    }

    protected int getRelatedNewsTitleBackgroundColorResId() {
        return 0;
    }

    @Override
    protected int getImageHeightResId() {
        return R.dimen.carbon_app_bar_layout_article_image_height;
    }

    /**
     * Default 0; subclasses return a string resource for the related-news heading.
     */
    protected int getRelatedNewsTitleResId() {
        return 0;
    }

    abstract protected ArrayList<F> getRelatedNewsList();

    @Override
    protected void onDelayPassed() {
        super.onDelayPassed();

        showRelatedNewsList();
    }

    /**
     * Only the fragment currently visible to the user reacts, so when several fragments receive
     * the same click event, just one navigates.
     */
    public void onEvent(FeedItemClickEvent<F> feedItemClickEvent) {
        if (getUserVisibleHint()) {
            CarbonApp.getInstance().getNavigationProvider().onFeedItemClicked(getActivity(), feedItemClickEvent);
        }
    }

    @Override
    protected void changeContentViewsVisibility(int visibility) {
        // The app bar is shown and hidden together with the content views, so it is not left
        // visible over an error or loading state.
        super.changeContentViewsVisibility(visibility);
        getAppBarLayout().setVisibility(visibility);
    }

    protected final SimpleListView getRelatedNewsListView() {
        return relatedNewsListView;
    }

    protected final A getAdapter() {
        return adapter;
    }
}
