/*
 * Shows each about item as a list row with a title and a description, each set from the item's
 * string resource ids, and styles both with colour and background ids set through the setters.
 * getView inflates a row only when the list gives no recycled view, and keeps the row's two
 * TextViews in a holder stored as the view tag. bindAboutView then reapplies the text, colours,
 * backgrounds and click listener on every call, so nothing from a recycled row carries over.
 */
package com.garrinix.carbon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrinix.carbon.R;
import com.garrinix.carbon.network.model.CarbonAboutInterface;
import com.garrinix.carbon.utils.ResourceUtils;
import com.garrinix.carbon.utils.TextViewUtils;

import java.util.ArrayList;

/**
 * @description Used to generate simple about list.
 */
public class CarbonAboutAdapter extends CarbonBaseAdapter {

    /**
     * The list is held by reference, not copied. A null list gives a count of zero, so the list
     * never asks getItem for a row.
     */
    private final ArrayList<? extends CarbonAboutInterface> aboutItems;

    /**
     * The four colour ids stay 0 until a setter is called. They are read on each bind rather than
     * at construction, so a change shows once the rows are bound again.
     */
    private int titleTextColorResId;
    private int titleBackgroundColorResId;
    private int descriptionTextColorResId;
    private int descriptionBackgroundColorResId;

    public CarbonAboutAdapter(Context context, ArrayList<? extends CarbonAboutInterface> aboutItems) {
        super(context);
        this.aboutItems = aboutItems;
    }

    public void setTitleTextColorResId(int titleTextColorResId) {
        this.titleTextColorResId = titleTextColorResId;
    }

    public void setTitleBackgroundColorResId(int titleBackgroundColorResId) {
        this.titleBackgroundColorResId = titleBackgroundColorResId;
    }

    public void setDescriptionTextColorResId(int descriptionTextColorResId) {
        this.descriptionTextColorResId = descriptionTextColorResId;
    }

    public void setDescriptionBackgroundColorResId(int descriptionBackgroundColorResId) {
        this.descriptionBackgroundColorResId = descriptionBackgroundColorResId;
    }

    @Override
    public int getCount() {
        return aboutItems == null ? 0 : aboutItems.size();
    }

    @Override
    public CarbonAboutInterface getItem(int position) {
        return aboutItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        AboutViewHolder holder;
        // A null view means no row is free for reuse; otherwise the tag set at inflation already
        // holds the looked-up TextViews.
        if (view == null) {
            view = inflater.inflate(R.layout.item_carbon_about, parent, false);
            holder = new AboutViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (AboutViewHolder) view.getTag();
        }
        bindAboutView(holder, position);
        return view;
    }

    private void bindAboutView(AboutViewHolder holder, int position) {
        CarbonAboutInterface aboutItem = getItem(position);

        TextViewUtils.checkAndSetTextGone(holder.title, aboutItem.getTitleTextResId());
        ResourceUtils.checkAndSetTextColor(holder.title, titleTextColorResId);
        ResourceUtils.checkAndSetBackgroundResource(holder.title, titleBackgroundColorResId);

        TextViewUtils.checkAndSetTextGone(holder.description, aboutItem.getDescriptionTextResId());
        ResourceUtils.checkAndSetTextColor(holder.description, descriptionTextColorResId);
        ResourceUtils.checkAndSetBackgroundResource(holder.description, descriptionBackgroundColorResId);

        // Set on every bind, so a recycled row drops the listener of the row it last showed when
        // the new item has none.
        holder.description.setOnClickListener(aboutItem.getClickListener());
    }

    private static class AboutViewHolder {

        private TextView title;
        private TextView description;

        AboutViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.carbon_about_title);
            description = (TextView) view.findViewById(R.id.carbon_about_description);
        }

    }

}
