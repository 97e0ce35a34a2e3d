package selsano.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garrinix.carbon.activity.CarbonArticlePagerActivity;
import com.garrinix.carbon.network.model.CarbonPushInterface;
import com.garrinix.carbon.utils.IntentUtils;

import java.util.ArrayList;
import java.util.List;

import selsano.view.adapter.ArticlePagerAdapter;
import selsano.view.model.response.FeedItem;

/**
 * Swipeable articles: the feed list a row was tapped in, opened at that row, or the article of an
 * opened notification.
 */
public final class ArticlePagerActivity extends CarbonArticlePagerActivity<ArticlePagerAdapter, FeedItem> {

    /**
     * position indexes feedItems, and the pager opens on that article.
     */
    public static void start(Activity activity, ArrayList<FeedItem> feedItems, int position) {
        Intent intent = new Intent(activity, ArticlePagerActivity.class);
        IntentUtils.putFeedItemsToIntent(intent, feedItems);
        IntentUtils.putPositionToIntent(intent, position);
        activity.startActivity(intent);
    }

    /**
     * Opens one article from a notification's payload.
     */
    public static void start(Context context, CarbonPushInterface push) {
        Intent intent = new Intent(context, ArticlePagerActivity.class);
        IntentUtils.putPushItemToIntent(intent, push);
        context.startActivity(intent);
    }

    @Override
    protected ArticlePagerAdapter createViewPagerAdapter(List<FeedItem> feedItems) {
        return new ArticlePagerAdapter(getSupportFragmentManager(), feedItems);
    }

    @Override
    protected FeedItem createFeedItemFromId(String feedId) {
        // Only the id is known here; title and body are null.
        return new FeedItem(feedId, null, null);
    }

    @Override
    protected FeedItem createFeedItemFromPushItem(CarbonPushInterface pushItem) {
        // Built from the notification's own id, title and body.
        return new FeedItem(pushItem.getId(), pushItem.getTitle(), pushItem.getBody());
    }
}
