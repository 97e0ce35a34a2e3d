package com.garrinix.carbon.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrinix.carbon.R;
import com.garrinix.carbon.activity.CarbonFragmentActivity;
import com.garrinix.carbon.activity.CarbonStartTest;
import com.garrinix.carbon.widget.CarbonTextView;
import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import selsano.view.model.response.ArticleItem;

@RunWith(RobolectricTestRunner.class)
@Config(application = CarbonStartTest.App.class)
public class CarbonSettingsFragmentTest {

    @Test
    public void textSizeBarStoresTheDifferenceAndClearingTheCacheEmptiesIt() throws Exception {
        File cached = new File(new File(RuntimeEnvironment.getApplication().getCacheDir(), "images"), "a.jpg");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3000]);
        }
        Settings activity = Robolectric.buildActivity(Settings.class).setup().get();
        TextView cacheSize = (TextView) activity.findViewById(R.id.carbon_settings_cache_size);
        assertEquals("Cache size: 3.00 kB", cacheSize.getText().toString());
        assertEquals("Settings", activity.getToolbar().getTitle().toString());

        CarbonTextView preview = (CarbonTextView) activity.findViewById(R.id.carbon_settings_text_size_info);
        float before = preview.getTextSize();
        ((SeekBar) activity.findViewById(R.id.carbon_settings_text_size_seek_bar)).setProgress(4);
        assertEquals(4, (int) Hawk.get(activity.getString(R.string.carbon_preference_key_text_size_diff), 0));
        assertEquals(before + 4, preview.getTextSize(), 0.01);
        assertEquals(16 + 4, articleFontSize());

        activity.findViewById(R.id.carbon_settings_cache_size_container).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cache size: 0 B", cacheSize.getText().toString());
        assertTrue(!cached.exists());

        Settings again = Robolectric.buildActivity(Settings.class).setup().get();
        assertEquals(4, ((SeekBar) again.findViewById(R.id.carbon_settings_text_size_seek_bar)).getProgress());
        MenuItem up = new RoboMenuItem(android.R.id.home);
        assertTrue(again.onOptionsItemSelected(up));
        assertTrue(again.isFinishing());
    }

    /** The body size an article then shows (the article screens' own test pager). */
    private static int articleFontSize() {
        ArrayList<ArticleItem> items = new ArrayList<>();
        items.add(new Gson().fromJson("{\"_Id\":\"A1\",\"Title\":\"First\",\"Body\":\"<p>Body</p>\"}", ArticleItem.class));
        CarbonArticleTest.Pager pager = Robolectric.buildActivity(CarbonArticleTest.Pager.class,
                new Intent().putParcelableArrayListExtra("feed_items", items).putExtra("position", 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        return ((WebView) pager.findViewById(R.id.carbon_article_content)).getSettings().getDefaultFontSize();
    }

    public static final class Settings extends CarbonFragmentActivity {
        @Override protected Fragment createFragment() {
            return new CarbonSettingsFragment();
        }
    }
}
