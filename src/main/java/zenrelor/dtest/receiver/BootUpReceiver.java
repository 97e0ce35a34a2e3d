package zenrelor.dtest.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import zenrelor.dtest.indoor.RegistrationTask;
import zenrelor.dtest.prefs.SettingsStore;
import zenrelor.dtest.services.NetworkStatusListener;
import zenrelor.dtest.utils.AppConfig;
import zenrelor.dtest.utils.BackgroundRequestTask;
import zenrelor.dtest.utils.DeviceStatus;

/**
 * After a reboot (alarms are lost) checks the network, then re-arms: a registered device gets its
 * long alarm back, an unregistered one registers again, and queued requests are sent.
 */
public final class BootUpReceiver extends BroadcastReceiver implements NetworkStatusListener {
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if (DeviceStatus.settings == null) DeviceStatus.settings = new SettingsStore(context);
        // The re-arm waits for the check's result, delivered through onNetworkStatus.
        new NetworkCheckTask(this, this).execute();
    }

    @Override
    public void onNetworkStatus(Context context) {
        rearm(context);
    }

    /**
     * Static so NetworkChangeReceiver can re-arm the same way. DeviceStatus.settings must already
     * be set.
     */
    public static void rearm(Context context) {
        if (DeviceStatus.settings.isRegistered()) new AlarmController(context).ensureLongAlarmScheduled();
        else if (AppConfig.enableRegistration) new RegistrationTask(context, null).execute();
        // Runs whether or not the device is registered. Type 7 with no payloads only flushes the
        // queue.
        new BackgroundRequestTask(context, 7).execute(new String[0]);
    }
}
