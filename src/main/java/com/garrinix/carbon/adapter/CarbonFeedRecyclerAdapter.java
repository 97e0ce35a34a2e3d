/*
 * Lists feed items in a RecyclerView with a single feed view type by default, and offers hooks for
 * extra rows. getCustomItemCount adds rows to the count, getFeedItemRealPosition maps an adapter
 * position to an index in items, and createFeedViewHolder receives the view type so it can build
 * other holders. onBindViewHolder binds only CarbonFeedViewHolder instances, after mapping the
 * position. A click posts a FeedItemClickEvent with the items and the mapped index.
 */
package com.garrinix.carbon.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.bumptech.glide.Glide;
import com.garrinix.carbon.R;
import com.garrinix.carbon.event.FeedItemClickEvent;
import com.garrinix.carbon.network.model.CarbonFeedInterface;
import com.garrinix.carbon.utils.ContextUtils;
import com.garrinix.carbon.utils.TextViewUtils;

import java.util.ArrayList;

/**
 * RecyclerViewAdapter used to display a list of {@link CarbonFeedInterface} objects.
 */
public abstract class CarbonFeedRecyclerAdapter<F extends CarbonFeedInterface, VH extends CarbonFeedRecyclerAdapter.CarbonFeedViewHolder>
        extends CarbonBaseTypeRecyclerAdapter<F> {

    /**
     * The view type is a resource id, which keeps it apart from small numeric types and from the
     * load-more wrapper's type.
     */
    protected static final int VIEW_TYPE_FEED = R.id.carbon_view_type_feed;

    /**
     * Built once by the abstract createFeedView while the constructor runs, before subclass fields
     * are assigned.
     */
    private final FeedView feedView;

    protected static boolean isFeedViewType(int viewType) {
        return viewType == VIEW_TYPE_FEED;
    }

    public CarbonFeedRecyclerAdapter(Context context, ArrayList<F> items) {
        super(context, items);
        feedView = createFeedView();
    }

    @Override
    public int getItemCount() {
        // For example, 10 items plus 2 custom rows gives 12. Subclasses that add rows must map
        // positions so that items.get stays within the 10 items.
        return super.getItemCount() + getCustomItemCount();
    }

    protected int getCustomItemCount() {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is a feed row unless a subclass that adds custom rows overrides this.
        return VIEW_TYPE_FEED;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFeedViewHolder(parent, feedView, viewType);
    }

    protected RecyclerView.ViewHolder createFeedViewHolder(ViewGroup parent, FeedView feedView, int viewType) {
        // Builds the base holder for any view type; subclasses override this to give custom rows
        // their own holders.
        return new CarbonFeedViewHolder(layoutInflater.inflate(feedView.getLayoutResId(), parent, false), feedView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CarbonFeedViewHolder) {
            final VH viewHolder = (VH) holder;
            // The default mapping returns the position unchanged, so position 3 binds
            // items.get(3).
            position = getFeedItemRealPosition(position);
            bindFeedViewHolder(viewHolder, position);
        }
    }

    protected void bindFeedViewHolder(VH viewHolder, final int position) {
        CarbonFeedInterface feedItem = items.get(position);
        TextViewUtils.checkAndSetTextGone(viewHolder.title, feedItem.getTitle());
        TextViewUtils.checkAndSetTextGone(viewHolder.spot, feedItem.getSpot());
        loadImage(viewHolder.image, feedItem.getImageUrl(), getPlaceholderResId());

        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener captures the mapped index, so the event refers to items, not to
                // adapter positions.
                onFeedItemClicked(position);
            }
        });
    }

    /**
     * Skips loading when the layout has no image view or when ContextUtils reports the context as
     * invalid.
     */
    protected void loadImage(ImageView imageView, String url, int placeholderResId) {
        if (imageView != null && ContextUtils.isContextValid(imageView.getContext())) {
            Glide.with(imageView.getContext()).load(url).placeholder(placeholderResId).into(imageView);
        }
    }

    protected int getFeedItemRealPosition(int position) {
        return position;
    }

    protected int getPlaceholderResId() {
        return 0;
    }

    protected void onFeedItemClicked(int position) {
        EventBus.getDefault().post(new FeedItemClickEvent<>(items, position));
    }

    protected abstract FeedView createFeedView();

    /**
     * Caches the views named in FeedView. A field stays null when its id is 0, which loadImage
     * checks.
     */
    public static class CarbonFeedViewHolder extends RecyclerView.ViewHolder {

        public View rootView;

        public ImageView image;

        public TextView title;

        public TextView spot;

        public CarbonFeedViewHolder(View rootView, FeedView feedView) {
            super(rootView);
            this.rootView = rootView;

            if (feedView.getImageId() != 0) {
                this.image = (ImageView) rootView.findViewById(feedView.getImageId());
            }

            if (feedView.getTitleId() != 0) {
                this.title = (TextView) rootView.findViewById(feedView.getTitleId());
            }

            if (feedView.getSpotId() != 0) {
                this.spot = (TextView) rootView.findViewById(feedView.getSpotId());
            }
        }
    }

    /**
     * Immutable layout and view-id description of a feed row; an id of 0 means no such view.
     */
    public static final class FeedView {

        private final int layoutResId;
        private final int imageId;
        private final int titleId;
        private final int spotId;

        FeedView(Builder builder) {
            layoutResId = builder.layoutResId;
            imageId = builder.imageId;
            titleId = builder.titleId;
            spotId = builder.spotId;
        }

        public final int getLayoutResId() {
            return layoutResId;
        }

        public final int getImageId() {
            return imageId;
        }

        public final int getTitleId() {
            return titleId;
        }

        public final int getSpotId() {
            return spotId;
        }

        /**
         * Fields not set stay 0, so the holder skips that view.
         */
        public static final class Builder {

            private int layoutResId;
            private int imageId;
            private int titleId;
            private int spotId;

            public final Builder layout(int layoutResId) {
                this.layoutResId = layoutResId;
                return this;
            }

            public final Builder image(int imageId) {
                this.imageId = imageId;
                return this;
            }

            public final Builder title(int titleId) {
                this.titleId = titleId;
                return this;
            }

            public final Builder spot(int spotId) {
                this.spotId = spotId;
                return this;
            }

            public final FeedView build() {
                return new FeedView(this);
            }
        }
    }

}
