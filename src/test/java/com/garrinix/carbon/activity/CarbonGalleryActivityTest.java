package com.garrinix.carbon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrinix.carbon.R;
import com.garrinix.carbon.adapter.CarbonGalleryFragmentPagerAdapter;
import com.garrinix.carbon.fragment.CarbonImageFragment;
import com.garrinix.carbon.utils.BundleUtils;
import com.garrinix.carbon.widget.CarbonViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import selsano.view.model.response.GalleryItem;
import selsano.view.network.NetworkManager;
import server.StubServer;

/**
 * The gallery as an app joins it: read by id from the stand-in server, one picture a page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CarbonStartTest.App.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CarbonGalleryActivityTest {

    @Test
    public void galleryPagesTapTogglesToolbarAndDescriptionAndShareSendsThePicture() throws Exception {
        StubServer.ensureRunning();
        StubServer.control("POST", "/reset", null);
        Intent intent = new Intent().putExtra("gallery_id", "G-01").putExtra("gallery_title", "Galeri 1");
        final Gallery gallery = Robolectric.buildActivity(Gallery.class, intent).setup().get();
        final CarbonViewPager pager = (CarbonViewPager) gallery.findViewById(R.id.carbon_view_pager);
        waitFor(() -> pager.getAdapter() != null);
        TextView indicator = (TextView) gallery.getToolbar().findViewById(R.id.carbon_gallery_indicator);
        assertEquals("1/3", indicator.getText().toString());
        TextView description = (TextView) page(gallery, 0).findViewById(R.id.carbon_gallery_image_description);
        assertEquals("Sahne\nÇekimlerin ilk günü.", description.getText().toString());
        assertEquals(View.VISIBLE, description.getVisibility());

        pager.setCurrentItem(1);
        run(500);
        assertEquals("2/3", indicator.getText().toString());

        final ImageView image = (ImageView) page(gallery, 1).findViewById(R.id.carbon_gallery_image);
        waitFor(() -> image.getDrawable() != null);
        tap(image);
        assertEquals(View.GONE, gallery.getToolbar().getVisibility());
        TextView second = (TextView) page(gallery, 1).findViewById(R.id.carbon_gallery_image_description);
        assertEquals(View.GONE, second.getVisibility());
        tap(image);
        assertEquals(View.VISIBLE, gallery.getToolbar().getVisibility());
        assertEquals(View.VISIBLE, second.getVisibility());

        gallery.getToolbar().getMenu().performIdentifierAction(R.id.carbon_gallery_share, 0);
        waitFor(() -> shadowOf(gallery).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertNotNull(send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static View page(Gallery gallery, int position) {
        for (Fragment fragment : gallery.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Image && ((Image) fragment).position() == position) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + position);
    }

    /** A finger's tap in the middle of the picture. */
    private static void tap(View image) {
        long now = SystemClock.uptimeMillis();
        float x = image.getWidth() / 2f;
        float y = image.getHeight() / 2f;
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        run(500);
    }

    private static void run(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper while the network and the image decoding work in real time. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            run(50);
        }
        assertTrue(done.getAsBoolean());
    }

    // ---- the app's part, as small as the framework lets it be ----

    public static final class Gallery extends CarbonGalleryActivity<Adapter, GalleryItem> {
        @Override protected Adapter createViewPagerAdapter(ArrayList<GalleryItem> galleryItems) {
            return new Adapter(getSupportFragmentManager(), galleryItems);
        }

        @Override protected void fetchGallery() {
            new NetworkManager.Builder(this).build().getGalleryApi().getGalleryItems(getId())
                    .map(new Func1<GalleryItem, ArrayList<GalleryItem>>() {
                        @Override public ArrayList<GalleryItem> call(GalleryItem gallery) {
                            return gallery.getItems();
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(galleryItemListSubscriber());
        }
    }

    public static final class Adapter extends CarbonGalleryFragmentPagerAdapter<GalleryItem> {
        Adapter(FragmentManager fm, List<GalleryItem> items) {
            super(fm, items);
        }

        @Override public Fragment getItem(int position) {
            Image image = new Image();
            android.os.Bundle args = new android.os.Bundle();
            BundleUtils.putGalleryItemToBundle(args, items.get(position));
            args.putInt("position", position);
            image.setArguments(args);
            return image;
        }
    }

    public static final class Image extends CarbonImageFragment<GalleryItem> {
        int position() {
            return getArguments().getInt("position");
        }

        @Override protected String filterDescription(String description) {
            return "<b>" + getGalleryItem().getTitle() + "</b><br>" + description;
        }
    }
}
