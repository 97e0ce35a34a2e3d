package zenrelor.dtest.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zenrelor.dtest.indoor.FindMallTask;
import zenrelor.dtest.indoor.IndoorLocationTask;
import zenrelor.dtest.location.MacPrefixTable;
import zenrelor.dtest.prefs.SettingsStore;
import zenrelor.dtest.utils.DeviceStatus;

/**
 * One Wi-Fi scan. Its results, strongest first as "bssid,level", go to the server's Wi-Fi mall
 * lookup (findMallOnline), to the built-in BSSID table (findMallOffline) or to the indoor position
 * request (indoorLocation). When the scan cannot start, the last results are used.
 */
public final class WifiService extends BroadcastReceiver {
    Context context;
    boolean findMallOnline;
    boolean findMallOffline;
    boolean indoorLocation;
    WifiManager wifiManager;

    public WifiService(Context context, boolean findMallOnline, boolean findMallOffline, boolean indoorLocation) {
        this.context = context.getApplicationContext();
        this.findMallOnline = findMallOnline;
        this.findMallOffline = findMallOffline;
        this.indoorLocation = indoorLocation;
        if (DeviceStatus.settings == null) {
            DeviceStatus.settings = new SettingsStore(this.context);
        }
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public final void startScan() {
        // Wi-Fi is switched on only when the server's turn_on_wifi is "1". WifiSetByUs records
        // that this code did it.
        if (!wifiManager.isWifiEnabled() && DeviceStatus.settings.getTurnOnWifi().equals("1")) {
            wifiManager.setWifiEnabled(true);
            DeviceStatus.settings.setWifiSetByUs("true");
        }
        // The receiver is registered before the scan starts, so a quick result is not missed.
        context.registerReceiver(this, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        if (!wifiManager.startScan()) {
            // A null intent means the scan did not start. The last results the system holds are
            // used instead.
            onReceive(context, null);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Each scan is handled once. A second unregister throws, and the catch swallows it.
            this.context.unregisterReceiver(this);
        } catch (Exception e) {
        }
        List<ScanResult> results = new ArrayList<>(wifiManager.getScanResults());
        Collections.sort(results, new ScanResultLevelComparator(this));
        String[] scans = new String[results.size()];
        int twoGhzCount = 0;
        for (int i = 0; i < scans.length; i++) {
            scans[i] = results.get(i).BSSID + "," + results.get(i).level;
            // Frequencies below 3000 MHz are in the 2.4 GHz band. The count goes to the indoor
            // request.
            if (results.get(i).frequency < 3000) {
                twoGhzCount++;
            }
        }
        DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Wifi Service", scans.length + " access points", this.context);
        if (findMallOnline) {
            new FindMallTask(this.context, scans).execute();
        }
        if (findMallOffline) {
            String mallId = "0";
            MacPrefixTable table = new MacPrefixTable();
            // Results are strongest first, so the strongest access point with a known prefix
            // decides the mall. If none matches, "0" is applied, which cancels the short alarm.
            for (ScanResult result : results) {
                String code = table.lookup(result.BSSID);
                if (code != null) {
                    mallId = code;
                    break;
                }
            }
            new FindMallTask(this.context).applyMall(mallId);
        }
        // With no access points, no indoor request is sent.
        if (indoorLocation && scans.length > 0) {
            new IndoorLocationTask(this.context, scans, twoGhzCount).execute();
        }
    }
}
