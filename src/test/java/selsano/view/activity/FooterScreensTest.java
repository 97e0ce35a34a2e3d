package selsano.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import selsano.view.R;

/** The drawer footer's Settings and Info screens. */
@RunWith(RobolectricTestRunner.class)
public class FooterScreensTest {

    @Test
    public void settingsShowsTheCacheSizeAndClearingItGivesZero() {
        Intent open = footer(R.id.settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        assertEquals("Settings", settings.getToolbar().getTitle().toString());
        settings.findViewById(R.id.carbon_settings_cache_size_container).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cache size: 0 B", ((TextView) settings.findViewById(R.id.carbon_settings_cache_size)).getText().toString());
    }

    @Test
    public void infoShowsTheAboutItemsWithoutSocialButtons() {
        Intent open = footer(R.id.info);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, open).setup().get();
        assertEquals("Hakkında", about.getToolbar().getTitle().toString());
        ListView list = about.findViewById(R.id.carbon_about_list_view);
        assertEquals(3, list.getChildCount());
        TextView title = list.getChildAt(2).findViewById(R.id.carbon_about_title);
        assertEquals("Adres", title.getText().toString());
        assertEquals(ContextCompat.getColor(about, R.color.accent_color), title.getCurrentTextColor());
        assertEquals(View.GONE, about.findViewById(R.id.carbon_follow_us_layout).getVisibility());
    }

    /** What the drawer footer's item opens; the main screen is then closed. */
    private static Intent footer(int id) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(id).performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        main.destroy();
        return open;
    }
}
