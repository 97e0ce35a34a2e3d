/*
 * Shows feed items as the pages of a ViewPager and reuses page views through a CarbonRecycleBin.
 * instantiateItem asks the bin for a scrap view of the page's type and passes it to getView.
 * getView inflates the FeedView layout only when there is no scrap view, and bindFeedView then
 * fills the holder. destroyItem hands the removed view back to the bin. A click posts a
 * FeedItemClickEvent with the list from setAllItems, the row position from the constructor and the
 * page position. getView reads feedView, which only the three-argument constructor sets.
 */
package com.garrinix.carbon.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
 * PagerAdapter used to display a list of {@link CarbonFeedInterface} object inside a single view.
 * Normally this adapter should be added to a {@link android.support.v4.view.ViewPager} either directly or
 * through a {@link CarbonFeedPagerRecyclerAdapter}.
 */
public class CarbonFeedPagerAdapter<F extends CarbonFeedInterface> extends CarbonBaseTypePagerAdapter<F> {

    /**
     * Pool of detached page views by view type. Its type count comes from getViewTypeCount while
     * the constructor runs, so an override must not read subclass fields, which are not yet
     * assigned at that point.
     */
    private final CarbonRecycleBin recycleBin;

    private ArrayList<F> allItems;
    /**
     * Layout and view ids for each page. It is shared by getView, which inflates it, and by the
     * holder, which looks up views by its ids.
     */
    private CarbonFeedPagerRecyclerAdapter.FeedView feedView;
    /**
     * Position of the owning recycler row; it is posted with every click so the row and page can
     * both be identified.
     */
    private int rowPosition;

    public CarbonFeedPagerAdapter(ArrayList<F> items,
                                  CarbonFeedPagerRecyclerAdapter.FeedView feedView,
                                  int rowPosition) {
        // Each adapter gets its own bin. feedView and rowPosition are assigned only after the
        // delegated constructor returns.
        this(new CarbonRecycleBin(), items);
        this.feedView = feedView;
        this.rowPosition = rowPosition;
    }

    public CarbonFeedPagerAdapter(CarbonRecycleBin recycleBin,
                                  ArrayList<F> items) {
        super(items);
        this.recycleBin = recycleBin;
        recycleBin.setViewTypeCount(getViewTypeCount());
    }

    @Override
    public void notifyDataSetChanged() {
        // The bin is told first, so it acts on the views now shown before the pager reacts to the
        // change.
        recycleBin.scrapActiveViews();
        super.notifyDataSetChanged();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {

        final View child;
        final int scrapViewType = getItemViewType(position);
        final View scrapView;
        // Pages of type ITEM_VIEW_TYPE_IGNORE bypass the bin, so getView gets null and inflates a
        // new view.
        if (scrapViewType != AdapterView.ITEM_VIEW_TYPE_IGNORE) {
            scrapView = recycleBin.getScrapView(position, scrapViewType);
        } else {
            scrapView = null;
        }
        child = getView(position, scrapView, container);

        // The page view itself is the key object returned to the pager, which is why
        // isViewFromObject can compare by identity.
        container.addView(child);
        return child;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        final View child = (View) object;
        container.removeView(child);

        // The type is recomputed from the position. Ignored types are dropped instead of pooled.
        final int scrapViewType = getItemViewType(position);
        if (scrapViewType != AdapterView.ITEM_VIEW_TYPE_IGNORE) {
            recycleBin.addScrapView(child, position, scrapViewType);
        }
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Identity holds because instantiateItem returns the added view as the key.
        return view == object;
    }

    /**
     * @return The view items type count.
     */
    public int getViewTypeCount() {
        // The bin is sized from this value, so every type returned by getItemViewType must lie in
        // 0 to count minus 1, or be ITEM_VIEW_TYPE_IGNORE.
        return 1; // Only one type - You should override it
    }

    /**
     * @return The item view type for given position.
     */
    public int getItemViewType(int position) {
        return 0; // Only one type - You should override it
    }

    /**
     * A recycled view already carries its CarbonFeedViewHolder as its tag, so only new views pay
     * for inflation and findViewById. Binding runs in both cases.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        CarbonFeedViewHolder viewHolder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(feedView.getLayoutResId(), parent, false);
            viewHolder = new CarbonFeedViewHolder(view, feedView);
            view.setTag(viewHolder);
        } else {
            viewHolder = (CarbonFeedViewHolder) view.getTag();
        }

        F feedItem = getItem(position);
        bindFeedView(viewHolder, feedItem, position);

        return view;
    }

    /**
     * Runs on every bind, including recycled views, so every property set here overwrites what the
     * view showed for an earlier page.
     */
    protected void bindFeedView(CarbonFeedViewHolder viewHolder, final F feedItem, final int position) {
        TextViewUtils.checkAndSetTextGone(viewHolder.title, feedItem.getTitle());
        TextViewUtils.checkAndSetTextGone(viewHolder.spot, feedItem.getSpot());
        loadImage(viewHolder.image, feedItem.getImageUrl(), getPlaceholderResId());

        Resources res = viewHolder.rootView.getContext().getResources();
        int defaultMargin = res.getDimensionPixelSize(R.dimen.carbon_default_margin);
        // Only the left and right padding change to the default margin; the top and bottom padding
        // are read back and kept.
        viewHolder.rootView.setPadding(defaultMargin, viewHolder.rootView.getPaddingTop(),
                defaultMargin, viewHolder.rootView.getPaddingBottom());

        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener captures this page's position, so a recycled view reports the page
                // it was last bound to.
                onFeedItemClicked(position);
            }
        });
    }

    /**
     * Skips loading when the layout has no image view (image id 0 in FeedView) or when
     * ContextUtils reports the view's context as invalid.
     */
    protected void loadImage(ImageView imageView, String url, int placeholderResId) {
        if (imageView != null && ContextUtils.isContextValid(imageView.getContext())) {
            Glide.with(imageView.getContext()).load(url).placeholder(placeholderResId).into(imageView);
        }
    }

    /**
     * The full list that a click event carries, which can differ from the items the pager pages
     * through.
     */
    public void setAllItems(ArrayList<F> allItems) {
        this.allItems = allItems;
    }

    private void onFeedItemClicked(int position) {
        // Posts the list set through setAllItems, not the pager's own items, together with the row
        // and page; allItems is null until setAllItems is called.
        EventBus.getDefault().post(new FeedItemClickEvent<>(allItems, rowPosition, position));
    }

    /**
     * A placeholder of 0 is the default; subclasses return a drawable resource to show while
     * loading.
     */
    protected int getPlaceholderResId() {
        return 0;
    }

    /**
     * Holder that caches the views named in FeedView. A field stays null when its id is 0, and
     * loadImage checks for that null.
     */
    public static class CarbonFeedViewHolder {

        public View rootView;

        public ImageView image;

        public TextView title;

        public TextView spot;

        protected CarbonFeedViewHolder(View rootView, CarbonFeedPagerRecyclerAdapter.FeedView feedView) {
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

}
