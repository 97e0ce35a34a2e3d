package com.garrinix.carbon.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class AppUtils {

    private AppUtils() {
    }

    /**
     * Null when the package cannot be read.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 reads only the basic package fields, which include versionName and
            // versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Empty rather than null when the package cannot be read, though versionName itself can be
        // null when none is declared.
        return info == null ? "" : info.versionName;
    }

    public static String getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Given as a string so it joins like the version name, and empty when the package is
        // unreadable.
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    /**
     * The app's version as one targeting value, for example "android-4.1-400".
     */
    public static String getAppInfo(Context context) {
        return CarbonTextUtils.joinWithDashNoSpace("android", getAppVersion(context), getAppVersionCode(context));
    }

    /**
     * Starts the launcher activity again after delayMs and ends this process.
     */
    public static void restart(Activity activity, int delayMs) {
        // Null when the package has no launcher activity; the process still ends below, but
        // nothing is scheduled to start again.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // CANCEL_CURRENT drops a pending restart left by an earlier call, so only the newest
            // intent fires.
            PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            // RTC does not wake the device, so a sleeping device starts the app at its next wake.
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delayMs, pendingIntent);
        }
        // Every activity of this task is finished before the kill, so the system has none to bring
        // back.
        activity.finishAffinity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
