/*
 * Gives each BaseAdapter subclass one LayoutInflater, taken from the constructor's context, for
 * inflating its rows.
 */
package com.garrinix.carbon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/**
 * @description Base adapter class for BaseAdapter subclasses.
 */
public abstract class CarbonBaseAdapter extends BaseAdapter {

    protected final LayoutInflater inflater;

    public CarbonBaseAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

}
