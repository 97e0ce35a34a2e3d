package zenrelor.dtest.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import zenrelor.dtest.prefs.SettingsStore;
import zenrelor.dtest.services.LocationFinder;
import zenrelor.dtest.services.ToggleAlarmHandler;
import zenrelor.dtest.services.WifiService;
import zenrelor.dtest.utils.BackgroundRequestTask;
import zenrelor.dtest.utils.DeviceStatus;

/**
 * Receives both alarms. The long one (14551) records its time, runs the server-driven reset check,
 * sends queued requests and looks the location up on a looper thread of its own: the mall lookup goes online (mode 1)
 * when a network is up, else offline (mode 2). The short one (14552, devices below
 * AppConfig.minSdkVersion) asks for the indoor position.
 */
public final class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (DeviceStatus.settings == null) DeviceStatus.settings = new SettingsStore(context);
        final Context appContext = context.getApplicationContext();
        // An intent without the extra counts as the long alarm (14551).
        if (intent.getIntExtra("requestcode", 14551) == 14552) {
            DeviceStatus.settings.setLastSaReceivedEpoch(String.valueOf(DeviceStatus.currentEpochSeconds()));
            new WifiService(appContext, false, false, true).startScan();
            return;
        }
        DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm Receiver", "Long alarm received", context);
        DeviceStatus.settings.setLastLaReceivedEpoch(String.valueOf(DeviceStatus.currentEpochSeconds()));
        // Connectivity is refreshed first, so the queue flush and the mode choice below both see
        // the current state.
        DeviceStatus.checkNetworkConnectivity(context);
        DeviceStatus.updateLocationProviders(context);
        ToggleAlarmHandler.triggerOfflineCallIfEnabled(appContext);
        // Type 7 with no payloads writes nothing. It only sends whatever is already queued.
        new BackgroundRequestTask(appContext, 7).execute(new String[0]);
        final int mode = DeviceStatus.settings.isWifiConnected() || DeviceStatus.settings.isMobileConnected() ? 1 : 2;
        // goAsync keeps the broadcast alive past onReceive. finish must run exactly once, after
        // the lookup, whether it succeeded or threw.
        final PendingResult result = goAsync();
        final HandlerThread thread = new HandlerThread("zenrelor.location");
        thread.start();
        new Handler(thread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    new LocationFinder(mode, appContext);
                } catch (Exception e) {
                    DeviceStatus.logEvent(2, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm Receiver", "location lookup failed since : " + e, appContext);
                }
                // The looper thread is ended once the lookup returns, so each alarm leaves no
                // thread behind.
                thread.quitSafely();
                result.finish();
            }
        });
    }
}
