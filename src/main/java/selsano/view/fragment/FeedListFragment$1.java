package selsano.view.fragment;

import selsano.view.model.response.HomeFeedResponse;

import rx.Subscriber;

/**
 * Subscriber that forwards network errors to the fragment and passes the feed list from each
 * HomeFeedResponse to onResponse.
 */
final class FeedListFragment$1 extends Subscriber
{
    final FeedListFragment fragment;

    FeedListFragment$1(final FeedListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public void onCompleted() {
    }

    public void onError(Throwable throwable) {
        fragment.onNetworkError(throwable);
    }

    public void onNext(Object obj) {
        //Here we have the response
        HomeFeedResponse response = (HomeFeedResponse)obj;
        fragment.onResponse(response.getFeedList());
    }
}
