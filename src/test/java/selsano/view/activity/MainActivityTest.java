package selsano.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import selsano.view.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void backClosesTheDrawerThenWarnsThenExits() {
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ((DrawerLayout) activity.findViewById(R.id.carbon_drawer_layout)).openDrawer(Gravity.START, false);
        ShadowLooper.idleMainLooper();

        activity.onBackPressed();
        // Robolectric draws no frames: the drawer slides on each computeScroll.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            activity.findViewById(R.id.carbon_drawer_layout).computeScroll();
        }
        assertFalse(activity.isDrawerOpen());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertEquals(activity.getString(R.string.carbon_toast_warning_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }
}
