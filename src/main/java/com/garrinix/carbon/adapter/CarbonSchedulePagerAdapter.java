package com.garrinix.carbon.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garrinix.carbon.network.model.CarbonScheduleInterface;
import com.garrinix.carbon.utils.LocaleUtils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;

/**
 * Pager over a week's schedule, one list of programmes per day, Monday first; each tab shows its
 * day's name. Subclasses supply the page fragment for a day's list.
 */
public abstract class CarbonSchedulePagerAdapter<S extends CarbonScheduleInterface> extends FragmentPagerAdapter {

    protected final List<ArrayList<S>> scheduleLists;

    public CarbonSchedulePagerAdapter(FragmentManager fragmentManager, List<ArrayList<S>> scheduleLists) {
        super(fragmentManager);
        this.scheduleLists = scheduleLists;
    }

    @Override
    public int getCount() {
        return scheduleLists.size();
    }

    /**
     * getWeekdays is indexed 1 (Sunday) to 7. (position + 1) % 7 + 1 maps 0 to 2, Monday, and 6 to
     * 1, Sunday; positions past 6 repeat the week.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 is Monday (Calendar.MONDAY = 2), the order DateUtils.getCurrentDayOfWeek uses.
        return new DateFormatSymbols(LocaleUtils.TR).getWeekdays()[(position + 1) % 7 + 1];
    }
}
