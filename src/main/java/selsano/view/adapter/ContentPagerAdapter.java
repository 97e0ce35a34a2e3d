package selsano.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import selsano.view.R;
import selsano.view.core.SelsanoApp;
import selsano.view.fragment.SubMenuFeedFragment;
import selsano.view.model.response.SubMenuItem;

/**
 * A series' or show's tabs: first all its items, then one tab per section.
 */
public final class ContentPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<SubMenuItem> items;

    public ContentPagerAdapter(FragmentManager fragmentManager, ArrayList<SubMenuItem> items) {
        super(fragmentManager);
        this.items = items;
    }

    /**
     * The sections do not carry the id of their series; it is set here for their tabs.
     */
    public ContentPagerAdapter(FragmentManager fragmentManager, ArrayList<SubMenuItem> items, String parentId) {
        // The given items are changed in place and keep this parentId afterwards.
        this(fragmentManager, items);
        for (SubMenuItem item : items) {
            item.setParentId(parentId);
        }
    }

    @Override public Fragment getItem(int position) {
        // Page 0 is the all tab built from the first item; page n shows item n-1, so the first
        // item backs both page 0 and page 1.
        return position == 0 ? SubMenuFeedFragment.newAllInstance(items.get(0))
                : SubMenuFeedFragment.newInstance(items.get(position - 1));
    }

    @Override public int getCount() {
        // One extra page for the all tab, and none for an empty list, since the all tab needs
        // items.get(0); 3 items give 4 pages.
        return items.isEmpty() ? 0 : items.size() + 1;
    }

    @Override public CharSequence getPageTitle(int position) {
        // Page 0 takes its title from resources, the others from item position-1.
        return position == 0 ? SelsanoApp.getApp().getString(R.string.home_page) : items.get(position - 1).getTitle();
    }
}
