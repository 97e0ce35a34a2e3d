package zenrelor.dtest.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import server.StubServer;
import zenrelor.dtest.SdkTest;
import zenrelor.dtest.indoor.AlarmResetTask;
import zenrelor.dtest.prefs.SettingsStore;
import zenrelor.dtest.utils.AppConfig;
import zenrelor.dtest.utils.BackgroundRequestTask;
import zenrelor.dtest.utils.DeviceStatus;

public class AlarmReceiverTest extends SdkTest {

    /**
     * Sends the next alarm's PendingIntent as if it had gone off. An alarm must already be
     * scheduled, because peekNextScheduledAlarm gives null when none is.
     */
    private void fireLongAlarm() throws Exception {
        alarms().peekNextScheduledAlarm().operation.send();
    }

    @Test
    public void theLongAlarmRecordsItsTimeAndAFixNearAMallStartsTheShortAlarm() throws Exception {
        startRegistered("user-3-2.0-144");
        // The tests expect this fix to resolve to mall "21", both from the server and from the
        // built-in list.
        fixAt(41.0781, 29.0105);
        fireLongAlarm();
        waitFor(() -> "21".equals(DeviceStatus.settings.getMallId()) && started(AlarmReceiverService.class));

        // The test treats the string "null" as "no time recorded".
        assertNotEquals("null", DeviceStatus.settings.getLastLaReceivedEpoch());
        assertTrue(serverLog().contains("api.example/find_mall?sid=" + DeviceStatus.settings.getSessionId() + "&lat=41.0781&long=29.0105"));
        assertEquals("true", DeviceStatus.settings.getCallBackendInReceiver());
    }

    @Test
    public void offlineTheBuiltInMallListFindsTheMall() throws Exception {
        startRegistered("user-4-2.0-144");
        // Offline there is no find_mall request, so the mall id can only come from the built-in
        // list.
        network(false);
        fixAt(41.0781, 29.0105);
        fireLongAlarm();
        waitFor(() -> "21".equals(DeviceStatus.settings.getMallId()) && started(AlarmReceiverService.class));
        assertFalse(serverLog().contains("find_mall"));
    }

    @Test
    public void aFixOutsideEveryMallStopsTheShortAlarm() throws Exception {
        startRegistered("user-5-2.0-144");
        // The short-alarm service is made to look running, so that a fix outside every mall has a
        // service to stop.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, AlarmReceiverService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // This fix lies inside no known mall.
        fixAt(40.5, 30.5);
        fireLongAlarm();
        waitFor(() -> stopped(AlarmReceiverService.class));
        assertEquals("0", DeviceStatus.settings.getMallId());
    }

    @Test
    public void theServerResetStopsOrRestartsTheAlarms() throws Exception {
        startRegistered("user-6-2.0-144");
        DeviceStatus.settings.setCallBackendInReceiver("true");
        fixAt(41.0781, 29.0105);
        // The first trigger time is kept so the restarted alarm can be told apart from the old
        // one.
        long firstTrigger = alarms().peekNextScheduledAlarm().triggerAtTime;

        serverSetting("reset_id", "1");
        // Moving the clock on 5 minutes makes the restarted alarm's trigger later than the first
        // one.
        ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(5));
        fireLongAlarm();
        // The restart cancels the alarm before it sets the new one, on the task's own thread.
        waitFor(() -> alarms().peekNextScheduledAlarm() != null && alarms().peekNextScheduledAlarm().triggerAtTime > firstTrigger && "21".equals(DeviceStatus.settings.getMallId()));

        // With reset_id "0" the long alarm is stopped rather than restarted.
        serverSetting("reset_id", "0");
        // The mall id is cleared so the wait for "21" can only pass after this alarm has run.
        DeviceStatus.settings.setMallId("0");
        fireLongAlarm();
        waitFor(() -> !AlarmScheduler.isLongAlarmActive(app) && "21".equals(DeviceStatus.settings.getMallId()));
        assertTrue(serverLog().contains("api.example/is_reset?sid=" + DeviceStatus.settings.getSessionId()));
    }

    @Test
    public void theShortCycleRearmsALongAlarmThatStoppedFiring() throws Exception {
        DeviceStatus.settings = new zenrelor.dtest.prefs.SettingsStore(app);
        DeviceStatus.settings.setLongSleep("1800000");
        // The long sleep is 1800 s. A last long alarm 3000 s ago leaves the alarm alone, while
        // 3601 s ago makes the short cycle rearm it.
        DeviceStatus.settings.setLastLaReceivedEpoch(String.valueOf(DeviceStatus.currentEpochSeconds() - 3000));
        org.robolectric.Robolectric.buildService(AlarmReceiverService.class).create().startCommand(0, 1);
        idle();
        assertFalse(AlarmScheduler.isLongAlarmActive(app));

        DeviceStatus.settings.setLastLaReceivedEpoch(String.valueOf(DeviceStatus.currentEpochSeconds() - 3601));
        org.robolectric.Robolectric.buildService(AlarmReceiverService.class).create().startCommand(0, 1);
        idle();
        assertTrue(AlarmScheduler.isLongAlarmActive(app));
    }

    @Test
    public void aBootRearmsTheLongAlarmOrRegistersAgain() throws Exception {
        startRegistered("user-7-2.0-144");
        // The long alarm is cancelled first, so only the boot broadcast can bring it back.
        new AlarmScheduler(app).cancelLongAlarm(new AlarmController(app), true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(() -> AlarmScheduler.isLongAlarmActive(app));

        // When the device is not registered, boot must register it again before arming.
        DeviceStatus.settings.setRegistered(false);
        new AlarmScheduler(app).cancelLongAlarm(new AlarmController(app), true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(() -> DeviceStatus.settings.isRegistered() && AlarmScheduler.isLongAlarmActive(app));
    }

    @Test
    public void stoppingAShortAlarmStillSeenRunningEnds() throws Exception {
        DeviceStatus.settings = new SettingsStore(app);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, AlarmReceiverService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        new AlarmController(app).stopAlarms();
        assertTrue(stopped(AlarmReceiverService.class));
    }

    @Test
    public void aRepeatCycleLeavesOnTheRadioItsBeaconServiceUses() throws Exception {
        DeviceStatus.settings = new SettingsStore(app);
        // BLE and multiple advertisement are switched on so that both beacon types can run.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
        DeviceStatus.settings.setTurnOnBluetooth("1");
        DeviceStatus.settings.setBluetoothState("true");
        for (String beaconType : new String[]{"2", "1"}) { // the transmitter, the scanner
            DeviceStatus.settings.setBeaconType(beaconType);
            // Each round marks Bluetooth as turned on by the SDK and enabled, so the cycle would
            // be free to switch it off. The assert checks that it stays on.
            DeviceStatus.settings.setBluetoothSetByUs(true);
            shadowOf(adapter).setEnabled(true);
            new AlarmScheduler(app).scheduleShortAlarm(new AlarmController(app), true);
            assertTrue(adapter.isEnabled());
        }
    }

    @Test
    public void aResetCheckTheServerRefusesIsQueuedOnce() throws Exception {
        startRegistered("user-20-2.0-144");
        // "/down" makes the server refuse, so the reset check goes to the unsent queue.
        StubServer.control("POST", "/down", null);
        new AlarmResetTask(app).execute().get();
        // This queue run also meets a refusing server. The same request must stay queued as a
        // single file, not as a duplicate.
        new BackgroundRequestTask(app, 7).execute(new String[0]).get();
        assertEquals(1, new File(app.getFilesDir(), DeviceStatus.base64Encode(AppConfig.unsendRequestName)).list().length);
    }
}
