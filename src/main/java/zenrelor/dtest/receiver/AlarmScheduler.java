/*
 * Schedules and cancels two repeating wakeups and starts or stops the Bluetooth scanner and
 * transmitter services, all through the shared DeviceStatus.settings store. The long alarm is a
 * repeating AlarmManager broadcast to AlarmReceiver under request code 14551. The short alarm is a
 * running AlarmReceiverService when the SDK level is at least AppConfig.minSdkVersion, and
 * otherwise a repeating broadcast under request code 14552; isShortAlarmActive checks whichever
 * form applies. Both schedule methods stop early while the kill switch reads "t". The public
 * methods may end by invoking the matching AlarmCallback method, skipped when fromCallback is
 * true.
 */
package zenrelor.dtest.receiver;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;

import zenrelor.dtest.beacon.ScannerService;
import zenrelor.dtest.beacon.TransmitterService;
import zenrelor.dtest.prefs.SettingsStore;
import zenrelor.dtest.utils.AppConfig;
import zenrelor.dtest.utils.CrashHandler;
import zenrelor.dtest.utils.DeviceStatus;

/**
 * AlarmController builds a new instance for every operation, so the only per-instance state is the
 * context and the adapter; anything that must last between calls lives in DeviceStatus.settings.
 */
public final class AlarmScheduler {
    Context context;
    /**
     * Default adapter captured once in the constructor and used only by setBluetoothEnabled;
     * isBleSupported asks BluetoothAdapter for it again instead.
     */
    BluetoothAdapter bluetoothAdapter;

    public AlarmScheduler(Context context) {
        this.context = context;
        // Creating the store here lets later methods such as isBleSupported and both schedule
        // methods dereference DeviceStatus.settings directly; the static field is shared with
        // AlarmController and NetworkCheckTask.
        if(DeviceStatus.settings==null) {
            DeviceStatus.settings = new SettingsStore(context);
        }
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Replaces the process-wide default uncaught-exception handler with a CrashHandler, only
        // with verbose logging on and only when some default handler is already installed; every
        // new AlarmScheduler repeats this and installs a fresh CrashHandler.
        if(AppConfig.enableVerboseLog && Thread.getDefaultUncaughtExceptionHandler() != null) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
        }
    }
    /**
     * Walks every running service that ActivityManager reports and compares class names ignoring
     * case, stopping at the first match. Any exception, for example from a null ActivityManager,
     * becomes false, so callers treat an unreadable list as not running.
     */
    private static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        boolean serviceRunning = false;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equalsIgnoreCase(service.service.getClassName())) {
                    serviceRunning = true;
                    DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", serviceClass.getName()+" is already running", context);
                    break;
                }
            }
            if(!serviceRunning){
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", serviceClass.getName()+" is NOT running", context);
            }
        } catch (Exception e) {
            serviceRunning = false;
        }
        return serviceRunning;
    }
    /**
     * Acts only when the stored TurnOnBluetooth value is exactly "1"; otherwise, or with no
     * settings, the adapter is untouched and true is returned. The set-by-us flag is written
     * before the adapter call, so it records the request even if enable or disable reports false.
     * Example: TurnOnBluetooth "0" with enable true returns true having changed nothing.
     */
    private boolean setBluetoothEnabled(boolean enable) {
        boolean isSuccess = true;
        if (enable) {
            if (DeviceStatus.settings != null && DeviceStatus.settings.getTurnOnBluetooth().equals("1")) {
                DeviceStatus.settings.setBluetoothSetByUs(true);
                isSuccess = bluetoothAdapter.enable(); // turn bluetooth on
            }
        }
        else if (!enable) {
            if (DeviceStatus.settings != null && DeviceStatus.settings.getTurnOnBluetooth().equals("1")) {
                DeviceStatus.settings.setBluetoothSetByUs(false);
                isSuccess = bluetoothAdapter.disable(); // turn bluetooth off
            }
        }
        return isSuccess;
    }
    /**
     * Only a positive answer is cached: once settings says BLE is supported the method returns at
     * once, but a stored false is probed again on each call. Below LOLLIPOP false is stored
     * outright, and an exception returns false without storing anything.
     */
    private Boolean isBleSupported(Context context) {
        DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "Ble support : "+DeviceStatus.settings.isBleSupported().toString(), this.context);
        if(DeviceStatus.settings.isBleSupported())
        {
            return true;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                boolean isBleSupported = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
                // Support needs both the BLE system feature and multiple-advertisement support.
                // Example: a device with the BLE feature but no multiple advertisement stores and
                // returns false, so startTransmitterService stops the transmitter instead of
                // starting it.
                boolean isAdvertisingSupported = BluetoothAdapter.getDefaultAdapter().isMultipleAdvertisementSupported();
                DeviceStatus.settings.setBleSupported(isBleSupported && isAdvertisingSupported);
                return isBleSupported && isAdvertisingSupported;
            } else {
                DeviceStatus.settings.setBleSupported(false);
                return false;
            }
        } catch (Exception e) {
            // adverisement not supported
            return false;
        }
    }
    /**
     * Switches Bluetooth off first when this class switched it on, unless beacon type "2" keeps
     * it for the transmitter, then stops the scanner. stopService is sent whether or not the
     * service is seen running; the running check only decides which branch handles errors. All
     * other failures are swallowed.
     */
    private void stopScannerService(Context context) {
            // Logged before any check, so the entry appears even when nothing is running or
            // stopping fails.
            DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "rx service finished", context);
        try {
            if(DeviceStatus.settings!=null)
            {
                if(DeviceStatus.settings.getBluetoothSetByUs()==true && !DeviceStatus.settings.getBeaconType().equals("2")){
                    setBluetoothEnabled(false);
                }
            }

            // checking if service is running
            if (AlarmScheduler.isServiceRunning(context, ScannerService.class)) {
                Intent intent = new Intent(context, ScannerService.class);
                context.stopService(intent);
            } else {
                try {
                    Intent intent = new Intent(context, ScannerService.class);
                    context.stopService(intent);
                } catch (Exception e) {
                    DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "Something went wrong in closing service since : " + e.toString(), this.context);
                }
            }
        } catch (final Exception ex) {
        }
    }
    /**
     * FLAG_NO_CREATE returns the existing PendingIntent or null without creating one, so this
     * reports whether a PendingIntent for request code 14551 and an equal AlarmReceiver intent
     * still exists, not what AlarmManager holds. Extras are not part of that match, so the
     * "requestcode" extra added when scheduling does not matter. cancelLongAlarm cancels the
     * PendingIntent itself, which makes this turn false.
     */
    public static boolean isLongAlarmActive(Context context) {
        // check whether long alarm is active or not
        boolean isLongAlarmActive = false;
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pending = PendingIntent.getBroadcast(context,
                                                           14551,
                                                           intent,
                                                           PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pending != null) {
            isLongAlarmActive = true;
        }
        DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "Long alarm is active", context);
        return isLongAlarmActive;
    }
    /**
     * At or above AppConfig.minSdkVersion the short alarm counts as active when
     * AlarmReceiverService is in the running-service list; below it, when a PendingIntent under
     * 14552 survives. The threshold must stay the same as in scheduleShortAlarm and
     * cancelShortAlarm, or the three would disagree on which form exists.
     */
    public static boolean isShortAlarmActive(Context context) {
        // check whether short alarm is active or not
        boolean isShortAlarmActive = false;
        if (Build.VERSION.SDK_INT >= AppConfig.minSdkVersion)
        {
            boolean isAlarmReceiverServiceRunning = isServiceRunning(context, AlarmReceiverService.class);
            if (isAlarmReceiverServiceRunning) {
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "alarm receiver service is seen working ", context);
                isShortAlarmActive = true;
            }
            else
            {
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "alarm receiver service is seen NOT working ", context);
            }
        } else
        {
            // Same lookup as isLongAlarmActive; only the request code tells the two alarms apart,
            // since both target AlarmReceiver.
            Intent intent = new Intent(context, AlarmReceiver.class);
            PendingIntent pending = PendingIntent.getBroadcast(context,
                    14552,
                    intent,
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (pending != null) {
                isShortAlarmActive = true;
            }
        }

        return isShortAlarmActive;
    }
    /**
     * Starts the transmitter only when isBleSupported passes and it is not already running, so
     * repeated short-alarm passes do not start it twice. Without support it goes through
     * stopTransmitterService, which can also switch Bluetooth off. Errors are logged, not thrown.
     */
    private void startTransmitterService(Context context){
        try {
            if(isBleSupported(context))
            {
                if (!isServiceRunning(context, TransmitterService.class)) {
                    Intent intent = new Intent(context, TransmitterService.class);
                    context.startService(intent);
                }
            }
            else {
                stopTransmitterService(context);
            }
        }
        catch(Exception ex)
        {
            DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "error in starting beacon service since : "+ex.toString(), this.context);
        }
    }
    /**
     * Same order as stopScannerService: Bluetooth goes off first if this class turned it on,
     * unless beacon type "1" keeps it for the scanner, then the service is stopped unconditionally.
     */
    private void stopTransmitterService(Context context){
        try {
            if(DeviceStatus.settings!=null)
            {
                if(DeviceStatus.settings.getBluetoothSetByUs()==true && !DeviceStatus.settings.getBeaconType().equals("1")){
                    setBluetoothEnabled(false);
                }
            }
            // checking if service is running
            if (AlarmScheduler.isServiceRunning(context, TransmitterService.class)) {
                Intent intent = new Intent(context, TransmitterService.class);
                context.stopService(intent);
            } else {
                try {
                    Intent intent = new Intent(context, TransmitterService.class);
                    context.stopService(intent);
                } catch (Exception e) {
                    DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "Something went wrong in closing service since : " + e.toString(), this.context);
                }
            }
        } catch (final Exception ex) {
        }
    }
    /**
     * Unlike the transmitter path there is no BLE support check; the scanner is started when it is
     * not seen running, and failures are logged.
     */
    private void startScannerService(Context context){
        DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "rx service started", context);
        try {
            if (!isServiceRunning(context, ScannerService.class)) {
                Intent intent = new Intent(context, ScannerService.class);
                context.startService(intent);
            }
        } catch (Exception ex) {
            DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "error in starting beacon service since : " + ex.toString(), this.context);
        }
    }
    /**
     * schedule long alarm if not already scheduled
     *
     */
    public final void scheduleLongAlarm(AlarmCallback callback, boolean fromCallback) {
        // check kill switch status is true or false
        if(DeviceStatus.settings.getKillSwitchStatus().equalsIgnoreCase("t"))
        {
            // The check ignores case, so "t" or "T" blocks scheduling; returning here also skips
            // the callback, so AlarmController's retry does not run.
            DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "kill switch status is true, so it can not schedule long alarm", context);
            return;
        }
        // An active long alarm is left as it is: its interval is not updated and no callback runs,
        // so a changed LongSleep value takes effect only after cancelLongAlarm, as restartAlarms
        // does.
        if (isLongAlarmActive(context)) {
            DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "Status : Long Alarm is already set", context);
        }
        else {
            DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "Status : Long Alarm is NOT set. It is getting set.", context);
            try {
                Intent intent = new Intent(context, AlarmReceiver.class);
                // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent carry this extra,
                // and because extras take no part in matching, isLongAlarmActive's lookup built
                // without it still finds this one.
                intent.putExtra("requestcode", 14551);
                PendingIntent pending = PendingIntent.getBroadcast(context,
                        14551,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // The first broadcast is due immediately rather than one interval from now.
                long firstMillis = System.currentTimeMillis(); // first run
                AlarmManager am = (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);
                // RTC_WAKEUP wakes the device for each trigger, and since API 19 setRepeating
                // alarms are inexact. The interval is the stored LongSleep string parsed as
                // milliseconds, so "600000" means every 10 minutes; a non-numeric value throws
                // NumberFormatException, which is caught and logged below, and the callback still
                // runs.
                am.setRepeating(AlarmManager.RTC_WAKEUP,
                        firstMillis, Long.parseLong(DeviceStatus.settings.getLongSleep()), pending);
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "Status : Long Alarm  set", context);
            }
            catch (Exception ex) {
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "Status : Long Alarm can not be set because : "+ex.toString(), context);
            }
            // The callback runs after any attempt, even a failed one. AlarmController answers with
            // startLongAlarm(true), and passing true keeps that second pass from calling back
            // again.
            if(!fromCallback){
                callback.ensureLongAlarmScheduled();
            }
        }
    }
    /**
     * cancel long alarm if not already cancelled
     *
     */
    public final void cancelLongAlarm(AlarmCallback callback, boolean fromCallback)
    {
        // Only an existing PendingIntent counts as active; when none is found the method only logs
        // and no callback runs.
        if (isLongAlarmActive(context)) {
            try {
                Intent intent = new Intent(context,
                        AlarmReceiver.class);
                // Rebuilding the same request code and equal intent yields the registered
                // PendingIntent, which AlarmManager.cancel needs to find the alarm.
                PendingIntent pending = PendingIntent.getBroadcast(context,
                        14551, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarm.cancel(pending);
                // Cancelling the PendingIntent itself is what makes isLongAlarmActive report false
                // afterwards; with only alarm.cancel the lookup would still find it and
                // ensureLongAlarmCancelled would cancel again.
                pending.cancel();
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "Status : Long Alarm is cancelled", context);
            }
            catch(Exception ex)
            {
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "Status : Long Alarm can not be cancelled", context);
            }
            // Called even when cancelling threw. AlarmController then retries with fromCallback true,
            // so the retry does not call back again.
            if(!fromCallback){
                callback.ensureLongAlarmCancelled();
            }
        }
        else {
            DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "Status : Long Alarm is already cancelled", context);
        }
    }
    /**
     * This method will start short alarm and will also start respective beacon
     */

    public final void scheduleShortAlarm(AlarmCallback callback, boolean fromCallback) {
        // check kill switch status is true or false
        if(DeviceStatus.settings.getKillSwitchStatus().equalsIgnoreCase("t"))
        {
            // Same kill-switch exit as scheduleLongAlarm: no service changes, no alarm and no
            // callback.
            DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "kill switch status is true, so it can not schedule short alarm", context);
            return;
        }
        // Power-save handling runs only at or above AppConfig.minSdkVersion; any exception in this
        // block is swallowed and the method carries on as if power save were off.
        try {
// check for power saving mode
            if (Build.VERSION.SDK_INT >= AppConfig.minSdkVersion) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // With power save on, the string "true" is stored and the method returns before
                // any beacon service is started or stopped and before the short alarm is set;
                // running services are left alone.
                if(powerManager.isPowerSaveMode())
                {
                    DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "Power save mode enabled", context);
                    DeviceStatus.settings.setPowerSaveMode("true");
                    return;
                }
                else
                {
                    DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "Power save mode disable", context);
                    DeviceStatus.settings.setPowerSaveMode("false");
                    // Runs before isMobileConnected and isWifiConnected are read below for the
                    // transmitter case.
                    DeviceStatus.checkNetworkConnectivity(context);
                }
            }
        }
        catch (Exception ex){}
        // With the short alarm already present only the beacon selection is re-applied; nothing is
        // scheduled and no callback runs.
        if (isShortAlarmActive(context)) {
            DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "Status : Short Alarm is already set", context);
            // Beacon type "0" stops both services; "2" stops the scanner and runs the transmitter
            // only while mobile or Wi-Fi is marked connected, otherwise leaving the transmitter as
            // it is; "1" stops the transmitter and runs the scanner with no connectivity check.
            // Any other type changes nothing. bluetoothState is the stored string, not a live
            // adapter query.
            if(AppConfig.enableBluetoothInfo) {
                String bluetoothState = DeviceStatus.settings.getBluetoothState();
                String turnOnBluetooth = DeviceStatus.settings.getTurnOnBluetooth();
                String beaconType = DeviceStatus.settings.getBeaconType();
                Boolean isAnyConnected = DeviceStatus.settings.isMobileConnected() || DeviceStatus.settings.isWifiConnected();
                if (beaconType.equals("0")) {
                    stopScannerService(context);
                    stopTransmitterService(context);
                } else if (beaconType.equals("2")) {
                    stopScannerService(context);
                    if(isAnyConnected) {
                        if (turnOnBluetooth.equals("1")) {
                            if (bluetoothState.equalsIgnoreCase("true")) {
                                startTransmitterService(context);
                            } else if (bluetoothState.equalsIgnoreCase("false")) {
                                // Example: TurnOnBluetooth "1" with stored state "false" records
                                // Bluetooth as set by us, asks the adapter to turn on and starts
                                // the transmitter in the same pass.
                                setBluetoothEnabled(true);
                                startTransmitterService(context);
                            }
                        } else if (turnOnBluetooth.equals("0")) {
                            // With TurnOnBluetooth "0" Bluetooth is not switched on here, so a
                            // stored state of "false" starts nothing; a state that is neither
                            // "true" nor "false" also starts nothing.
                            if (bluetoothState.equalsIgnoreCase("true")) {
                                startTransmitterService(context);
                            } else if (bluetoothState.equalsIgnoreCase("false")) {
                            }
                        }
                    }
                } else if (beaconType.equals("1")) {
                    stopTransmitterService(context);
                    // Same Bluetooth rules as the transmitter case, applied to the scanner.
                    if (turnOnBluetooth.equals("1")) {
                        if (bluetoothState.equalsIgnoreCase("true")) {
                            startScannerService(context);
                        } else if (bluetoothState.equalsIgnoreCase("false")) {
                            setBluetoothEnabled(true);
                            startScannerService(context);
                        }
                    } else if (turnOnBluetooth.equals("0")) {
                        if (bluetoothState.equalsIgnoreCase("true")) {
                            startScannerService(context);
                        } else if (bluetoothState.equalsIgnoreCase("false")) {
                        }
                    }
                }
            } else {
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "Beacon config is false. Can not start any beacon service", context);
            }
        }
        else {
            // Same beacon selection as the already-active branch, applied before the short alarm
            // itself is created.
            if(AppConfig.enableBluetoothInfo) {
                String bluetoothState = DeviceStatus.settings.getBluetoothState();
                String turnOnBluetooth = DeviceStatus.settings.getTurnOnBluetooth();
                String beaconType = DeviceStatus.settings.getBeaconType();
                Boolean isAnyConnected = DeviceStatus.settings.isMobileConnected() || DeviceStatus.settings.isWifiConnected();
                if (beaconType.equals("0")) {
                    stopScannerService(context);
                    stopTransmitterService(context);
                } else if (beaconType.equals("2")) {
                    stopScannerService(context);
                    if(isAnyConnected) {
                        if (turnOnBluetooth.equals("1")) {
                            if (bluetoothState.equalsIgnoreCase("true")) {
                                startTransmitterService(context);
                            } else if (bluetoothState.equalsIgnoreCase("false")) {
                                setBluetoothEnabled(true);
                                startTransmitterService(context);

                            }
                        } else if (turnOnBluetooth.equals("0")) {
                            if (bluetoothState.equalsIgnoreCase("true")) {
                                startTransmitterService(context);
                            } else if (bluetoothState.equalsIgnoreCase("false")) {
                            }
                        }
                    }
                } else if (beaconType.equals("1")) {
                    stopTransmitterService(context);
                    if (turnOnBluetooth.equals("1")) {
                        if (bluetoothState.equalsIgnoreCase("true")) {
                            startScannerService(context);
                        } else if (bluetoothState.equalsIgnoreCase("false")) {
                            setBluetoothEnabled(true);
                            startScannerService(context);
                        }
                    } else if (turnOnBluetooth.equals("0")) {
                        if (bluetoothState.equalsIgnoreCase("true")) {
                            startScannerService(context);
                        } else if (bluetoothState.equalsIgnoreCase("false")) {
                        }
                    }
                }
            } else {
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "Beacon config is false. Can not start any beacon service", context);
            }
            // The form created here has to match what isShortAlarmActive checks for the same SDK
            // threshold.
            if (Build.VERSION.SDK_INT >= AppConfig.minSdkVersion) {
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "Device is above LOLLIPOP", context);
                try {
                    // The running check keeps startService from being sent to a service already
                    // seen running; exceptions are swallowed without logging.
                    if (!isServiceRunning(context, AlarmReceiverService.class)) {
                        DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "Short Alarm service will be started ", context);
                        Intent intent = new Intent(context, AlarmReceiverService.class);
                        context.startService(intent);
                    }
                }
                catch(Exception ex)
                {
                }
            } else {
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "Device is below LOLLIPOP", context);
                try {
                    Intent intent = new Intent(context, AlarmReceiver.class);
                    intent.putExtra("requestcode", 14552);
                    // Request code 14552 keeps this apart from the long alarm's 14551 on the same
                    // AlarmReceiver; the interval is ShortSleep parsed as milliseconds, with the
                    // first trigger due now and a parse failure caught and logged.
                    PendingIntent pending = PendingIntent.getBroadcast(context,
                        14552,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    long firstMillis = System.currentTimeMillis(); // first run
                    AlarmManager am = (AlarmManager) context
                            .getSystemService(Context.ALARM_SERVICE);
                    am.setRepeating(AlarmManager.RTC_WAKEUP, firstMillis,
                           Long.parseLong(DeviceStatus.settings.getShortSleep()),
                           pending);
                    DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "Status : Short Alarm is  set", context);
                }
                catch(Exception ex)
                {
                    DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "Status : Long Alarm can not be set", context);
                }

            }
            // Reached only when the short alarm was not active at entry and neither the kill
            // switch nor power save returned early.
            if(!fromCallback){
                callback.onShortAlarmScheduled();
            }
        }
    }
    /**
     * cancel short alarm if not already cancelled
     */
    public final void cancelShortAlarm(AlarmCallback callback, boolean fromCallback)
    {
        if (isShortAlarmActive(context)) {
            // Both beacon services are stopped first, each possibly switching Bluetooth off by its
            // own beacon-type rule.
            stopTransmitterService(context);
            stopScannerService(context);
            try {
                // Floor, LastDetailedLat and LastDetailedLon become the string "null", MallId
                // becomes "0" and InAvm false, not Java null; a failure here is logged and the
                // service or alarm is still stopped below.
                DeviceStatus.settings.setFloor("null");
                DeviceStatus.settings.setLastDetailedLat("null");
                DeviceStatus.settings.setLastDetailedLon("null");
                DeviceStatus.settings.setMallId("0");
                DeviceStatus.settings.setInAvm(false);
            }
            catch(Exception ex)
            {
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "Error in setting variables after cancel Short Alarm since : "+ex.toString(), context);
            }

            // stopping service
            if (Build.VERSION.SDK_INT >= AppConfig.minSdkVersion) {
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "Device above lollipop.", context);
                try {
                    // stopService is sent in both branches; the running check only decides the
                    // logging and which catch handles a failure.
                    if (isServiceRunning(context, AlarmReceiverService.class)) {
                        DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "Short Alarm service will be stopped", context);
                        Intent intent = new Intent(context, AlarmReceiverService.class);
                        context.stopService(intent);
                    } else {
                        try {
                            Intent intent = new Intent(context, AlarmReceiverService.class);
                            context.stopService(intent);
                        } catch (Exception e) {
                            DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm","Something went wrong in closing service since : " + e.toString(), context);
                        }
                    }
                } catch (Exception e){}
            } else {
                try {
                    Intent intent = new Intent(context, AlarmReceiver.class);
                    PendingIntent pending = PendingIntent.getBroadcast(context, 14552, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    alarm.cancel(pending);
                    // As with the long alarm, cancelling the PendingIntent makes the 14552 lookup
                    // in isShortAlarmActive return false afterwards.
                    pending.cancel();
                    DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "Status : Short Alarm is  cancelled", context);
                }
                catch(Exception ex)
                {
                    DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "Status : Short Alarm can not be cancelled since : "+ex.toString(), context);
                }
            }
            // Wi-Fi is switched off only when WifiSetByUs reads "true" in any case and TurnOnWifi
            // is "1"; the flag is then set to "false", so a later cancel does not disable Wi-Fi
            // again. With any other TurnOnWifi value the flag stays "true".
            if(DeviceStatus.settings.getWifiSetByUs().equalsIgnoreCase("true"))
            {
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "Since wifi is set by us. It will be turned of", context);
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "{\"WifiState\":\"disabled\"}", context);
                if(DeviceStatus.settings.getTurnOnWifi().equals("1")){
                    DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "{\"WifiState\":\"disabled\"}", context);
                    wifiManager.setWifiEnabled(false);
                    DeviceStatus.settings.setWifiSetByUs("false");
                }
            }
        }
        else {
            // No services or stored fields are touched in this branch, but the same Wi-Fi rule
            // still runs.
            DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "Status : Short Alarm is  already cancelled", context);
            if(DeviceStatus.settings.getWifiSetByUs().equalsIgnoreCase("true"))
            {
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "Since wifi is set by us. It will be turned of", context);
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if(DeviceStatus.settings.getTurnOnWifi().equals("1")){
                    DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Alarm", "{\"WifiState\":\"disabled\"}", context);
                    wifiManager.setWifiEnabled(false);
                    DeviceStatus.settings.setWifiSetByUs("false");
                }
            }
        }
        // Called whether or not anything was active. AlarmController answers with one more cancel
        // while isShortAlarmActive reports true, passing true so that retry does not call back
        // again.
        if(!fromCallback){
            callback.ensureShortAlarmCancelled();
        }
    }
}
