/*
 * Item decoration that keeps the base spacing of CarbonSpacingItemDecoration but sets left and
 * right offsets to zero for pager rows of CarbonFeedPagerRecyclerAdapter.
 */
package com.garrinix.carbon.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CarbonPagerSpacingItemDecoration extends CarbonSpacingItemDecoration {

    public CarbonPagerSpacingItemDecoration(int spacing) {
        super(spacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // The type is read from the adapter, so this works when the recycler's adapter reports the
        // pager adapter's types, as the load-more wrapper does.
        int itemViewType = parent.getAdapter().getItemViewType(position);
        if (CarbonFeedPagerRecyclerAdapter.isPagerViewType(itemViewType)) {
            // Pager rows span the full width; their top and bottom offsets from the base are kept.
            outRect.left = 0;
            outRect.right = 0;
        }
    }

}
