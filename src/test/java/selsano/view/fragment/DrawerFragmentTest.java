package selsano.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListAdapter;

import com.garrinix.carbon.event.DrawerOpenedEvent;

import org.junit.Test;

import java.util.Arrays;

import de.greenrobot.event.EventBus;

import selsano.view.R;
import selsano.view.Screens;
import selsano.view.activity.MainActivity;
import server.StubServer;

public class DrawerFragmentTest extends Screens {

    private static ExpandableListAdapter menu() throws Exception {
        return openDrawer(open(MainActivity.class, null)).getExpandableListAdapter();
    }

    @Test
    public void toggleShowsTheServersMenuWithSeriesAndProgrammesUnderTheirGroups() throws Exception {
        ExpandableListAdapter menu = menu();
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
        assertEquals(Arrays.asList("Kuzey Yıldızı", "Yeni Hayat", "İki", "Bir", "Aşk Zamanı"), titles(menu(), 1));
    }

    @Test
    public void afterALaterRequestFailedOpeningTheDrawerFetchesTheWholeChainAgain() throws Exception {
        StubServer.control("POST", "/data/content/supercontents/competitions.json",
                "[{'_Id':'c1','Title':'Bir','ContentType':'Form','CustomType':'Contest','Ancestors':'s-yeni'}]");
        MainActivity main = open(MainActivity.class, null);
        awaitLog("Contest");
        finishTasks();
        StubServer.control("POST", "/reset", null);
        EventBus.getDefault().post(new DrawerOpenedEvent());
        ExpandableListAdapter menu = openDrawer(main).getExpandableListAdapter();
        assertEquals(Arrays.asList("Kuzey Yıldızı", "Kuzey Yıldızı yarışması", "Yeni Hayat", "Aşk Zamanı", "Aşk Zamanı yarışması"), titles(menu, 1));
        assertEquals(Arrays.asList("Ana Haber", "Sabah Keyfi"), titles(menu, 2));
    }

    @Test
    public void afterTheMenuRequestFailedOpeningTheDrawerFetchesItAgain() throws Exception {
        StubServer.control("POST", "/data/content/supercontents/menu.json",
                "[{'_Id':'m','Title':{},'ContentType':'MenuItem','Order':1}]");
        MainActivity main = open(MainActivity.class, null);
        awaitLog("MenuItem");
        finishTasks();
        StubServer.control("POST", "/reset", null);
        EventBus.getDefault().post(new DrawerOpenedEvent());
        assertEquals(7, openDrawer(main).getExpandableListAdapter().getGroupCount());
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
