/*
 * Lists feed items in a RecyclerView where a row is either a plain item or a horizontal ViewPager.
 * getPagerItems decides: a non-null, non-empty list makes the row a pager row. Each pager bind
 * builds a fresh CarbonFeedPagerAdapter and records the selected page per row in pagerNumbersMap,
 * so a rebound row reopens on that page. Page scroll states are posted as
 * EnableDisableRefreshEvent. Subclasses supply the FeedView, the pager title and the pager items.
 */
package com.garrinix.carbon.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.bumptech.glide.Glide;
import com.garrinix.carbon.R;
import com.garrinix.carbon.event.EnableDisableRefreshEvent;
import com.garrinix.carbon.event.FeedItemClickEvent;
import com.garrinix.carbon.network.model.CarbonFeedInterface;
import com.garrinix.carbon.utils.ContextUtils;
import com.garrinix.carbon.utils.TextViewUtils;

import java.util.ArrayList;

/**
 * RecyclerViewAdapter used to display a list of {@link CarbonFeedInterface} objects
 * with the ability to display a {@link ViewPager}.
 */
public abstract class CarbonFeedPagerRecyclerAdapter<F extends CarbonFeedInterface, VH extends CarbonFeedPagerRecyclerAdapter.CarbonFeedViewHolder>
        extends CarbonBaseTypeRecyclerAdapter<F> {

    private static final int VIEW_TYPE_DEFAULT = 0;
    private static final int VIEW_TYPE_VIEW_PAGER = 1;
    /**
     * Maps a row position to its last selected page. A row with no entry reads as 0 from
     * SparseIntArray, so it opens on its first page.
     */
    private SparseIntArray pagerNumbersMap;
    /**
     * Built once by the abstract createFeedView during construction, before subclass fields are
     * assigned, and shared by plain rows and pager pages.
     */
    private final FeedView feedView;

    /**
     * Lets CarbonPagerSpacingItemDecoration find pager rows without access to the private type
     * constants.
     */
    public static boolean isPagerViewType(int viewType) {
        return viewType == VIEW_TYPE_VIEW_PAGER;
    }

    /**
     * Negative page margin: with a big margin of 16 px the pager gets -16, and
     * setClipChildren(false) lets neighbouring pages draw outside their slots.
     */
    private final int viewPagerMargin;
    /**
     * Pager adapter of the row bound last. setPager reads its count, so bindViewPagerView must
     * assign it before calling setPager.
     */
    private CarbonFeedPagerAdapter adapter;

    public CarbonFeedPagerRecyclerAdapter(Context context, ArrayList<F> items, boolean hasImage) {
        super(context, items);
        this.pagerNumbersMap = new SparseIntArray();
        feedView = createFeedView();
        viewPagerMargin = context.getResources().getDimensionPixelSize(R.dimen.carbon_big_margin) * -1;
    }

    @Override
    public int getItemViewType(int position) {
        ArrayList<F> pagerItems = getPagerItems(position);
        // Either a null or an empty list gives a plain row.
        return pagerItems != null && pagerItems.size() > 0 ? VIEW_TYPE_VIEW_PAGER : VIEW_TYPE_DEFAULT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_VIEW_PAGER) {
            // Pager rows use a fixed library layout, unlike plain rows, whose layout comes from
            // feedView.
            return new CarbonFeedViewPagerHolder(layoutInflater.inflate(R.layout.fragment_carbon_feed_view_pager, parent, false));
        }
        return createFeedViewHolder(parent);
    }

    protected VH createFeedViewHolder(ViewGroup parent) {
        // Unchecked cast to VH. It holds only when VH is CarbonFeedViewHolder itself; subclasses
        // with their own holder type override this method.
        return (VH) new CarbonFeedViewHolder(layoutInflater.inflate(feedView.getLayoutResId(), parent, false), feedView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class, not by view type, so a subclass holder must extend one of
        // the two nested holders to be bound.
        if (holder instanceof CarbonFeedViewPagerHolder) {
            bindViewPagerView((CarbonFeedViewPagerHolder) holder, position);
        } else if (holder instanceof CarbonFeedViewHolder) {
            bindFeedView((VH) holder, position);
        }
    }

    protected void bindViewPagerView(final CarbonFeedViewPagerHolder viewHolder, int position) {
        // The row position is passed both as the pager-items key and as the rowPosition that the
        // pages post on click.
        adapter = createPagerAdapter(position, feedView, position);
        // A recycled holder's listeners belong to the row it showed before; they go before its
        // pager is set to this row's page.
        viewHolder.viewPager.clearOnPageChangeListeners();
        viewHolder.viewPager.setAdapter(adapter);
        viewHolder.viewPager.setClipChildren(false);
        viewHolder.viewPager.setPageMargin(viewPagerMargin);
        // Each pager gets a distinct view id from its item id, whatever the id's characters.
        viewHolder.viewPager.setId(items.get(position).getId().hashCode());
        // The adapter must be set before setPager, because setCurrentItem needs pages to select
        // and the indicator reads adapter.getCount().
        setPager(viewHolder, position);
        setPageChangeListener(viewHolder, adapter.getCount(), position);
    }

    protected CarbonFeedPagerAdapter createPagerAdapter(int position, FeedView feedView, int rowPosition) {
        CarbonFeedPagerAdapter adapter = new CarbonFeedPagerAdapter(getPagerItems(position), feedView, rowPosition);
        adapter.setAllItems(items);
        return adapter;
    }

    private void setPager(CarbonFeedViewPagerHolder viewHolder, int rowPosition) {
        // For a row never swiped, the map returns 0, so the pager shows page 0 and the indicator
        // is given 1 and the page count. After the user selects page 2, it is given 3.
        int page = pagerNumbersMap.get(rowPosition);
        viewHolder.viewPager.setCurrentItem(page);
        TextViewUtils.checkAndSetTextGone(viewHolder.pageNumber, viewHolder.pageNumber.getContext()
                .getString(R.string.carbon_gallery_page_indicator, page + 1, adapter.getCount()));

        // The title comes from the row's own item, not from its pager items.
        TextViewUtils.checkAndSetTextGone(viewHolder.pagerTitle, getPagerTitle(items.get(rowPosition)));
    }

    private void setPageChangeListener(final CarbonFeedViewPagerHolder viewHolder, final int pagerCount, final int rowPosition) {
        // The only listener: bindViewPagerView cleared the ones of earlier binds.
        viewHolder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // No impl.
            }

            @Override
            public void onPageSelected(int position) {
                // The page is stored before the indicator is rewritten, so the indicator and a
                // later rebind both use the same value.
                pagerNumbersMap.put(rowPosition, position);
                TextViewUtils.checkAndSetTextGone(viewHolder.pageNumber, viewHolder.pageNumber.getContext()
                        .getString(R.string.carbon_gallery_page_indicator, pagerNumbersMap.get(rowPosition) + 1, pagerCount));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Posts true only in the idle state and false while the pager is dragging or
                // settling.
                EventBus.getDefault().post(new EnableDisableRefreshEvent(state == ViewPager.SCROLL_STATE_IDLE));
            }
        });
    }

    /**
     * Uses the adapter position directly as an index into items; the click posts the whole items
     * list and that index.
     */
    protected void bindFeedView(VH viewHolder, final int position) {
        CarbonFeedInterface feedItem = items.get(position);
        TextViewUtils.checkAndSetTextGone(viewHolder.title, feedItem.getTitle());
        TextViewUtils.checkAndSetTextGone(viewHolder.spot, feedItem.getSpot());
        loadImage(viewHolder.image, feedItem.getImageUrl(), getPlaceholderResId());

        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFeedItemClicked(position);
            }
        });
    }

    /**
     * Skips loading when the image id was 0 or when ContextUtils reports the view's context as
     * invalid.
     */
    protected void loadImage(ImageView imageView, String url, int placeholderResId) {
        if (imageView != null && ContextUtils.isContextValid(imageView.getContext())) {
            Glide.with(imageView.getContext()).load(url).placeholder(placeholderResId).into(imageView);
        }
    }

    private void onFeedItemClicked(int position) {
        // Unlike a pager page click, this event has no row and page pair, only the index in items.
        EventBus.getDefault().post(new FeedItemClickEvent<>(items, position));
    }

    protected int getPlaceholderResId() {
        return 0;
    }

    protected abstract FeedView createFeedView();

    protected abstract String getPagerTitle(F feedItem);

    /**
     * Called for each row from getItemViewType and createPagerAdapter. A null or empty result
     * means a plain row; otherwise the result is the list of pages.
     */
    protected abstract ArrayList<F> getPagerItems(int position);

    /**
     * Caches the views named in FeedView. A field stays null when its id is 0.
     */
    public static class CarbonFeedViewHolder extends RecyclerView.ViewHolder {

        public View rootView;

        public ImageView image;

        public TextView title;

        public TextView spot;

        protected CarbonFeedViewHolder(View rootView, FeedView feedView) {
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
     * Looks up the page number, title and pager by fixed ids in fragment_carbon_feed_view_pager.
     */
    protected static final class CarbonFeedViewPagerHolder extends RecyclerView.ViewHolder {

        public TextView pageNumber;

        public TextView pagerTitle;

        public ViewPager viewPager;

        protected CarbonFeedViewPagerHolder(View rootView) {
            super(rootView);
            this.pageNumber = (TextView) rootView.findViewById(R.id.carbon_feed_view_pager_page_number);
            this.pagerTitle = (TextView) rootView.findViewById(R.id.carbon_feed_view_pager_title);
            this.viewPager = (ViewPager) rootView.findViewById(R.id.carbon_feed_view_pager);
        }
    }

    /**
     * Immutable description of a feed row: the layout to inflate and the ids of its image, title
     * and spot views. An id of 0 means the layout has no such view.
     */
    protected static final class FeedView {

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
         * Fields not set on the builder stay 0, so that view is not looked up.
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
