/*
 * Runs a repeating Bluetooth LE scan and reports what it heard. onStartCommand posts
 * restartScanTask at once; startScan begins an LE scan and posts stopScanTask after the scan
 * duration and restartScanTask again after the scan period. Each packet the callback receives is
 * turned into a BeaconFrame and added to scanResults unless an equal beacon is already there.
 * reportScanResults stops the scan, turns the list into a form-style body, clears it and hands the
 * body to ScanResultTask; onDestroy runs it once more and cancels both pending tasks.
 */
package zenrelor.dtest.beacon;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import zenrelor.dtest.indoor.ScanResultTask;
import zenrelor.dtest.prefs.SettingsStore;
import zenrelor.dtest.utils.AppConfig;
import zenrelor.dtest.utils.CrashHandler;
import zenrelor.dtest.utils.DeviceStatus;

public class ScannerService extends Service
{
    public ScannerService()
    {
        // Handler() binds to the looper of the thread constructing the service, so both timers run
        // there.
        this.scanHandler = new Handler();
        this.stopHandler = new Handler();
        this.scanResults = new ArrayList();
        this.context = this;

        this.leScanCallback = new BluetoothAdapter.LeScanCallback()
        {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
            {
                try
                {
                    // The device's address, not its name, becomes the frame's deviceId and is part
                    // of the duplicate check.
                    BeaconFrame beaconFrame = new BeaconFrame(rssi, scanRecord, device.getAddress());

                    if (scanResults == null)
                    {
                        scanResults = new ArrayList();
                    }

                    // Only the first sighting of a beacon in a window is kept, so its rssi is the
                    // one reported.
                    if (!containsBeacon(ScannerService.this, beaconFrame))
                    {
                        scanResults.add(beaconFrame);
                    }
                }
                catch (Exception ex)
                {
                    // A record too short for BeaconFrame's fixed offsets lands here; the packet is
                    // logged and dropped.
                    DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "BNS", "while building beacon frame since : " + ex.toString(), null);
                }
            }
        };

        restartScanTask = new ScannerRestartTask(this);

        stopScanTask = new ScannerStopTask(this);
    }

    Runnable restartScanTask;
    Runnable stopScanTask;

    BluetoothManager bluetoothManager;
    BluetoothAdapter bluetoothAdapter;
    Context context;
    Handler scanHandler;
    Handler stopHandler;
    /**
     * Raw list of BeaconFrame; filled by the scan callback and emptied by reportScanResults.
     */
    ArrayList scanResults;
    BluetoothAdapter.LeScanCallback leScanCallback;
    /**
     * Epoch seconds at the last scan start, sent along with the results.
     */
    String scanStartEpoch;

    static boolean containsBeacon(ScannerService service, BeaconFrame beaconFrame)
    {
        boolean found = false;

        // Linear search; each packet costs one comparison per beacon already collected in this
        // window.
        for (int i = 0; i < service.scanResults.size(); i++)
        {
            if (beaconFrame.isSameBeacon((BeaconFrame)service.scanResults.get(i)))
            {
                found = true;
                break;
            }
        }

        return found;
    }

    static long currentEpochSeconds()
    {
        long epoch = -1;

        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy-HHmmss");
            // Formatting to whole seconds and parsing back drops the milliseconds: 12:00:05.789
            // becomes 12:00:05.000, then dividing by 1000 gives seconds. Returns -1 if this fails.
            epoch = (sdf.parse(sdf.format(new Date())).getTime() / 1000);
        }
        catch (Exception ex)
        {
            DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "BNS", "there is a some in getting current epoch since : " + ex.toString(), null);
        }

        return epoch;
    }

    static void startScan(ScannerService service)
    {
        // With no adapter no scan starts, but both timers are still posted.
        if (service.bluetoothAdapter != null)
        {
            service.scanStartEpoch = String.valueOf(currentEpochSeconds());

            service.bluetoothAdapter.startLeScan(service.leScanCallback);
        }

        // stop this scan after the scan duration and schedule the next one after the interval (both in seconds)
        service.stopHandler.postDelayed(service.stopScanTask, DeviceStatus.settings.getScanDurationAsSecond() * 1000L);

        service.scanHandler.postDelayed(service.restartScanTask, DeviceStatus.settings.getScanPeriodAsSecond() * 1000L);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        if (DeviceStatus.settings == null)
        {
            DeviceStatus.settings = new SettingsStore(this);
        }

        bluetoothManager = (BluetoothManager)getSystemService(BLUETOOTH_SERVICE);

        // getAdapter returns null on a device without Bluetooth; startScan and reportScanResults
        // then skip the radio.
        bluetoothAdapter = bluetoothManager.getAdapter();

        if (AppConfig.enableStackTrace)
        {
            if (Thread.getDefaultUncaughtExceptionHandler() != null)
            {
                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Reporting first stops the LE scan and sends what the last window collected; removing the
        // tasks afterwards keeps another scan from being started.
        reportScanResults();

        scanHandler.removeCallbacks(restartScanTask);

        stopHandler.removeCallbacks(stopScanTask);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if(DeviceStatus.settings == null)
        {
            DeviceStatus.settings = new SettingsStore(this);
        }

        scanHandler.post(restartScanTask);

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    final void reportScanResults()
    {
        String postData;

        if (bluetoothAdapter != null)
        {
            bluetoothAdapter.stopLeScan(leScanCallback);

            if (scanResults.size() > 0)
            {
                if (DeviceStatus.settings == null)
                {
                    DeviceStatus.settings = new SettingsStore(context);
                }

                // Body shape for two beacons:
                // sid=..&c=2&mall=..&u1=..&ma1=..&mi1=..&txd1=..&rxd1=..&m1=..&ib1=.. followed by
                // the same keys numbered 2. Values are appended as they are.
                postData = String.valueOf("sid=" + DeviceStatus.settings.getSessionId());

                postData = String.valueOf(postData + "&c=" + String.valueOf(scanResults.size()));

                postData = postData + "&mall=" + String.valueOf(DeviceStatus.settings.getMallId());

                for (int i = 0; i < scanResults.size(); i++)
                {
                    postData = String.valueOf(postData + "&u" + String.valueOf(i + 1) + "=" + ((BeaconFrame)scanResults.get(i)).getUuid());

                    postData = String.valueOf(postData + "&ma" + String.valueOf(i + 1) + "=" + ((BeaconFrame)scanResults.get(i)).getMajor());

                    postData = String.valueOf(postData + "&mi" + String.valueOf(i + 1) + "=" + ((BeaconFrame)scanResults.get(i)).getMinor());

                    postData = String.valueOf(postData + "&txd" + String.valueOf(i + 1) + "=" + ((BeaconFrame)scanResults.get(i)).getTxPower());

                    postData = String.valueOf(postData + "&rxd" + String.valueOf(i + 1) + "=" + ((BeaconFrame)scanResults.get(i)).getRssi());

                    postData = String.valueOf(postData + "&m" + String.valueOf(i + 1) + "=" + ((BeaconFrame)scanResults.get(i)).getDeviceId());

                    postData = postData + "&ib" + String.valueOf(i + 1) + "=" + ((BeaconFrame)scanResults.get(i)).getHeader();
                }

                // The list is cleared before the connectivity check, so with neither Wi-Fi nor
                // mobile connected this window's results are discarded.
                scanResults.clear();

                if (!DeviceStatus.settings.isWifiConnected() && !DeviceStatus.settings.isMobileConnected())
                {
                    return;
                }

                new ScanResultTask(context, postData, scanStartEpoch).execute();
            }
        }
    }
}
