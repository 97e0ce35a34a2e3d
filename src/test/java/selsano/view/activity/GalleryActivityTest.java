package selsano.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garrinix.carbon.event.SplashFinishEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;
import java.util.ArrayList;

import de.greenrobot.event.EventBus;
import selsano.view.R;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GalleryActivityTest {

    @Test
    public void aGalleryRowOpensTheGalleryAtItsFirstPictureWithTitleAndDescription() throws Exception {
        StubServer.ensureRunning();
        StubServer.control("POST", "/reset", null);
        EventBus.getDefault().postSticky(new SplashFinishEvent());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View row = null;
        for (int i = 0; i < 300 && row == null; i++) {
            Thread.sleep(30);
            run(50);
            ArrayList<View> found = new ArrayList<>();
            main.getWindow().getDecorView().findViewsWithText(found, "Galeri 1", View.FIND_VIEWS_WITH_TEXT);
            row = found.isEmpty() ? null : found.get(0);
        }
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), open.getComponent().getClassName());

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
        TextView indicator = gallery.findViewById(R.id.carbon_gallery_indicator);
        for (int i = 0; i < 200 && indicator.getText().length() == 0; i++) {
            run(50);
        }
        assertEquals("1/3", indicator.getText().toString());
        TextView description = gallery.findViewById(R.id.carbon_gallery_image_description);
        assertEquals("Sahne\nÇekimlerin ilk günü.", description.getText().toString());
    }

    private static void run(int millis) throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
