package com.garrinix.carbon.seamless.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adcolony.sdk.AdColony;
import com.garrinix.carbon.R;
import com.garrinix.carbon.activity.CarbonMainActivity;
import com.garrinix.carbon.activity.CarbonSplashActivity;
import com.garrinix.carbon.adapter.CarbonBaseTypeRecyclerAdapter;
import com.garrinix.carbon.adcolony.AdColonySdk;
import com.garrinix.carbon.core.AdHost;
import com.garrinix.carbon.core.CarbonBaseFragment;
import com.garrinix.carbon.event.AdVisibleEvent;
import com.garrinix.carbon.event.InterstitialAdFailedEvent;
import com.garrinix.carbon.fragment.CarbonRecyclerFragment;
import com.garrinix.carbon.network.model.CarbonMenuInterface;
import com.garrinix.carbon.seamless.config.AdConfig;
import com.garrinix.carbon.seamless.network.model.VideoAdContainer;
import com.garrinix.carbon.widget.CarbonAdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import server.StubServer;

/** Ads from the stored manifest, through the ad stand-ins (which answer no fill): nothing is left empty on screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AdHost.App.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SeamlessAdsTest {

    private AdHost.Host host;
    private int failedInterstitials;
    private final List<CarbonAdView> visibleAds = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StubServer.ensureRunning();
        StubServer.control("POST", "/reset", null);
        host = AdHost.foreground().get();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(InterstitialAdFailedEvent event) {
        failedInterstitials++;
    }

    public void onEvent(AdVisibleEvent event) {
        visibleAds.add(event.getCarbonAdView());
    }

    @Test
    public void feedAsksForAdsAtTheManifestPositionsAndShowsEveryItemWithoutGaps() {
        show(new News());
        RecyclerView list = host.findViewById(R.id.carbon_recycler_view);
        assertEquals(19, list.getAdapter().getItemCount());
        for (int position = 0; position < 19; position++) {
            assertEquals("row " + position, Arrays.asList(1, 4, 10, 16).contains(position),
                    list.getAdapter().getItemViewType(position) == R.id.carbon_view_type_banner);
        }
        // Back to rows bound again after the stand-in answered: each ad slot holds its unit's view, collapsed.
        list.scrollToPosition(18);
        idle(100);
        list.scrollToPosition(0);
        idle(100);
        assertEquals("/1000/selsano/news/feed_top", adIn(list.getChildAt(1)).getAdUnitId());
        assertEquals("/1000/selsano/news/feed", adIn(list.getChildAt(4)).getAdUnitId());
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof TextView) {
                texts.add(((TextView) row).getText().toString());
            } else {
                assertEquals(0, row.getHeight());
            }
        }
        assertEquals(Arrays.asList("Item 1", "Item 2", "Item 3", "Item 4", "Item 5", "Item 6", "Item 7", "Item 8"), texts);
    }

    @Test
    public void bannersAndTheInterstitialThatGetNoFillLeaveTheScreenAsItIs() {
        Article article = show(new Article());
        assertEquals(View.GONE, article.getView().findViewById(R.id.carbon_mma_view).getVisibility());
        assertEquals(View.GONE, article.getView().findViewById(R.id.carbon_mre_view).getVisibility());
        assertTrue(article.getView().findViewWithTag("text").isShown());
        assertEquals(1, failedInterstitials);

        AdUtils.loadFallbackInterstitialAd(host, AdConfig.builder("video").showAds(true).build());
        AdUtils.loadFallbackInterstitialAd(host, AdConfig.builder("video").build());
        idle(100);
        assertEquals("only the config with ads on asks", 2, failedInterstitials);
    }

    @Test
    public void anAdViewOnScreenIsReportedVisibleOnceOnTheAppBus() {
        CarbonAdView ad = new CarbonAdView(host);
        ad.addView(new View(host), new FrameLayout.LayoutParams(300, 250));
        ((ViewGroup) host.findViewById(R.id.carbon_fragment_container)).addView(ad);
        idle(1000);
        assertEquals(Collections.singletonList(ad), visibleAds);
    }

    @Test
    public void splashInterstitialIsAskedForAndItsNoFillEndsTheSplashAtItsDelay() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        idle(2100);
        assertEquals(1, failedInterstitials);
        assertTrue(splash.isFinishing());
        assertEquals(AdHost.Host.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adRequestCarriesTheConfigTargetingTheAppInfoAndTheAdvertisingId() {
        Hawk.put("advertising_id", "ad-id-1");
        AdConfig config = AdConfig.builder("Haberler - news").contentId("42").contentUrl("https://www.tv-channel.example/news/42")
                .keyword("election").customKeywords(Collections.singletonList(
                        new CustomKeyword.Builder().withKey("tag").addValue("politics").build())).build();
        PublisherAdRequest request = AdUtils.getPublisherAdRequest(host, config);
        assertEquals(Collections.singletonList("42"), request.customTargeting.get("contentId"));
        assertEquals(Arrays.asList("Haberler", "news"), request.customTargeting.get("category"));
        assertEquals(Collections.singletonList("politics"), request.customTargeting.get("tag"));
        assertEquals(Collections.singletonList("android-1.0-1"), request.customTargeting.get("appInfo"));
        assertEquals("https://www.tv-channel.example/news/42", request.contentUrl);
        assertEquals(Collections.singletonList("election"), request.keywords);
        assertEquals("ad-id-1", request.publisherProvidedId);
    }

    @Test
    public void videoAdTagsOfACategoryAreCompletedFromTheDefaultAndGetTheDescriptionUrl() {
        VideoAdContainer live = VideoAdUtils.getVideoAdContainer(AdConfig.builder("Video - livestream").build());
        assertTrue(live.getPreRoll().getPublisherTag().contains("/1000/selsano/livestream/preroll&"));
        assertTrue(live.getMidRoll().getPublisherTag().contains("/1000/selsano/midroll&"));
        assertTrue(live.getPostRoll().getPublisherTag().contains("/1000/selsano/postroll&"));
        assertTrue(VideoAdUtils.getVideoAdContainer(AdConfig.builder("Video - sports").build())
                .getPreRoll().getPublisherTag().contains("/1000/selsano/preroll&"));
        assertTrue(VideoAdUtils.replaceDescriptionUrl(live.getPreRoll().getPublisherTag(), "https://www.tv-channel.example/live")
                .endsWith("&description_url=https%3A%2F%2Fwww.tv-channel.example%2Flive"));
    }

    @Test
    public void mainScreenAsksAdColonyForItsZoneAndHoldsNoAdWhenNotFilled() {
        AdColony.REQUESTED.clear();
        ActivityController<Main> main = Robolectric.buildActivity(Main.class, new Intent()).setup();
        idle(4900);
        assertTrue(AdColony.REQUESTED.isEmpty());
        idle(200);
        assertEquals(Collections.singletonList(RuntimeEnvironment.getApplication().getString(selsano.view.R.string.adColonyZoneId)),
                AdColony.REQUESTED);
        assertNull(AdColonySdk.getInstance().getAd());
        main.pause().stop().destroy();
    }

    private <F extends Fragment> F show(F fragment) {
        host.getSupportFragmentManager().beginTransaction().add(R.id.carbon_fragment_container, fragment).commitNow();
        idle(500);
        return fragment;
    }

    private static PublisherAdView adIn(View row) {
        return (PublisherAdView) ((FrameLayout) row).getChildAt(0);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    // ---- the app's part ----

    public static final class News extends CarbonRecyclerFragment<Rows, String> {
        @Override protected String getSeamlessEntity() {
            return "Haberler - news";
        }

        @Override protected void fetchItems(int pageNumber) {
            ArrayList<String> items = new ArrayList<>();
            for (int i = 1; i <= 15 && pageNumber == 0; i++) {
                items.add("Item " + i);
            }
            Observable.just(items).observeOn(AndroidSchedulers.mainThread()).subscribe(itemListSubscriber());
        }

        @Override protected Rows createListAdapter(ArrayList<String> items) {
            return new Rows(items);
        }

        @Override protected void showLoadMoreFooter() {
        }

        @Override protected void hideLoadMoreFooter() {
        }
    }

    static final class Rows extends CarbonBaseTypeRecyclerAdapter<String> {
        Rows(ArrayList<String> items) {
            super(RuntimeEnvironment.getApplication(), items);
        }

        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false)) {
            };
        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position));
        }
    }

    /** A screen with a banner above and a box below its text. */
    public static final class Article extends CarbonBaseFragment {
        @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout page = new LinearLayout(getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            CarbonAdView mma = new CarbonAdView(getContext());
            mma.setId(R.id.carbon_mma_view);
            TextView text = new TextView(getContext());
            text.setText("Story");
            text.setTag("text");
            CarbonAdView mre = new CarbonAdView(getContext());
            mre.setId(R.id.carbon_mre_view);
            page.addView(mma);
            page.addView(text);
            page.addView(mre);
            return page;
        }

        @Override protected int getLayoutResId() {
            return 0;
        }

        @Override protected boolean isSeamlessEnabled() {
            return true;
        }

        @Override protected String getSeamlessEntity() {
            return "news";
        }
    }

    public static final class Splash extends CarbonSplashActivity {
        @Override protected void fetchMenuItems() {
        }

        @Override protected void openMainActivity() {
            startActivity(new Intent(this, AdHost.Host.class));
        }

        @Override protected void openMainActivity(ArrayList<? extends CarbonMenuInterface> menuItems) {
            openMainActivity();
        }

        @Override protected int getBackgroundColorResId() {
            return R.color.carbon_primary;
        }

        @Override protected boolean isUpdateCheckEnabled() {
            return false;
        }
    }

    public static final class Main extends CarbonMainActivity {
        @Override protected Fragment createDrawerFragment() {
            return new Fragment();
        }

        @Override protected Fragment createDrawerFragment(ArrayList<? extends CarbonMenuInterface> menuItems) {
            return new Fragment();
        }

        @Override protected Fragment createMainFragment() {
            return new Fragment();
        }
    }
}
