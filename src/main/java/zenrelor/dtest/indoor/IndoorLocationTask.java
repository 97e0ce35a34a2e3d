/*
 * Builds a location query from Wi-Fi scan results, an optional barometer reading, a session id and
 * beacon data, sends it as a GET request to the backend server held in settings, and stores the
 * reply in the shared DeviceStatus.settings. The constructor registers the pressure listener and
 * resolves the server address. onSensorChanged writes each reading into settings, and
 * fetchIndoorLocation polls that value from the worker thread. onPostExecute removes the listener
 * once the request has finished. A JSON reply is applied by applyLocationJson, which may show a
 * notification or open WebViewActivity. A request that fails or gets an error status is handed to
 * BackgroundRequestTask with type 7.
 */
package zenrelor.dtest.indoor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.PowerManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import zenrelor.dtest.prefs.SettingsStore;
import zenrelor.dtest.services.WebViewActivity;
import zenrelor.dtest.utils.AppConfig;
import zenrelor.dtest.utils.BackgroundRequestTask;
import zenrelor.dtest.utils.DeviceStatus;
import zenrelor.dtest.utils.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Uses the raw AsyncTask type, so params and result are plain Objects; doInBackground ignores its
 * params, and every normal return of fetchIndoorLocation is null.
 */
public final class IndoorLocationTask extends AsyncTask implements SensorEventListener {
    @SuppressLint({"SimpleDateFormat"})
    Context context;
    /**
     * Read once in the constructor, so a server change saved to settings later does not reach a
     * task that has already been built.
     */
    String baseUrl;
    /**
     * Each entry is expected as "ssid,dbm". Entries are split on every comma, and only the first
     * two pieces are sent; an entry with no comma throws while the URL is built, and the request
     * is abandoned.
     */
    String[] scanResults;
    /**
     * Sent as-is in the s2G parameter in both naming styles.
     */
    int twoGhzCount;
    /**
     * Both sensor fields are set only when AppConfig.barometerEnabled is true and stay null
     * otherwise; onPostExecute checks the same flag before unregistering.
     */
    SensorManager sensorManager;
    Sensor barometer;
    /**
     * Only used to choose between the screen-on and screen-off cases when a notification reply
     * arrives.
     */
    PowerManager powerManager;

    @SuppressLint({"NewApi"})
    public IndoorLocationTask(Context context, String[] scanResults, int twoGhzCount) {
        this.context = context;
        this.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Get In Door Call", "Get in door on create", this.context);
        if (AppConfig.barometerEnabled) {
            this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            // The fastest delivery lets the first value arrive as early as possible.
            this.barometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
            this.sensorManager.registerListener(this, this.barometer, SensorManager.SENSOR_DELAY_FASTEST);
        }
        this.scanResults = scanResults;
        this.twoGhzCount = twoGhzCount;
        // settings is a shared static that later code reads without checking; creating it here
        // covers a task that runs before anything else has set it up.
        if (DeviceStatus.settings == null) {
            DeviceStatus.settings = new SettingsStore(this.context);
        }
        this.baseUrl = DeviceStatus.settings.getBackEndServer();
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return fetchIndoorLocation();
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (AppConfig.barometerEnabled) {
            this.sensorManager.unregisterListener(this);
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    @SuppressLint({"NewApi"})
    public final void onSensorChanged(SensorEvent event) {
        // For a pressure sensor, values[0] holds the reading in hPa. Each event overwrites the
        // stored value, which the wait loops in fetchIndoorLocation poll until it is non-zero.
        float valueOfBar = event.values[0];
        DeviceStatus.settings.setBarometerValue(valueOfBar);
    }

    /**
     * Each key is read in its own try block, so a missing or mistyped key stores the text "null"
     * for that field only and leaves the rest intact. That "null" text is the marker the display
     * checks below compare against. Returns false only when json_obj is null.
     */
    private boolean applyLocationJson(JSONObject json_obj) {
        boolean result = true;
        if (json_obj != null) {
            try {
                // getDouble also accepts a numeric string, and the value is stored back as text.
                // For example, 41.5 and "41.5" both store "41.5".
                DeviceStatus.settings.setLastDetailedLat(String.valueOf(json_obj.getDouble("lat")));
            } catch (Exception e) {
                DeviceStatus.settings.setLastDetailedLat("null");
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Get In Door Call", "lat could not be retrieved.", this.context);
            }
            try {
                DeviceStatus.settings.setLastDetailedLon(String.valueOf(json_obj.getDouble("lng")));
            } catch (Exception e) {
                DeviceStatus.settings.setLastDetailedLon("null");
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Get In Door Call", "long could not be retrieved.", this.context);
            }
            try {
                DeviceStatus.settings.setFloor(String.valueOf(json_obj.getInt("floor")));
            } catch (Exception e) {
                DeviceStatus.settings.setFloor("null");
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Get In Door Call", "floor could not be retrieved.", this.context);
            }
            try {
                DeviceStatus.settings.setCommerceUrl(json_obj.getString("URL"));
            } catch (Exception e) {
                DeviceStatus.settings.setCommerceUrl("null");
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Get In Door Call", "URL could not be retrieved.", this.context);
            }
            try {
                DeviceStatus.settings.setNotificationTitle(json_obj.getString("title"));
            } catch (JSONException e) {
                DeviceStatus.settings.setNotificationTitle("null");
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Get In Door Call", "NotificationTitle could not be retrieved.", this.context);
            }
            try {
                DeviceStatus.settings.setDeepLink(json_obj.getString("deal_deeplink"));
            } catch (JSONException e) {
                DeviceStatus.settings.setDeepLink("null");
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Get In Door Call", "DeepLink could not be retrieved.", this.context);
            }
            try {
                // The display logic is inside this try, so a reply without "content" stores "null"
                // and shows nothing, even when title and URL are present.
                DeviceStatus.settings.setNotificationContext(json_obj.getString("content"));
                // Three outcomes: without screen-aware mode, a notification whenever content and
                // title are not "null" and the icon is not -911; with it, WebViewActivity when the
                // screen is on; or a notification when the screen is off. Any other mix shows
                // nothing.
                if (AppConfig.notificationsEnabled) {
                    boolean screenOn = this.powerManager.isScreenOn();
                    if (!AppConfig.screenAwareMode) {
                        // getNotificationTitle returns the value stored a few lines above from
                        // this same reply, so a reply without "title" blocks the notification.
                        if (!DeviceStatus.settings.getNotificationContext().equals("null") && !DeviceStatus.settings.getNotificationTitle().equals("null") && DeviceStatus.settings.getNotificationIcon() != -911) {
                            try {
                                // The empty catch keeps a display failure inside this method.
                                // Otherwise it would reach the request's catch block and send the
                                // URL to BackgroundRequestTask.
                                NotificationHelper.showNotification(this.context, DeviceStatus.settings.getNotificationTitle(), DeviceStatus.settings.getNotificationContext(), DeviceStatus.settings.getCommerceUrl());
                            } catch (Exception e) {
                            }
                        }
                    } else if (screenOn && !DeviceStatus.settings.getCommerceUrl().equals("null") && !DeviceStatus.settings.isWebViewOpened()) {
                        try {
                            DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Get In Door Call", "screen is on and url will be showed", this.context);
                            Intent i = new Intent(this.context, WebViewActivity.class);
                            // Needed to start an activity from a context that is not an activity.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.context.startActivity(i);
                        } catch (Exception e) {
                        }
                    } else if (!screenOn && !DeviceStatus.settings.getNotificationContext().equals("null") && !DeviceStatus.settings.getNotificationTitle().equals("null") && !DeviceStatus.settings.isWebViewOpened() && DeviceStatus.settings.getNotificationIcon() != -911) {
                        try {
                            DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Get In Door Call", "screen is off and notification will be sent.", this.context);
                            NotificationHelper.showNotification(this.context, DeviceStatus.settings.getNotificationTitle(), DeviceStatus.settings.getNotificationContext(), DeviceStatus.settings.getCommerceUrl());
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (JSONException e) {
                DeviceStatus.settings.setNotificationContext("null");
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Get In Door Call", "NotificationContext could not be retrieved.", this.context);
            }
        } else {
            DeviceStatus.settings.setLastDetailedLat("null");
            DeviceStatus.settings.setLastDetailedLon("null");
            DeviceStatus.settings.setFloor("null");
            DeviceStatus.settings.setCommerceUrl("null");
            DeviceStatus.settings.setNotificationTitle("null");
            DeviceStatus.settings.setNotificationContext("null");
            result = false;
        }
        return result;
    }

    /**
     * Form-style UTF-8 encoding turns a space into "+" and "&" into "%26". If encoding fails, the
     * text is returned unchanged. Only some parameters pass through here; scan pairs and beacon
     * values are appended raw.
     */
    private static String urlEncode(String strEncode) {
        try {
            return URLEncoder.encode(strEncode, "utf-8");
        } catch (Exception e) {
            return strEncode;
        }
    }

    @SuppressLint({"SimpleDateFormat"})
    private static long currentEpochSeconds() {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy-HHmmss");
            return dateFormat.parse(dateFormat.format(new Date())).getTime() / 1000;
        } catch (Exception e) {
            DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Get In Door Call", "there is a some in getting current epoch since : " + e.toString(), null);
            return -1;
        }
    }

    /**
     * Builds the full URL first; any exception while building it is logged at the bottom and ends
     * the task without a request. Once the URL exists, a failure hands it to BackgroundRequestTask
     * instead.
     */
    private Void fetchIndoorLocation() {
        StringBuilder scansAndBeaconParameter;
        String timestamp;
        try {
            StringBuilder toServer = new StringBuilder();
            // indoorLocationPath is appended directly to the base URL. The parameters follow with
            // no separator added here.
            toServer.append(this.baseUrl + AppConfig.indoorLocationPath);
            // The two branches send the same data under different names: mall/m, ssid_count/c,
            // sid/si, baro/b, ssid_N/sN, dbm_N/dN, major/ma and minor/mi. s2G, uu and ts are the
            // same in both. Only the short branch checks for a missing sensor, and the two encode
            // major and minor differently.
            if (!AppConfig.shortParams) {
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Get In Door Call", "Back end parameter will NOT be in short version ", this.context);
                StringBuilder longParameters = new StringBuilder();
                longParameters.append("mall=" + urlEncode(DeviceStatus.settings.getMallId()));
                // The count is the full array length, even when the cap below sends fewer pairs.
                longParameters.append("&ssid_count=" + urlEncode(String.valueOf(this.scanResults.length)));
                longParameters.append("&s2G=" + urlEncode(String.valueOf(this.twoGhzCount)));
                if (AppConfig.includeSessionId) {
                    longParameters.append("&sid=" + urlEncode(DeviceStatus.settings.getSessionId()));
                }
                if (AppConfig.barometerEnabled) {
                    // Waits at most 20 × 50 ms, about one second, for a reading. A non-zero value
                    // left in settings by an earlier task passes at once, so the wait only happens
                    // while the stored value is 0.
                    int tryCount = 0;
                    while (DeviceStatus.settings.getBarometerValue() == 0.0f) {
                        if (tryCount >= 20) {
                            break;
                        }
                        try {
                            // An interrupt is caught here and the loop keeps polling; the thread's
                            // interrupt status is cleared.
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        tryCount++;
                    }
                    // The loop also leaves with tryCount 20 when a reading arrives just after the
                    // twentieth sleep, so 0 is sent in that case too. A reading arriving after 130
                    // ms exits with tryCount 3 and is sent.
                    if (tryCount == 20) {
                        DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Get In Door Call", "barometer data can not be obtained. It will send it as 0", this.context);
                        longParameters.append("&baro=" + urlEncode("0"));
                    } else {
                        longParameters.append("&baro=" + urlEncode(String.valueOf(DeviceStatus.settings.getBarometerValue())));
                    }
                }
                int apCount = this.scanResults.length;
                int maxAp = AppConfig.sizeLimit;
                if (DeviceStatus.settings == null) {
                    DeviceStatus.settings = new SettingsStore(this.context);
                }
                try {
                    // A numeric AP count stored in settings overrides the configured default. A
                    // missing or non-numeric value keeps AppConfig.sizeLimit.
                    maxAp = Integer.valueOf(DeviceStatus.settings.getWifiApCount()).intValue();
                } catch (Exception e) {
                }
                // Sends the first min(apCount, maxAp) entries, numbered from 1. For example, 12
                // results with a cap of 8 give ssid_1 to ssid_8, while ssid_count still says 12. A
                // cap of 0 or less sends no pairs.
                if (apCount > maxAp) {
                    for (int i = 0; i < maxAp; i++) {
                        String[] pair = this.scanResults[i].split(",");
                        longParameters.append("&ssid_" + String.valueOf(i + 1) + "=").append(pair[0]);
                        longParameters.append("&dbm_" + String.valueOf(i + 1) + "=").append(pair[1]);
                    }
                } else {
                    for (int i = 0; i < apCount; i++) {
                        String[] pair = this.scanResults[i].split(",");
                        longParameters.append("&ssid_" + String.valueOf(i + 1) + "=").append(pair[0]);
                        longParameters.append("&dbm_" + String.valueOf(i + 1) + "=").append(pair[1]);
                    }
                }
                if (AppConfig.enableBluetoothInfo) {
                    // Beacon data is added only while the beacon is marked as emitting. A
                    // currentUuid outside "1" to "5" adds no uu parameter, but major, minor and ts
                    // are still appended.
                    if (DeviceStatus.settings.getBeaconEmitting()) {
                        String currentUuid = DeviceStatus.settings.getCurrentUuid();
                        if ("1".equals(currentUuid)) {
                            longParameters.append("&uu=").append(DeviceStatus.settings.getBeaconUuid1());
                        } else if ("2".equals(currentUuid)) {
                            longParameters.append("&uu=").append(DeviceStatus.settings.getBeaconUuid2());
                        } else if ("3".equals(currentUuid)) {
                            longParameters.append("&uu=").append(DeviceStatus.settings.getBeaconUuid3());
                        } else if ("4".equals(currentUuid)) {
                            longParameters.append("&uu=").append(DeviceStatus.settings.getBeaconUuid4());
                        } else if ("5".equals(currentUuid)) {
                            longParameters.append("&uu=").append(DeviceStatus.settings.getBeaconUuid5());
                        }
                        // Major is computed as first × 256 + second, the two bytes in the order the
                        // transmitter advertises them. For example, bytes 2 and 10 give 512 + 10 =
                        // 522. Non-numeric bytes throw, and the request is abandoned.
                        longParameters.append("&major=").append(String.valueOf((Integer.valueOf(DeviceStatus.settings.getFirstByteOfMajor()).intValue() * 256) + Integer.valueOf(DeviceStatus.settings.getSecondByteOfMajor()).intValue()));
                        longParameters.append("&minor=").append(String.valueOf((Integer.valueOf(DeviceStatus.settings.getFirstByteOfMinor()).intValue() * 256) + Integer.valueOf(DeviceStatus.settings.getSecondByteOfMinor()).intValue()));
                        try {
                            // currentEpochSeconds already returns -1 on its own failures; this
                            // catch covers anything else it might throw.
                            timestamp = String.valueOf(currentEpochSeconds());
                        } catch (Exception e) {
                            timestamp = "-1";
                        }
                        longParameters.append("&ts=").append(timestamp);
                    }
                    scansAndBeaconParameter = longParameters;
                } else {
                    scansAndBeaconParameter = longParameters;
                }
                // When encoding is on, the whole parameter string is passed through
                // DeviceStatus.base64Encode and sent as a single data parameter, appended without
                // URL encoding.
                if (AppConfig.encodeData) {
                    toServer.append("data=" + DeviceStatus.base64Encode(scansAndBeaconParameter.toString()));
                } else {
                    toServer.append(scansAndBeaconParameter.toString());
                }
            } else {
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Get In Door Call", "Back end parameter will be in short version ", this.context);
                StringBuilder shortParameters = new StringBuilder();
                shortParameters.append("m=" + urlEncode(DeviceStatus.settings.getMallId()));
                shortParameters.append("&c=" + urlEncode(String.valueOf(this.scanResults.length)));
                shortParameters.append("&s2G=" + urlEncode(String.valueOf(this.twoGhzCount)));
                if (AppConfig.includeSessionId) {
                    shortParameters.append("&si=" + urlEncode(DeviceStatus.settings.getSessionId()));
                }
                if (AppConfig.barometerEnabled) {
                    // Skips the wait entirely when the sensor could not be obtained, because no
                    // reading would ever arrive.
                    if (this.sensorManager == null || this.barometer == null) {
                        DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Get In Door Call", "barometer or sensor manager is null so it will send it as 0", this.context);
                        shortParameters.append("&b=" + urlEncode("0"));
                    } else {
                        int tryCount = 0;
                        while (DeviceStatus.settings.getBarometerValue() == 0.0f) {
                            if (tryCount >= 20) {
                                break;
                            }
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            tryCount++;
                        }
                        if (tryCount == 20) {
                            DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Get In Door Call", "barometer data can not be obtained. It will send it as 0", this.context);
                            shortParameters.append("&b=" + urlEncode("0"));
                        } else {
                            shortParameters.append("&b=" + urlEncode(String.valueOf(DeviceStatus.settings.getBarometerValue())));
                        }
                    }
                }
                int apCount = this.scanResults.length;
                int maxAp = AppConfig.sizeLimit;
                if (DeviceStatus.settings == null) {
                    DeviceStatus.settings = new SettingsStore(this.context);
                }
                try {
                    maxAp = Integer.valueOf(DeviceStatus.settings.getWifiApCount()).intValue();
                } catch (Exception e) {
                }
                if (apCount > maxAp) {
                    for (int i = 0; i < maxAp; i++) {
                        String[] pair = this.scanResults[i].split(",");
                        shortParameters.append("&s" + String.valueOf(i + 1) + "=").append(pair[0]);
                        shortParameters.append("&d" + String.valueOf(i + 1) + "=").append(pair[1]);
                    }
                } else {
                    for (int i = 0; i < apCount; i++) {
                        String[] pair = this.scanResults[i].split(",");
                        shortParameters.append("&s" + String.valueOf(i + 1) + "=").append(pair[0]);
                        shortParameters.append("&d" + String.valueOf(i + 1) + "=").append(pair[1]);
                    }
                }
                if (AppConfig.enableBluetoothInfo) {
                    if (DeviceStatus.settings.getBeaconEmitting()) {
                        String currentUuid = DeviceStatus.settings.getCurrentUuid();
                        if ("1".equals(currentUuid)) {
                            shortParameters.append("&uu=").append(DeviceStatus.settings.getBeaconUuid1());
                        } else if ("2".equals(currentUuid)) {
                            shortParameters.append("&uu=").append(DeviceStatus.settings.getBeaconUuid2());
                        } else if ("3".equals(currentUuid)) {
                            shortParameters.append("&uu=").append(DeviceStatus.settings.getBeaconUuid3());
                        } else if ("4".equals(currentUuid)) {
                            shortParameters.append("&uu=").append(DeviceStatus.settings.getBeaconUuid4());
                        } else if ("5".equals(currentUuid)) {
                            shortParameters.append("&uu=").append(DeviceStatus.settings.getBeaconUuid5());
                        }
                        // short form sends the two bytes concatenated as text
                        shortParameters.append("&ma=").append(String.valueOf(DeviceStatus.settings.getFirstByteOfMajor()) + DeviceStatus.settings.getSecondByteOfMajor());
                        // Minor follows the same text form. For example, bytes 2 and 10 give "210"
                        // here, while the long form would send 522.
                        shortParameters.append("&mi=").append(String.valueOf(DeviceStatus.settings.getFirstByteOfMinor()) + DeviceStatus.settings.getSecondByteOfMinor());
                        try {
                            timestamp = String.valueOf(currentEpochSeconds());
                        } catch (Exception e) {
                            timestamp = "-1";
                        }
                        shortParameters.append("&ts=").append(timestamp);
                    }
                    scansAndBeaconParameter = shortParameters;
                } else {
                    scansAndBeaconParameter = shortParameters;
                }
                if (AppConfig.encodeData) {
                    toServer.append("data=" + DeviceStatus.base64Encode(scansAndBeaconParameter.toString()));
                } else {
                    toServer.append(scansAndBeaconParameter.toString());
                }
            }
            InputStream inputStream = null;
            HttpURLConnection request = null;
            boolean queued = false;
            try {
                // Every "null" substring in the URL becomes "none", including the "null" markers
                // and any such text inside an SSID or the encoded data. For example, an SSID
                // "nullnet" is sent as "nonenet".
                String serverUrl = toServer.toString().replace("null", "none");
                URL url = new URL(serverUrl);
                // Logs the URL text from before the "null" replacement.
                DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Get In Door Call", toServer.toString(), this.context);
                request = (HttpURLConnection) url.openConnection();
                request.setRequestMethod("GET");
                request.setDoOutput(false);
                request.setDoInput(true);
                // Only a connect timeout is set; reading the reply uses the connection's default
                // read timeout.
                request.setConnectTimeout(10000);
                request.connect();
                // Any status below 400 counts as success, including a redirect the connection did
                // not follow.
                if (request.getResponseCode() < 400) {
                    DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Get In Door Call", "Success in call", this.context);
                    inputStream = request.getInputStream();
                } else {
                    DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Get In Door Call", "Wrong Call", this.context);
                    // On an error status, the stored fields are cleared and the same URL is handed
                    // to BackgroundRequestTask with type 7, once: the catch below does not hand it
                    // again. The error body is still read and parsed below.
                    inputStream = request.getErrorStream();
                    // Set before the fields are cleared and before execute, so even if execute
                    // throws, the catch below does not hand the URL over a second time.
                    queued = true;
                    DeviceStatus.settings.setLastDetailedLat("null");
                    DeviceStatus.settings.setLastDetailedLon("null");
                    DeviceStatus.settings.setFloor("null");
                    DeviceStatus.settings.setCommerceUrl("null");
                    DeviceStatus.settings.setNotificationTitle("null");
                    DeviceStatus.settings.setNotificationContext("null");
                    try {
                        new BackgroundRequestTask(this.context, 7).execute(new String[]{serverUrl});
                    } catch (Exception e) {
                    }
                }
                // Decodes with the platform default charset and joins lines without separators,
                // which leaves JSON content unchanged. A null error stream throws here and ends in
                // the catch below.
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String str = "";
                while (true) {
                    String line = reader.readLine();
                    if (line != null) {
                        str = str + line;
                    } else {
                        // The body must be one JSON object. Any other value causes a cast failure,
                        // which sends the URL to BackgroundRequestTask from the catch below unless
                        // the error status already did.
                        applyLocationJson((JSONObject) new JSONTokener(str).nextValue());
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                            }
                        }
                        if (request != null) {
                            request.disconnect();
                        }
                        return null;
                    }
                }
            } catch (Exception e) {
                try {
                    if (!queued) new BackgroundRequestTask(this.context, 7).execute(new String[]{toServer.toString().replace("null", "none")});
                } catch (Exception ignored) {
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (request != null) {
                    request.disconnect();
                }
                return null;
            } catch (Throwable th) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
                if (request != null) {
                    request.disconnect();
                }
                throw th;
            }
        } catch (Exception e) {
            DeviceStatus.logEvent(1, String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()), "Get In Door Call", "unable to retrieve indoor location since : " + e.toString(), this.context);
            return null;
        }
    }
}
