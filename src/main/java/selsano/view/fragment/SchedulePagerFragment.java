/*
 * Shows the schedule as a tabbed pager on top of the Carbon schedule screen. fetchItems requests
 * the schedule list through the app's shared NetworkManager on an io thread and delivers it on the
 * main thread to the base class's itemListSubscriber. createViewPagerAdapter turns a list of day
 * items into one ScheduleItem list per page for SchedulePagerAdapter. The optional MenuItem
 * arrives through the arguments, is read in onCreate and sets only the toolbar title.
 */
package selsano.view.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;

import com.garrinix.carbon.fragment.CarbonSchedulePagerFragment;
import com.garrinix.carbon.utils.BundleUtils;

import java.util.ArrayList;
import java.util.List;

import selsano.view.R;
import selsano.view.adapter.SchedulePagerAdapter;
import selsano.view.core.SelsanoApp;
import selsano.view.model.response.MenuItem;
import selsano.view.model.response.ScheduleItem;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class SchedulePagerFragment extends CarbonSchedulePagerFragment {

    /**
     * Can be null, in which case getToolbarTitle falls back to R.string.schedule.
     */
    private MenuItem menuItem;

    @Override
    protected FragmentPagerAdapter createViewPagerAdapter(ArrayList days) {
        // Holds one schedule list per page, in the same order as days. Any element that is
        // not a ScheduleItem fails the cast with ClassCastException.
        List<ArrayList<ScheduleItem>> scheduleLists = new ArrayList<>();
        for (int i = 0; i < days.size(); i++) {
            // Each day item becomes the list returned by ScheduleItem.getScheduleItems, so page i
            // shows the schedule for days.get(i).
            scheduleLists.add(ScheduleItem.getScheduleItems((ScheduleItem) days.get(i)));
        }
        // Uses the child fragment manager because the pages are fragments nested inside this one.
        return new SchedulePagerAdapter(getChildFragmentManager(), scheduleLists);
    }

    /**
     * The menu item goes into the arguments bundle, which the framework restores when it recreates
     * the fragment, so onCreate can read it again.
     */
    public static SchedulePagerFragment newInstance(MenuItem menuItem) {
        Bundle bundle = new Bundle();
        BundleUtils.putMenuItemToBundle(bundle, menuItem);
        SchedulePagerFragment fragment = new SchedulePagerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Creates the fragment without any arguments or menu item.
     */
    public static SchedulePagerFragment newDefaultInstance() {
        return new SchedulePagerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menuItem = BundleUtils.getParcelableFromBundle(getArguments(), "menu_item");
    }

    @Override
    protected int getTabNormalTextColorResId() {
        return R.color.tab_text_color_normal;
    }

    @Override
    protected int getTabSelectedTextColorResId() {
        return android.R.color.white;
    }

    @Override
    protected int getTabSelectedIndicatorColorResId() {
        return android.R.color.white;
    }

    @Override
    protected void fetchItems() {
        // The request runs on Schedulers.io and the result arrives on the main thread, so the
        // subscriber may update views.
        SelsanoApp.getApp()
                .obtainNetworkManager()
                .getScheduleApi()
                .getScheduleList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(itemListSubscriber());
    }

    @Override
    protected boolean isToolbarCustomized() {
        return true;
    }

    @Override
    protected String getToolbarTitle() {
        return menuItem != null ? menuItem.getTitle() : getString(R.string.schedule);
    }
}
