/*
 * Routes Carbon menu and feed clicks to screens. A top-level menu item picks a fragment by
 * matching its title against string resources. A sub menu item opens either a competition web page
 * or a sub menu pager. A feed item opens either a gallery or an article pager. Menu clicks also
 * send OneSignal "visited" tags and reset or set the names kept on SelsanoApp. Both handlers
 * return early when the activity is null or finishing.
 */
package selsano.view.provider;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.garrinix.carbon.activity.CarbonMainActivity;
import com.garrinix.carbon.core.CarbonBaseFragment;
import com.garrinix.carbon.event.FeedItemClickEvent;
import com.garrinix.carbon.event.MenuItemClickEvent;
import com.garrinix.carbon.network.model.CarbonFeedInterface;
import com.garrinix.carbon.network.model.CarbonMenuInterface;
import com.garrinix.carbon.provider.CarbonNavigationProvider;
import com.onesignal.OneSignal;

import java.util.ArrayList;

import selsano.view.R;
import selsano.view.activity.ArticlePagerActivity;
import selsano.view.activity.GalleryActivity;
import selsano.view.core.SelsanoApp;
import selsano.view.fragment.GalleryFragment;
import selsano.view.fragment.HomeFragment;
import selsano.view.fragment.NewsFragment;
import selsano.view.fragment.SchedulePagerFragment;
import selsano.view.fragment.SubMenuPagerFragment;
import selsano.view.fragment.VideoFragment;
import selsano.view.fragment.WebPageFragment;
import selsano.view.model.response.FeedItem;
import selsano.view.model.response.MenuItem;
import selsano.view.model.response.SubMenuItem;
import selsano.view.util.TagLogger;

public final class NavigationProvider implements CarbonNavigationProvider {

    @Override
    public <T extends CarbonMenuInterface> void onMenuItemClicked(Context context, MenuItemClickEvent<T> event) {
        // The context must be a CarbonMainActivity, because the chosen fragment is swapped in
        // through it; any other context fails this cast.
        CarbonMainActivity activity = (CarbonMainActivity) context;
        if (isActivityUnavailable(activity)) return;

        // Stays null when a top-level title matches none of the five strings, and is still passed
        // to replaceMainFragment.
        CarbonBaseFragment fragment = null;
        // Items that are not MenuItem are taken to be SubMenuItem; any other type fails the cast
        // in the else branch.
        if (event.getMenuItem() instanceof MenuItem) {
            // Ana menu secildi
            MenuItem menuItem = (MenuItem) event.getMenuItem();
            // Top level items clear the stored sub menu and tab names; TitleBuilder reads the
            // sub menu name when building sub menu titles.
            SelsanoApp.getApp().setSubMenuName("");
            SelsanoApp.getApp().setTabName("");
            if (TextUtils.equals(context.getString(R.string.home_page), menuItem.getTitle())) {
                fragment = HomeFragment.newHomeWithMenu();
            } else if (TextUtils.equals(context.getString(R.string.gallery), menuItem.getTitle())) {
                OneSignal.sendTag(context.getString(R.string.gallery_tag), "visited");
                fragment = GalleryFragment.newGalleryFragment();
            } else if (TextUtils.equals(context.getString(R.string.video), menuItem.getTitle())) {
                // The video tag key is the lowercased video string itself, not a separate tag
                // resource.
                OneSignal.sendTag(context.getString(R.string.video).toLowerCase(), "visited");
                fragment = VideoFragment.newInstance();
            } else if (TextUtils.equals(context.getString(R.string.news), menuItem.getTitle())) {
                OneSignal.sendTag(context.getString(R.string.news_tag), "visited");
                fragment = NewsFragment.newNewsFragment();
            } else if (TextUtils.equals(context.getString(R.string.schedule), menuItem.getTitle())) {
                OneSignal.sendTag(context.getString(R.string.schedule_tag), "visited");
                fragment = SchedulePagerFragment.newInstance(menuItem);
            }
        } else {
            // Alt menu secildi
            SubMenuItem menuItem = (SubMenuItem) event.getMenuItem();
            // competition entries open their embedded web page directly
            if (menuItem.getTitle().toLowerCase().contains(context.getString(R.string.competition_text))) {
                fragment = WebPageFragment.newWebPage("https://www.tvchannel.example/embed/" + menuItem.getId(), menuItem.getTitle());
            } else {
                OneSignal.sendTag(menuItem.getName(), "visited");
                TagLogger.logTags();
                // The sub menu name is kept in the app; TitleBuilder later shows it with
                // dashes turned into spaces.
                SelsanoApp.getApp().setSubMenuName(menuItem.getName());
                // Series containers, matched case-insensitively, add the series tag; every other
                // content type counts as a program.
                if (menuItem.getContentType().equalsIgnoreCase(context.getString(R.string.serie_container))) {
                    OneSignal.sendTag(context.getString(R.string.series).toLowerCase(), "visited");
                } else {
                    OneSignal.sendTag(context.getString(R.string.programs).toLowerCase(), "visited");
                }
                fragment = SubMenuPagerFragment.newInstanceWithSubMenuItem(menuItem);
            }
        }
        activity.replaceMainFragment(fragment);
    }

    @Override
    public <T extends CarbonFeedInterface> void onFeedItemClicked(Context context, FeedItemClickEvent<T> event) {
        Activity activity = (Activity) context;
        if (isActivityUnavailable(activity)) return;

        // Copies the event's items into a new list, so removing galleries below leaves the event's
        // own list untouched. The raw ArrayList assumes every item is a FeedItem.
        ArrayList<FeedItem> feedItemArrayList = new ArrayList(event.getFeedItems());
        FeedItem feedItem = feedItemArrayList.get(event.getPosition());

        // Example: for items [A, G, B] where G is a gallery, position 2 picks B. B is not a
        // gallery, so G is removed, leaving [A, B], and indexOf opens the pager on B at index 1.
        if (feedItem.isGallery()) {
            GalleryActivity.start(activity, feedItem.getId(), feedItem.getTitle());
        } else {
            feedItemArrayList = removeGalleryItems(feedItemArrayList);
            ArticlePagerActivity.start(activity, feedItemArrayList, feedItemArrayList.indexOf(feedItem));
        }
    }

    private static ArrayList<FeedItem> removeGalleryItems(ArrayList<FeedItem> feedItems) {
        // removes gallery items from the given list in place
        for (int i = 0; i < feedItems.size(); i++) {
            if (feedItems.get(i).isGallery()) {
                feedItems.remove(i);
                // Steps back so the item that shifted into slot i is checked too; for [G, G, A],
                // both galleries go and [A] remains.
                i--;
            }
        }
        return feedItems;
    }

    private static boolean isActivityUnavailable(Activity activity) {
        // A finishing activity is treated like a missing one, so nothing is started or replaced.
        return activity == null || activity.isFinishing();
    }
}
