package selsano.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrinix.carbon.utils.IntentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;

import selsano.view.R;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GalleryTapTest {

    @Test
    public void aTapHidesToolbarAndDescriptionAndTheyStayHiddenAfterLeavingAndComingBack() throws Exception {
        StubServer.ensureRunning();
        StubServer.control("POST", "/reset", null);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class);
        IntentUtils.putGalleryIdToIntent(open, "G-02");
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class, open).setup();
        GalleryActivity gallery = controller.get();
        ImageView image = gallery.findViewById(R.id.carbon_gallery_image);
        for (int i = 0; i < 200 && (image == null || image.getDrawable() == null); i++) {
            run(50);
            image = gallery.findViewById(R.id.carbon_gallery_image);
        }
        TextView description = gallery.findViewById(R.id.carbon_gallery_image_description);
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, image.getWidth() / 2f, image.getHeight() / 2f, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, image.getWidth() / 2f, image.getHeight() / 2f, 0));
        run(500);
        assertEquals(View.GONE, gallery.getToolbar().getVisibility());
        assertEquals(View.GONE, description.getVisibility());

        controller.pause().stop();
        controller.restart().resume();
        run(500);
        assertEquals(View.GONE, gallery.getToolbar().getVisibility());
        assertEquals(View.GONE, description.getVisibility());
        controller.pause().stop().destroy();
    }

    private static void run(int millis) throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
