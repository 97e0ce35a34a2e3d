package selsano.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selsano.view.activity.ArticlePagerActivityTest.fontSize;
import static selsano.view.activity.ArticlePagerActivityTest.openArticles;
import static selsano.view.activity.ArticlePagerActivityTest.rows;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import selsano.view.R;
import selsano.view.Screens;

/** The drawer footer's Settings and Info screens. */
public class FooterScreensTest extends Screens {

    @Test
    public void settingsTextSizeBarSetsTheArticleSizeAndClearingTheCacheEmptiesIt() throws Exception {
        Intent settingsIntent = footer(R.id.settings);
        // 3000 bytes in the image cache shows as "3.00 kB", which is 3000 / 1000.
        File cached = new File(new File(RuntimeEnvironment.getApplication().getCacheDir(), "images"), "a.jpg");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3000]);
        }
        SettingsActivity settings = open(SettingsActivity.class, settingsIntent);
        assertEquals("Settings", settings.getToolbar().getTitle().toString());
        TextView cacheSize = settings.findViewById(R.id.carbon_settings_cache_size);
        assertEquals("Cache size: 3.00 kB", cacheSize.getText().toString());
        settings.findViewById(R.id.carbon_settings_cache_size_container).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog deletes the cached files and updates the shown size.
        run();
        assertEquals("Cache size: 0 B", cacheSize.getText().toString());
        assertFalse(cached.exists());

        TextView preview = settings.findViewById(R.id.carbon_settings_text_size_info);
        float before = preview.getTextSize();
        ((SeekBar) settings.findViewById(R.id.carbon_settings_text_size_seek_bar)).setProgress(4);
        // Each step of the bar adds one pixel to the preview, so progress 4 adds 4.
        assertEquals(before + 4, preview.getTextSize(), 0.01);
        // The same setting drives the article: base 16 plus 4 gives 20.
        assertEquals(16 + 4, fontSize(openArticles(rows("N-01", "Spor: haber 1"), 0)));

        // The same intent opens a new screen that reads back the stored progress.
        SettingsActivity again = open(SettingsActivity.class, settingsIntent);
        assertEquals(4, ((SeekBar) again.findViewById(R.id.carbon_settings_text_size_seek_bar)).getProgress());
        assertTrue(again.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(again.isFinishing());
    }

    @Test
    public void infoShowsTheAboutItemsWithoutSocialButtons() throws Exception {
        AboutActivity about = open(AboutActivity.class, footer(R.id.info));
        assertEquals("Hakkında", about.getToolbar().getTitle().toString());
        ListView list = about.findViewById(R.id.carbon_about_list_view);
        assertEquals(3, list.getChildCount());
        TextView title = list.getChildAt(2).findViewById(R.id.carbon_about_title);
        assertEquals("Adres", title.getText().toString());
        assertEquals(ContextCompat.getColor(about, R.color.accent_color), title.getCurrentTextColor());
        assertEquals(View.GONE, about.findViewById(R.id.carbon_follow_us_layout).getVisibility());
    }

    /** What the drawer footer's item opens. */
    private static Intent footer(int id) {
        // Returns the intent the footer item starts, without opening that screen.
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }
}
