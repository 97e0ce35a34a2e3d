package zenrelor.dtest.receiver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import zenrelor.dtest.prefs.SettingsStore;
import zenrelor.dtest.services.ToggleAlarmHandler;
import zenrelor.dtest.services.WifiService;
import zenrelor.dtest.utils.AppConfig;
import zenrelor.dtest.utils.DeviceStatus;

/**
 * The short alarm while the device is in a mall: every ShortSleep ms it checks that the long
 * alarm still fires and asks for the indoor position from a Wi-Fi scan.
 */
public final class AlarmReceiverService extends Service {
    Context context = this;
    final Handler handler = new Handler();
    final Runnable tick = new ServiceRunnable(this);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DeviceStatus.settings == null) DeviceStatus.settings = new SettingsStore(this);
        // Removing before posting means a repeated start command cannot run two tick chains at
        // once.
        handler.removeCallbacks(tick);
        handler.post(tick);
        // START_STICKY asks the system to restart the service after it is killed. The restart
        // comes back through here and begins the chain again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops the chain. Without this, the handler would keep posting into a destroyed service.
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    final void doShortAlarmWork(String reason) {
        DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm Receiver Service", reason, context);
        DeviceStatus.settings.setLastSaReceivedEpoch(String.valueOf(DeviceStatus.currentEpochSeconds()));
        new ToggleAlarmHandler(context).checkLongAlarm();
        new WifiService(context, false, false, true).startScan();
        // The fallback is AppConfig.shortSleepTime when the stored ShortSleep is missing or not a
        // number.
        long sleep = AppConfig.shortSleepTime;
        try {
            sleep = Long.parseLong(DeviceStatus.settings.getShortSleep());
        } catch (Exception e) {
        }
        // Each run schedules the next one. The chain stops only through removeCallbacks.
        handler.postDelayed(tick, sleep);
    }
}
