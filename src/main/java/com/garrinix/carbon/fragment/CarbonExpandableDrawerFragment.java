/*
 * Builds a navigation drawer that shows menu items in an expandable list, taking them from the
 * "menu_items" argument or, when that is absent, from the subclass's fetchMenuItems, whose results
 * arrive through menuItemListSubscriber and onResponse into setListAdapter. Clicking a leaf group
 * or a child updates the adapter's selection and the parent and child category in CarbonApp,
 * passes the item to the host CarbonMainActivity and closes the drawer. A DrawerOpenedEvent starts
 * a new fetch while no menu is loaded. The host activity must be a CarbonMainActivity, or the
 * casts in closeDrawer and onMenuItemSelected fail.
 */
package com.garrinix.carbon.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.garrinix.carbon.R;
import com.garrinix.carbon.activity.CarbonMainActivity;
import com.garrinix.carbon.adapter.CarbonExpandableDrawerAdapter;
import com.garrinix.carbon.core.CarbonApp;
import com.garrinix.carbon.core.CarbonBaseFragment;
import com.garrinix.carbon.event.DrawerOpenedEvent;
import com.garrinix.carbon.network.model.CarbonMenuInterface;
import com.garrinix.carbon.utils.BundleUtils;

import java.util.List;

import rx.Subscriber;

public abstract class CarbonExpandableDrawerFragment<A extends CarbonExpandableDrawerAdapter, M extends CarbonMenuInterface> extends CarbonBaseFragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

    private ExpandableListView listView;
    private List<M> menuItems;
    private A adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays null when the argument is missing, which makes onViewCreated fetch the items
        // instead of building the adapter at once.
        menuItems = BundleUtils.getParcelableArrayListFromBundle(getArguments(), "menu_items");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_carbon_expandable_drawer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setBackgroundColor(getResources().getColor(getDrawerBackgroundColorResId()));

        listView = (ExpandableListView) view.findViewById(R.id.carbon_drawer_list_view);
        listView.setOnGroupClickListener(this);
        listView.setOnChildClickListener(this);

        // A non-null but empty list still builds an adapter; since it has zero rows,
        // isListViewEmpty stays true and a later response can still replace it.
        if (menuItems == null) {
            fetchMenuItems();
        } else {
            setListAdapter(createListAdapter(menuItems));
        }

        View headerView = getFixedHeaderView((ViewGroup) view); // non-scrollable header view
        if (headerView != null) {
            // add padding for status bar
            headerView.setPadding(0,
                    getResources().getDimensionPixelSize(R.dimen.status_bar_height), 0, 0);
            // Header and footer go into separate containers outside the list; addViewToFrameLayout
            // skips a null child, so with the default null footer nothing is added.
            addViewToFrameLayout(view, R.id.carbon_drawer_fixed_header_container, headerView);
        } else {
            // if header is absent, only add padding to expandable list view
            listView.setPadding(0,
                    getResources().getDimensionPixelSize(R.dimen.status_bar_height), 0, 0);
        }

        addViewToFrameLayout(view, R.id.carbon_drawer_fixed_footer_container,
                getFixedFooterView((ViewGroup) view)); // non-scrollable footer view
    }

    protected int getDrawerBackgroundColorResId() {
        return android.R.color.white;
    }

    protected View getFixedFooterView(final ViewGroup parent) {
        return null;
    }

    protected View getFixedHeaderView(final ViewGroup parent) {
        return null;
    }

    private void addViewToFrameLayout(final View parent, final int containerId, final View child) {
        if (child != null) {
            final FrameLayout container = (FrameLayout) parent.findViewById(containerId);
            container.addView(child);
        }
    }

    /**
     * Returns true only for groups with no children, which consumes the click; groups with
     * children return false so the list expands or collapses them. A non-selectable leaf still
     * reaches the activity but leaves the selection and categories as they were.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        boolean handled = false;
        final CarbonMenuInterface parentMenuItem = adapter.getGroup(groupPosition);
        // If parent menu item has no children
        if (adapter.getChildrenCount(groupPosition) == 0) {
            // Clicking the group that is already selected sends nothing to the activity and only
            // closes the drawer.
            if (!parentMenuItem.isSelected()) {
                if (parentMenuItem.isSelectable()) {
                    adapter.setSelectedItem(groupPosition);
                    CarbonApp.getInstance().setParentCategory(parentMenuItem.getTitle());
                    // A leaf group has no child, so the child category is cleared to keep it from
                    // pointing into the previous group.
                    CarbonApp.getInstance().setChildCategory(null);
                }
                onMenuItemSelected(parentMenuItem);
            }
            closeDrawer();
            handled = true;
        }
        return handled;
    }

    /**
     * Always consumes the click and closes the drawer; unlike groups, children are not checked for
     * isSelectable, and both categories are set from the group title and the child title.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        final CarbonMenuInterface childMenuItem = adapter.getChild(groupPosition, childPosition);
        if (!childMenuItem.isSelected()) {
            CarbonApp.getInstance().setParentCategory(
                    adapter.getGroup(groupPosition).getTitle());
            CarbonApp.getInstance().setChildCategory(childMenuItem.getTitle());
            adapter.setSelectedItem(groupPosition, childPosition);
            onMenuItemSelected(childMenuItem);
        }
        closeDrawer();
        return true;
    }

    private void closeDrawer() {
        final CarbonMainActivity activity = (CarbonMainActivity) getActivity();
        activity.closeDrawer();
    }

    /**
     * A null or empty menu, as left after a failed or empty fetch, is fetched again each time the
     * drawer opens.
     */
    public void onEvent(DrawerOpenedEvent event) {
        if (isMenuItemsEmpty()) {
            fetchMenuItems();
        }
    }

    private <T extends CarbonMenuInterface> void onMenuItemSelected(T item) {
        final CarbonMainActivity activity = (CarbonMainActivity) getActivity();
        activity.setSelectedMenuItem(item);
    }

    protected abstract A createListAdapter(List<M> menuItemList);

    protected void setListAdapter(final A adapter) {
        // The new adapter is attached only if the list shows nothing yet, so a later response does
        // not replace a filled menu, and the fields keep the adapter shown.
        if (isListViewEmpty()) {
            // menuItems is taken from the adapter so isMenuItemsEmpty reflects what is actually
            // bound.
            //noinspection unchecked
            menuItems = (List<M>) adapter.getMenuItems();
            this.adapter = adapter;
            listView.setAdapter(adapter);
        }
    }

    /**
     * True when there is no adapter or it has zero rows, which is the only case in which
     * setListAdapter attaches a new one.
     */
    private boolean isListViewEmpty() {
        return listView.getAdapter() == null || listView.getAdapter().getCount() == 0;
    }

    private boolean isMenuItemsEmpty() {
        return menuItems == null || menuItems.isEmpty();
    }

    /**
     * Results reach the list once they are passed to onResponse, as menuItemListSubscriber does in
     * onNext.
     */
    protected abstract void fetchMenuItems();

    /**
     * Each call returns a new subscriber. Errors are only printed, so the menu stays empty and the
     * next DrawerOpenedEvent starts another fetch.
     */
    public Subscriber<List<M>> menuItemListSubscriber() {
        return new Subscriber<List<M>>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(List<M> menuItemList) {
                onResponse(menuItemList);
            }
        };
    }

    /**
     * Overridable hook; the default builds an adapter and lets setListAdapter decide whether it
     * replaces what is shown.
     */
    protected void onResponse(final List<M> menuItemList) {
        setListAdapter(createListAdapter(menuItemList));
    }

    @Override
    protected boolean startGemiusAutomatically() {
        return false;
    }

    @Override
    protected boolean isAnalyticsEnabled() {
        return false;
    }
}
