package com.garrinix.carbon.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.garrinix.carbon.R;
import com.garrinix.carbon.core.CarbonApp;
import com.garrinix.carbon.core.CarbonBaseActivity;
import com.garrinix.carbon.event.FeedItemClickEvent;
import com.garrinix.carbon.event.MenuItemClickEvent;
import com.garrinix.carbon.network.CarbonNetworkManager;
import com.garrinix.carbon.network.model.CarbonFeedInterface;
import com.garrinix.carbon.network.model.CarbonMenuInterface;
import com.garrinix.carbon.provider.CarbonColorProvider;
import com.garrinix.carbon.provider.CarbonNavigationProvider;
import com.garrinix.carbon.provider.CarbonThemeProvider;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/** The app's part the list tests stand in for: application, host activity, items and a paged source. */
public final class ListHost {

    static FeedItemClickEvent<?> lastClick;
    private static org.robolectric.android.controller.ActivityController<Host> shown;

    private ListHost() {
    }

    public static final class App extends CarbonApp {
        @Override public CarbonNetworkManager getNetworkManager() {
            return null;
        }

        @Override protected CarbonColorProvider createColorProvider() {
            return new CarbonColorProvider() {
                @Override public int getPrimaryColorResId() {
                    return R.color.carbon_primary;
                }

                @Override public int getPrimaryDarkColorResId() {
                    return R.color.carbon_primary_dark;
                }

                @Override public int getAccentColorResId() {
                    return R.color.carbon_accent;
                }

                @Override public int[] getSwipeRefreshColorResIds() {
                    return new int[]{R.color.carbon_accent};
                }

                @Override public int getMultiStateTintColorResId() {
                    return android.R.color.black;
                }

                @Override public int getBackArrowColorResId() {
                    return 0;
                }
            };
        }

        @Override protected CarbonNavigationProvider createNavigationProvider() {
            return new CarbonNavigationProvider() {
                @Override public <T extends CarbonMenuInterface> void onMenuItemClicked(Context context, MenuItemClickEvent<T> event) {
                }

                @Override public <T extends CarbonFeedInterface> void onFeedItemClicked(Context context, FeedItemClickEvent<T> event) {
                    lastClick = event;
                }
            };
        }

        @Override protected CarbonThemeProvider createThemeProvider() {
            return new CarbonThemeProvider() {
                @Override public int getDialogThemeResId() {
                    return R.style.Theme_AppCompat_Light_Dialog_Alert;
                }
            };
        }

        @Override public boolean isDebug() {
            return false;
        }

        @Override public boolean isSeamlessEnabled() {
            return false;
        }
    }

    public static final class Host extends CarbonBaseActivity {
        @Override protected int getLayoutResId() {
            return R.layout.activity_carbon_main;
        }
    }

    /** A tab's page: a text. */
    public static final class Page extends Fragment {
        static Page of(String text) {
            Page page = new Page();
            android.os.Bundle args = new android.os.Bundle();
            args.putString("text", text);
            page.setArguments(args);
            return page;
        }

        @Override public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, android.os.Bundle state) {
            android.widget.TextView text = new android.widget.TextView(getContext());
            text.setText(getArguments().getString("text"));
            return text;
        }
    }

    /** Tabs titled and showing the given texts. */
    static android.support.v4.app.FragmentPagerAdapter tabs(android.support.v4.app.FragmentManager manager, final List<String> titles) {
        return new android.support.v4.app.FragmentPagerAdapter(manager) {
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

    /** Shows the fragment in a host activity and lets its first page arrive. */
    static Host show(Fragment fragment) {
        lastClick = null;
        shown = Robolectric.buildActivity(Host.class).setup();
        Host host = shown.get();
        host.getSupportFragmentManager().beginTransaction().add(R.id.carbon_fragment_container, fragment).commitNow();
        idle();
        return host;
    }

    /** Ends the host, so its fragments leave the event bus before the next test. */
    static void close() {
        shown.pause().stop().destroy();
    }

    static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
    }

    /** The first view of that type at or below the root. */
    static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A source of {@code total} items served 15 a page, or failing while {@code down}. */
    static final class Source {
        int total;
        boolean down;
        final List<Integer> requested = new ArrayList<>();

        Source(int total) {
            this.total = total;
        }

        <T> void fetch(int page, Subscriber<ArrayList<T>> subscriber, Class<T> type) {
            requested.add(page);
            if (down) {
                Observable.<ArrayList<T>>error(new IOException("server down")).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
                return;
            }
            ArrayList<T> items = new ArrayList<>();
            for (int i = page * 15; i < Math.min(total, page * 15 + 15); i++) {
                items.add(type.cast(new Item("Item " + (i + 1))));
            }
            Observable.just(items).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
        }
    }

    public static final class Item implements CarbonFeedInterface {
        final String title;
        final ArrayList<Item> pager = new ArrayList<>();

        Item(String title) {
            this.title = title;
        }

        @Override public String getId() {
            return String.valueOf(Math.abs(title.hashCode()));
        }

        @Override public String getTitle() {
            return title;
        }

        @Override public String getSpot() {
            return null;
        }

        @Override public String getImageUrl() {
            return null;
        }

        @Override public String getType() {
            return null;
        }

        @Override public int describeContents() {
            return 0;
        }

        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
        }
    }
}
