package selsano.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.garrinix.carbon.network.model.CarbonMenuInterface;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import selsano.view.activity.MainActivity;
import server.StubServer;

/**
 * What the app tests share: the stand-in server, with its data reset around each test class and
 * after each test; the screens a test opens, ended after it (so their fragments leave the event
 * bus); running the main looper while the server answers; the drawer menu.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class Screens {

    /**
     * Static, so open and start can add to it. It is emptied after each test.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /** Before the application starts: it reaches the server from its onCreate. */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.ensureRunning();
        StubServer.control("POST", "/reset", null);
    }

    @After
    public void closeAll() throws Exception {
        for (ActivityController<?> controller : OPENED) {
            // The lifecycle order is pause, stop, destroy. Destroying takes the screens' fragments
            // off the event bus.
            controller.pause().stop().destroy();
        }
        OPENED.clear();
        // Tasks end before the reset, so none of their requests lands on the reset data.
        finishTasks();
        StubServer.control("POST", "/reset", null);
    }

    /**
     * Lets the background tasks the app started (the indoor SDK's registration) end within this
     * test: a result posted later would run in the next test's start, before its app exists.
     */
    public static void finishTasks() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // At most 250 rounds. The loop ends once the pool has no running or queued task and the
        // main looper is idle.
        for (int i = 0; i < 250 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
                || !shadowOf(Looper.getMainLooper()).isIdle()); i++) {
            run();
        }
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return start(type, intent).get();
    }

    /** As {@link #open}, for a test that takes the screen through its lifecycle. */
    public static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume until it is visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        return controller;
    }

    public static void run() throws InterruptedException {
        // The real sleep lets background threads get their answers. idleFor then advances the main
        // looper's clock by 100 ms.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** What {@code found} gives once it is neither null nor false, running the main looper meanwhile. */
    public static <T> T await(Callable<T> found) throws Exception {
        // At most 250 rounds, which is at least 5 s of real sleep.
        for (int i = 0; i < 250; i++) {
            T value = found.call();
            // FALSE counts as not found, so a Boolean check can be awaited.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            run();
        }
        // The server log goes on one line in the failure message.
        throw new AssertionError("not shown in time: " + StubServer.control("GET", "/log", null).replace("\n", " | "));
    }

    public static void awaitLog(String request) throws Exception {
        await(() -> StubServer.control("GET", "/log", null).contains(request));
    }

    /** Opens the main screen's drawer by its toggle once the menu arrived. */
    public static ExpandableListView openDrawer(MainActivity main) throws Exception {
        ExpandableListView menu = await(() -> {
            ExpandableListView list = main.findViewById(R.id.carbon_drawer_list_view);
            // The adapter is set only once the menu has arrived.
            return list.getExpandableListAdapter() != null ? list : null;
        });
        ArrayList<View> toggle = new ArrayList<>();
        // The toggle is found by its content description, the drawer-open string.
        main.findViewById(R.id.carbon_toolbar).findViewsWithText(toggle, main.getString(R.string.carbon_drawer_open),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        toggle.get(0).performClick();
        slide(main);
        assertTrue(main.isDrawerOpen());
        return menu;
    }

    /** The titles of the drawer menu's groups, or of that group's children. */
    public static List<String> titles(ExpandableListAdapter menu, int group) {
        List<String> titles = new ArrayList<>();
        // A negative group lists the groups themselves.
        int count = group < 0 ? menu.getGroupCount() : menu.getChildrenCount(group);
        for (int i = 0; i < count; i++) {
            titles.add(((CarbonMenuInterface) (group < 0 ? menu.getGroup(i) : menu.getChild(group, i))).getTitle());
        }
        return titles;
    }

    /** Opens the drawer and taps the group of that title, then the child of that title if one is given. */
    public static void pick(MainActivity main, String group, String... child) throws Exception {
        ExpandableListView menu = openDrawer(main);
        int position = titles(menu.getExpandableListAdapter(), -1).indexOf(group);
        tap(menu, ExpandableListView.getPackedPositionForGroup(position));
        // Only the first child title is used.
        if (child.length > 0) {
            tap(menu, ExpandableListView.getPackedPositionForChild(position,
                    titles(menu.getExpandableListAdapter(), position).indexOf(child[0])));
        }
        slide(main);
    }

    private static void tap(ExpandableListView menu, long packedPosition) throws InterruptedException {
        int flat = menu.getFlatListPosition(packedPosition);
        // getChildAt counts only the visible rows, hence the flat position minus the first visible
        // one.
        menu.performItemClick(menu.getChildAt(flat - menu.getFirstVisiblePosition()), flat, menu.getItemIdAtPosition(flat));
        run();
    }

    /** Taps the row showing that text below the root, once shown. */
    public static void tap(View root, String text) throws Exception {
        View view = await(() -> {
            ArrayList<View> found = new ArrayList<>();
            root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            for (View candidate : found) {
                // FIND_VIEWS_WITH_TEXT matches any view containing the text, ignoring case. Only
                // an exact match is tapped.
                if (text.contentEquals(((TextView) candidate).getText())) {
                    return candidate;
                }
            }
            return null;
        });
        // Climbs to the nearest clickable ancestor, the row that handles the tap.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Robolectric draws no frames: the drawer slides on each computeScroll. */
    public static void slide(Activity main) {
        // 40 rounds of 50 ms give the drawer 2 s of looper time.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            main.findViewById(R.id.carbon_drawer_layout).computeScroll();
        }
    }
}
