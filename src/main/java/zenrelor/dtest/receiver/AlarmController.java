/*
 * Gives the rest of the app two entry points over the alarm pair: restartAlarms cancels the short
 * alarm, then the long one, then schedules the long alarm again, while stopAlarms only cancels
 * both. Each step builds a fresh AlarmScheduler on the stored context and swallows any exception,
 * so a failing step does not stop the next one. The same instance is handed to the scheduler as
 * its AlarmCallback, which is how the retry methods below are reached.
 */
package zenrelor.dtest.receiver;

import android.content.Context;

import zenrelor.dtest.prefs.SettingsStore;
import zenrelor.dtest.utils.DeviceStatus;

/**
 * Each callback re-checks the real alarm state and retries with fromCallback true, so a retry does not
 * call back again.
 */
public final class AlarmController implements AlarmCallback {
    Context context;

    public AlarmController(Context context) {
        this.context = context;
    }

    /**
     * Marks Wi-Fi as connected in the shared settings whenever scheduleLongAlarm returns normally,
     * including the kill-switch case where nothing was scheduled; an exception out of scheduling
     * returns early and skips the flag.
     */
    private void startLongAlarm(boolean fromCallback) {
        try {
            new AlarmScheduler(context).scheduleLongAlarm(this, fromCallback);
        } catch (Exception ex) {
            return;
        }
        try {
            if (DeviceStatus.settings != null) {
                DeviceStatus.settings.setWifiConnected(true);
            } else {
                DeviceStatus.settings = new SettingsStore(context);
                DeviceStatus.settings.setWifiConnected(true);
            }
        } catch (Exception ex) {
        }
    }

    private void cancelLongAlarm(boolean fromCallback) {
        try {
            AlarmScheduler alarmScheduler = new AlarmScheduler(context);
            alarmScheduler.cancelLongAlarm(this, fromCallback);
        } catch (Exception ex) {
        }
    }

    private void cancelShortAlarm(boolean fromCallback) {
        try {
            AlarmScheduler alarmScheduler = new AlarmScheduler(context);
            alarmScheduler.cancelShortAlarm(this, fromCallback);
        } catch (Exception ex) {
        }
    }

    /**
     * The long alarm is cancelled before it is scheduled because scheduleLongAlarm does nothing
     * while one is active; only this order yields a new alarm whose interval is read from settings
     * now.
     */
    public final void restartAlarms() {
        try {
            cancelShortAlarm(false);
            cancelLongAlarm(false);
            startLongAlarm(false);
        } catch (Exception ex) {
        }
    }

    public final void stopAlarms() {
        try {
            cancelShortAlarm(false);
            cancelLongAlarm(false);
        } catch (Exception ex) {
        }
    }

    @Override
    public final void ensureLongAlarmScheduled() {
        if (!AlarmScheduler.isLongAlarmActive(context)) {
            startLongAlarm(true);
        }
    }
    @Override
    public final void onShortAlarmScheduled() {
    }

    @Override
    public final void ensureLongAlarmCancelled() {
        if (AlarmScheduler.isLongAlarmActive(context)) {
            cancelLongAlarm(true);
        }
    }

    @Override
    public final void ensureShortAlarmCancelled() {
        if (AlarmScheduler.isShortAlarmActive(context)) {
            cancelShortAlarm(true);
        }
    }
}
