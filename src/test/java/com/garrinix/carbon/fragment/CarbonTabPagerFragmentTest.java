package com.garrinix.carbon.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.garrinix.carbon.R;
import com.garrinix.carbon.widget.CarbonMultiStateView;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/** Tab pagers as an app builds them: fixed tabs, and tabs from a response with error and retry. */
public class CarbonTabPagerFragmentTest extends ListHost {
    @Test
    public void staticTabsShowTheirPagesAndFlattenTheToolbar() {
        Host host = show(new StaticTabs());
        TabLayout tabs = host.findViewById(R.id.carbon_tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Latest", tabs.getTabAt(0).getText().toString());
        tabs.getTabAt(1).select();
        // Selecting tab 1 slides the pager to the page of "Popular".
        assertEquals("Page of Popular", shown(host));
        // The toolbar's elevation is removed so the tab strip sits flush under it.
        assertEquals(0f, ViewCompat.getElevation(host.getToolbar()), 0f);
    }

    @Test
    public void dynamicTabsComeFromTheResponseAndRetryAfterAnError() {
        DynamicTabs fragment = new DynamicTabs();
        // This is set before the fragment is shown, so the first fetch already fails.
        fragment.down = true;
        Host host = show(fragment);
        TabLayout tabs = host.findViewById(R.id.carbon_tab_layout);
        assertEquals(CarbonMultiStateView.State.ERROR, fragment.getMultiStateView().getState());
        // The tab strip stays hidden while the error state is shown.
        assertEquals(View.GONE, tabs.getVisibility());

        fragment.down = false;
        // The retry view, tagged "error_retry", fetches again, and that fetch reads down as false.
        host.findViewById(R.id.carbon_multi_state_frame_layout).findViewWithTag("error_retry").performClick();
        idle();
        assertEquals(CarbonMultiStateView.State.CONTENT, fragment.getMultiStateView().getState());
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(3, tabs.getTabCount());
        // After the retry, the first of the three tabs is in view.
        assertEquals("Page of Sports", shown(host));
    }

    /** The page in view once the pager's slide (stepped here: Robolectric draws no frames) ends. */
    private static String shown(Host host) {
        ViewPager pager = host.findViewById(R.id.carbon_view_pager);
        // Forty steps of 50 ms give the slide 2 s of clock, and computeScroll advances the
        // scroller that a drawn frame would otherwise move.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            pager.computeScroll();
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView page = (TextView) pager.getChildAt(i);
            // The page whose left edge equals the pager's scroll offset is the one in view; the
            // method returns null if the slide stops between pages.
            if (page.getLeft() == pager.getScrollX()) {
                return page.getText().toString();
            }
        }
        return null;
    }

    /** Tabs titled by the given texts, each page a text naming its tab. */
    static FragmentPagerAdapter tabs(FragmentManager manager, final List<String> titles) {
        // Positions index into titles, so the count must come from the same list.
        return new FragmentPagerAdapter(manager) {
            @Override public Fragment getItem(int position) {
                return Page.of("Page of " + titles.get(position));
            }

            @Override public int getCount() {
                return titles.size();
            }

            @Override public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        };
    }

    public static final class Page extends Fragment {
        /**
         * The text travels in the arguments, which the framework keeps when it re-creates the
         * page.
         */
        static Page of(String text) {
            Page page = new Page();
            android.os.Bundle args = new android.os.Bundle();
            args.putString("text", text);
            page.setArguments(args);
            return page;
        }

        @Override public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle state) {
            TextView text = new TextView(getContext());
            text.setText(getArguments().getString("text"));
            return text;
        }
    }

    public static final class StaticTabs extends CarbonStaticTabPagerFragment<FragmentPagerAdapter> {
        @Override protected FragmentPagerAdapter createViewPagerAdapter() {
            return tabs(getChildFragmentManager(), Arrays.asList("Latest", "Popular"));
        }

        @Override protected int getTabNormalTextColorResId() {
            return android.R.color.darker_gray;
        }

        @Override protected int getTabSelectedTextColorResId() {
            return android.R.color.white;
        }

        @Override protected int getTabSelectedIndicatorColorResId() {
            return android.R.color.white;
        }
    }

    public static final class DynamicTabs extends CarbonDynamicTabPagerFragment<FragmentPagerAdapter, String> {
        boolean down;

        @Override protected void fetchItems() {
            // The value of down is read on every fetch, so a retry sees whatever the test set
            // since the last one.
            Observable<ArrayList<String>> answer = down ? Observable.<ArrayList<String>>error(new IOException("down"))
                    : Observable.just(new ArrayList<>(Arrays.asList("Sports", "Music", "Kids")));
            answer.observeOn(AndroidSchedulers.mainThread()).subscribe(itemListSubscriber());
        }

        @Override protected FragmentPagerAdapter createViewPagerAdapter(ArrayList<String> items) {
            return tabs(getChildFragmentManager(), items);
        }

        @Override protected int getTabNormalTextColorResId() {
            return android.R.color.darker_gray;
        }

        @Override protected int getTabSelectedTextColorResId() {
            return android.R.color.white;
        }

        @Override protected int getTabSelectedIndicatorColorResId() {
            return android.R.color.white;
        }
    }
}
