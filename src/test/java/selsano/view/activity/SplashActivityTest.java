package selsano.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SplashActivityTest {

    @Before
    public void server() throws Exception {
        StubServer.ensureRunning();
        StubServer.control("POST", "/reset", null);
    }

    @Test
    public void launcherShowsTheSplashThenOpensTheMainScreenWithTheServerUpOrDown() throws Exception {
        for (String server : new String[]{"/up", "/down"}) {
            StubServer.control("POST", server, null);
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
            for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            assertTrue(server, splash.isFinishing());
            assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
