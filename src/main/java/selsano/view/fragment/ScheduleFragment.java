/*
 * Displays a fixed list of schedule items, handed over in the arguments, through a
 * ScheduleAdapter, with no fetching, no seamless mode and no custom toolbar.
 */
package selsano.view.fragment;

import android.os.Bundle;

import com.garrinix.carbon.adapter.CarbonBaseTypeAdapter;
import com.garrinix.carbon.fragment.CarbonScheduleFragment;
import com.garrinix.carbon.utils.BundleUtils;

import java.util.ArrayList;

import selsano.view.adapter.ScheduleAdapter;
import selsano.view.model.response.ScheduleItem;

public final class ScheduleFragment extends CarbonScheduleFragment {

    @Override protected CarbonBaseTypeAdapter createListAdapter(ArrayList items) {
        return new ScheduleAdapter(getActivity(), items);
    }

    public static ScheduleFragment newScheduleFragmentWithItems(ArrayList<ScheduleItem> items) {
        Bundle args = new Bundle();
        BundleUtils.putScheduleItemsToBundle(args, items);
        ScheduleFragment fragment = new ScheduleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Left empty, and automatic fetching is turned off below, so the list holds only the items
     * given to newScheduleFragmentWithItems.
     */
    @Override protected void fetchItems(int pageNumber) {
    }

    @Override protected boolean isToolbarCustomized() {
        return false;
    }

    @Override protected boolean fetchItemsAutomatically() {
        return false;
    }

    @Override protected boolean isSeamlessEnabled() {
        return false;
    }
}
