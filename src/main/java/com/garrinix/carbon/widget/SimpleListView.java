package com.garrinix.carbon.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.garrinix.carbon.R;
import com.garrinix.carbon.utils.ResourceUtils;

/**
 * A vertical list that does not scroll by itself (it sits inside a scrolling article): one row per
 * adapter item, with a divider layout between rows, rebuilt when the adapter's data changes.
 */
public class SimpleListView extends LinearLayout {

    private ListAdapter adapter;
    /**
     * Default divider; INVALID_ID turns dividers off.
     */
    private int dividerLayoutResId = R.layout.carbon_linear_layout_divider_4dp;

    /**
     * Any change or invalidation of the data rebuilds every row.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public SimpleListView(Context context) {
        this(context, null);
    }

    public SimpleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * The old adapter is unregistered first, so its changes no longer rebuild this view.
     */
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        populate();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Takes effect only at the next rebuild.
     */
    public void setDividerView(int dividerLayoutResId) {
        this.dividerLayoutResId = dividerLayoutResId;
    }

    private void populate() {
        // Rows are never reused: getView always receives a null convertView.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            // Dividers only go between rows: n items give n-1 dividers, so 3 items make 5
            // children.
            if (i > 0 && dividerLayoutResId != ResourceUtils.INVALID_ID) {
                addView(inflater.inflate(dividerLayoutResId, this, false));
            }
            addView(adapter.getView(i, null, this));
        }
    }
}
