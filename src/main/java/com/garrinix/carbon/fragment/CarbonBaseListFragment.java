/*
 * Base for paged, pull-to-refresh list screens. `onViewCreated` wires the swipe layout and
 * multi-state view and, by default, fetches the first page. Results flow from `itemListSubscriber`
 * into `onResponse`, then `setListAdapter`, which creates or extends the adapter or shows the
 * empty state; errors go to `onNetworkError`. `pageNumber` is shared by refresh, retry and
 * load-more, and refresh and retry reset it to `getFirstPageNumber()`. For tab fragments, becoming
 * visible schedules `onDelayPassed` and feed-ad loading one second later, and becoming invisible
 * cancels both. Subclasses implement the adapter operations, fetching, footer, feed ads and
 * `jumpToTop`.
 */
package com.garrinix.carbon.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrinix.carbon.R;
import com.garrinix.carbon.core.CarbonBaseFragment;
import com.garrinix.carbon.event.JumpToTopEvent;
import com.garrinix.carbon.utils.CarbonErrorHandler;
import com.garrinix.carbon.widget.CarbonMultiStateView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import de.greenrobot.event.EventBus;
import rx.Subscriber;

public abstract class CarbonBaseListFragment<I> extends CarbonBaseFragment implements SwipeRefreshLayout.OnRefreshListener, CarbonMultiStateView.RetryListener {

    /**
     * Wait in milliseconds before a visible tab runs `onDelayPassed` and starts feed ads.
     */
    private static final long DELAY_MS = 1000;

    /**
     * One static handler shared by all list fragments. The runnables are per instance, so
     * `removeCallbacks` cancels only this fragment's pending posts.
     */
    private static final Handler DELAY_HANDLER = new Handler();

    protected static final int PAGING_VISIBLE_THRESHOLD = 3;

    protected SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Holds the page most recently requested. It is reset by `onRefresh` and `onQuerySubmitted`,
     * and compared with the first page number to decide whether an empty result means an empty
     * list.
     */
    protected int pageNumber = getFirstPageNumber();

    /**
     * Set true after a non-empty page arrives and false after a network error.
     */
    protected boolean incrementPageNumber = true;

    private final Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            // Rechecked when the runnable runs, because within the one-second delay the fragment
            // may have been detached or the user may have moved to another tab.
            if (isAdded() && getUserVisibleHint()) {
                onDelayPassed();
            }
        }
    };

    private final Runnable feedAdRunnable = new Runnable() {
        @Override
        public void run() {
            if (isAdded() && getUserVisibleHint()) {
                startLoadingFeedAds();
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initSwipeRefreshLayout(view);
        registerMultiStateView(view, R.id.carbon_multi_state_frame_layout);
        // When automatic fetching is off, nothing loads until a subclass calls `fetchItems` or the
        // user pulls to refresh.
        if (fetchItemsAutomatically()) {
            onFetchItemsAutomatically();
        }
    }

    private void initSwipeRefreshLayout(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout)
                view.findViewById(R.id.carbon_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(getSwipeRefreshLayoutColorResIds());
        swipeRefreshLayout.setOnRefreshListener(this);
        // Disabling the layout blocks the pull gesture, but `setRefreshing` can still show the
        // spinner programmatically.
        swipeRefreshLayout.setEnabled(isRefreshEnabled());
    }

    private void onFetchItemsAutomatically() {
        showRefreshingAtFirstLaunch();
        fetchItems(pageNumber);
    }

    @Override
    public void onDestroy() {
        // Stops a running refresh spinner before the view is torn down.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            setRefreshing(false);
        }

        super.onDestroy();
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();

        if (isTabFragment()) {
            onTabFragmentBecomeVisible();
        }
    }

    @Override
    protected void onFragmentInvisible() {
        super.onFragmentInvisible();

        if (isTabFragment()) {
            onTabFragmentBecomeInvisible();
        }
    }

    private void onTabFragmentBecomeVisible() {
        // Both tasks are deferred so that quickly swiping past a tab does not trigger them;
        // `onTabFragmentBecomeInvisible` cancels any that are still pending.
        DELAY_HANDLER.postDelayed(delayRunnable, DELAY_MS);
        DELAY_HANDLER.postDelayed(feedAdRunnable, DELAY_MS);
        loadInterstitial();
    }

    private void onTabFragmentBecomeInvisible() {
        DELAY_HANDLER.removeCallbacks(delayRunnable);
        DELAY_HANDLER.removeCallbacks(feedAdRunnable);

        // Feed ads are paused only when seamless is enabled; subclasses that turn seamless off
        // leave their ads running.
        if (isSeamlessEnabled()) {
            pauseLoadingFeedAds();
        }
    }

    /**
     * Base behavior loads the MMA view. Subclasses that override this should call super to keep
     * it.
     */
    protected void onDelayPassed() {
        loadMma(getMmaView());
    }

    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);

        setToolbarLogoClickListener();
        setToolbarTitleClickListener();
    }

    /**
     * Reads the Toolbar's private `mLogoView` field by reflection. If the field is absent or
     * inaccessible, the stack trace is printed and no listener is attached. Tapping the logo posts
     * a `JumpToTopEvent` on the default EventBus.
     */
    private void setToolbarLogoClickListener() {
        try {
            Field appLogo = Toolbar.class.getDeclaredField("mLogoView");
            appLogo.setAccessible(true);
            ImageView toolbarLogo = null;
            if (getToolbar() != null) {
                toolbarLogo = (ImageView) appLogo.get(getToolbar());
            }
            if (toolbarLogo != null) {
                toolbarLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new JumpToTopEvent());
                    }
                });
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same as the logo method for the private `mTitleTextView` field. The field is null
     * until the toolbar has a title, in which case no listener is set.
     */
    private void setToolbarTitleClickListener() {
        try {
            Field appTitle = Toolbar.class.getDeclaredField("mTitleTextView");
            appTitle.setAccessible(true);

            TextView toolbarTitle = null;
            if (getToolbar() != null) {
                toolbarTitle = (TextView) appTitle.get(getToolbar());
            }
            if (toolbarTitle != null) {
                toolbarTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new JumpToTopEvent());
                    }
                });
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    protected Subscriber<ArrayList<I>> itemListSubscriber() {
        return new Subscriber<ArrayList<I>>() {
            @Override
            public void onCompleted() {
                // Ignored
            }

            @Override
            public void onError(Throwable e) {
                onNetworkError(e);
            }

            @Override
            public void onNext(ArrayList<I> items) {
                onResponse(items);
            }
        };
    }

    /**
     * Non-tab screens start feed ads immediately. Tab screens post the delayed runnable instead,
     * so ads start only if the tab is still visible one second later.
     */
    public void onResponse(ArrayList<I> items) {
        setListAdapter(items);

        if (getUserVisibleHint()) {
            if (!isTabFragment()) {
                startLoadingFeedAds();
            } else {
                DELAY_HANDLER.postDelayed(feedAdRunnable, DELAY_MS);
            }
        }
    }

    /**
     * The list is always made visible and the spinner stopped first. Example with a first page of
     * 0: an empty page 0 clears the adapter and shows the EMPTY state. An empty page 3 with items
     * already listed only hides the footer and keeps the list.
     */
    protected void setListAdapter(ArrayList<I> items) {
        setListVisibility(View.VISIBLE);
        setRefreshing(false);
        if (items != null && !items.isEmpty()) {
            if (isAdapterNullOrEmpty()) {
                createAndSetListAdapter(items);
            } else {
                addItemsToAdapter(items);
            }
            incrementPageNumber = true;
        } else {
            if (pageNumber == getFirstPageNumber()) {
                clearAdapter();
            }
            hideLoadMoreFooter();
            if (isAdapterNullOrEmpty() || pageNumber == getFirstPageNumber()) {
                getMultiStateView().setState(CarbonMultiStateView.State.EMPTY);
                getMultiStateView().setEmptyText(getEmptyErrorTextResId());
            }
        }
    }

    /**
     * Only resets state and starts the spinner. It does not fetch, so the caller must request the
     * first page afterwards.
     */
    void onQuerySubmitted() {
        clearAdapter();
        getMultiStateView().setState(CarbonMultiStateView.State.CONTENT);
        setRefreshing(true);
        resetPageNumber();
    }

    public void onNetworkError(Throwable e) {
        // The error is shown only when there is nothing on screen or a pull-to-refresh was
        // running. A failed load-more just removes the footer. The refreshing check must come
        // before `setRefreshing(false)`.
        if (isAdapterNullOrEmpty() || swipeRefreshLayout.isRefreshing()) {
            CarbonErrorHandler.onError(this, e);
            setListVisibility(View.INVISIBLE);
        }
        setRefreshing(false);
        hideLoadMoreFooter();
        incrementPageNumber = false;
    }

    abstract protected void addItemsToAdapter(ArrayList<I> items);

    abstract protected void clearAdapter();

    abstract protected boolean isAdapterNullOrEmpty();

    abstract protected void createAndSetListAdapter(ArrayList<I> items);

    abstract protected void setListVisibility(int visibility);

    abstract protected void startLoadingFeedAds();

    abstract protected void pauseLoadingFeedAds();

    @Override
    protected String getSeamlessEntity() {
        return getScreenName();
    }

    /**
     * Evaluated when the posted runnable runs, so the spinner is shown only if the adapter is
     * still null or empty at that moment.
     */
    private void showRefreshingAtFirstLaunch() {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(isAdapterNullOrEmpty());
            }
        });
    }

    /**
     * Posting to the view defers the change to its message queue, so it also works right after the
     * view is created and from subscriber callbacks.
     */
    protected void setRefreshing(final boolean refreshing) {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    /**
     * Returns the view to CONTENT with the spinner showing, then reloads from the first page.
     */
    @Override
    public void onRetry() {
        setRefreshing(true);
        getMultiStateView().setState(CarbonMultiStateView.State.CONTENT);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        resetPageNumber();
        fetchItems(pageNumber);
    }

    protected void resetPageNumber() {
        pageNumber = getFirstPageNumber();
    }

    /**
     * Returns first page's page number
     * To be overridden if needed
     */
    protected int getFirstPageNumber() {
        return 0;
    }

    abstract protected void fetchItems(int pageNumber);

    /**
     * The footer is shown after the request is issued; `setListAdapter` or `onNetworkError` hides
     * it when the page completes.
     */
    protected void onLoadMore(int pageNumber) {
        fetchItems(pageNumber);
        showLoadMoreFooter();
    }

    abstract protected void showLoadMoreFooter();

    abstract protected void hideLoadMoreFooter();


    protected int[] getSwipeRefreshLayoutColorResIds() {
        return getColorProvider().getSwipeRefreshColorResIds();
    }

    protected int getProgressBarColorResId() {
        return getColorProvider().getAccentColorResId();
    }

    protected boolean isRefreshEnabled() {
        return true;
    }

    protected boolean isPagingEnabled() {
        return true;
    }

    protected boolean fetchItemsAutomatically() {
        return true;
    }

    @Override
    protected boolean isSeamlessEnabled() {
        return true;
    }

    protected boolean isFeedAdsEnabled() {
        return true;
    }

    @Override
    protected boolean isToolbarCustomized() {
        return true;
    }

    abstract protected void jumpToTop();

    /**
     * Runs for `JumpToTopEvent` posts on the bus, including those from the toolbar logo and title
     * taps.
     */
    public void onEvent(JumpToTopEvent jumpToTopEvent) {
        jumpToTop();
    }

    protected final int getPageNumber() {
        return pageNumber;
    }

    protected final SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }
}
