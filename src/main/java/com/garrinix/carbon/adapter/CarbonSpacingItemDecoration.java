package com.garrinix.carbon.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garrinix.carbon.R;

/**
 * Equal spacing around and between the cells of a grid (or a plain list): each column takes its
 * share of the gaps, so all columns keep the same width; a full-span row gets the full margins.
 */
public class CarbonSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public CarbonSpacingItemDecoration(Context context, @DimenRes int spacingResId) {
        this(context.getResources().getDimensionPixelOffset(spacingResId));
    }

    public CarbonSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A feed ad slot holding no ad, or one that failed (collapsed to zero height), takes no space.
        if (parent.getChildViewHolder(view).getItemViewType() == R.id.carbon_view_type_banner
                && (((ViewGroup) view).getChildCount() == 0 || ((ViewGroup) view).getChildAt(0).getLayoutParams().height == 0)) {
            outRect.setEmpty();
            return;
        }
        // These defaults treat a plain list as one column spanning the full width.
        int spanCount = 1;
        int spanIndex = 0;
        int spanSize = 1;
        int position = parent.getChildAdapterPosition(view);
        boolean firstRow = position == 0;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            spanCount = layoutManager.getSpanCount();
            spanIndex = params.getSpanIndex();
            spanSize = params.getSpanSize();
            // A view being removed has no position and is never taken as the first row.
            firstRow = position != RecyclerView.NO_POSITION
                    && layoutManager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount) == 0;
        }
        // With spacing 12 and 3 columns, lefts are 12, 8, 4 and rights 4, 8, 12: every column gets
        // 16, and gaps between columns are 12. A full-span cell gets 12 on each side. Integer
        // division can lose a pixel when spacing is not a multiple of spanCount.
        outRect.left = spacing - spanIndex * spacing / spanCount;
        outRect.right = (spanIndex + spanSize) * spacing / spanCount;
        // Top goes only on the first row and bottom on every row, so rows end up spacing apart.
        outRect.top = firstRow ? spacing : 0;
        outRect.bottom = spacing;
    }
}
