package com.garrinix.carbon.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrinix.carbon.R;
import com.garrinix.carbon.activity.CarbonFragmentActivity;
import com.garrinix.carbon.activity.CarbonStartTest;
import com.garrinix.carbon.network.model.CarbonAboutInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import selsano.view.model.response.AboutItem;

@RunWith(RobolectricTestRunner.class)
@Config(application = CarbonStartTest.App.class)
public class CarbonAboutFragmentTest {

    @Test
    public void showsItemsInTheirColoursAndOnlyTheSocialButtonsWithAnAddress() {
        AboutScreen screen = Robolectric.buildActivity(AboutScreen.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.carbon_about_list_view);
        assertEquals(2, list.getChildCount());
        TextView title = (TextView) list.getChildAt(1).findViewById(R.id.carbon_about_title);
        assertEquals("Adres", title.getText().toString());
        assertEquals(ContextCompat.getColor(screen, R.color.carbon_accent), title.getCurrentTextColor());
        assertEquals("+90 212 000 00 00", ((TextView) list.getChildAt(0).findViewById(R.id.carbon_about_description)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.carbon_follow_us_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.carbon_twitter_button).getVisibility());

        screen.findViewById(R.id.carbon_facebook_button).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://facebook.example/channel", opened.getDataString());

        About.facebook = null;
        AboutScreen plain = Robolectric.buildActivity(AboutScreen.class).setup().get();
        assertEquals(View.GONE, plain.findViewById(R.id.carbon_follow_us_layout).getVisibility());
    }

    public static final class AboutScreen extends CarbonFragmentActivity {
        @Override protected Fragment createFragment() {
            return new About();
        }
    }

    public static final class About extends CarbonAboutFragment {
        static String facebook = "https://facebook.example/channel";

        @Override protected ArrayList<? extends CarbonAboutInterface> getAboutItems() {
            ArrayList<AboutItem> items = new ArrayList<>();
            items.add(item(R.string.alo, R.string.phone));
            items.add(item(R.string.address_title, R.string.address));
            return items;
        }

        private static AboutItem item(int title, int description) {
            AboutItem item = new AboutItem();
            item.setTitle(title);
            item.setDescription(description);
            return item;
        }

        @Override protected int getTitleTextColor() {
            return R.color.carbon_accent;
        }

        @Override protected String getFacebookUrl() {
            return facebook;
        }
    }
}
