package com.garrinix.carbon.debugscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Process;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrinix.carbon.R;
import com.garrinix.carbon.core.AdHost;
import com.garrinix.carbon.debugscreen.log.CLog;
import com.garrinix.carbon.debugscreen.log.LogNode;
import com.garrinix.carbon.seamless.network.model.TestConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import selsano.view.Screens;
import selsano.view.core.SelsanoApp;
import server.StubServer;

/** In a debug build a shake opens the debug screen: its log, and the test manifests that the next start uses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AdHost.DebugApp.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CarbonDebugScreenTest {

    @Before
    public void setUp() throws Exception {
        StubServer.ensureRunning();
        StubServer.control("POST", "/reset", null);
    }

    @After
    public void tearDown() throws Exception {
        Screens.finishTasks();
    }

    @Test
    public void shakeShowsTheLogAndTheTestManifestsAndAPickedOneIsStoredForTheRestart() {
        // Logged before the shake, so the Log tab shows it as soon as it opens.
        CLog.i("Test", "Manifest fetched");
        AdHost.Host host = shaken();
        // The debug screen is added under the host's hash code as its view id.
        View screen = host.findViewById(host.hashCode());
        TabLayout tabs = screen.findViewById(R.id.carbon_tab_layout);
        assertEquals("Manifests", tabs.getTabAt(0).getText().toString());
        assertEquals("Log", tabs.getTabAt(1).getText().toString());
        ViewPager pager = screen.findViewById(R.id.carbon_view_pager);
        ListView log = (ListView) page(pager, 1);
        // An info line is shown with a check mark in front of its message.
        assertEquals("\u2714 Manifest fetched", ((CarbonLog) log.getItemAtPosition(0)).getMessage());

        final ListView manifests = (ListView) page(pager, 0);
        // The manifest list fills asynchronously, so wait until both entries are there.
        AdHost.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return manifests.getCount() == 2;
            }
        });
        assertEquals("Feed ads on every second row", manifests.getItemAtPosition(0));
        assertEquals("No ads", manifests.getItemAtPosition(1));
        // Picking the second row stores its manifest URL for the next start.
        manifests.performItemClick(null, 1, 1);
        assertEquals("https://s3-eu-west-1.amazonaws.com/ad-example/carbon_seamless/iosdebug/manifests/1.json", TestConfig.get());
        AlarmManager alarms = (AlarmManager) host.getSystemService(Context.ALARM_SERVICE);
        // The restart among the app's alarms (the indoor SDK sets its own): the launcher screen.
        List<String> started = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Only alarms that start an activity count; other alarms are skipped.
            if (shadowOf(alarm.operation).isActivityIntent()) {
                started.add(shadowOf(alarm.operation).getSavedIntent().getPackage());
            }
        }
        assertEquals(Collections.singletonList("selsano.view"), started);
        assertTrue(host.isFinishing());
        // The screen is finished and the process killed, so the alarm starts the app fresh with
        // the stored manifest.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aClosedDebugScreenTakesItsLogOutOfTheChain() {
        AdHost.Host host = shaken();
        ViewPager pager = host.findViewById(host.hashCode()).findViewById(R.id.carbon_view_pager);
        Object log = ((ListView) page(pager, 1)).getAdapter();
        host.findViewById(R.id.carbon_debug_screen_close).performClick();
        // The log node is taken out on a later main looper turn, so run that before walking the
        // chain.
        shadowOf(Looper.getMainLooper()).idle();
        // The closed screen's log adapter must be no node anywhere in the chain, from its head to
        // its end.
        for (LogNode node = CLog.getLogNode(); node != null; node = node.getNext()) {
            assertNotSame(log, node);
        }
    }

    @Test
    @Config(application = SelsanoApp.class)
    public void aReleaseBuildIgnoresTheShake() {
        // A release app adds no debug screen on a shake, so no tab layout is found.
        assertNull(shaken().findViewById(R.id.carbon_tab_layout));
    }

    /** A screen with an accelerometer, shaken. */
    private static AdHost.Host shaken() {
        ActivityController<AdHost.Host> controller = Robolectric.buildActivity(AdHost.Host.class);
        // The accelerometer is added before setup, so it is already there when the screen is
        // created and resumed.
        ShadowSensorManager sensors = shadowOf((SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        controller.setup();
        // 30 on x, on top of the 9.8 of gravity on z, is the jolt taken as a shake.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{30f, 0f, 9.8f}).build());
        // Runs the work the shake posted, so the debug screen is in place before the host is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static View page(ViewPager pager, int position) {
        // The pager's adapter hands back the fragment at that position; its view is the page.
        return ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }
}
