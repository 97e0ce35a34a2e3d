/*
 * Wraps another RecyclerView adapter and appends one progress row after its items while load-more
 * is enabled. View types, holder creation and binding for every other position are delegated with
 * unchanged positions. Changes in the wrapped adapter reach the RecyclerView through the observer
 * registered in the constructor; destroy removes that observer.
 */
package com.garrinix.carbon.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrinix.carbon.R;

/**
 * {@link android.support.v7.widget.RecyclerView.Adapter} subclass that wraps adapters and provides
 * the ability to display a progress item when the adapter is enabled to load more.
 */
public final class CarbonLoadMoreRecyclerWrapperAdapter<T extends RecyclerView.Adapter> extends RecyclerView.Adapter {

    /**
     * The type is a resource id so it stays apart from the wrapped adapter's view types.
     */
    private static final int VIEW_TYPE_LOAD_MORE = R.id.carbon_view_type_load_more;
    private final T adapter;
    private boolean loadMoreEnabled;
    /**
     * Full data-set changes and changed rows (a feed ad's slot) of the wrapped adapter are passed
     * on, a row at its own position; other finer-grained notifications from it are not forwarded.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            notifyItemRangeChanged(positionStart, itemCount);
        }
    };

    public CarbonLoadMoreRecyclerWrapperAdapter(T adapter) {
        this.adapter = adapter;
        // Registration lasts until destroy is called.
        this.adapter.registerAdapterDataObserver(observer);
    }

    public final void destroy() {
        adapter.unregisterAdapterDataObserver(observer);
    }

    public final void setLoadMoreEnabled(boolean enabled) {
        // Notifies only on a real change. The progress row sits at the wrapped count: with 20
        // items, enabling inserts position 20 and disabling removes it.
        if (loadMoreEnabled != enabled) {
            loadMoreEnabled = enabled;
            final int itemCount = adapter.getItemCount();
            if (enabled) {
                notifyItemInserted(itemCount);
            } else {
                notifyItemRemoved(itemCount);
            }
        }
    }

    @Override
    public final int getItemCount() {
        final int itemCount = adapter.getItemCount();
        // An empty wrapped list shows no progress row, even when load-more is enabled.
        if (itemCount == 0) {
            return 0;
        }

        if (loadMoreEnabled) {
            return itemCount + 1;
        } else {
            return itemCount;
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // Only the position just past the wrapped items is the progress row; all earlier positions
        // keep the wrapped adapter's types.
        if (loadMoreEnabled && position == adapter.getItemCount()) {
            return VIEW_TYPE_LOAD_MORE;
        }

        return adapter.getItemViewType(position);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOAD_MORE) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_carbon_progress_bar, parent, false);
            return new CarbonLoadMoreViewHolder(view);
        }

        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The progress row has nothing to bind, so only wrapped holders are passed on.
        if (!(holder instanceof CarbonLoadMoreViewHolder)) {
            adapter.onBindViewHolder(holder, position);
        }
    }

    public final T getAdapter() {
        return adapter;
    }

    private static final class CarbonLoadMoreViewHolder extends RecyclerView.ViewHolder {

        CarbonLoadMoreViewHolder(View itemView) {
            super(itemView);
        }

    }

}
