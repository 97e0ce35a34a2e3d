package com.garrinix.carbon.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

/**
 * RecyclerView adapter over a typed list. Every change notifies a full data-set change, the only
 * notification the wrapping adapters listen to.
 */
public abstract class CarbonBaseTypeRecyclerAdapter<T> extends CarbonBaseRecyclerAdapter<RecyclerView.ViewHolder> {

    protected ArrayList<T> items;

    /**
     * The list is shared, not copied, and must not be null: every count and change goes through
     * it.
     */
    public CarbonBaseTypeRecyclerAdapter(Context context, ArrayList<T> items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(ArrayList<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Appends to whatever list is current, which may be a caller's list from setItems.
     */
    public void addItems(ArrayList<T> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }
}
