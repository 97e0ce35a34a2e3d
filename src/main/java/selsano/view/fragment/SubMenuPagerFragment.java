/*
 * Shows tabbed pages for one series, fetched from the series feed by a path taken either from a
 * SubMenuItem or from a plain path string. Each response rebuilds the pager, returns to the first
 * page and installs a fresh page listener. That listener records the tab name and tags gallery
 * visits with OneSignal. Instances opened by path also tell the drawer to clear its selection once
 * the adapter is set. The toolbar title and logo depend on which of the two factories created the
 * fragment.
 */
package selsano.view.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.garrinix.carbon.fragment.CarbonDynamicTabPagerFragment;
import com.garrinix.carbon.utils.BundleUtils;
import com.garrinix.carbon.utils.CarbonTextUtils;
import com.onesignal.OneSignal;

import java.util.ArrayList;

import selsano.view.R;
import selsano.view.adapter.ContentPagerAdapter;
import selsano.view.core.SelsanoApp;
import selsano.view.misc.ClearDrawerSelectionEvent;
import selsano.view.model.response.SubMenuItem;
import selsano.view.util.FeedQueryBuilder;

import rx.schedulers.Schedulers;

public final class SubMenuPagerFragment extends CarbonDynamicTabPagerFragment {

    /**
     * Set only by newInstanceWithPath.
     */
    private String path;
    /**
     * Set only by newInstanceWithSubMenuItem; when present it takes precedence over path.
     */
    private SubMenuItem subMenuItem;
    /** The listener of the latest response, replaced by the next one's. */
    private ViewPager.OnPageChangeListener pageChangeListener;

    @Override protected android.support.v4.app.FragmentPagerAdapter createViewPagerAdapter(ArrayList items) {
        if (subMenuItem != null) {
            // The sub menu item's id is passed on to the pager adapter; instances opened by path
            // get the adapter without one.
            return new ContentPagerAdapter(getChildFragmentManager(), items, subMenuItem.getId());
        }

        return new ContentPagerAdapter(getChildFragmentManager(), items);
    }

    public static SubMenuPagerFragment newInstanceWithSubMenuItem(SubMenuItem menuItem) {
        SubMenuPagerFragment fragment = new SubMenuPagerFragment();
        Bundle args = new Bundle();
        args.putParcelable("sub_menu_item", menuItem);
        fragment.setArguments(args);
        return fragment;
    }

    public static SubMenuPagerFragment newInstanceWithPath(String path) {
        Bundle args = new Bundle();
        args.putString("path", path);
        SubMenuPagerFragment fragment = new SubMenuPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each factory stores only one of the two keys, so the other field reads as null.
        path = getArguments().getString("path");
        subMenuItem = BundleUtils.getParcelableFromBundle(getArguments(), "sub_menu_item");
    }

    @Override protected boolean isToolbarCustomized() {
        return true;
    }

    @Override protected boolean isSeamlessEnabled() {
        return false;
    }

    @Override protected boolean isAnalyticsEnabled() {
        return false;
    }

    @Override protected void fetchItems() {
        // Prefers the item's self path, so path is used only when the fragment was opened by path.
        String selfPath = subMenuItem != null ? subMenuItem.getSelfPath() : path;

        String url = new FeedQueryBuilder(getString(R.string.series_programs_start_url))
                .filterBySeries()
                .filterByPath(selfPath)
                .setOrdered(true)
                .setSelectFields(true)
                .build();

        SelsanoApp.getApp().obtainNetworkManager()
                .getMenuApi()
                .getMenuExtraItem(url)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(itemListSubscriber());
    }

    @Override protected void onResponse(final ArrayList items) {
        super.onResponse(items);
        // Every response resets the pager to the first page.
        getViewPager().setCurrentItem(0);

        // The previous response's listener is removed first, so listeners do not pile up across
        // responses.
        getViewPager().removeOnPageChangeListener(pageChangeListener);
        getViewPager().addOnPageChangeListener(pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override public void onPageSelected(int position) {
                // The first page has no sub menu item of its own
                if (position > 0) {
                    // Pages are shifted by one against items; for example, page 2 reads
                    // items.get(1).
                    SubMenuItem subMenuItem = (SubMenuItem) items.get(position - 1);
                    SelsanoApp.getApp().setTabName(subMenuItem.getName());

                    // Only tabs whose title matches the gallery string, ignoring case, send the
                    // tag. Its key is the current sub menu name and the tab name joined with a
                    // dash, and its value is visited.
                    if (subMenuItem.getTitle().toLowerCase().equalsIgnoreCase(getString(R.string.gallery).toLowerCase())) {
                        OneSignal.sendTag(CarbonTextUtils.joinWithDash(SelsanoApp.getApp().getSubMenuName(), subMenuItem.getName()),
                                "visited");
                    }
                }
            }

            @Override public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override protected void setViewPagerAdapter(android.support.v4.app.FragmentPagerAdapter viewPagerAdapter) {
        super.setViewPagerAdapter(viewPagerAdapter);

        // Only path-opened instances post a ClearDrawerSelectionEvent after the adapter is set.
        // DrawerFragment.onEvent(ClearDrawerSelectionEvent) reacts by clearing its selected flags.
        if (!TextUtils.isEmpty(path)) {
            de.greenrobot.event.EventBus.getDefault().post(new ClearDrawerSelectionEvent());
        }
    }

    @Override protected int getTabNormalTextColorResId() {
        return R.color.tab_text_color_normal;
    }

    /**
     * Selected tab text and the indicator are both white, while unselected text uses the app
     * color.
     */
    @Override protected int getTabSelectedTextColorResId() {
        return android.R.color.white;
    }

    @Override protected int getTabSelectedIndicatorColorResId() {
        return android.R.color.white;
    }

    @Override protected int getTabIndicatorHeightResId() {
        return R.dimen.tab_indicator_height;
    }

    @Override protected String getToolbarTitle() {
        // Instances opened with an item show the item title; instances opened by path fall back to
        // the base title.
        if (subMenuItem != null) {
            return subMenuItem.getTitle();
        }
        return super.getToolbarTitle();
    }

    @Override protected int getToolbarLogoResId() {
        // Instances opened by path show the app logo; instances opened with an item keep the base
        // logo.
        return subMenuItem != null ? super.getToolbarLogoResId() : R.drawable.selsano_logo;
    }
}
