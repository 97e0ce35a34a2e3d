package com.garrinix.carbon.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.garrinix.carbon.R;
import com.garrinix.carbon.network.model.CarbonAboutInterface;

import org.junit.Test;

import java.util.ArrayList;

/** The social buttons the app's About leaves out: only those with an address show, and open it. */
public class CarbonAboutFragmentTest extends ListHost {

    @Test
    public void onlyTheSocialButtonsWithAnAddressShowAndOpenIt() {
        Host screen = show(new About());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.carbon_follow_us_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.carbon_twitter_button).getVisibility());

        screen.findViewById(R.id.carbon_facebook_button).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://facebook.example/channel", opened.getDataString());
    }

    public static final class About extends CarbonAboutFragment {
        @Override protected ArrayList<? extends CarbonAboutInterface> getAboutItems() {
            return new ArrayList<>();
        }

        @Override protected String getFacebookUrl() {
            return "https://facebook.example/channel";
        }
    }
}
