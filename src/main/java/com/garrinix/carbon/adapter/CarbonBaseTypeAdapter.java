package com.garrinix.carbon.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * ListView adapter over a typed list; every change of the list notifies the list view.
 */
public abstract class CarbonBaseTypeAdapter<T> extends CarbonBaseAdapter {

    protected ArrayList<T> items;

    /**
     * The list is kept, not copied, so changes the caller makes to it show only after the next
     * notifyDataSetChanged.
     */
    public CarbonBaseTypeAdapter(Context context, ArrayList<T> items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * Ids are positions, so they change whenever items move.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setItems(ArrayList<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list, which may be the one passed to setItems.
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
