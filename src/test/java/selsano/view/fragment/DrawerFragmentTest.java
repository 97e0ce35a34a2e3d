package selsano.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.garrinix.carbon.network.model.CarbonMenuInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import selsano.view.R;
import selsano.view.activity.MainActivity;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DrawerFragmentTest {

    private MainActivity activity;
    private org.robolectric.android.controller.ActivityController<MainActivity> controller;

    @org.junit.After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Before
    public void server() throws Exception {
        StubServer.ensureRunning();
        StubServer.control("POST", "/reset", null);
    }

    private ExpandableListAdapter openDrawer() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ExpandableListView list = activity.findViewById(R.id.carbon_drawer_list_view);
        for (int i = 0; i < 100 && list.getExpandableListAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        ArrayList<View> toggle = new ArrayList<>();
        activity.findViewById(R.id.carbon_toolbar).findViewsWithText(toggle, activity.getString(R.string.carbon_drawer_open),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        toggle.get(0).performClick();
        // Robolectric draws no frames: the drawer slides on each computeScroll.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.findViewById(R.id.carbon_drawer_layout).computeScroll();
        }
        assertTrue(activity.isDrawerOpen());
        return list.getExpandableListAdapter();
    }

    private static List<String> titles(ExpandableListAdapter adapter, int group) {
        List<String> titles = new ArrayList<>();
        int count = group < 0 ? adapter.getGroupCount() : adapter.getChildrenCount(group);
        for (int i = 0; i < count; i++) {
            titles.add(((CarbonMenuInterface) (group < 0 ? adapter.getGroup(i) : adapter.getChild(group, i))).getTitle());
        }
        return titles;
    }

    @Test
    public void toggleShowsTheServersMenuWithSeriesAndProgrammesUnderTheirGroups() throws Exception {
        ExpandableListAdapter menu = openDrawer();
        assertEquals(Arrays.asList("Ana Sayfa", "Diziler", "Programlar", "Haberler", "Videolar", "Galeri", "Yayın Akışı"), titles(menu, -1));
        assertEquals(Arrays.asList("Kuzey Yıldızı", "Kuzey Yıldızı yarışması", "Yeni Hayat", "Aşk Zamanı", "Aşk Zamanı yarışması"), titles(menu, 1));
        assertEquals(Arrays.asList("Ana Haber", "Sabah Keyfi"), titles(menu, 2));
    }

    @Test
    public void competitionsGoAfterTheirSeriesByAncestorIdAnyCase() throws Exception {
        StubServer.control("POST", "/data/content/supercontents/competitions.json", "["
                + "{'_Id':'c1','Title':'Bir','ContentType':'Form','CustomType':'Contest','Ancestors':[{'_Id':'s-yeni'}]},"
                + "{'_Id':'c2','Title':'İki','ContentType':'Form','CustomType':'Contest','Ancestors':[{'_Id':'S-YENI'}]},"
                + "{'_Id':'c3','Title':'Üç','ContentType':'Form','CustomType':'Contest','Ancestors':[{'_Id':'S-ESKI'}]}]");
        assertEquals(Arrays.asList("Kuzey Yıldızı", "Yeni Hayat", "İki", "Bir", "Aşk Zamanı"), titles(openDrawer(), 1));
    }

    @Test
    public void footerSocialLinkOpensItsPage() throws Exception {
        openDrawer();
        activity.findViewById(R.id.youtube).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.youtube.com/user/ExampleChannel", page.getDataString());
    }
}
