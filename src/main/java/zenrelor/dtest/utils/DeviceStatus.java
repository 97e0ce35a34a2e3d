package zenrelor.dtest.utils;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import zenrelor.dtest.indoor.ErrorReportTask;
import zenrelor.dtest.prefs.SettingsStore;
import zenrelor.dtest.receiver.AlarmReceiver;

/**
 * Shared SDK state: the one settings store, device checks, encoding helpers and the event log.
 */
public final class DeviceStatus {

    public static SettingsStore settings = null;

    /**
     * Events above the stored log type are dropped; level 2 (errors) also goes to the error server.
     */
    public static void logEvent(int level, String lineNumber, String tag, String message, Context context) {
        // Defaults to 5 when settings is null or LogType is not a number.
        int logType = 5;
        try {
            logType = Integer.parseInt(settings.getLogType());
        } catch (Exception e) {
        }
        // Lower levels are more important. With log type 1, only level 1 events pass, so errors
        // (level 2) are dropped too.
        if (level > logType) return;
        Log.println(level == 2 ? Log.ERROR : Log.DEBUG, "zenrelor." + tag, lineNumber + " " + message);
        if (level == 2 && context != null) {
            try {
                // The error report carries session id, time in seconds and "tag:line message".
                new ErrorReportTask(context).execute(new String[]{settings.getSessionId(),
                        String.valueOf(currentEpochSeconds()), tag + ":" + lineNumber + " " + message});
            } catch (Exception e) {
            }
        }
    }

    public static String encode(String value) {
        try {
            // A null value is sent as the text "null", encoded.
            return URLEncoder.encode(String.valueOf(value), "utf-8");
        } catch (Exception e) {
            return String.valueOf(value);
        }
    }

    public static String base64Encode(String value) {
        // URL_SAFE and NO_WRAP give one line without "/" or "+". This keeps the result usable as a
        // file name, in a query and in a line read back with readLine.
        return Base64.encodeToString(value.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static long currentEpochSeconds() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy-HHmmss");
            // The round trip through the pattern truncates to whole seconds in the default time
            // zone. If the parse fails, the result is -1.
            return sdf.parse(sdf.format(new Date())).getTime() / 1000;
        } catch (Exception e) {
            return -1;
        }
    }

    public static void checkNetworkConnectivity(Context context) {
        boolean wifi = false;
        boolean mobile = false;
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // Only the active network counts. With none, or with another type such as Ethernet,
            // both flags are stored false.
            if (info != null && info.isConnected()) {
                wifi = info.getType() == ConnectivityManager.TYPE_WIFI;
                mobile = info.getType() == ConnectivityManager.TYPE_MOBILE;
            }
        } catch (Exception e) {
        }
        // Needs DeviceStatus.settings to be set; the store is not created here.
        settings.setWifiConnected(wifi);
        settings.setMobileConnected(mobile);
    }

    public static void updateLocationProviders(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        settings.setGpsEnabled(manager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        settings.setNetworkBasedLocationEnabled(manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Fine location, coarse location, Wi-Fi state, Wi-Fi change: granted or not, in this order.
     */
    public static List<Boolean> checkPermissions(Context context) {
        List<Boolean> granted = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE}) {
            // checkSelfPermission exists only from API 23.
            granted.add(context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
        }
        return granted;
    }

    /** Without location permission the long alarm's receiver (which looks up the location) is switched off. */
    public static void disableLocationReceiver(Context context) {
        // DONT_KILL_APP keeps the process running while the component is disabled.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, AlarmReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
}
