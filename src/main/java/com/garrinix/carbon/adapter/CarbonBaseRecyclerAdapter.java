/*
 * Gives RecyclerView adapters a LayoutInflater built from the constructor's context. The class
 * extends the adapter over the base RecyclerView.ViewHolder type, so the VH parameter does not
 * change the holder type the overridden methods receive.
 */
package com.garrinix.carbon.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

/**
 * @description Base adapter class for RecyclerView.Adapter subclasses.
 */
public abstract class CarbonBaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final LayoutInflater layoutInflater;

    public CarbonBaseRecyclerAdapter(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
    }
}
