/*
 * Main screen with a navigation drawer and a main content fragment, both supplied by the subclass.
 * onCreate builds the drawer and adds the two fragments. It then handles its own launching intent
 * like a later one, so a push item in either reaches the detail hook. Finally it asks for fine
 * location and, when enabled, sets up AdColony. Menu picks are recorded with setSelectedMenuItem
 * and dispatched to the navigation provider from the drawer-closed callback. Back closes an open
 * drawer first, and otherwise needs a second press within EXIT_THRESHOLD_MS to leave.
 */
package com.garrinix.carbon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.adcolony.sdk.AdColony;
import com.garrinix.carbon.R;
import com.garrinix.carbon.adcolony.AdColonySdk;
import com.garrinix.carbon.core.CarbonApp;
import com.garrinix.carbon.core.CarbonBaseActivity;
import com.garrinix.carbon.event.DrawerOpenedEvent;
import com.garrinix.carbon.event.MenuItemClickEvent;
import com.garrinix.carbon.network.model.CarbonMenuInterface;
import com.garrinix.carbon.network.model.CarbonPushInterface;
import com.garrinix.carbon.utils.BundleUtils;
import com.garrinix.carbon.utils.PermissionUtils;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public abstract class CarbonMainActivity extends CarbonBaseActivity {

    private static final int ACCESS_FINE_LOCATION_REQUEST_CODE = 101;
    /**
     * How long, in ms, backPressedOnce stays set after the exit toast.
     */
    private static final long EXIT_THRESHOLD_MS = 2500;

    private DrawerLayout drawerLayout;
    private CarbonMenuInterface selectedMenuItem;

    /**
     * Set by showExitToast and cleared by a delayed task, so only a second press inside the window
     * reaches super.onBackPressed.
     */
    private boolean backPressedOnce;
    /**
     * True between setSelectedMenuItem and the handling of that pick; onDrawerClosed uses it to
     * tell whether a pick is pending.
     */
    private boolean menuItemClicked;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_carbon_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawerLayout = (DrawerLayout) findViewById(R.id.carbon_drawer_layout);
        setUpDrawerLayout();
        addDrawerFragment();
        addMainFragment();
        // Passing the launch intent through onNewIntent means a push item is handled the same way
        // whether it starts the activity or arrives later.
        onNewIntent(getIntent());
        requestLocationPermission();
        initAdColony();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openDetailActivityIfPushReceived(intent.getExtras());
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        if (isDrawerOpen()) {
            closeDrawer();
        } else if (backPressedOnce) {
            super.onBackPressed();
        } else {
            showExitToast();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isSearchEnabled()) {
            getMenuInflater().inflate(R.menu.carbon_menu_main, menu);
            customizeMenu(menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    protected boolean isSearchEnabled() {
        return true;
    }

    private void customizeMenu(Menu menu) {
        menu.findItem(R.id.carbon_main_search).setIcon(getSearchIconResId());
    }

    protected int getSearchIconResId() {
        return R.drawable.carbon_ic_search;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The search item is consumed here and passed to the onSearchClicked hook, which does
        // nothing unless overridden.
        if (item.getItemId() == R.id.carbon_main_search) {
            onSearchClicked();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    protected void onSearchClicked() {

    }

    @Override
    protected int getStatusBarColorResId() {
        return android.R.color.transparent;
    }

    private void setUpDrawerLayout() {
        final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle
                (this, drawerLayout, getToolbar(), R.string.carbon_drawer_open, R.string.carbon_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // A menu item picked while the drawer was open is handled once the drawer has closed
                if (menuItemClicked) {
                    onEvent(new MenuItemClickEvent(selectedMenuItem));
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                EventBus.getDefault().post(new DrawerOpenedEvent());
            }
        };
        drawerLayout.setStatusBarBackground(getDrawerStatusBarBackgroundColor());
        drawerLayout.setDrawerShadow(R.drawable.carbon_drawer_shadow, android.view.Gravity.START);
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState is posted, so it runs on a later pass of the main loop after onCreate has
        // returned.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
    }

    /**
     * Only stores the item and raises menuItemClicked; nothing is dispatched until the drawer's
     * close callback sees the flag.
     */
    public void setSelectedMenuItem(CarbonMenuInterface selectedMenuItem) {
        this.selectedMenuItem = selectedMenuItem;
        menuItemClicked = true;
    }

    protected int getDrawerStatusBarBackgroundColor() {
        return getColorProvider().getPrimaryDarkColorResId();
    }

    public boolean isDrawerOpen() {
        // Only the drawer on the start edge counts.
        return drawerLayout.isDrawerOpen(android.view.Gravity.START);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawers();
    }

    private void addDrawerFragment() {
        // The drawer fragment overload is chosen by whether a "menu_items" extra is present, which
        // lets a caller hand in a ready menu list.
        if (getIntent().hasExtra("menu_items")) {
            ArrayList menuItems = getIntent().getParcelableArrayListExtra("menu_items");
            replaceFragment(R.id.carbon_drawer_container, createDrawerFragment(menuItems));
        } else {
            replaceFragment(R.id.carbon_drawer_container, createDrawerFragment());
        }
    }

    private void openDetailActivityIfPushReceived(Bundle extras) {
        CarbonPushInterface receivedPushItem = BundleUtils.getParcelableFromBundle(extras, "push_item");
        if (receivedPushItem != null) {
            openDetailActivityWithPushItem(receivedPushItem);
        }
    }

    private void addMainFragment() {
        replaceMainFragment(createMainFragment());
    }

    public final void replaceMainFragment(Fragment fragment) {
        replaceFragment(R.id.carbon_fragment_container, fragment);
    }

    /**
     * Hook called for a push item found in an intent's extras; it does nothing unless a subclass
     * overrides it.
     */
    protected void openDetailActivityWithPushItem(CarbonPushInterface receivedPushItem) {

    }

    private void initAdColony() {
        if (CarbonApp.getInstance().isAdColonyEnabled()) {
            AdColony.configure(this, getString(CarbonApp.getInstance().getAdColonyAppIdResId()),
                    getString(CarbonApp.getInstance().getAdColonyZoneIdResId()));

            // The first ad request runs 5000 ms after configure, posted to a handler on the thread
            // running onCreate.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdColonySdk.getInstance().request();
                }
            }, 5000);
        }
    }

    /**
     * Reached from onDrawerClosed and, while the activity is registered, from posted
     * MenuItemClickEvents. In both cases the pending flag is cleared after the provider handles
     * the pick.
     */
    public <T extends CarbonMenuInterface> void onEvent(MenuItemClickEvent<T> event) {
        CarbonApp.getInstance().getNavigationProvider().onMenuItemClicked(this, event);
        menuItemClicked = false;
    }

    private void showExitToast() {
        backPressedOnce = true;
        Toast.makeText(this, getString(R.string.carbon_toast_warning_exit), Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, EXIT_THRESHOLD_MS);
    }

    /**
     * Asked on every onCreate until granted, using ACCESS_FINE_LOCATION_REQUEST_CODE.
     */
    private void requestLocationPermission() {
        if (!PermissionUtils.isPermissionGranted(this, "android.permission.ACCESS_FINE_LOCATION")) {
            PermissionUtils.requestPermissions(this, "android.permission.ACCESS_FINE_LOCATION",
                    ACCESS_FINE_LOCATION_REQUEST_CODE);
        }
    }

    protected abstract Fragment createDrawerFragment();

    protected abstract Fragment createDrawerFragment(ArrayList<? extends CarbonMenuInterface> menuItems);

    protected abstract Fragment createMainFragment();

}
