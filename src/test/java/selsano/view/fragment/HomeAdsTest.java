package selsano.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garrinix.carbon.event.InterstitialAdFailedEvent;
import com.garrinix.carbon.event.SplashFinishEvent;
import com.garrinix.carbon.seamless.network.model.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import selsano.view.activity.MainActivity;
import server.StubServer;

/** The home page's own ads, through the ad stand-ins (which answer no fill). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HomeAdsTest {

    private int failedInterstitials;

    public void onEvent(InterstitialAdFailedEvent event) {
        failedInterstitials++;
    }

    @Test
    public void onceTheSplashFinishedHomeAsksForItsInterstitial() throws Exception {
        StubServer.ensureRunning();
        StubServer.control("POST", "/reset", null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // As on coming to the foreground (an earlier test may have left the app there).
        controller.get().onBecameForeground();
        waitFor(Manifest::exists);
        EventBus.getDefault().register(this);
        try {
            EventBus.getDefault().postSticky(new SplashFinishEvent());
            waitFor(() -> failedInterstitials > 0);
            assertEquals(1, failedInterstitials);
        } finally {
            EventBus.getDefault().unregister(this);
            EventBus.getDefault().removeStickyEvent(SplashFinishEvent.class);
            controller.pause().stop().destroy();
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }
}
