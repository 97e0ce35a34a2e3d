package selsano.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import selsano.view.R;
import selsano.view.Screens;

public class MainActivityTest extends Screens {

    @Test
    public void backClosesTheDrawerThenWarnsThenExits() throws Exception {
        MainActivity activity = open(MainActivity.class, null);
        openDrawer(activity);

        activity.onBackPressed();
        // The first back closes the drawer; slide lets its closing finish.
        slide(activity);
        assertFalse(activity.isDrawerOpen());
        assertFalse(activity.isFinishing());

        // The second back only warns; the third back exits.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.carbon_toast_warning_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
