package selsano.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;

import selsano.view.R;
import selsano.view.activity.MainActivity;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WebPageFragmentTest {

    @Test
    public void competitionItemOpensItsPageLoadingThenContent() throws Exception {
        StubServer.ensureRunning();
        StubServer.control("POST", "/reset", null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ExpandableListView list = main.findViewById(R.id.carbon_drawer_list_view);
        for (int i = 0; i < 100 && list.getExpandableListAdapter() == null; i++) {
            run(100);
        }
        ((DrawerLayout) main.findViewById(R.id.carbon_drawer_layout)).openDrawer(Gravity.START);
        settle(main);
        list.expandGroup(1);
        run(100);
        ArrayList<View> found = new ArrayList<>();
        list.findViewsWithText(found, "Kuzey Yıldızı yarışması", View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle(main);

        assertEquals("Yarışma", main.getToolbar().getTitle().toString());
        WebView page = main.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(page);
        assertEquals("https://www.tvchannel.example/embed/C-KUZEY", shadow.getLastLoadedUrl());
        View states = main.findViewById(R.id.multi_state_frame_layout);
        shadow.getWebViewClient().onPageStarted(page, shadow.getLastLoadedUrl(), null);
        assertEquals(View.VISIBLE, states.findViewWithTag("loading").getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.nonVideoLayout).getVisibility());
        shadow.getWebViewClient().onPageFinished(page, shadow.getLastLoadedUrl());
        assertEquals(View.GONE, states.findViewWithTag("loading").getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.nonVideoLayout).getVisibility());
        controller.destroy();
    }

    /** Robolectric draws no frames: the drawer slides on each computeScroll. */
    private static void settle(MainActivity main) throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            run(50);
            main.findViewById(R.id.carbon_drawer_layout).computeScroll();
        }
    }

    private static void run(int millis) throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
