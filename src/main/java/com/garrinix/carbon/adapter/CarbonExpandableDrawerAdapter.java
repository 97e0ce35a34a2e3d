/*
 * Drives a two-level drawer menu from a list of menu items, where each group's sub-menu list gives
 * its children. Selection lives on the items themselves: the constructor marks the first group and
 * its first child, and both setSelectedItem methods clear every flag recursively, mark the new
 * group (and child), then ask the list to redraw. Colours, margins and expand icons are resolved
 * once in the constructor from overridable resource-id hooks. The bind methods use them to restyle
 * recycled rows, show an icon from a resource id or a URL, and swap the expand arrow.
 */
package com.garrinix.carbon.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garrinix.carbon.R;
import com.garrinix.carbon.network.model.CarbonMenuInterface;
import com.garrinix.carbon.utils.ContextUtils;
import com.garrinix.carbon.widget.CarbonTextView;

import java.util.List;

/**
 * @description Used by expandable list inside drawer menu. Contains groups and children.
 */
public abstract class CarbonExpandableDrawerAdapter extends CarbonBaseExpandableListAdapter {

    /**
     * Holds a group row's views, looked up once at inflation and stored as the row's tag.
     */
    public static class GroupViewHolder {

        //Object is required for `setForeground()` method
        private FrameLayout groupContainer;
        /**
         * Public so subclasses overriding bindGroupView can reach it; bindGroupView casts it to
         * CarbonTextView, so the group layout's title must be one.
         */
        public TextView groupTitle;
        private ImageView groupIcon;

        GroupViewHolder(View root) {
            // The row's root view is cast straight to FrameLayout, so the group layout's root must
            // be a FrameLayout.
            groupContainer = (FrameLayout) root;
            groupTitle = (TextView) root.findViewById(R.id.carbon_drawer_group_title);
            groupIcon = (ImageView) root.findViewById(R.id.carbon_drawer_group_icon);
        }

    }

    /**
     * Holds a child row's views; as with groups, the root must be a FrameLayout and the title a
     * CarbonTextView.
     */
    public static class ChildViewHolder {

        //Object is required for `setForeground()` method
        private FrameLayout childContainer;
        public TextView childTitle;
        private ImageView childIcon;

        ChildViewHolder(View root) {
            childContainer = (FrameLayout) root;
            childTitle = (TextView) root.findViewById(R.id.carbon_drawer_child_title);
            childIcon = (ImageView) root.findViewById(R.id.carbon_drawer_child_icon);
        }

    }

    /**
     * Index of the group and child that start out selected.
     */
    private static final int FIRST_POSITION = 0;

    /**
     * Returning 0 leaves the layout's font alone, because setFont skips a zero id.
     */
    protected int getGroupTextFontNameResId() {
        return 0;
    }

    protected int getChildTextFontNameResId() {
        return 0;
    }

    /**
     * These colour hooks are called from the constructor, before a subclass's own fields are set,
     * so overrides should return fixed ids. Their results are resolved once, so a later change in
     * what they return has no effect.
     */
    protected int getDefaultGroupTextColorResId() {
        return android.R.color.black;
    }

    protected int getSelectedGroupTextColorResId() {
        return android.R.color.black;
    }

    protected int getDefaultGroupBackgroundColorResId() {
        return android.R.color.white;
    }

    protected int getSelectedGroupBackgroundColorResId() {
        return android.R.color.darker_gray;
    }

    protected int getDefaultChildTextColorResId() {
        return android.R.color.black;
    }

    protected int getSelectedChildTextColorResId() {
        return android.R.color.black;
    }

    protected int getDefaultChildBackgroundColorResId() {
        return android.R.color.white;
    }

    protected int getSelectedChildBackgroundColorResId() {
        return android.R.color.darker_gray;
    }

    /**
     * Arrow shown at the right of an expandable group's title while collapsed;
     * getExpandLessDrawableResId gives the one shown while expanded.
     */
    protected int getExpandMoreDrawableResId() {
        return R.drawable.carbon_ic_expand_more;
    }

    protected int getExpandLessDrawableResId() {
        return R.drawable.carbon_ic_expand_less;
    }

    /**
     * Applied as the row's foreground on every bind, on top of the background colour chosen by
     * selection.
     */
    protected int getGroupBackgroundSelectorResId() {
        return R.drawable.carbon_drawer_item_background_selector;
    }

    protected int getChildBackgroundSelectorResId() {
        return R.drawable.carbon_drawer_item_background_selector;
    }

    /**
     * The same list the caller passed in. Selection flags are written into its items, and
     * getMenuItems hands this same list back.
     */
    private final List<? extends CarbonMenuInterface> menuItems;

    /**
     * Resolved colour values, not resource ids, ready to pass to setTextColor and
     * setBackgroundColor.
     */
    private final int defaultGroupTextColor;
    private final int selectedGroupTextColor;
    private final int defaultChildTextColor;
    private final int selectedChildTextColor;

    private final int defaultGroupBackgroundColor;
    private final int selectedGroupBackgroundColor;
    private final int defaultChildBackgroundColor;
    private final int selectedChildBackgroundColor;

    /**
     * Pixel sizes for title padding, from the library's dimension resources.
     */
    private final int defaultMarginPixels;
    private final int bigMarginPixels;

    private final Drawable expandMoreDrawable;
    private final Drawable expandLessDrawable;

    public CarbonExpandableDrawerAdapter(Context context, List<? extends CarbonMenuInterface> menuItems) {
        super(context);
        this.menuItems = menuItems;
        // Only sets flags on the items, so running it before the resources are read does not
        // matter.
        selectFirstItem();

        Resources resources = context.getResources();
        // Each hook is called once here; on a subclass this runs during its super() call.
        this.defaultGroupTextColor = resources.getColor(getDefaultGroupTextColorResId());
        this.selectedGroupTextColor = resources.getColor(getSelectedGroupTextColorResId());
        this.defaultChildTextColor = resources.getColor(getDefaultChildTextColorResId());
        this.selectedChildTextColor = resources.getColor(getSelectedChildTextColorResId());

        this.defaultGroupBackgroundColor = resources.getColor(getDefaultGroupBackgroundColorResId());
        this.selectedGroupBackgroundColor = resources.getColor(getSelectedGroupBackgroundColorResId());
        this.defaultChildBackgroundColor = resources.getColor(getDefaultChildBackgroundColorResId());
        this.selectedChildBackgroundColor = resources.getColor(getSelectedChildBackgroundColorResId());

        this.defaultMarginPixels = resources.getDimensionPixelSize(R.dimen.carbon_default_margin);
        this.bigMarginPixels = resources.getDimensionPixelSize(R.dimen.carbon_big_margin);

        this.expandMoreDrawable = resources.getDrawable(getExpandMoreDrawableResId());
        this.expandLessDrawable = resources.getDrawable(getExpandLessDrawableResId());
    }

    /**
     * Used to select the first group item and its first child item by default.
     */
    private void selectFirstItem() {
        // A null or empty list leaves nothing selected. For groups [A with children a1, a2; B], A
        // and a1 become selected. Flags already set on other items are not cleared here.
        if (menuItems != null && !menuItems.isEmpty()) {
            CarbonMenuInterface firstGroup = menuItems.get(FIRST_POSITION);
            firstGroup.setSelected(true);

            List<? extends CarbonMenuInterface> children = firstGroup.getSubMenuList();
            if (children != null && !children.isEmpty()) {
                children.get(FIRST_POSITION).setSelected(true);
            }
        }
    }

    /**
     * Used to set selected group item with isSelected equal true.
     *
     * @param groupPosition
     */
    public void setSelectedItem(final int groupPosition) {
        //Clear all flags
        clearSelectedFlags(menuItems);
        //Select item
        menuItems.get(groupPosition).setSelected(true);
        // Makes the list rebind its visible rows so the new colours show. For example, after the
        // default state, setSelectedItem(1) clears A and a1 and selects only B.
        notifyDataSetChanged();
    }

    /**
     * Used to set selected child item with isSelected equal true.
     *
     * @param groupPosition
     * @param childPosition
     */
    public void setSelectedItem(final int groupPosition, final int childPosition) {
        //Clear all flags
        clearSelectedFlags(menuItems);
        //Select item
        menuItems.get(groupPosition).setSelected(true);
        // The group is marked too, so both the parent row and the child row show as selected. The
        // group's sub-menu list must not be null and must contain childPosition, or List.get
        // throws.
        menuItems.get(groupPosition).getSubMenuList().get(childPosition).setSelected(true);
        notifyDataSetChanged();
    }

    /**
     * Goes depth first through every level under the list it is given, not just the two levels the
     * adapter displays. A null list returns at once.
     */
    public void clearSelectedFlags(List<? extends CarbonMenuInterface> menuItems) {
        if (menuItems == null)
            return;

        for (CarbonMenuInterface menuItem : menuItems) {
            menuItem.setSelected(false);

            if (menuItem.getSubMenuList() != null && !menuItem.getSubMenuList().isEmpty()) {
                clearSelectedFlags(menuItem.getSubMenuList());
            }
        }
    }

    /**
     * Returns the live list, so changes to it are seen by the adapter.
     */
    public List<? extends CarbonMenuInterface> getMenuItems() {
        return menuItems;
    }

    @Override
    public int getGroupCount() {
        return menuItems == null ? 0 : menuItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null list, a null group or a null sub-menu list each give a count of 0, so such a
        // group shows no children and no arrow.
        return menuItems == null || menuItems.get(groupPosition) == null || menuItems.get(groupPosition).getSubMenuList() == null ? 0 : menuItems.get(groupPosition).getSubMenuList().size();
    }

    @Override
    public CarbonMenuInterface getGroup(int groupPosition) {
        return menuItems.get(groupPosition);
    }

    @Override
    public CarbonMenuInterface getChild(int groupPosition, int childPosition) {
        return menuItems.get(groupPosition).getSubMenuList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child id is 0; hasStableIds returns false, so the list does not rely on
        // these ids.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // A null convertView means no row is free for reuse; otherwise the tag set at inflation
        // holds the row's views.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_carbon_expandable_drawer_group, parent, false);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        bindGroupView(holder, groupPosition, isExpanded);
        return convertView;
    }

    protected void bindGroupView(GroupViewHolder holder, int groupPosition, boolean isExpanded) {
        CarbonMenuInterface menuItem = getGroup(groupPosition);
        holder.groupTitle.setText(menuItem.getTitle());

        // Throws ClassCastException if the group layout's title is a plain TextView.
        setFont((CarbonTextView) holder.groupTitle, getGroupTextFontNameResId());

        holder.groupContainer.setForeground(holder.groupContainer.getResources().getDrawable(getGroupBackgroundSelectorResId()));

        // A resource id takes precedence over a URL; with neither, the icon is hidden. Clearing
        // Glide before setting the resource stops an earlier load for this recycled view from
        // overwriting it.
        if (menuItem.getImageResId() != 0) {
            holder.groupIcon.setVisibility(View.VISIBLE);
            // A recycled row's image load still running would replace this icon when done.
            Glide.clear(holder.groupIcon);
            holder.groupIcon.setImageResource(menuItem.getImageResId());
        } else if (!TextUtils.isEmpty(menuItem.getImageUrl())) {
            holder.groupIcon.setVisibility(View.VISIBLE);
            loadImage(holder.groupIcon, menuItem.getImageUrl());
        } else {
            holder.groupIcon.setVisibility(View.GONE);
        }

        // The selected text colour is also used to tint the icon. The else branch removes that
        // tint, so it does not stay on a recycled row.
        if (menuItem.isSelected()) {
            holder.groupTitle.setTextColor(selectedGroupTextColor);
            holder.groupIcon.setColorFilter(selectedGroupTextColor);
            holder.groupContainer.setBackgroundColor(selectedGroupBackgroundColor);
        } else {
            holder.groupTitle.setTextColor(defaultGroupTextColor);
            holder.groupIcon.clearColorFilter();
            holder.groupContainer.setBackgroundColor(defaultGroupBackgroundColor);
        }

        // Below API 18 the title gets the default margin as padding on both sides.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            holder.groupTitle.setPadding(defaultMarginPixels, 0, defaultMarginPixels, 0);
        }

        // The arrow goes in the right compound-drawable slot: none when the group has no children,
        // expand-less when expanded, expand-more when collapsed.
        if (getChildrenCount(groupPosition) == 0) {
            holder.groupTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if (isExpanded) {
            holder.groupTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, expandLessDrawable, null);
        } else {
            holder.groupTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, expandMoreDrawable, null);
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        // Same reuse pattern as getGroupView, with the child layout and holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_carbon_expandable_drawer_child, parent, false);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        bindChildView(holder, groupPosition, childPosition, isLastChild);
        return convertView;
    }

    protected void bindChildView(ChildViewHolder holder, int groupPosition, int childPosition, boolean isLastChild) {
        CarbonMenuInterface menuItem = getChild(groupPosition, childPosition);
        holder.childTitle.setText(menuItem.getTitle());

        // Throws ClassCastException if the child layout's title is a plain TextView.
        setFont((CarbonTextView) holder.childTitle, getChildTextFontNameResId());

        holder.childContainer.setForeground(holder.childContainer.getResources().getDrawable(getChildBackgroundSelectorResId()));

        if (menuItem.getImageResId() != 0) {
            holder.childIcon.setVisibility(View.VISIBLE);
            Glide.clear(holder.childIcon);
            holder.childIcon.setImageResource(menuItem.getImageResId());
            // A row with an icon gets the wider padding; a row without one gets the layout's again.
            holder.childTitle.setPadding(bigMarginPixels, 0, 0, 0);
        } else if (!TextUtils.isEmpty(menuItem.getImageUrl())) {
            holder.childIcon.setVisibility(View.VISIBLE);
            holder.childTitle.setPadding(bigMarginPixels, 0, 0, 0);
            loadImage(holder.childIcon, menuItem.getImageUrl());
        } else {
            // With no icon the title gets default padding on both sides, so a recycled row does
            // not keep an icon row's wider left padding.
            holder.childIcon.setVisibility(View.GONE);
            holder.childTitle.setPadding(defaultMarginPixels, 0, defaultMarginPixels, 0);
        }

        // As for groups, the selected text colour also tints the icon, and the tint is cleared
        // otherwise.
        if (menuItem.isSelected()) {
            holder.childTitle.setTextColor(selectedChildTextColor);
            holder.childIcon.setColorFilter(selectedChildTextColor);
            holder.childContainer.setBackgroundColor(selectedChildBackgroundColor);
        } else {
            holder.childTitle.setTextColor(defaultChildTextColor);
            holder.childIcon.clearColorFilter();
            holder.childContainer.setBackgroundColor(defaultChildBackgroundColor);
        }

        // Below API 18 this replaces the padding set above for every child row: for an icon row,
        // (big, 0, 0, 0) becomes (big, 0, default, 0), and a row without an icon also gets the big
        // left padding.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            holder.childTitle.setPadding(bigMarginPixels, 0, defaultMarginPixels, 0);
        }
    }

    /**
     * Skips the load when the view's context fails ContextUtils.isContextValid, and the icon keeps
     * what it already showed.
     */
    protected void loadImage(ImageView view, String url) {
        if (ContextUtils.isContextValid(view.getContext()))
            Glide.with(view.getContext()).load(url).into(view);
    }

    /**
     * A zero id means no font was asked for, so the title keeps its current one.
     */
    private void setFont(CarbonTextView carbonTextView, int resId) {
        if (resId != 0)
            carbonTextView.setFont(resId);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected, so child click events reach the list's listener.
        return true;
    }

}
