package zenrelor.dtest.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import zenrelor.dtest.prefs.SettingsStore;
import zenrelor.dtest.receiver.BootUpReceiver;
import zenrelor.dtest.utils.DeviceStatus;

/**
 * On a connectivity change stores the new state, checks the server's host, then re-arms as after
 * a boot (alarm, registration, queued requests).
 */
public final class NetworkChangeReceiver extends BroadcastReceiver implements NetworkStatusListener {
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if (DeviceStatus.settings == null) DeviceStatus.settings = new SettingsStore(context);
        // Stores the Wi-Fi and mobile flags before the check, so the queue flush in rearm sees the
        // new state.
        DeviceStatus.checkNetworkConnectivity(context);
        new ConnectivityCheckTask(this, this).execute();
    }

    @Override
    public void onNetworkStatus(Context context) {
        BootUpReceiver.rearm(context);
    }
}
