package selsano.view.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import selsano.view.R;
import selsano.view.Screens;
import selsano.view.activity.ArticlePagerActivity;
import selsano.view.activity.MainActivity;
import selsano.view.core.SelsanoApp;

/** A series' episodes past the server's redirect count open the BluTv app, or its store page. */
public class BluTvRedirectServiceTest extends Screens {

    /**
     * This package name builds both the store link and the app's launch component.
     */
    private static final String BLU_TV = "com.dsmart.blu.android";

    @Test
    public void anEpisodePastTheRedirectCountShowsTheBluTvOverlayWhoseButtonOpensTheStoreOrTheApp() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        pick(main, "Diziler", "Kuzey Yıldızı");
        // The tabs are built asynchronously, so the test polls until the episodes tab exists.
        TabLayout tabs = await(() -> {
            TabLayout layout = main.findViewById(R.id.carbon_tab_layout);
            return layout != null && layout.getTabCount() > 1 ? layout : null;
        });
        tabs.getTabAt(1).select();
        // The episodes tab asks the service for its series' redirect count.
        Intent lookup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BluTvRedirectService.class.getName(), lookup.getComponent().getClassName());
        Robolectric.buildService(BluTvRedirectService.class, lookup).create().startCommand(0, 1);

        RecyclerView list = await(() -> {
            for (Fragment tab : main.getSupportFragmentManager().findFragmentById(R.id.carbon_fragment_container)
                    .getChildFragmentManager().getFragments()) {
                RecyclerView rows = tab.getUserVisibleHint() && tab.getView() != null ? tab.getView().findViewById(R.id.carbon_recycler_view) : null;
                // At least 12 rows means the full episode list has loaded.
                if (rows != null && rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 12) {
                    return rows;
                }
            }
            return null;
        });
        // The stub server gives S-KUZEY a redirect count of 3, and the app stores that count under
        // the series id.
        await(() -> SelsanoApp.getApp().getIndex("S-KUZEY") == 3 ? true : null);
        // Drains the pending UI work so that the rows are bound with the count.
        run();
        row(list, "Kuzey Yıldızı 9. bölüm").performClick();
        ArticlePagerActivity pager = open(ArticlePagerActivity.class, shadowOf(main).getNextStartedActivity());

        View overlaid = page(pager, "Kuzey Yıldızı 9. bölüm");
        assertNull(page(pager, "Kuzey Yıldızı 10. bölüm").findViewById(R.id.blu_tv_button));
        overlaid.findViewById(R.id.blu_tv_button).performClick();
        // BluTv is not installed at this point, so the button opens the store page.
        assertEquals("market://details?id=" + BLU_TV, shadowOf(pager).getNextStartedActivity().getDataString());

        ShadowPackageManager packages = shadowOf(pager.getPackageManager());
        ComponentName app = new ComponentName(BLU_TV, BLU_TV + ".Main");
        // Registering a launcher activity makes the package look installed, so the same button now
        // opens the app.
        packages.addActivityIfNotPresent(app);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(app, launcher);
        overlaid.findViewById(R.id.blu_tv_button).performClick();
        assertEquals(app, shadowOf(pager).getNextStartedActivity().getComponent());
    }

    @Test
    public void aSeriesWithoutARedirectCountGetsZeroAndTheLookupIsNotRestartedWithoutItsIntent() throws Exception {
        Intent lookup = new Intent(RuntimeEnvironment.getApplication(), BluTvRedirectService.class).putExtra("id", "S-YENI");
        BluTvRedirectService service = Robolectric.buildService(BluTvRedirectService.class, lookup).create().get();
        // START_NOT_STICKY keeps the system from restarting the service without an intent.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(lookup, 0, 1));
        await(() -> SelsanoApp.getApp().getIndex("S-YENI") == 0 ? true : null);
        // A series the server does not know is broadcast with a count of 0; the default of -1
        // would show a missing extra.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(sent -> "selsano.view.BLU_TV_REDIRECTION".equals(sent.getAction())).findFirst().get().getIntExtra("redirect_episode_count", -1));
    }

    /** The list's row with that title, scrolled to. */
    private static View row(RecyclerView list, String title) throws Exception {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            // RecyclerView only binds rows that are on screen, so each position is scrolled to and
            // laid out before its holder is read.
            list.scrollToPosition(position);
            run();
            TextView text = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_feed_title);
            if (text != null && title.contentEquals(text.getText())) {
                return list.findViewHolderForAdapterPosition(position).itemView;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The article page with that title. */
    private static View page(ArticlePagerActivity pager, String title) throws Exception {
        return await(() -> {
            for (Fragment page : pager.getSupportFragmentManager().getFragments()) {
                TextView text = page.getView() == null ? null : page.getView().findViewById(R.id.carbon_article_title);
                if (text != null && title.contentEquals(text.getText())) {
                    return page.getView();
                }
            }
            return null;
        });
    }
}
