package selsano.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;
import java.util.ArrayList;

import selsano.view.R;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GalleryActivityTest {

    @Test
    public void aGalleryRowOpensTheGalleryAtItsFirstPictureWithTitleAndDescription() throws Exception {
        StubServer.ensureRunning();
        StubServer.control("POST", "/reset", null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ExpandableListView drawer = main.findViewById(R.id.carbon_drawer_list_view);
        for (int i = 0; i < 100 && drawer.getExpandableListAdapter() == null; i++) {
            run(100);
        }
        ((DrawerLayout) main.findViewById(R.id.carbon_drawer_layout)).openDrawer(Gravity.START);
        settle(main);
        click(find(drawer, "Galeri"));
        settle(main);
        View row = null;
        for (int i = 0; i < 200 && row == null; i++) {
            run(50);
            row = find(main.findViewById(R.id.carbon_fragment_container), "Galeri 2");
        }
        click(row);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), open.getComponent().getClassName());
        controller.destroy();

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
        TextView indicator = gallery.findViewById(R.id.carbon_gallery_indicator);
        for (int i = 0; i < 200 && indicator.getText().length() == 0; i++) {
            run(50);
        }
        assertEquals("1/2", indicator.getText().toString());
        TextView description = gallery.findViewById(R.id.carbon_gallery_image_description);
        assertEquals("Gala\nGalada kırmızı halı.", description.getText().toString());
    }

    private static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (text.contentEquals(((TextView) view).getText())) {
                return view;
            }
        }
        return null;
    }

    /** A row's tap: its list's item click, or the first clickable view holding it. */
    private static void click(View view) {
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.getParent() instanceof ExpandableListView) {
                ExpandableListView list = (ExpandableListView) child.getParent();
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return;
            }
            if (child.isClickable()) {
                child.performClick();
                return;
            }
        }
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
