package com.garrinix.carbon.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;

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

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import selsano.view.model.response.FeedItem;
import selsano.view.provider.AppColorProvider;
import selsano.view.provider.ThemeProvider;
import server.StubServer;

/**
 * The framework tests' host: the app's part they stand in for (an application without ads, with the
 * app's colours and theme, that records the feed click it is handed), a host screen and a paged
 * source of items. Each test extends it; the screen it shows is ended after the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ListHost.App.class)
public abstract class ListHost {

    /**
     * This is static because the navigation provider inside App holds no reference to the test.
     * show() clears it.
     */
    static FeedItemClickEvent<?> lastClick;
    /**
     * At most one host is open at a time; closeHost ends it.
     */
    private static ActivityController<Host> shown;

    @BeforeClass
    public static void server() {
        // This runs once per test class, before any host is shown.
        StubServer.ensureRunning();
    }

    /** Ends the host, so its fragments leave the event bus before the next test. */
    @After
    public void closeHost() {
        if (shown != null) {
            // The order follows the activity lifecycle, so fragments unregister as they would on a
            // device.
            shown.pause().stop().destroy();
            shown = null;
        }
    }

    public static final class App extends CarbonApp {
        @Override public CarbonNetworkManager getNetworkManager() {
            // No network manager is given; the tests' items come from their fetchItems overrides.
            return null;
        }

        @Override protected CarbonColorProvider createColorProvider() {
            return new AppColorProvider();
        }

        @Override protected CarbonNavigationProvider createNavigationProvider() {
            return new CarbonNavigationProvider() {
                @Override public <T extends CarbonMenuInterface> void onMenuItemClicked(Context context, MenuItemClickEvent<T> event) {
                }

                @Override public <T extends CarbonFeedInterface> void onFeedItemClicked(Context context, FeedItemClickEvent<T> event) {
                    // The last click is kept for assertions.
                    lastClick = event;
                }
            };
        }

        @Override protected CarbonThemeProvider createThemeProvider() {
            return new ThemeProvider();
        }

        @Override public boolean isDebug() {
            return false;
        }

        @Override public boolean isSeamlessEnabled() {
            // Seamless stays off, matching the application without ads described above.
            return false;
        }
    }

    public static final class Host extends CarbonBaseActivity {
        @Override protected int getLayoutResId() {
            return R.layout.activity_carbon_main;
        }
    }

    /** Shows the fragment in a host activity and lets its first page arrive. */
    static Host show(Fragment fragment) {
        lastClick = null;
        // setup() takes the activity through create, start and resume, so the container exists
        // before the fragment is added.
        shown = Robolectric.buildActivity(Host.class).setup();
        Host host = shown.get();
        // commitNow adds the fragment synchronously, so its views exist before idling.
        host.getSupportFragmentManager().beginTransaction().add(R.id.carbon_fragment_container, fragment).commitNow();
        idle();
        return host;
    }

    static void idle() {
        // Five one-second steps, 5 s of clock, let work posted by one step, such as a response and
        // then the adapter update it causes, run in a later step.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
    }

    /** A source of {@code total} items served 15 a page, or failing while {@code down}. */
    static final class Source {
        final int total;
        boolean down;
        final List<Integer> requested = new ArrayList<>();

        Source(int total) {
            this.total = total;
        }

        void fetch(int page, Subscriber<ArrayList<FeedItem>> subscriber) {
            // The page is recorded before a failure too, so failed requests also appear in
            // requested.
            requested.add(page);
            if (down) {
                // Errors are delivered on the main thread like results.
                Observable.<ArrayList<FeedItem>>error(new IOException("server down")).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
                return;
            }
            ArrayList<FeedItem> items = new ArrayList<>();
            // Page p serves positions p*15 up to min(total, p*15+15) - 1. With total 20, page 1
            // gives positions 15..19 and page 2 gives none. Ids and titles count from 1.
            for (int i = page * 15; i < Math.min(total, page * 15 + 15); i++) {
                items.add(new FeedItem(String.valueOf(i + 1), "Item " + (i + 1), null));
            }
            Observable.just(items).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
        }
    }
}
