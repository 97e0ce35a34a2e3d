/*
 * Binds feed items into list rows whose layout and view ids come from a FeedView that the subclass
 * builds once, in the constructor. getView reuses a row only when its tag is a
 * CarbonFeedViewHolder. Otherwise it inflates the layout and makes a holder through the
 * overridable createViewHolder. bindFeedView fills the title and spot text, loads the image with
 * Glide and a placeholder, and sets a click listener. The listener posts a FeedItemClickEvent
 * carrying the whole item list and the clicked position on the default EventBus.
 */
package com.garrinix.carbon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.bumptech.glide.Glide;
import com.garrinix.carbon.event.FeedItemClickEvent;
import com.garrinix.carbon.network.model.CarbonFeedInterface;
import com.garrinix.carbon.utils.ContextUtils;
import com.garrinix.carbon.utils.TextViewUtils;

import java.util.ArrayList;

/**
 * @description Used to generate feed lists.
 */
public abstract class CarbonFeedAdapter<F extends CarbonFeedInterface, VH extends CarbonFeedAdapter.CarbonFeedViewHolder> extends CarbonBaseTypeAdapter<F> {

    /**
     * Built once by the subclass in the constructor and shared by every row, so all rows use one
     * layout.
     */
    private final FeedView feedView;

    public CarbonFeedAdapter(Context context, ArrayList<F> items) {
        super(context, items);
        feedView = createFeedView();
    }

    /**
     * Called from this class's constructor, before the subclass's own fields are assigned, so it
     * must not depend on them.
     */
    protected abstract FeedView createFeedView();

    protected static final class FeedView {

        /**
         * An image, title or spot id of 0 means that view is not looked up, and the matching
         * holder field stays null.
         */
        private final int layoutResId;

        private final int imageId;

        private final int titleId;

        private final int spotId;

        FeedView(Builder feedViewBuilder) {
            this.layoutResId = feedViewBuilder.layoutResId;
            this.imageId = feedViewBuilder.imageId;
            this.titleId = feedViewBuilder.titleId;
            this.spotId = feedViewBuilder.spotId;
        }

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

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        VH holder;
        // The instanceof test also fails for a null tag, so a recycled view without this kind of
        // holder is replaced by a fresh one.
        if (view != null && view.getTag() instanceof CarbonFeedViewHolder) {
            holder = (VH) view.getTag();
        } else {
            view = inflater.inflate(feedView.layoutResId, parent, false);
            holder = createViewHolder(view, feedView);
            view.setTag(holder);
        }

        F feedItem = getItem(position);

        bindFeedView(holder, feedItem, position);
        return view;
    }

    @SuppressWarnings("unchecked")
    protected VH createViewHolder(View root, FeedView feedView) {
        // The default only creates the base holder. A subclass whose VH has extra fields must
        // override this, or using those fields fails on the cast.
        return (VH) new CarbonFeedViewHolder(root, feedView);
    }

    protected void bindFeedView(VH holder, F feedItem, final int position) {
        TextViewUtils.checkAndSetTextGone(holder.title, feedItem.getTitle());
        TextViewUtils.checkAndSetTextGone(holder.spot, feedItem.getSpot());
        // loadImage does nothing when the holder has no image view, which happens when the
        // FeedView's image id was 0.
        loadImage(holder.image, feedItem.getImageUrl(), getPlaceholderResId());

        // A new listener capturing this position is set on every bind, replacing the one left by
        // the row's previous item.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFeedItemClicked(position);
            }

        });
    }

    //Some drawable resource id for image placeholder
    protected int getPlaceholderResId() {
        // Subclasses override this to give a drawable id that Glide shows while the image loads.
        return 0;
    }

    protected void loadImage(ImageView imageView, String imageUrl, int placeHolder) {
        if (imageView != null && ContextUtils.isContextValid(imageView.getContext())) {
            // Skipped when the view's context fails ContextUtils.isContextValid.
            Glide.with(imageView.getContext()).load(imageUrl).placeholder(placeHolder).into(imageView);
        }
    }

    protected void onFeedItemClicked(final int position) {
        // The event carries the adapter's whole item list and the position, so subscribers can
        // look up the clicked item.
        EventBus.getDefault().post(new FeedItemClickEvent<>(items, position));
    }

    public static class CarbonFeedViewHolder {

        public View rootView;
        public ImageView image;
        public TextView title;
        public TextView spot;

        /**
         * Protected so subclass holders can call it and then look up extra views of their own.
         */
        protected CarbonFeedViewHolder(View root, FeedView feedView) {
            rootView = root;

            if (feedView.imageId != 0) {
                image = (ImageView) root.findViewById(feedView.imageId);
            }
            if (feedView.titleId != 0) {
                title = (TextView) root.findViewById(feedView.titleId);
            }
            if (feedView.spotId != 0) {
                spot = (TextView) root.findViewById(feedView.spotId);
            }
        }

    }

}
