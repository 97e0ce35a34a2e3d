package zenrelor.dtest.indoor;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.json.JSONTokener;

import zenrelor.dtest.prefs.SettingsStore;
import zenrelor.dtest.receiver.AlarmCallback;
import zenrelor.dtest.receiver.AlarmScheduler;
import zenrelor.dtest.utils.AppConfig;
import zenrelor.dtest.utils.BackgroundRequestTask;
import zenrelor.dtest.utils.DeviceStatus;

/**
 * Asks the server which mall the device is in, by the last stored position or, when built with
 * Wi-Fi scan results ("bssid,level"), by those. The answer's "mall" ("0" for none) starts or
 * cancels the short alarm; the server's switches in the same answer are stored. A failed call is
 * queued (type 1, or 2 for Wi-Fi).
 */
public final class FindMallTask extends AsyncTask implements AlarmCallback {
    /**
     * Settings are created in the constructor if missing, so the rest of the task may read
     * DeviceStatus.settings.
     */
    Context context;
    String[] scanResults;
    String baseUrl;

    public FindMallTask(Context context) {
        this.context = context;
        if (DeviceStatus.settings == null) {
            DeviceStatus.settings = new SettingsStore(context);
        }
        baseUrl = DeviceStatus.settings.getBackEndServer();
    }

    public FindMallTask(Context context, String[] scanResults) {
        this(context);
        this.scanResults = scanResults;
    }

    /**
     * Builds the query string sent to the server. If the call fails, the same string is queued.
     */
    private String buildQuery() {
        StringBuilder query = new StringBuilder("sid=" + DeviceStatus.encode(DeviceStatus.settings.getSessionId()));
        if (scanResults == null) {
            // Uses the position stored by the last location lookup. If none is stored, each
            // missing value appears as "none" after the replace below.
            query.append("&lat=").append(DeviceStatus.settings.getLastLat()).append("&long=").append(DeviceStatus.settings.getLastLon());
        } else {
            query.append("&ssid_count=").append(scanResults.length);
            for (int i = 0; i < scanResults.length; i++) {
                // Each entry must be "bssid,level". An entry without a comma throws here, before
                // any request is sent.
                String[] pair = scanResults[i].split(",");
                // Numbering starts at 1. For example, two scans give
                // ssid_count=2&ssid_1=...&dbm_1=...&ssid_2=...&dbm_2=...
                query.append("&ssid_").append(i + 1).append("=").append(pair[0]).append("&dbm_").append(i + 1).append("=").append(pair[1]);
            }
        }
        // Every "null" in the whole query, including one inside a value, becomes "none".
        return query.toString().replace("null", "none");
    }

    /**
     * Only keys that are present are stored; absent keys leave the earlier setting as it was. A
     * key whose value is not a string-convertible value throws, and the whole call is then queued.
     */
    private void storeSwitches(JSONObject res) throws Exception {
        SettingsStore settings = DeviceStatus.settings;
        if (res.has("beaconType")) {
            settings.setBeaconType(res.getString("beaconType"));
        }
        if (res.has("turn_on_bluetooth")) {
            settings.setTurnOnBluetooth(res.getString("turn_on_bluetooth"));
        }
        if (res.has("turn_on_wifi")) {
            settings.setTurnOnWifi(res.getString("turn_on_wifi"));
        }
        if (res.has("wifiAPCount")) {
            settings.setWifiApCount(res.getString("wifiAPCount"));
        }
        if (res.has("callBackendInReceiver")) {
            settings.setCallBackendInReceiver(res.getString("callBackendInReceiver"));
        }
        if (res.has("log_type")) {
            settings.setLogType(res.getString("log_type"));
        }
        if (res.has("killSwitchStatus")) {
            settings.setKillSwitchStatus(res.getString("killSwitchStatus"));
        }
        if (res.has("scanDurationAsSecond")) {
            settings.setScanDurationAsSecond(res.getString("scanDurationAsSecond"));
        }
        if (res.has("scanPeriodAsSecond")) {
            settings.setScanPeriodAsSecond(res.getString("scanPeriodAsSecond"));
        }
    }

    @Override
    protected final Object doInBackground(Object... params) {
        String query = buildQuery();
        HttpURLConnection connection = null;
        try {
            // The query is appended straight after the path, so each path has to end where the
            // query begins.
            String url = baseUrl + (scanResults == null ? AppConfig.findMallPath : AppConfig.wifiFindMallPath) + query;
            DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Find Mall Call", url, context);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            // An HTTP error status goes through the same catch as a network failure, so the query
            // gets queued.
            if (connection.getResponseCode() >= 400) {
                throw new IOException("status " + connection.getResponseCode());
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String body = "";
            for (String line; (line = reader.readLine()) != null; ) {
                body += line;
            }
            // A body that is not a JSON object throws ClassCastException here. It is caught below
            // and queued like a failed call.
            JSONObject res = (JSONObject) new JSONTokener(body).nextValue();
            // Switches are stored before the mall is applied. A failure inside applyMall still
            // queues the query, even though the switches are already saved.
            storeSwitches(res);
            applyMall(res.optString("mall", "0"));
        } catch (Exception ex) {
            DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Find Mall Call", "error in find mall since : " + ex, context);
            // Only the query is queued, without the base URL. Type 1 is the location query and
            // type 2 is the Wi-Fi query, and each is sent later to its cached path.
            new BackgroundRequestTask(context, scanResults == null ? 1 : 2).execute(new String[]{query});
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /** In a mall ("0" or "null" is none): store it and start the short alarm; else cancel it. */
    public final void applyMall(String mallId) {
        boolean found = !mallId.equals("0") && !mallId.equals("null");
        DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Find Mall Call", "mall : " + mallId, context);
        DeviceStatus.settings.setInAvm(found);
        // Without a mall, "0" is stored, so a stored "null" never survives.
        DeviceStatus.settings.setMallId(found ? mallId : "0");
        if (found) {
            new AlarmScheduler(context).scheduleShortAlarm(this, false);
        } else {
            new AlarmScheduler(context).cancelShortAlarm(this, false);
        }
    }

    @Override
    public final void ensureLongAlarmScheduled() {
    }

    @Override
    public final void onShortAlarmScheduled() {
        // Retries only when the alarm is really off. fromCallback true stops the retry from
        // calling back again.
        if (!AlarmScheduler.isShortAlarmActive(context)) {
            new AlarmScheduler(context).scheduleShortAlarm(this, true);
        }
    }

    @Override
    public final void ensureLongAlarmCancelled() {
    }

    @Override
    public final void ensureShortAlarmCancelled() {
        if (AlarmScheduler.isShortAlarmActive(context)) {
            new AlarmScheduler(context).cancelShortAlarm(this, true);
        }
    }
}
