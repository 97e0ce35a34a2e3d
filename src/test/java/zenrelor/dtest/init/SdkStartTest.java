package zenrelor.dtest.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import server.StubServer;
import zenrelor.dtest.SdkTest;
import zenrelor.dtest.receiver.AlarmReceiver;
import zenrelor.dtest.receiver.AlarmScheduler;
import zenrelor.dtest.utils.DeviceStatus;

/**
 * Start-up tests: registration, the long alarm it schedules, and what happens on refusal or
 * without location permission.
 */
public class SdkStartTest extends SdkTest {

    @Test
    public void startRegistersTheDeviceAndSchedulesTheLongAlarm() throws Exception {
        startRegistered("user-1-2.0-144");

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // 1800000 ms is a 30-minute repeat interval.
        assertEquals(1800000, alarm.interval);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(DeviceStatus.settings.getSessionId().matches("\\d+"));
        // The mobileID is the given id followed by the app version: "user-1-2.0-144" plus "2.0.3"
        // gives "user-1-2.0-1442.0.3".
        assertTrue(serverLog().contains("https://api.example/sdk_register?dev_key=YOUR_APP_ID&app_ver=2.0.3&mobileID=user-1-2.0-1442.0.3"));
    }

    @Test
    public void aRefusedRegistrationWaitsAndSetsNoAlarm() throws Exception {
        // An empty devKeys list refuses the registration, and the reply sets a 2-hour retry
        // timeout.
        StubServer.control("POST", "/data/indoor/sdk.json", "{\"devKeys\": [], \"retryTimeoutHours\": \"2\"}");
        startLikeTheApp("user-2-2.0-144");
        // The test waits until the free-time epoch is no longer "-1".
        waitFor(() -> !DeviceStatus.settings.getSdkRegisterFreeTimeEpoch().equals("-1"));

        long wait = Long.parseLong(DeviceStatus.settings.getSdkRegisterFreeTimeEpoch()) - DeviceStatus.currentEpochSeconds();
        // Two hours is 7200 seconds. The lower bound of 7000 allows up to 200 seconds between
        // setting and reading the epoch.
        assertTrue(wait > 7000 && wait <= 7200);
        assertFalse(DeviceStatus.settings.isRegistered());
        assertFalse(AlarmScheduler.isLongAlarmActive(app));
    }

    @Test
    public void withoutLocationPermissionTheLongAlarmsReceiverIsSwitchedOff() throws Exception {
        // The permission must be denied before start, because start is where the receiver is
        // switched off.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        startRegistered("user-15-2.0-144");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, AlarmReceiver.class)));
    }
}
