package com.garrinix.carbon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garrinix.carbon.R;
import com.garrinix.carbon.adapter.CarbonExpandableDrawerAdapter;
import com.garrinix.carbon.core.CarbonApp;
import com.garrinix.carbon.core.CarbonBaseActivity;
import com.garrinix.carbon.core.CarbonBaseFragment;
import com.garrinix.carbon.event.FeedItemClickEvent;
import com.garrinix.carbon.event.MenuItemClickEvent;
import com.garrinix.carbon.event.SplashFinishEvent;
import com.garrinix.carbon.fragment.CarbonExpandableDrawerFragment;
import com.garrinix.carbon.network.CarbonNetworkManager;
import com.garrinix.carbon.network.model.CarbonFeedInterface;
import com.garrinix.carbon.network.model.CarbonMenuInterface;
import com.garrinix.carbon.provider.CarbonColorProvider;
import com.garrinix.carbon.provider.CarbonNavigationProvider;
import com.garrinix.carbon.provider.CarbonThemeProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import server.StubServer;

/**
 * The start as an app joins it: its splash (update check against the stand-in server) opens its
 * main activity, whose drawer and back handling come from the framework.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CarbonStartTest.App.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CarbonStartTest {

    private Splash splash;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureRunning();
        StubServer.control("POST", "/reset", null);
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void splashOpensMainWhoseFragmentGetsTheSplashFinish() throws Exception {
        runSplash();
        assertNull(ShadowDialog.getLatestDialog());
        Main main = openMain(splash);
        assertEquals("splash finished", ((TextView) main.findViewById(R.id.carbon_fragment_container)
                .findViewWithTag("home")).getText().toString());
    }

    @Test
    public void optionalUpdateOffersNoAndYesAndNoGoesOnToMain() throws Exception {
        setVersions(2, 1);
        runSplash();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Button no = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("No", no.getText().toString());
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        no.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        openMain(splash);
    }

    @Test
    public void forcedUpdateOffersOnlyUpdateAndNeverOpensMain() throws Exception {
        setVersions(2, 2);
        runSplash();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        Button update = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Update", update.getText().toString());
        update.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertEquals(CarbonBaseActivity.RESULT_CLOSE_ALL, shadowOf(splash).getResultCode());
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void serverDownStillReachesMain() throws Exception {
        StubServer.control("POST", "/down", null);
        openMain(runSplash());
    }

    @Test
    public void drawerToggleShowsMenuAndBackClosesItThenExitsOnSecondPress() {
        ArrayList<Item> items = new ArrayList<>();
        items.add(new Item("Home"));
        items.add(new Item("News"));
        Main main = Robolectric.buildActivity(Main.class,
                new Intent().putParcelableArrayListExtra("menu_items", items)).setup().get();
        idle(1);
        for (int i = 0; i < main.getToolbar().getChildCount(); i++) {
            if (main.getToolbar().getChildAt(i) instanceof ImageButton) {
                main.getToolbar().getChildAt(i).performClick();
            }
        }
        settle(main);
        assertTrue(main.isDrawerOpen());
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.carbon_drawer_list_view);
        assertEquals(2, list.getChildCount());
        assertEquals("News", ((TextView) list.getChildAt(1).findViewById(R.id.carbon_drawer_group_title)).getText().toString());

        main.onBackPressed();
        settle(main);
        assertFalse(main.isDrawerOpen());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private static void setVersions(int latest, int minimum) throws Exception {
        StubServer.control("POST", "/data/update/versions.json", "{\"android\":{\"selsano.view\":{\"latest\":" + latest
                + ",\"minimum\":" + minimum + ",\"title\":\"New version\",\"message\":\"Please update.\"}}}");
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    /** Steps the drawer's slide: Robolectric draws no frames, and the slide moves on each draw. */
    private static void settle(Main main) {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.carbon_drawer_layout);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    /** Runs the splash past its timers until it finished or showed the update dialog. */
    private Splash runSplash() throws Exception {
        splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertNotNull(splash.findViewById(R.id.carbon_splash_logo));
        idle(5);
        for (int i = 0; i < 200 && !splash.isFinishing() && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return splash;
    }

    private static Main openMain(Splash splash) {
        assertTrue(splash.isFinishing());
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main.class.getName(), intent.getComponent().getClassName());
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    // ---- the app's part, as small as the framework lets it be ----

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

    public static final class Splash extends CarbonSplashActivity {
        @Override protected void fetchMenuItems() {
        }

        @Override protected void openMainActivity() {
            startActivity(new Intent(this, Main.class));
        }

        @Override protected void openMainActivity(ArrayList<? extends CarbonMenuInterface> menuItems) {
            startActivity(new Intent(this, Main.class).putParcelableArrayListExtra("menu_items", menuItems));
        }

        @Override protected int getBackgroundColorResId() {
            return R.color.carbon_primary;
        }
    }

    public static final class Main extends CarbonMainActivity {
        @Override protected Fragment createDrawerFragment() {
            return new Drawer();
        }

        @Override protected Fragment createDrawerFragment(ArrayList<? extends CarbonMenuInterface> menuItems) {
            Bundle args = new Bundle();
            args.putParcelableArrayList("menu_items", menuItems);
            Drawer drawer = new Drawer();
            drawer.setArguments(args);
            return drawer;
        }

        @Override protected Fragment createMainFragment() {
            return new Home();
        }
    }

    public static final class Home extends CarbonBaseFragment {
        private TextView text;

        @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            text = new TextView(getContext());
            text.setTag("home");
            return text;
        }

        @Override protected int getLayoutResId() {
            return 0;
        }

        public void onEvent(SplashFinishEvent event) {
            EventBus.getDefault().removeStickyEvent(SplashFinishEvent.class);
            text.setText("splash finished");
        }
    }

    public static final class Drawer extends CarbonExpandableDrawerFragment<CarbonExpandableDrawerAdapter, Item> {
        @Override protected CarbonExpandableDrawerAdapter createListAdapter(List<Item> menuItemList) {
            return new CarbonExpandableDrawerAdapter(getContext(), menuItemList) {
            };
        }

        @Override protected void fetchMenuItems() {
        }
    }

    public static final class Item implements CarbonMenuInterface {
        private final String title;
        private boolean selected;

        Item(String title) {
            this.title = title;
        }

        @Override public String getId() {
            return title;
        }

        @Override public String getTitle() {
            return title;
        }

        @Override public String getCategoryId() {
            return null;
        }

        @Override public String getImageUrl() {
            return null;
        }

        @Override public int getImageResId() {
            return 0;
        }

        @Override public boolean isSelectable() {
            return true;
        }

        @Override public boolean isSelected() {
            return selected;
        }

        @Override public void setSelected(boolean selected) {
            this.selected = selected;
        }

        @Override public <T extends CarbonMenuInterface> List<T> getSubMenuList() {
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
