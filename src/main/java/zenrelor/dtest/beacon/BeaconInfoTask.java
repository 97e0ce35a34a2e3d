/*
 * Fetches beacon advertising parameters from the backend with an HTTP GET off the main thread,
 * builds a BeaconConfig into TransmitterService.beaconInfo, and persists the uuid and major/minor
 * bytes in the shared DeviceStatus.settings store. The constructor reads the base URL from that
 * store, creating the store first if nothing has yet. doInBackground runs fetchBeaconInfo, which
 * sets the fetched flag only after every field has parsed and been stored. onPostExecute, on the
 * main thread, picks onSuccess or onFailure from that flag. Errors are logged through
 * DeviceStatus.logEvent and never thrown to the caller.
 */
package zenrelor.dtest.beacon;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.json.JSONTokener;

import zenrelor.dtest.prefs.SettingsStore;
import zenrelor.dtest.utils.AppConfig;
import zenrelor.dtest.utils.DeviceStatus;

/**
 * Raw AsyncTask, so params, progress and result are untyped; any params passed to execute are
 * ignored and the result is always null.
 */
public final class BeaconInfoTask extends AsyncTask {
    Context context;
    BeaconInfoCallback callback;
    String sid;
    String mall;
    String baseUrl;
    /**
     * Starts false and becomes true only at the end of a fully parsed and stored response; this
     * flag, not the task result, carries success to onPostExecute.
     */
    boolean fetched;

    public BeaconInfoTask(Context context, String sid, String mall, BeaconInfoCallback callback) {
        this.sid = sid;
        this.mall = mall;
        this.callback = callback;
        this.context = context;
        if (DeviceStatus.settings == null) DeviceStatus.settings = new SettingsStore(this.context);
        // The server address is read once here, so a change to the stored back-end server after
        // construction does not affect this task.
        baseUrl = DeviceStatus.settings.getBackEndServer();
    }

    /**
     * Rest api call for getting beacon related info
     */
    private Void fetchBeaconInfo() {
        InputStream is = null;
        HttpURLConnection conn = null;
        try {

            StringBuilder url = new StringBuilder();
            // The "sid=" parameter is appended straight after uuidPath with no separator added
            // here.
            url.append(baseUrl).append(AppConfig.uuidPath);
            // URL-encoding keeps reserved characters from breaking the query, e.g. mall "A&B"
            // becomes "A%26B". A null sid or mall throws here and is caught by the outermost
            // catch, leaving fetched false.
            url.append("sid=").append(URLEncoder.encode(sid, "utf-8"));
            url.append("&mall=").append(URLEncoder.encode(mall, "utf-8"));
            DeviceStatus.logEvent(1, String.valueOf(Thread
                            .currentThread().getStackTrace()[2].getLineNumber()),
                    "get beacon info rest api call", "Url : " + url.toString(),context);
            try {
                URL u = new URL(url.toString());
                conn = (HttpURLConnection) u.openConnection();
                // Plain GET with no request body, hence output disabled and input enabled.
                conn.setRequestMethod("GET");
                conn.setDoOutput(false);
                conn.setDoInput(true);

                conn.connect();

                // For 400 and above the error body is read instead, and it goes through the same
                // parsing below. If getErrorStream returns null, building the reader throws, the
                // catch logs it and fetched stays false.
                if (conn.getResponseCode() >= 400) {
                    DeviceStatus.logEvent(1, String.valueOf(Thread
                                    .currentThread().getStackTrace()[2].getLineNumber()),
                            "get beacon info rest api call", "Status : Not.HttpRequest",context);
                    is = conn.getErrorStream();
                } else {

                    DeviceStatus.logEvent(1, String.valueOf(Thread
                                    .currentThread().getStackTrace()[2].getLineNumber()),
                            "get beacon info rest api call", "Status : Ok.HttpRequest",context);
                    is = conn.getInputStream();
                }
                // read the response
                InputStreamReader in = new InputStreamReader(is);
                BufferedReader buff = new BufferedReader(in);

                String line;
                // Lines are joined with their line breaks dropped, which leaves JSON unchanged
                // since breaks outside strings are only whitespace.
                String all = "";
                while ((line = buff.readLine()) != null) {
                    all = all + line;
                }
                // An empty body makes nextValue throw, and a body whose top value is not an object
                // fails the cast. Both go to the catch at the http-request level, which only logs
                // and leaves previously stored settings as they were.
                JSONObject dataJson = (JSONObject) new JSONTokener(all).nextValue();
                if (dataJson != null) {
                    try {
                        // getString throws if a key is missing, sending control to the parse catch
                        // below, which overwrites the stored fields.
                        String advertiseMode = dataJson.getString("AdvertiseMode");
                        String txPowerLevel = dataJson.getString("TxPowerLevel");
                        String beaconId1B = dataJson.getString("beaconId1B");
                        String beaconId2B = dataJson.getString("beaconId2B");
                        String major1B = dataJson.getString("major1B");
                        String major2B = dataJson.getString("major2B");
                        String manufactureId = dataJson.getString("manifId");
                        String minor1B = dataJson.getString("minor1B");
                        String minor2B = dataJson.getString("minor2B");
                        String txPower = dataJson.getString("txPower");
                        String uuid_1 = dataJson.getString("uuid_1");
                        String uuid_2 = dataJson.getString("uuid_2");
                        String uuid_3 = dataJson.getString("uuid_3");
                        String uuid_4 = dataJson.getString("uuid_4");
                        String uuid_5 = dataJson.getString("uuid_5");
                        // beaconInfo is assigned only after all three parseInt calls succeed, e.g.
                        // "TxPowerLevel":"abc" throws first and leaves the previous beaconInfo in
                        // place. The tx fields and beacon ids go only into beaconInfo and are not
                        // persisted.
                        TransmitterService.beaconInfo = new BeaconConfig(uuid_1, uuid_2,
                                uuid_3, uuid_4, uuid_5, major1B, major2B, minor1B, minor2B,
                                txPower, beaconId1B, beaconId2B,
                                Integer.parseInt(advertiseMode),
                                Integer.parseInt(txPowerLevel),
                                Integer.parseInt(manufactureId));
                        if (DeviceStatus.settings == null) DeviceStatus.settings = new SettingsStore(this.context);
                        DeviceStatus.settings.setBeaconUuid1(uuid_1);
                        DeviceStatus.settings.setBeaconUuid2(uuid_2);
                        DeviceStatus.settings.setBeaconUuid3(uuid_3);
                        DeviceStatus.settings.setBeaconUuid4(uuid_4);
                        DeviceStatus.settings.setBeaconUuid5(uuid_5);
                        DeviceStatus.settings.setFirstByteOfMajor(major1B);
                        DeviceStatus.settings.setSecondByteOfMajor(major2B);
                        DeviceStatus.settings.setFirstByteOfMinor(minor1B);
                        DeviceStatus.settings.setSecondByteOfMinor(minor2B);
                        // Set last, so it is true only when every setter above has run.
                        fetched = true;
                    } catch (Exception ex) {
                        DeviceStatus.logEvent(1, String.valueOf(Thread
                                        .currentThread().getStackTrace()[2].getLineNumber()),
                                "get beacon info rest api call", "error in parsing since : " + ex.toString(), context);
                        // A missing key or non-integer number lands here. The literal text "null"
                        // is stored, not a Java null, so readers of these settings see that
                        // four-letter string.
                        if (DeviceStatus.settings == null) DeviceStatus.settings = new SettingsStore(this.context);
                        DeviceStatus.settings.setBeaconUuid1("null");
                        DeviceStatus.settings.setBeaconUuid2("null");
                        DeviceStatus.settings.setBeaconUuid3("null");
                        DeviceStatus.settings.setBeaconUuid4("null");
                        DeviceStatus.settings.setBeaconUuid5("null");
                        DeviceStatus.settings.setFirstByteOfMajor("null");
                        DeviceStatus.settings.setSecondByteOfMajor("null");
                        DeviceStatus.settings.setFirstByteOfMinor("null");
                        DeviceStatus.settings.setSecondByteOfMinor("null");
                    }
                } else {
                    if (DeviceStatus.settings == null) DeviceStatus.settings = new SettingsStore(this.context);
                    DeviceStatus.settings.setBeaconUuid1("null");
                    DeviceStatus.settings.setBeaconUuid2("null");
                    DeviceStatus.settings.setBeaconUuid3("null");
                    DeviceStatus.settings.setBeaconUuid4("null");
                    DeviceStatus.settings.setBeaconUuid5("null");
                    DeviceStatus.settings.setFirstByteOfMajor("null");
                    DeviceStatus.settings.setSecondByteOfMajor("null");
                    DeviceStatus.settings.setFirstByteOfMinor("null");
                    DeviceStatus.settings.setSecondByteOfMinor("null");
                }
            } catch (Exception e) {
                // Catches URL, connection, read, empty-body and cast failures; unlike the parse
                // catch it does not reset stored settings.
                DeviceStatus.logEvent(1, String.valueOf(Thread
                                .currentThread().getStackTrace()[2].getLineNumber()),
                        "get beacon info rest api call", "error in http request since : " + e.toString(),context);

            } finally {
                // Runs on every path through the request, so the stream is closed and the
                // connection released even after an exception; a close failure is only logged.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        DeviceStatus.logEvent(1, String.valueOf(Thread
                                        .currentThread().getStackTrace()[2].getLineNumber()),
                                "get beacon info rest api call", "error in closing stream " + e.toString(),context);
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }

            }
        } catch (Exception ex) {
            // Reached by failures before the request starts, such as a null sid or mall in
            // encoding.
            DeviceStatus.logEvent(1, String.valueOf(Thread
                            .currentThread().getStackTrace()[2].getLineNumber()),
                    "get beacon info rest api call", "error in http request since : " + ex.toString(),context);
        }
        // The return value carries nothing; the outcome is the fetched field.
        return null;
    }

    /**
     * Method for fetching data
     *
     * @return null
     */
    @Override
    protected Object doInBackground(Object... params) {
        // Runs on the AsyncTask worker thread; onPostExecute runs only after this returns.
        return fetchBeaconInfo();
    }

    /**
     * Method which is called after Async task terminated
     *
     * @param o
     */
    @Override
    protected void onPostExecute(Object o) {
        // Success is reported only when the settings were fetched and stored; a failed request,
        // error status or unparsable response reports failure.
        if (this.callback != null && fetched) {
            // On the main thread; with a null callback neither method is called.
            this.callback.onSuccess();
        } else if (this.callback != null) {
            this.callback.onFailure();
        }

    }
}
