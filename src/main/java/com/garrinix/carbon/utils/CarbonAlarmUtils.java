/*
 * Schedules and cancels one-shot RTC_WAKEUP broadcasts to a receiver class, each identified by the
 * class and the request code.
 */
package com.garrinix.carbon.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public final class CarbonAlarmUtils {

    private static final String KEY_REQUEST_CODE = "code";
    private static final String KEY_NAME = "name";

    private CarbonAlarmUtils() {
    }

    public static void startAlarm(final Context context, final Class cls, final String name, final int minute, final int requestCode) {
        final Calendar calendar = Calendar.getInstance();
        // The offset counts from the current time: minute 15 at 10:00 gives 10:15. Zero or
        // negative offsets fall in the past, and AlarmManager fires such alarms right away.
        calendar.add(Calendar.MINUTE, minute);

        final long alarmMillis = calendar.getTimeInMillis();
        final Intent intent = new Intent(context, cls);
        intent.putExtra(KEY_NAME, name);
        intent.putExtra(KEY_REQUEST_CODE, requestCode);

        // If a matching PendingIntent already exists it is reused with its original extras. Alarms
        // with the same class and request code replace each other.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // set is inexact on newer API levels, so the system may delay delivery.
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmMillis, pendingIntent);

    }

    /**
     * Rebuilds the class and request code used in startAlarm. PendingIntent matching ignores
     * extras, so name does not affect which alarm is cancelled.
     */
    public static void cancelAlarm(final Context context, final Class cls, final String name, final int requestCode) {
        final Intent intent = new Intent(context, cls);
        intent.putExtra(KEY_NAME, name);
        intent.putExtra(KEY_REQUEST_CODE, requestCode);

        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

}
