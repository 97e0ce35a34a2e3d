package selsano.view.adapter;

import android.content.Context;

import com.garrinix.carbon.adapter.CarbonFeedRecyclerAdapter;

import java.util.ArrayList;

import selsano.view.R;
import selsano.view.model.response.FeedItem;

/**
 * The feed lists' rows: image, title and spot of each item.
 */
public final class FeedAdapter extends CarbonFeedRecyclerAdapter<FeedItem, CarbonFeedRecyclerAdapter.CarbonFeedViewHolder> {

    public FeedAdapter(Context context, ArrayList<FeedItem> items) {
        super(context, items);
    }

    /**
     * Rows bind to these ids inside item_feed, so renaming a view in that layout needs the same
     * change here.
     */
    @Override protected FeedView createFeedView() {
        return new FeedView.Builder()
                .layout(R.layout.item_feed)
                .image(R.id.item_feed_image)
                .title(R.id.item_feed_title)
                .spot(R.id.item_feed_spot)
                .build();
    }

    /**
     * Used for the row image; getImageUrl() is null for an item that has no image file.
     */
    @Override protected int getPlaceholderResId() {
        return R.drawable.selsano_place_holder;
    }
}
