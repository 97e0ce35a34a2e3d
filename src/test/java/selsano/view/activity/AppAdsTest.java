package selsano.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrinix.carbon.core.AdHost;
import com.garrinix.carbon.debugscreen.log.CLog;
import com.garrinix.carbon.debugscreen.log.LogWrapper;
import com.garrinix.carbon.event.InterstitialAdFailedEvent;
import com.garrinix.carbon.event.SplashFinishEvent;
import com.garrinix.carbon.seamless.network.model.Manifest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import selsano.view.R;
import selsano.view.Screens;
import selsano.view.model.response.FeedItem;
import server.StubServer;

/** The app's ads from the server's manifest, through the ad stand-ins (which answer no fill). */
public class AppAdsTest extends Screens {

    /**
     * Counts the no-fill interstitial events, but only while this test is registered on the
     * EventBus, which only the splash-finish test does.
     */
    private int failedInterstitials;

    /**
     * The EventBus finds this handler by its name and its parameter type, so it must stay public
     * and keep the name onEvent.
     */
    public void onEvent(InterstitialAdFailedEvent event) {
        failedInterstitials++;
    }

    @Before
    public void setUp() {
        AdHost.watchThisApp();
    }

    @Test
    public void comingToTheForegroundStoresTheServersManifestAndEachReturnFetchesItAgain() throws Exception {
        // Each test starts with no stored manifest, so the fetch on coming to the foreground is
        // what stores it.
        assertFalse(Manifest.exists());
        ActivityController<MainActivity> main = start(MainActivity.class, null);
        // This class's await stops on any non-null value, a Boolean false included, so a condition
        // not yet met must give null.
        await(() -> Manifest.exists() ? true : null);
        assertTrue(log().contains("GET https://s.mediahost.example/q/s/admanifest/android/selsano.view/phone/1.0-1.json"));
        assertEquals("/1000/selsano/video_fallback", Manifest.get().getVideoFallbackInterstitialAd().getAdUnitId());

        // The new manifest is put on the stub server while the app is in the foreground, so only
        // the next return to the foreground can fetch it.
        StubServer.control("POST", "/data/ads/manifests.json", "{\"selsano.view\":{\"phone\":[{\"fromVersionCode\":1,"
                + "\"manifest\":{\"displayAds\":{\"videoFallback\":{\"adType\":\"INTERSTITIAL\",\"adSize\":\"320x480\",\"adUnitId\":\"/1000/new\"}}}}]}}");
        main.pause().stop();
        // Pausing and stopping keep the stored manifest; there is no fetch on going to the
        // background.
        assertEquals("/1000/selsano/video_fallback", Manifest.get().getVideoFallbackInterstitialAd().getAdUnitId());
        main.restart().resume();
        // Restarting and resuming counts as coming to the foreground again and fetches the new
        // unit.
        await(() -> "/1000/new".equals(Manifest.get().getVideoFallbackInterstitialAd().getAdUnitId()) ? true : null);
    }

    @Test
    public void withAManifestStoredTheSplashInterstitialGetsNoFillAndTheMainScreenOpensAtTheSplashDelay() throws Exception {
        mainWithManifest();
        Context context = RuntimeEnvironment.getApplication();
        Activity splash = open(SplashActivity.class, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // The splash's clock stands still until the update check has answered.
        await(() -> log().contains("mobileversioncontroller/check.ashx") ? true : null);
        // Ten rounds of 30 ms let the background threads answer, while idle() runs only tasks
        // already due and never moves the looper's clock, so the splash delay cannot run out here.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(splash.isFinishing());
        // Moves the looper's clock on by 2100 ms, so the splash must finish within that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newsFromTheDrawerAsksForAdsAtTheManifestPositionsAndShowsItsItemsWithoutGaps() throws Exception {
        RecyclerView list = news();
        // The first page has 19 rows, with ad slots at positions 1, 4, 10 and 16 and feed items
        // everywhere else.
        for (int position = 0; position < 19; position++) {
            assertEquals("row " + position, Arrays.asList(1, 4, 10, 16).contains(position),
                    list.getAdapter().getItemViewType(position) == com.garrinix.carbon.R.id.carbon_view_type_banner);
        }
        // Back to rows bound again after the stand-in answered: each ad slot holds its unit's view, collapsed.
        for (int position : new int[]{9, 18, 0}) {
            list.scrollToPosition(position);
            idle();
        }
        // Child 1 is adapter position 1 only because the list was scrolled back to the top.
        assertEquals("/1000/selsano/news/feed_top", adIn(list.getChildAt(1)).getAdUnitId());
        // An ad slot whose request got no fill collapses to zero height.
        assertEquals(0, list.getChildAt(1).getHeight());
        assertEquals("Spor: haber 1", title(list.getChildAt(0)));
        assertEquals("Ekonomi: haber 2", title(list.getChildAt(2)));
        // The space between the items on either side of the slot is just the item margin, so the
        // collapsed slot adds no margin of its own.
        assertEquals("a failed ad leaves no gap", list.getResources().getDimensionPixelOffset(com.garrinix.carbon.R.dimen.carbon_small_margin),
                list.getChildAt(2).getTop() - list.getChildAt(0).getBottom());
        list.scrollToPosition(5);
        idle();
        // Position 4 is bound only after scrolling to 5; slots after the first use the plain feed
        // unit, not feed_top.
        assertEquals("/1000/selsano/news/feed", adIn(list.findViewHolderForAdapterPosition(4).itemView).getAdUnitId());
    }

    @Test
    public void aFeedAdsAnswerReachesItsSlotOnScreen() throws Exception {
        RecyclerView list = news();
        assertEquals("/1000/selsano/news/feed_top", adIn(list.findViewHolderForAdapterPosition(1).itemView).getAdUnitId());
    }

    @Test
    public void theNextPageOfNewsAsksOnlyForItsNewAdSlots() throws Exception {
        // Sends CLog output through a LogWrapper so that FeedAdWrapper's lines can be counted from
        // ShadowLog.
        CLog.setLogNode(new LogWrapper());
        RecyclerView list = news();
        list.smoothScrollToPosition(18);
        // Scrolling to the last row loads the next page, which makes the list longer than 19 rows.
        await(() -> list.getAdapter().getItemCount() > 19 ? true : null);
        idle();
        long asked = ShadowLog.getLogsForTag("FeedAdWrapper").stream()
                .filter(line -> line.msg.equals("Requested feed ad with ad unit: /1000/selsano/news/feed_top")).count();
        // The log node is reset before the assertion so that a failed count still resets it.
        CLog.setLogNode(null);
        // The first page's top slot is asked for only once; the next page must not ask again for
        // slots it already had.
        assertEquals(1, asked);
    }

    @Test
    public void anArticlesBannersThatGetNoFillGoAwayAndLeaveItsText() throws Exception {
        MainActivity main = mainWithManifest();
        ArrayList<FeedItem> rows = new ArrayList<>();
        rows.add(new FeedItem("N-01", "Spor: haber 1", null));
        ArticlePagerActivity.start(main, rows, 0);
        ArticlePagerActivity pager = open(ArticlePagerActivity.class, shadowOf(main).getNextStartedActivity());
        View page = pager.getSupportFragmentManager().getFragments().get(0).getView();
        await(() -> page.findViewById(R.id.carbon_mma_view).getVisibility() == View.GONE
                && page.findViewById(R.id.carbon_mre_view).getVisibility() == View.GONE ? true : null);
        assertTrue(page.findViewById(R.id.carbon_article_title).isShown());
    }

    @Test
    public void onceTheSplashFinishedHomeAsksForItsInterstitial() throws Exception {
        MainActivity main = mainWithManifest();
        // As on coming to the foreground (an earlier test may have left the app there).
        main.onBecameForeground();
        // The test registers before the sticky event is posted so that the interstitial's failure
        // is counted. The finally block removes the sticky event so later tests start with the
        // splash not finished.
        EventBus.getDefault().register(this);
        try {
            EventBus.getDefault().postSticky(new SplashFinishEvent());
            await(() -> failedInterstitials > 0 ? true : null);
            // Exactly one interstitial is asked for per splash finish.
            assertEquals(1, failedInterstitials);
        } finally {
            EventBus.getDefault().unregister(this);
            EventBus.getDefault().removeStickyEvent(SplashFinishEvent.class);
        }
    }

    /** The news from the drawer, their first page shown and its ads answered. */
    private RecyclerView news() throws Exception {
        MainActivity main = mainWithManifest();
        pick(main, "Haberler");
        RecyclerView list = await(() -> {
            RecyclerView rows = main.findViewById(R.id.carbon_recycler_view);
            // 19 items is the first page with its four ad slots.
            return rows != null && rows.getAdapter() != null && rows.getAdapter().getItemCount() == 19 ? rows : null;
        });
        // Gives the ad requests of the first page 100 ms of looper time to answer.
        idle();
        return list;
    }

    /** The main screen, once the manifest it asked for on coming to the foreground is stored. */
    private MainActivity mainWithManifest() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        await(() -> Manifest.exists() ? true : null);
        return main;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.item_feed_title)).getText().toString();
    }

    private static PublisherAdView adIn(View row) {
        return (PublisherAdView) ((FrameLayout) row).getChildAt(0);
    }

    /**
     * The stub server's request log as one string, one request after another.
     */
    static String log() throws Exception {
        return StubServer.control("GET", "/log", null);
    }

    public static void idle() {
        // Runs whatever the main looper has due in the next 100 ms of its clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets the main looper (its clock standing still) and the background threads run until found. */
    public static <T> T await(Callable<T> found) throws Exception {
        // Polls 200 times with 20 ms sleeps, at least 4 s of real time, before failing. The
        // looper's clock stays still, so delayed posts never become due here.
        for (int i = 0; i < 200; i++) {
            T value = found.call();
            if (value != null) {
                return value;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        throw new AssertionError("not in time");
    }
}
