/*
 * Wraps the feed adapter so that, when ads are allowed, one extra ad row sits at adapter position
 * 4 and every later row moves down by one. Each count, item, view-type, view and click lookup
 * checks canShowAds first, so the ad row and the index shift appear or vanish together as the
 * settings or item count change. When ads are off, every call passes straight to the parent.
 */
package com.garrinix.carbon.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import com.garrinix.carbon.R;
import com.garrinix.carbon.event.FeedItemClickEvent;
import com.garrinix.carbon.network.model.CarbonFeedInterface;
import com.garrinix.carbon.seamless.config.AdConfig;
import com.garrinix.carbon.seamless.utils.AdUtils;
import com.garrinix.carbon.widget.CarbonAdView;

import java.util.ArrayList;

// This adapter adds MRE Ad to the position 4 in the list.
// If Seamless is disabled, it will bahave like a normal FeedAdapter.
public abstract class CarbonRelatedNewsAdapter<F extends CarbonFeedInterface, VH extends CarbonFeedAdapter.CarbonFeedViewHolder>
        extends CarbonFeedAdapter<F, VH> {

    private static final int VIEW_TYPE_COUNT = 2;
    private static final int VIEW_TYPE_DEFAULT = 0;
    private static final int VIEW_TYPE_MRE = 1;

    private static final int POSITION_MRE = 4;

    private final boolean seamlessEnabled;
    private final AdConfig adConfig;

    public CarbonRelatedNewsAdapter(final Context context, ArrayList<F> items, AdConfig adConfig, boolean seamlessEnabled) {
        super(context, items);

        this.adConfig = adConfig;
        this.seamlessEnabled = seamlessEnabled;
    }

    /**
     * Needs the flag on, a non-empty ad entity and more than POSITION_MRE items, i.e. at least
     * five. With exactly four items no ad row is added.
     */
    private boolean canShowAds() {
        return seamlessEnabled && !TextUtils.isEmpty(adConfig.getEntity()) && items.size() > POSITION_MRE;
    }

    /**
     * Turns an adapter position into an item index by undoing the ad row's shift. With six items
     * the count is seven, positions 5 and 6 read items 4 and 5, and positions 0 to 3 map to
     * themselves.
     */
    private int getDefaultPosition(final int position) {
        return position >= POSITION_MRE ? position - 1 : position;
    }

    @Override
    public int getCount() {
        // One extra row for the ad.
        return canShowAds() ? super.getCount() + 1 : super.getCount();
    }

    @Override
    public F getItem(final int position) {
        return canShowAds() ? super.getItem(getDefaultPosition(position)) : super.getItem(position);
    }

    @Override
    public int getItemViewType(final int position) {
        // With ads on, only position 4 gets the ad type. Every other row reports the default type
        // 0 instead of asking the parent.
        return canShowAds() ? position == POSITION_MRE ? VIEW_TYPE_MRE : VIEW_TYPE_DEFAULT
                : super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return canShowAds() ? VIEW_TYPE_COUNT : super.getViewTypeCount();
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        if (canShowAds() && getItemViewType(position) == VIEW_TYPE_MRE) {
            return getMreView(view, parent);
        }
        return super.getView(position, view, parent);
    }

    /**
     * Reuses the recycled view only when its tag is an ad holder, so a feed row passed back here
     * is inflated afresh as an ad row. The ad is loaded again on every bind, whether or not the
     * view was reused.
     */
    private View getMreView(final View view, final ViewGroup parent) {
        final View convertView;
        final CarbonMreViewHolder holder;

        if (view == null || !(view.getTag() instanceof CarbonMreViewHolder)) {
            convertView = inflater.inflate(R.layout.carbon_layout_mre, parent, false);
            holder = new CarbonMreViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            convertView = view;
            holder = (CarbonMreViewHolder) convertView.getTag();
        }

        AdUtils.loadMreAd(convertView.getContext(), adConfig, holder.mreView);
        return convertView;
    }

    @Override
    protected void onFeedItemClicked(final int position) {
        // The event gets the item index, not the adapter position, so clicks after the ad row
        // point at the right feed item; without the ad row the two are the same.
        EventBus.getDefault().post(new FeedItemClickEvent<>(items,
                canShowAds() ? getDefaultPosition(position) : position));
    }

    private static final class CarbonMreViewHolder {

        /**
         * Ad widget found by id in the inflated ad layout.
         */
        private CarbonAdView mreView;

        CarbonMreViewHolder(final View view) {
            mreView = (CarbonAdView) view.findViewById(R.id.carbon_mre_view);
        }

    }

}
