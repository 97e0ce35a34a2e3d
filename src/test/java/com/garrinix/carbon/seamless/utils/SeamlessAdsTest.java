package com.garrinix.carbon.seamless.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garrinix.carbon.R;
import com.garrinix.carbon.core.AdHost;
import com.garrinix.carbon.event.AdVisibleEvent;
import com.garrinix.carbon.event.InterstitialAdFailedEvent;
import com.garrinix.carbon.seamless.config.AdConfig;
import com.garrinix.carbon.seamless.network.model.VideoAdContainer;
import com.garrinix.carbon.widget.CarbonAdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import selsano.view.Screens;
import server.StubServer;

/** The rules of the stored manifest's ads that the app's own screens don't reach (its ad stand-ins answer no fill). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SeamlessAdsTest {

    private AdHost.Host host;
    private int failedInterstitials;
    private final List<CarbonAdView> visibleAds = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StubServer.ensureRunning();
        // The stub server's state is reset so that one test's requests do not carry into the next.
        StubServer.control("POST", "/reset", null);
        host = AdHost.foreground().get();
        // Registering on the default bus lets the onEvent methods below collect what the code
        // under test posts; tearDown unregisters so a later test's instance alone counts.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        Screens.finishTasks();
    }

    /**
     * The bus finds these methods by the name onEvent, so they must stay public and keep that
     * name.
     */
    public void onEvent(InterstitialAdFailedEvent event) {
        failedInterstitials++;
    }

    public void onEvent(AdVisibleEvent event) {
        visibleAds.add(event.getCarbonAdView());
    }

    @Test
    public void theVideoFallbackInterstitialIsAskedForOnlyWithAdsOn() {
        AdUtils.loadFallbackInterstitialAd(host, AdConfig.builder("video").showAds(true).build());
        AdUtils.loadFallbackInterstitialAd(host, AdConfig.builder("video").build());
        idle(100);
        assertEquals(1, failedInterstitials);
    }

    @Test
    public void anAdViewOnScreenIsReportedVisibleOnceOnTheAppBus() {
        CarbonAdView ad = new CarbonAdView(host);
        // The 300x250 child gives the ad view a size, so it can count as on screen.
        ad.addView(new View(host), new FrameLayout.LayoutParams(300, 250));
        ((ViewGroup) host.findViewById(R.id.carbon_fragment_container)).addView(ad);
        idle(1000);
        // Repeated polling still reports the view only once.
        assertEquals(Collections.singletonList(ad), visibleAds);
    }

    @Test
    public void adRequestCarriesTheConfigTargetingTheAppInfoAndTheAdvertisingId() {
        // The stored advertising id is sent as the publisher-provided id.
        Hawk.put("advertising_id", "ad-id-1");
        // A category such as "Haberler - news" is split at " - ", giving the targeting values
        // "Haberler" and "news".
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
        // "livestream" has its own pre-roll, while its mid-roll and post-roll come from the
        // default. "sports" has none of its own, so it gets the default pre-roll.
        VideoAdContainer live = VideoAdUtils.getVideoAdContainer(AdConfig.builder("Video - livestream").build());
        assertTrue(live.getPreRoll().getPublisherTag().contains("/1000/selsano/livestream/preroll&"));
        assertTrue(live.getMidRoll().getPublisherTag().contains("/1000/selsano/midroll&"));
        assertTrue(live.getPostRoll().getPublisherTag().contains("/1000/selsano/postroll&"));
        assertTrue(VideoAdUtils.getVideoAdContainer(AdConfig.builder("Video - sports").build())
                .getPreRoll().getPublisherTag().contains("/1000/selsano/preroll&"));
        // The description URL is URL-encoded and placed as the last parameter.
        assertTrue(VideoAdUtils.replaceDescriptionUrl(live.getPreRoll().getPublisherTag(), "https://www.tv-channel.example/live")
                .endsWith("&description_url=https%3A%2F%2Fwww.tv-channel.example%2Flive"));
    }

    @Test
    public void anObserverClearedWhilePollingReportsTheViewsObservedAfter() {
        List<View> seen = new ArrayList<>();
        ViewVisibilityObserver observer = ViewVisibilityObserver.newInstance((observable, view) -> seen.add(view));
        View first = shown();
        View second = shown();
        observer.observe(new CarbonAdView(host), first);
        // removeAll drops the first view before the poll reaches it; a view observed after the
        // clear is still reported.
        observer.removeAll();
        observer.observe(new CarbonAdView(host), second);
        idle(1000);
        assertEquals(Collections.singletonList(second), seen);
    }

    @Test
    public void eachObserverReportsItsOwnViewsToItsOwnListener() {
        List<View> seenByOne = new ArrayList<>();
        List<View> seenByOther = new ArrayList<>();
        View first = shown();
        View second = shown();
        // Each instance keeps its own views and listener, so a report never reaches the other
        // listener.
        ViewVisibilityObserver.newInstance((observable, view) -> seenByOne.add(view)).observe(new CarbonAdView(host), first);
        ViewVisibilityObserver.newInstance((observable, view) -> seenByOther.add(view)).observe(new CarbonAdView(host), second);
        idle(1000);
        assertEquals(Collections.singletonList(first), seenByOne);
        assertEquals(Collections.singletonList(second), seenByOther);
    }

    @Test
    public void anEncodedOrEmptyDescriptionUrlIsReplacedByTheNewOne() {
        // The description URL sits mid-tag here, so the parameters after it must survive the
        // replacement.
        String tag = "https://vast.ads.example/gampad/ads?iu=/1000/selsano/preroll&description_url=%s&sz=640x480";
        // Both an already-encoded value and an empty value are replaced by the new one.
        for (String old : new String[]{"https%3A%2F%2Fwww.tv-channel.example%2Fold", ""}) {
            assertEquals(String.format(tag, "https%3A%2F%2Fwww.tv-channel.example%2Flive"),
                    VideoAdUtils.replaceDescriptionUrl(String.format(tag, old), "https://www.tv-channel.example/live"));
        }
    }

    /** A view on the host screen, laid out on the next frame. */
    private View shown() {
        // The view has no size until the next layout, so callers idle before checking visibility.
        View view = new View(host);
        ((ViewGroup) host.findViewById(R.id.carbon_fragment_container)).addView(view, new FrameLayout.LayoutParams(300, 250));
        return view;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }
}
