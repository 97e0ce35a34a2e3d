package com.garrinix.carbon.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrinix.carbon.seamless.network.model.AdType;
import com.garrinix.carbon.seamless.network.model.Manifest;
import com.garrinix.carbon.seamless.network.model.TestConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.util.concurrent.Callable;

import server.StubServer;

/** The manifest a return to the foreground fetches: a tablet's, or the stored test config's instead; a failed fetch keeps the old one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.garrinix.carbon.fragment.ListHost.App.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SeamlessManifestTest {

    @Before
    public void setUp() throws Exception {
        StubServer.ensureRunning();
        // Each test starts from a reset stub server, so the request log holds only this test's
        // fetches.
        StubServer.control("POST", "/reset", null);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void aTabletAsksForTheTabletManifest() throws Exception {
        AdHost.foreground();
        // The sw600dp qualifier makes this a tablet screen, so the path asks for the tablet
        // manifest.
        assertTrue(StubServer.control("GET", "/log", null).contains("/admanifest/android/selsano.view/tablet/1.0-1.json"));
        assertEquals(AdType.LB, Manifest.get().getFeedAds().get(1).getAds().get(0).getAdType());
    }

    @Test
    public void aStoredTestConfigUrlIsFetchedInsteadAndAFailedFetchKeepsTheManifest() throws Exception {
        // Stored before the first foreground, so even that first fetch uses this URL instead of
        // the default manifest.
        TestConfig.save("https://s3-eu-west-1.amazonaws.com/ad-example/carbon_seamless/iosdebug/manifests/0.json");
        ActivityController<AdHost.Host> host = AdHost.foreground();
        assertEquals("/1000/selsano/test/feed_every_2", Manifest.get().getDefaultFeedAds().get(0).getAdUnitId());

        // From here the stub server fails requests, so the next fetch cannot replace the manifest.
        StubServer.control("POST", "/down", null);
        // A full trip to the background and back makes the app fetch the manifest again.
        host.pause().stop().restart().resume();
        AdHost.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() throws Exception {
                // More than two split parts means the URL is logged at least twice: the first
                // start and the fetch after returning.
                return StubServer.control("GET", "/log", null).split("manifests/0.json").length > 2;
            }
        });
        assertEquals("/1000/selsano/test/feed_every_2", Manifest.get().getDefaultFeedAds().get(0).getAdUnitId());
    }

    @Test
    public void aScreenThatStopsBeforeTheTrackerSawAResumeIsIgnored() {
        ActivityController<AdHost.Host> host = Robolectric.buildActivity(AdHost.Host.class).setup();
        // Watching starts after setup has already resumed the screen, so the tracker never counted
        // it, and the stop that follows must leave it in the background.
        AdHost.watchThisApp();
        host.pause().stop();
        assertTrue(Foredroid.get().isBackground());
    }
}
