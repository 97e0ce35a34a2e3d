package selsano.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrinix.carbon.utils.IntentUtils;
import com.garrinix.carbon.utils.ShareUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import selsano.view.R;
import selsano.view.Screens;
import selsano.view.fragment.GalleryItemFragment;

public class GalleryActivityTest extends Screens {

    @Test
    public void aGalleryRowOpensItsPicturesWhichSwipeHideTheirBarsOnATapAndShare() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        pick(main, "Galeri");
        tap(main.findViewById(R.id.carbon_fragment_container), "Galeri 2");
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), open.getComponent().getClassName());

        GalleryActivity gallery = open(GalleryActivity.class, open);
        TextView indicator = gallery.findViewById(R.id.carbon_gallery_indicator);
        await(() -> indicator.getText().length() > 0);
        assertEquals("1/2", indicator.getText().toString());
        TextView description = page(gallery).findViewById(R.id.carbon_gallery_image_description);
        // The caption is the title and the description joined by a newline.
        assertEquals("Gala\nGalada kırmızı halı.", description.getText().toString());
        assertEquals(View.VISIBLE, description.getVisibility());

        ImageView image = page(gallery).findViewById(R.id.carbon_gallery_image);
        await(() -> image.getDrawable() != null);
        // The first tap hides the toolbar and the description; the second tap shows them again.
        tap(image);
        assertEquals(View.GONE, gallery.getToolbar().getVisibility());
        assertEquals(View.GONE, description.getVisibility());
        tap(image);
        assertEquals(View.VISIBLE, gallery.getToolbar().getVisibility());
        assertEquals(View.VISIBLE, description.getVisibility());

        ((ViewPager) gallery.findViewById(R.id.carbon_view_pager)).setCurrentItem(1);
        // Lets the page change reach the indicator.
        run();
        assertEquals("2/2", indicator.getText().toString());

        gallery.getToolbar().getMenu().performIdentifierAction(R.id.carbon_gallery_share, 0);
        Intent chooser = await(() -> {
            // getNextStartedActivity removes each intent it returns, so started intents that are
            // not the chooser are dropped while waiting.
            Intent next = shadowOf(gallery).getNextStartedActivity();
            return next != null && Intent.ACTION_CHOOSER.equals(next.getAction()) ? next : null;
        });
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertNotNull(send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aTapThatHidTheBarsIsNotTakenAgainWhenTheGalleryComesBack() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class);
        IntentUtils.putGalleryIdToIntent(open, "G-02");
        // A controller of its own lets the test drive the gallery through background and back. The
        // finally block destroys it.
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class, open).setup();
        try {
            GalleryActivity gallery = controller.get();
            TextView indicator = gallery.findViewById(R.id.carbon_gallery_indicator);
            await(() -> indicator.getText().length() > 0);
            ImageView image = page(gallery).findViewById(R.id.carbon_gallery_image);
            await(() -> image.getDrawable() != null);
            tap(image);
            // After the round trip the bars must stay hidden; the earlier tap must not be handled
            // again.
            controller.pause().stop().restart().resume();
            run();
            assertEquals(View.GONE, gallery.getToolbar().getVisibility());
            assertEquals(View.GONE, page(gallery).findViewById(R.id.carbon_gallery_image_description).getVisibility());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureThatCannotBeDecodedIsNotSharedAndLeavesNoFile() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        ShareUtils.shareImage(main, "https://cms.tvchannel.example/api/feeds/home");
        await(ShadowToast::getTextOfLatestToast);
        assertEquals(main.getString(R.string.carbon_gallery_share_error), ShadowToast.getTextOfLatestToast());
        String[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).list();
        // list() gives null when the folder does not exist; both cases mean nothing was saved.
        assertTrue(saved == null || saved.length == 0);
    }

    /** The page in view. */
    private static View page(GalleryActivity gallery) {
        for (Fragment fragment : gallery.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GalleryItemFragment && fragment.getUserVisibleHint()) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page shown");
    }

    /** A finger's tap in the middle of the picture. */
    private static void tap(View image) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        float x = image.getWidth() / 2f;
        float y = image.getHeight() / 2f;
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up comes 50 ms after down at the same point, well inside the long-press timeout, so this
        // is a tap.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Several rounds let the work posted by the tap run, including work that this work posts
        // in turn.
        for (int i = 0; i < 5; i++) {
            run();
        }
    }
}
