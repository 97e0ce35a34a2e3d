package com.garrinix.carbon.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CarbonAlarmUtilsTest {
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    @Test
    public void startSchedulesWakeUpAlarmAndCancelRemovesIt() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        long now = System.currentTimeMillis();

        CarbonAlarmUtils.startAlarm(context, Receiver.class, "News", 10, 42);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 10 * 60_000L) < 5_000L);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("News", intent.getStringExtra("name"));
        assertEquals(42, intent.getIntExtra("code", 0));

        CarbonAlarmUtils.cancelAlarm(context, Receiver.class, "News", 42);
        assertNull(alarms.getNextScheduledAlarm());
    }
}
