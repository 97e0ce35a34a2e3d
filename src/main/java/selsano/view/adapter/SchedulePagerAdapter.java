package selsano.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garrinix.carbon.adapter.CarbonSchedulePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import selsano.view.fragment.ScheduleFragment;
import selsano.view.model.response.ScheduleItem;

/**
 * The week's schedule, a day's programme list a page.
 */
public final class SchedulePagerAdapter extends CarbonSchedulePagerAdapter<ScheduleItem> {

    public SchedulePagerAdapter(FragmentManager fragmentManager, List<ArrayList<ScheduleItem>> scheduleLists) {
        super(fragmentManager, scheduleLists);
    }

    /**
     * position indexes scheduleLists directly: page 0 is the first day given, and so on.
     */
    @Override public Fragment getItem(int position) {
        return ScheduleFragment.newScheduleFragmentWithItems(scheduleLists.get(position));
    }
}
