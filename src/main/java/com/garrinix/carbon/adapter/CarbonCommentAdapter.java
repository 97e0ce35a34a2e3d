/*
 * Lists comments in rows whose layout and view ids come from a CustomCommentItem, which a subclass
 * supplies once through a builder. getView inflates that layout only when no recycled view is
 * given, and looks up the three TextViews once per row into a holder kept as the view tag. Each
 * bind reads username and comment as HTML and the date as plain text.
 */
package com.garrinix.carbon.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrinix.carbon.network.model.CarbonCommentInterface;

import java.util.ArrayList;

/**
 * @description Used to generate comment list of Article.
 */
public abstract class CarbonCommentAdapter<C extends CarbonCommentInterface> extends CarbonBaseTypeAdapter<C> {

    /**
     * Fetched once in the constructor and used for every row, so the layout cannot change per
     * position.
     */
    private final CustomCommentItem customCommentItem;

    public CarbonCommentAdapter(Context context, ArrayList<C> comments) {
        super(context, comments);
        customCommentItem = getCustomCommentItem();
    }

    /**
     * Called from this class's constructor, before the subclass's own fields are assigned, so it
     * must not read them.
     */
    protected abstract CustomCommentItem getCustomCommentItem();

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CommentViewHolder holder;
        if (view == null) {
            // Inflated with the parent but not attached; the ListView adds the row itself.
            view = inflater.inflate(customCommentItem.layoutResId, parent, false);
            holder = new CommentViewHolder(view, customCommentItem);
            view.setTag(holder);
        } else {
            holder = (CommentViewHolder) view.getTag();
        }
        bindCommentView(holder, position);
        return view;
    }

    private void bindCommentView(CommentViewHolder holder, int position) {
        CarbonCommentInterface commentItem = getItem(position);

        // Username and comment go through Html.fromHtml, so markup in them is rendered. The date
        // is set as given.
        holder.username.setText(Html.fromHtml(commentItem.getUsername()));
        holder.comment.setText(Html.fromHtml(commentItem.getComment()));
        holder.date.setText(commentItem.getDate());
    }

    private static class CommentViewHolder {

        private TextView username;
        private TextView comment;
        private TextView date;

        CommentViewHolder(View root, CustomCommentItem customCommentItem) {
            username = (TextView) root.findViewById(customCommentItem.usernameResId);
            comment = (TextView) root.findViewById(customCommentItem.commentResId);
            date = (TextView) root.findViewById(customCommentItem.dateResId);
        }

    }

    public static class CustomCommentItem {

        private int layoutResId;

        private int usernameResId;

        private int commentResId;

        private int dateResId;

        /**
         * Copies the builder's four ints; any id never set on the builder stays 0.
         */
        CustomCommentItem(CustomCommentItemBuilder customCommentItemBuilder) {
            layoutResId = customCommentItemBuilder.layoutResId;
            usernameResId = customCommentItemBuilder.usernameResId;
            commentResId = customCommentItemBuilder.commentResId;
            dateResId = customCommentItemBuilder.dateResId;
        }

    }

    /**
     * Each setter returns the builder so the calls chain, for example new
     * CustomCommentItemBuilder().layout(a).username(b).comment(c).date(d).build().
     */
    public static class CustomCommentItemBuilder {

        private int layoutResId;

        private int usernameResId;

        private int commentResId;

        private int dateResId;

        public CustomCommentItemBuilder layout(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        public CustomCommentItemBuilder username(int usernameResId) {
            this.usernameResId = usernameResId;
            return this;
        }

        public CustomCommentItemBuilder comment(int commentResId) {
            this.commentResId = commentResId;
            return this;
        }

        public CustomCommentItemBuilder date(int dateResId) {
            this.dateResId = dateResId;
            return this;
        }

        /**
         * Each call makes a new CustomCommentItem holding the current values, so later builder
         * calls do not change an item already built.
         */
        public CustomCommentItem build() {
            return new CustomCommentItem(this);
        }

    }

}
