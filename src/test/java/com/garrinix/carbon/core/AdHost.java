package com.garrinix.carbon.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garrinix.carbon.R;
import com.garrinix.carbon.seamless.network.model.Manifest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import selsano.view.core.SelsanoApp;

/** A plain screen of the framework for the tests of what the app doesn't show, and the foreground tracker made to watch each test's app. */
public final class AdHost {

    private AdHost() {
    }

    /** The app in a debug build: shake opens the debug screen. */
    public static final class DebugApp extends SelsanoApp {
        @Override public boolean isDebug() {
            return true;
        }
    }

    public static final class Host extends CarbonBaseActivity {
        @Override protected int getLayoutResId() {
            return R.layout.activity_carbon_main;
        }
    }

    /** The tracker is process-wide, and each test has a new application: it must watch this one. */
    public static void watchThisApp() {
        try {
            // Clearing the static instance lets init bind to this test's application instead of
            // the one from a previous test.
            Field instance = Foredroid.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // Fails the test at once if the field is renamed, rather than letting it watch a stale
            // app.
            throw new AssertionError(e);
        }
        Foredroid.init(RuntimeEnvironment.getApplication());
    }

    /** Brings a host screen to the foreground and waits until the manifest it asks for is stored. */
    public static ActivityController<Host> foreground() {
        watchThisApp();
        // setup runs the full lifecycle up to resume, so the tracker sees the app come to the
        // foreground.
        ActivityController<Host> host = Robolectric.buildActivity(Host.class).setup();
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return Manifest.exists();
            }
        });
        return host;
    }

    /** Lets the main looper and the background threads run until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) {
        try {
            // Waits at most 200 × 25 ms, about 5 s. The main looper is idled on each pass so
            // posted callbacks get to run.
            for (int i = 0; i < 200 && !condition.call(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Checks once more after the loop, so a timeout fails here with the final state.
            assertTrue(condition.call());
        } catch (Exception e) {
            // Exceptions from the condition, or an interrupted sleep, fail the test rather than
            // being checked.
            throw new AssertionError(e);
        }
    }
}
