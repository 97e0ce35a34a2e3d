/*
 * The debug panel itself: inflates its layout, wires three buttons and sets up a tabbed pager.
 * Close hands the host activity back to CarbonDebugScreen.removeDebugScreenFragment. Clear log
 * posts a ClearLogEvent on the default EventBus, which the log page handles. Reset manifest
 * removes the saved TestConfig and restarts the app through AppUtils with a value of 500.
 */
package com.garrinix.carbon.debugscreen;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import de.greenrobot.event.EventBus;

import com.garrinix.carbon.R;
import com.garrinix.carbon.event.ClearLogEvent;
import com.garrinix.carbon.seamless.network.model.TestConfig;
import com.garrinix.carbon.utils.AppUtils;

public class CarbonDebugScreenFragment extends Fragment {

    public static CarbonDebugScreenFragment newInstance() {
        return new CarbonDebugScreenFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.layout_carbon_debug_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((ImageView) view.findViewById(R.id.carbon_debug_screen_close)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes this fragment and its container view and clears the visible
                        // flag, so that the panel can be shown again.
                        CarbonDebugScreen.removeDebugScreenFragment(getActivity());
                    }
                });

        ((Button) view.findViewById(R.id.carbon_debug_screen_clear_log)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Handled by CarbonLogFragment.onEvent, which empties the log cache and
                        // the list.
                        EventBus.getDefault().post(new ClearLogEvent());
                    }
                });

        ((Button) view.findViewById(R.id.carbon_debug_screen_reset_manifest)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TestConfig.remove();
                        restartApplication();
                    }
                });

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.carbon_view_pager);
        // The child fragment manager nests the tab pages under this fragment, so they are removed
        // along with it.
        viewPager.setAdapter(new CarbonDebugScreenPagerAdapter(getChildFragmentManager()));

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.carbon_tab_layout);
        // Tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void restartApplication() {
        AppUtils.restart(getActivity(), 500);
    }
}
