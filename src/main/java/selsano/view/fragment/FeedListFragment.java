/*
 * Shared base for paged feed lists. fetchItems asks the subclass for the URL of a page, loads that
 * page on an IO thread and hands the results to the base class's subscriber on the main thread.
 * homeFeedSubscriber offers a second path for responses that wrap the list in a HomeFeedResponse.
 * Adapter creation goes through createFeedAdapter, so subclasses override a single hook.
 */
package selsano.view.fragment;

import com.garrinix.carbon.fragment.CarbonFeedRecyclerFragment;

import java.util.ArrayList;

import selsano.view.R;
import selsano.view.adapter.FeedAdapter;
import selsano.view.core.SelsanoApp;
import selsano.view.model.response.FeedItem;
import selsano.view.model.response.HomeFeedResponse;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class FeedListFragment extends CarbonFeedRecyclerFragment<FeedAdapter, FeedItem> {

    @Override
    protected boolean isToolbarCustomized() {
        return true;
    }

    @Override
    protected void fetchItems(int page) {
        SelsanoApp.getApp().obtainNetworkManager().getFeedApi()
                .getFeedList(buildPageUrl(page))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(itemListSubscriber());

    }

    /**
     * Subclasses map a page number to the full query URL.
     */
    protected abstract String buildPageUrl(final int page);

    protected Subscriber<HomeFeedResponse> homeFeedSubscriber() {
        return new Subscriber<HomeFeedResponse>() {
            public void onCompleted() {
            }

            public void onError(Throwable throwable) {
                // Errors and unwrapped feed lists are passed to the base class's onNetworkError
                // and onResponse.
                onNetworkError(throwable);
            }

            public void onNext(HomeFeedResponse response) {
                //Here we have the response
                onResponse(response.getFeedList());
            }
        };
    }

    @Override
    protected FeedAdapter createListAdapter(ArrayList<FeedItem> items) {
        return createFeedAdapter(items);
    }

    protected FeedAdapter createFeedAdapter(ArrayList<FeedItem> items) {
        return new FeedAdapter(getActivity(), items);
    }

    @Override
    public int getEmptyErrorTextResId() {
        return R.string.error_empty_content;
    }
}
