package com.garrinix.carbon.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.garrinix.carbon.R;
import com.garrinix.carbon.adapter.CarbonAboutAdapter;
import com.garrinix.carbon.network.model.CarbonAboutInterface;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The social buttons the app's About leaves out: only those with an address show, and open it; its rows' taps. */
public class CarbonAboutFragmentTest extends ListHost {

    @Test
    public void onlyTheSocialButtonsWithAnAddressShowAndOpenIt() {
        // About gives only a Facebook address, so the follow-us row shows while Twitter stays
        // gone.
        Host screen = show(new About());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.carbon_follow_us_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.carbon_twitter_button).getVisibility());

        screen.findViewById(R.id.carbon_facebook_button).performClick();
        // The tap opens the address with a VIEW intent.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://facebook.example/channel", opened.getDataString());
    }

    @Test
    public void aRowShownAgainForAnItemWithoutAListenerTakesNoClick() {
        Host screen = show(new About());
        List<String> clicked = new ArrayList<>();
        // Row 0 has a listener and row 1 has none; the view built for row 0 is passed back as the
        // recycled view for row 1.
        CarbonAboutAdapter adapter = new CarbonAboutAdapter(screen, new ArrayList<>(Arrays.asList(row(v -> clicked.add("first")), row(null))));
        ListView list = new ListView(screen);
        // The recycled row must drop row 0's listener, so this tap records nothing.
        adapter.getView(1, adapter.getView(0, null, list), list).findViewById(R.id.carbon_about_description).performClick();
        assertEquals(Collections.emptyList(), clicked);
    }

    private static CarbonAboutInterface row(View.OnClickListener listener) {
        return (CarbonAboutInterface) Proxy.newProxyInstance(CarbonAboutInterface.class.getClassLoader(), new Class<?>[]{CarbonAboutInterface.class},
                (proxy, method, args) -> method.getName().equals("getClickListener") ? listener : R.string.app_name);
    }

    public static final class About extends CarbonAboutFragment {
        @Override protected ArrayList<? extends CarbonAboutInterface> getAboutItems() {
            // No rows, so only the social buttons are under test.
            return new ArrayList<>();
        }

        @Override protected String getFacebookUrl() {
            return "https://facebook.example/channel";
        }
    }
}
