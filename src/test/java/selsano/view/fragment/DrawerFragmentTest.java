package selsano.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.garrinix.carbon.adapter.CarbonExpandableDrawerAdapter;
import com.garrinix.carbon.core.AdHost;
import com.garrinix.carbon.event.DrawerOpenedEvent;
import com.garrinix.carbon.network.model.CarbonMenuInterface;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;

import selsano.view.R;
import selsano.view.Screens;
import selsano.view.activity.MainActivity;
import selsano.view.adapter.DrawerMenuAdapter;
import server.StubServer;

public class DrawerFragmentTest extends Screens {

    private static ExpandableListAdapter menu() throws Exception {
        // Opens a fresh main screen each time, so every call sees the menu as the server answers
        // it now.
        return openDrawer(open(MainActivity.class, null)).getExpandableListAdapter();
    }

    @Test
    public void toggleShowsTheServersMenuWithSeriesAndProgrammesUnderTheirGroups() throws Exception {
        ExpandableListAdapter menu = menu();
        // With -1 the group titles are compared; with a group index, that group's children.
        assertEquals(Arrays.asList("Ana Sayfa", "Diziler", "Programlar", "Haberler", "Videolar", "Galeri", "Yayın Akışı"), titles(menu, -1));
        assertEquals(Arrays.asList("Kuzey Yıldızı", "Kuzey Yıldızı yarışması", "Yeni Hayat", "Aşk Zamanı", "Aşk Zamanı yarışması"), titles(menu, 1));
        assertEquals(Arrays.asList("Ana Haber", "Sabah Keyfi"), titles(menu, 2));
    }

    @Test
    public void competitionsGoAfterTheirSeriesByAncestorIdAnyCase() throws Exception {
        // This answer replaces the default competitions: c1 and c2 match the series by ancestor id
        // whatever its case, and c3 matches no series in the menu, so it is left out.
        StubServer.control("POST", "/data/content/supercontents/competitions.json", "["
                + "{'_Id':'c1','Title':'Bir','ContentType':'Form','CustomType':'Contest','Ancestors':[{'_Id':'s-yeni'}]},"
                + "{'_Id':'c2','Title':'İki','ContentType':'Form','CustomType':'Contest','Ancestors':[{'_Id':'S-YENI'}]},"
                + "{'_Id':'c3','Title':'Üç','ContentType':'Form','CustomType':'Contest','Ancestors':[{'_Id':'S-ESKI'}]}]");
        assertEquals(Arrays.asList("Kuzey Yıldızı", "Yeni Hayat", "İki", "Bir", "Aşk Zamanı"), titles(menu(), 1));
    }

    @Test
    public void aSecondMenuResponseLeavesTheShownMenuWhichShowsTheSelection() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        ExpandableListView list = openDrawer(main);
        CarbonExpandableDrawerAdapter shown = (CarbonExpandableDrawerAdapter) list.getExpandableListAdapter();
        boolean[] redrawn = {false};
        shown.registerDataSetObserver(new DataSetObserver() {
            @Override public void onChanged() {
                redrawn[0] = true;
            }
        });
        DrawerFragment drawer = (DrawerFragment) main.getSupportFragmentManager().findFragmentById(R.id.carbon_drawer_container);
        // The same items again, as a second response: the shown adapter must stay and must not be
        // replaced.
        drawer.onResponse(new ArrayList<>(shown.getMenuItems()));
        // Group 3 is Haberler; its flat position depends on which groups are expanded.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(3));
        // getChildAt takes an index among the visible rows, not the flat position.
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, list.getItemIdAtPosition(flat));
        assertSame(shown, list.getExpandableListAdapter());
        assertTrue(redrawn[0]);
    }

    @Test
    public void aChildRowShownAgainForAChildWithoutAnIconLosesTheIconsIndent() {
        Activity screen = open(AdHost.Host.class, null);
        DrawerMenuAdapter menu = new DrawerMenuAdapter(screen, Collections.singletonList(item("Group", 0, null,
                Arrays.asList(item("Icon", android.R.drawable.ic_menu_share, null, null), item("Plain", 0, null, null)))));
        ExpandableListView parent = new ExpandableListView(screen);
        // Row (0,0) has an icon and is handed back as the recycled view for row (0,1), which has
        // none; its title must drop to the default margin.
        View row = menu.getChildView(0, 1, true, menu.getChildView(0, 0, false, null, parent), parent);
        assertEquals(screen.getResources().getDimensionPixelSize(R.dimen.carbon_default_margin),
                row.findViewById(R.id.carbon_drawer_child_title).getPaddingLeft());
    }

    @Test
    public void aGroupRowShownAgainWithAnIconKeepsItWhenTheEarlierRowsImageArrives() throws Exception {
        Activity screen = open(AdHost.Host.class, null);
        DrawerMenuAdapter menu = new DrawerMenuAdapter(screen, Arrays.asList(
                item("Pictured", 0, "http://img.tvchannel.example/ps/channel/98/240x240/menu.jpg", null),
                item("Icon", android.R.drawable.ic_menu_share, null, null)));
        ExpandableListView parent = new ExpandableListView(screen);
        // The row that loads an image is recycled for the row with a resource icon.
        ImageView icon = menu.getGroupView(1, false, menu.getGroupView(0, false, null, parent), parent).findViewById(R.id.carbon_drawer_group_icon);
        Drawable drawn = icon.getDrawable();
        // The same picture for a new row: its load ends with the earlier one.
        ImageView pictured = menu.getGroupView(0, false, null, parent).findViewById(R.id.carbon_drawer_group_icon);
        // Once the second load of the same picture ends, the first one has ended too, and it must
        // not have drawn over the reused row.
        await(() -> pictured.getDrawable() != null);
        assertSame(drawn, icon.getDrawable());
    }

    /** A menu entry with its title, icon, image address and children. */
    private static CarbonMenuInterface item(String title, int icon, String imageUrl, List<CarbonMenuInterface> children) {
        // Answers only the getters the adapter reads. Other methods get false when they return
        // boolean, otherwise null; null for any other primitive return type throws
        // NullPointerException.
        return (CarbonMenuInterface) Proxy.newProxyInstance(CarbonMenuInterface.class.getClassLoader(), new Class<?>[]{CarbonMenuInterface.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getTitle": return title;
                        case "getImageResId": return icon;
                        case "getImageUrl": return imageUrl;
                        case "getSubMenuList": return children;
                        default: return method.getReturnType() == boolean.class ? false : null;
                    }
                });
    }

    @Test
    public void afterALaterRequestFailedOpeningTheDrawerFetchesTheWholeChainAgain() throws Exception {
        // Ancestors given as a string rather than a list is the answer that fails the chain here.
        MainActivity main = openedAgainAfterAFailed("/data/content/supercontents/competitions.json",
                "[{'_Id':'c1','Title':'Bir','ContentType':'Form','CustomType':'Contest','Ancestors':'s-yeni'}]", "Contest");
        ExpandableListAdapter menu = openDrawer(main).getExpandableListAdapter();
        // After the fetch again the default competitions are back under their series.
        assertEquals(Arrays.asList("Kuzey Yıldızı", "Kuzey Yıldızı yarışması", "Yeni Hayat", "Aşk Zamanı", "Aşk Zamanı yarışması"), titles(menu, 1));
        assertEquals(Arrays.asList("Ana Haber", "Sabah Keyfi"), titles(menu, 2));
    }

    @Test
    public void afterTheMenuRequestFailedOpeningTheDrawerFetchesItAgain() throws Exception {
        MainActivity main = openedAgainAfterAFailed("/data/content/supercontents/menu.json",
                "[{'_Id':'m','Title':{},'ContentType':'MenuItem','Order':1}]", "MenuItem");
        // Seven groups, as in the default menu.
        assertEquals(7, openDrawer(main).getExpandableListAdapter().getGroupCount());
    }

    /** The main screen whose drawer is opened again once the server's answer at path (body, logged as it came) failed the menu chain. */
    private MainActivity openedAgainAfterAFailed(String path, String body, String logged) throws Exception {
        StubServer.control("POST", path, body);
        MainActivity main = open(MainActivity.class, null);
        // Waits until the failing answer has been requested and logged.
        awaitLog(logged);
        finishTasks();
        // Resets the server to its default answers, so the next fetch succeeds.
        StubServer.control("POST", "/reset", null);
        // The failure reaches the main thread from the request's own thread in its own time; the drawer opened after it fetches again.
        await(() -> {
            // Posted on every poll: an open handled before the failure arrives does not fetch
            // again.
            EventBus.getDefault().post(new DrawerOpenedEvent());
            return StubServer.control("GET", "/log", null).contains("cms.tvchannel.example/api/supercontents");
        });
        return main;
    }

    @Test
    public void footerSocialLinkOpensItsPage() throws Exception {
        MainActivity activity = open(MainActivity.class, null);
        openDrawer(activity);
        activity.findViewById(R.id.youtube).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.youtube.com/user/ExampleChannel", page.getDataString());
    }
}
