package selsano.view.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.garrinix.carbon.activity.CarbonMainActivity;
import com.garrinix.carbon.config.CarbonVideoConfig;
import com.garrinix.carbon.network.model.CarbonMenuInterface;
import com.garrinix.carbon.network.model.CarbonPushInterface;
import com.garrinix.carbon.utils.IntentUtils;

import java.util.ArrayList;

import selsano.view.R;
import selsano.view.fragment.DrawerFragment;
import selsano.view.fragment.HomeFragment;
import selsano.view.fragment.SubMenuPagerFragment;
import selsano.view.model.Constants;
import selsano.view.model.response.FeedItem;
import selsano.view.model.response.Push;

/**
 * The main screen: the drawer menu and the home feed.
 */
public final class MainActivity extends CarbonMainActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    public static void start(Context context, ArrayList<? extends CarbonMenuInterface> menuItems) {
        Intent intent = new Intent(context, MainActivity.class);
        // The menu items go as parcelables under "menu_items".
        intent.putParcelableArrayListExtra("menu_items", menuItems);
        context.startActivity(intent);
    }

    /** From an opened notification: the context may be the application, so a new task. */
    public static void start(Context context, Push push) {
        Intent intent = new Intent(context, MainActivity.class);
        IntentUtils.putPushItemToIntent(intent, push);
        // CLEAR_TOP with SINGLE_TOP reuses a running main screen and drops activities above it
        // instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override protected Fragment createDrawerFragment() {
        return DrawerFragment.newDrawer();
    }

    @Override protected Fragment createDrawerFragment(ArrayList<? extends CarbonMenuInterface> menuItems) {
        return DrawerFragment.newDrawerWithMenuItems(menuItems);
    }

    /** Opened by a notification no splash ran before: home loads without waiting for it. */
    @Override protected Fragment createMainFragment() {
        // Only the presence of the extra is checked here; its value is not read.
        return getIntent().hasExtra("push_item") ? HomeFragment.newHomeWithMenu() : new HomeFragment();
    }

    /** The item an opened notification names: a gallery or a series where its type says so, else an article. */
    @Override protected void openDetailActivityWithPushItem(CarbonPushInterface pushItem) {
        // The gallery type must match exactly, while the series type ignores case.
        if (FeedItem.CONTENT_TYPE_GALLERY.equals(pushItem.getType())) {
            GalleryActivity.start(this, pushItem.getId(), pushItem.getTitle());
        } else if (getString(R.string.serie_container).equalsIgnoreCase(pushItem.getType())) {
            // A series replaces the main fragment in place instead of opening an activity.
            replaceMainFragment(SubMenuPagerFragment.newInstanceWithPath(pushItem.getId()));
        } else {
            ArticlePagerActivity.start(this, pushItem);
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returns super's result, which decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    /** The toolbar's live action plays the live stream. */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true, so the base class never sees this item.
        if (item.getItemId() == R.id.action_live) {
            VideoActivity.launch(this, Constants.LIVE_STREAM_ID, Constants.LIVE_STREAM_PATH, Constants.LIVE_STREAM_URL, null,
                    CarbonVideoConfig.builder("").screenName(getString(R.string.live_broadcast_ixname)).liveStream(true).build());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Search is off on this main screen.
     */
    @Override protected boolean isSearchEnabled() {
        return false;
    }
}
