/*
 * Sets up the application process and serves shared services to the screens. onCreate works in a
 * fixed order: it publishes the instance for getApp, makes a per-launch session id, starts
 * Crashlytics, keeps a persistent user id, reinitialises the zenrelor SDK when the derived mobile
 * id has changed, and then starts a background thread that fills the static geoBlockList and
 * geoIpCountry. Both statics stay null until that thread succeeds, so readers must allow for null.
 * The other members lazily build one NetworkManager, keep a synchronized key-to-index map, and
 * hand providers and resource ids to CarbonApp.
 */
package selsano.view.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import io.fabric.sdk.android.Fabric;

import com.crashlytics.android.Crashlytics;
import com.garrinix.carbon.core.CarbonApp;
import com.garrinix.carbon.network.CarbonNetworkManager;
import com.garrinix.carbon.provider.CarbonColorProvider;
import com.garrinix.carbon.provider.CarbonNavigationProvider;
import com.garrinix.carbon.provider.CarbonThemeProvider;
import com.garrinix.carbon.push.CarbonNotificationOpenedHandler;
import com.garrinix.carbon.seamless.utils.CustomKeyword;
import com.garrinix.carbon.utils.AppUtils;
import com.garrinix.carbon.utils.CarbonTextUtils;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import selsano.view.R;
import selsano.view.network.DateTypeAdapter;
import selsano.view.network.NetworkManager;
import selsano.view.provider.AppColorProvider;
import selsano.view.provider.NavigationProvider;
import selsano.view.provider.ThemeProvider;
import selsano.view.handler.PushOpenedHandler;
import selsano.view.retrofit.geo.GeoBlockResponse;
import selsano.view.util.TrackingKeywords;

import zenrelor.dtest.init.InitAsyncTask;
import zenrelor.dtest.init.InitTaskHolder;
import zenrelor.dtest.prefs.SettingsStore;
import zenrelor.dtest.utils.AppConfig;
import zenrelor.dtest.utils.CrashHandler;
import zenrelor.dtest.utils.DeviceStatus;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelsanoApp extends CarbonApp {

    /**
     * Set in onCreate and returned by getApp; it is null before onCreate has run.
     */
    private static SelsanoApp instance;

    /**
     * A new random UUID for each process start, so it changes on every launch, unlike the stored
     * user id.
     */
    private String sessionId;
    private NetworkManager networkManager;
    private String subMenuName;
    private String tabName;
    /**
     * Created in onCreate and guarded by this object's lock through putIndex and getIndex; calling
     * either of them before onCreate throws NullPointerException.
     */
    private Map<String, Integer> indexMap;
    private SerializableMarker serializableMarker;

    /**
     * Written only by the background thread in onCreate once the block list is parsed; it is null
     * until then and stays null if the fetch or the parse fails.
     */
    public static GeoBlockResponse geoBlockList;
    /**
     * Holds the first comma-separated part of the geoip "result" value, or null if that request
     * gave nothing or failed.
     */
    public static String geoIpCountry;

    @Override
    public CarbonNetworkManager getNetworkManager() {
        // Delegates so that CarbonApp and the app code share the single lazily built
        // NetworkManager.
        return obtainNetworkManager();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sessionId = UUID.randomUUID().toString();
        Fabric.with(this, new Crashlytics());

        // The user id is created once and stored, so it stays the same across launches; when no
        // value is stored, the empty default is read back and a new id is generated.
        SharedPreferences preferences = getSharedPreferences("mall_iq_sdk", Context.MODE_PRIVATE);
        String carrierUserId = preferences.getString("user_id", "");
        String versionName = AppUtils.getAppVersion(this);
        if (carrierUserId.equals("")) {
            carrierUserId = UUID.randomUUID().toString();
            preferences.edit().putString("user_id", carrierUserId).apply();
        }
        try {
            Context context = getApplicationContext();

            // The mobile id combines the stored user id, the app version and the fixed "144", so
            // an app update changes it and makes the check below reinitialise the SDK.
            String mobileId = CarbonTextUtils.joinWithDashNoSpace(carrierUserId, versionName, "144");
            Integer notifIcon = R.drawable.ic_stat_onesignal_default;
            Integer notifSmallIcon = R.drawable.ic_stat_onesignal_default;
            String notTriggerClass = "zenrelor.dtest.services.WebViewActivity";

            // Makes sure the settings store exists before getMobileId is read below.
            if (DeviceStatus.settings == null) {
                Boolean isClear = true;
                DeviceStatus.settings = new SettingsStore(context);
            }

            // The crash handler replaces the default handler only when verbose logging is on and a
            // default handler is already installed.
            if (AppConfig.enableVerboseLog && Thread.getDefaultUncaughtExceptionHandler() != null)
                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));

            // The SDK is only (re)initialised when no mobile id is stored yet or it has changed
            if (DeviceStatus.settings.getMobileId().equals("0")
                    || !DeviceStatus.settings.getMobileId().equalsIgnoreCase(mobileId)) {
                Boolean isClear = DeviceStatus.settings.clearPreferences();

                if (Build.VERSION.SDK_INT >= AppConfig.targetSdkVersion) {
                    new StringBuilder("device is equal and above ").append(String.valueOf(AppConfig.targetSdkVersion));
                    // If either of the first two flags returned by checkPermissions is false, the
                    // location receiver is turned off.
                    List<Boolean> mPermissionList = DeviceStatus.checkPermissions(context);
                    if (!mPermissionList.get(0) || !mPermissionList.get(1)) {
                        DeviceStatus.disableLocationReceiver(context);
                    }
                    if (mPermissionList.get(2)) {
                        if (mPermissionList.get(3)) {
                        }
                    }
                }
                // When these config flags do not match, the throw skips the rest of this block and
                // is caught below, so no init task is created.
                if (!AppConfig.enableFindMall || AppConfig.enableDebugOutput || !AppConfig.enableBeaconLog) {
                    throw new RuntimeException("INVALID INITIALIZE FOR YOUR SDK");
                }

                // Both branches store the same notification icon, small icon and trigger class;
                // the first one also creates the store if it is missing.
                if (DeviceStatus.settings == null && notifIcon != null) {
                    Boolean isCleared = true;
                    DeviceStatus.settings = new SettingsStore(context);
                    DeviceStatus.settings.setNotificationIcon(notifIcon);
                    DeviceStatus.settings.setNotificationSmallIcon(notifSmallIcon);
                    DeviceStatus.settings.setNotificationTriggerClass(notTriggerClass);
                } else if (DeviceStatus.settings != null && notifIcon != null) {
                    DeviceStatus.settings.setNotificationIcon(notifIcon);
                    DeviceStatus.settings.setNotificationSmallIcon(notifSmallIcon);
                    DeviceStatus.settings.setNotificationTriggerClass(notTriggerClass);
                }

                // The task is kept in InitTaskHolder.initTask in either case, but it is executed
                // here only when beacon scanning is disabled.
                InitTaskHolder.initTask = new InitAsyncTask(context, "YOUR_ZENRELOR_APP_KEY", mobileId);
                if (!AppConfig.enableBeaconScan) {
                    InitTaskHolder.initTask.execute();
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        indexMap = new HashMap<>();
        serializableMarker = new SerializableMarker();

        // The network requests run on a separate thread because Android rejects network calls on
        // the main thread; onCreate does not wait for this thread to finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObj;
                    JSONObject objBlockList;
                    String geoIpText;
                    String warningMessage;
                    Iterator<String> iterator;
                    String country;
                    JSONArray countryCities;
                    String[] cities;
                    HashMap<String, String[]> geoRules;
                    String[] strCountries;

                    // If fetchText returns an empty string after its retries, new JSONObject
                    // throws, the catch below logs the error, and the geoip request is never made.
                    String text = fetchText("https://s.media-cdn.example/q/s/MobileGeoBlock/blockedlist.json");

                    // The body must be an object whose "blockList" object maps each key to an
                    // array of strings, with a "warnMessage" value beside it; for example,
                    // {"blockList":{"X":["a","b"]},"warnMessage":"w"} gives geoRules X -> [a, b].
                    jsonObj = new JSONObject(text);
                    objBlockList = jsonObj.getJSONObject("blockList");
                    warningMessage = jsonObj.get("warnMessage").toString();
                    iterator = objBlockList.keys();
                    geoRules = new HashMap<String, String[]>();
                    while (iterator.hasNext()) {
                        country = iterator.next();
                        countryCities = objBlockList.getJSONArray(country);
                        cities = new String[countryCities.length()];
                        for (int i = 0; i < cities.length; i++) {
                            cities[i] = countryCities.getString(i);
                        }
                        geoRules.put(country, cities);
                    }
                    GeoBlockResponse response = new GeoBlockResponse();
                    response.setWarnMessage(warningMessage);
                    response.setGeoRules(geoRules);
                    // The response is fully built before it is assigned, so the field never holds
                    // a half-filled object.
                    SelsanoApp.geoBlockList = response;

                    //GeoIP Check
                    geoIpText = fetchText("https://www.tv-channel.example/account/geoip");

                    // An empty geoip body leaves geoIpCountry unchanged; a body without "result"
                    // throws and is caught below.
                    if (geoIpText.length() > 0) {
                        String strCountry = new JSONObject(geoIpText).getString("result");

                        // Keeps only the part before the first comma, e.g. "A,B" gives "A".
                        if (strCountry != null && strCountry.contains(",")) {
                            strCountries = strCountry.split(",");
                            if (strCountries.length > 0)
                                strCountry = strCountries[0];
                        }
                        // Set once, so a reader on another thread never sees the whole list.
                        SelsanoApp.geoIpCountry = strCountry;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();

        // Runs right after the thread starts, without waiting for the geo data.
        CarbonApp.getInstance().setAppName(CarbonApp.KANAL_D);
    }

    /**
     * Reads the whole body of a GET request to url as one string, making up to three attempts and
     * stopping as soon as any text has been read. It returns an empty string when every attempt
     * failed or gave an empty body.
     */
    static String fetchText(String url)
    {
        StringBuilder text = new StringBuilder();
        URL requestUrl;
        int triesLeft = 3;
        HttpURLConnection connection;
        InputStream stream;

        // Example: the first attempt throws, the second reads some text, and the loop ends with
        // triesLeft at 1.
        while (text.length() == 0 && triesLeft != 0) {
            connection = null;
            try {
                requestUrl = new URL(url);
                connection = (HttpURLConnection) requestUrl.openConnection();
                // getInputStream throws IOException for HTTP error statuses, which counts as a
                // failed attempt.
                stream = connection.getInputStream();
                InputStreamReader streamReader = new InputStreamReader(stream);
                BufferedReader reader = new BufferedReader(streamReader);
                String line = "";

                // readLine drops line breaks, so a multi-line body is joined without separators. A
                // failure partway through keeps the partial text, which also ends the loop.
                while ((line = reader.readLine()) != null)
                    text.append(line);
                // The 500 ms pause happens only after a read that did not throw; failed attempts
                // retry at once.
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Releases the connection of each attempt, read or failed.
                if (connection != null)
                    connection.disconnect();
            }
            triesLeft--;
        }

        return text.toString();
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    public final String getSubMenuName() {
        return subMenuName;
    }

    public final void setSubMenuName(String subMenuName) {
        this.subMenuName = subMenuName;
    }

    public final String getTabName() {
        return tabName;
    }

    public final void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public final NetworkManager obtainNetworkManager() {
        // Builds the NetworkManager on the first call and reuses it afterwards; its Gson parses
        // Date fields with DateTypeAdapter.
        if (networkManager == null) {
            networkManager = (NetworkManager) new NetworkManager.Builder(this)
                    .gson(new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).create())
                    .build();
        }
        return networkManager;
    }

    @Override
    protected CarbonNotificationOpenedHandler<?> getNotificationOpenedHandler() {
        // Returns a new handler on each call.
        return new PushOpenedHandler(this);
    }

    public static SelsanoApp getApp() {
        return instance;
    }

    public final String getSessionId() {
        return sessionId;
    }

    @Override
    public boolean isSeamlessEnabled() {
        return true;
    }

    @Override
    protected CarbonColorProvider createColorProvider() {
        return new AppColorProvider();
    }

    @Override
    protected CarbonNavigationProvider createNavigationProvider() {
        return new NavigationProvider();
    }

    @Override
    protected CarbonThemeProvider createThemeProvider() {
        return new ThemeProvider();
    }

    @Override
    public int getGoogleAnalyticsTrackerResId() {
        // This getter and the tracking getters below return resource ids, not the resolved
        // strings.
        return R.string.google_analytics_tracker_id;
    }

    @Override
    protected int getGemiusHitCollectorHost() {
        return R.string.gemius_hit_collector_host;
    }

    @Override
    public int getGemiusHomeScriptIdentifier() {
        return R.string.gemius_home_identifier;
    }

    @Override
    public int getGemiusOtherScriptIdentifier() {
        return R.string.gemius_others_identifier;
    }

    @Override
    protected int getGemiusAppNameResId() {
        return R.string.app_name;
    }

    @Override
    protected String getGemiusAppVersionName() {
        // Uses the same "144" suffix as the mobile id built in onCreate.
        return CarbonTextUtils.joinWithDashNoSpace(AppUtils.getAppVersion(this), "144");
    }

    @Override
    public int getComScorePublisherIdResId() {
        return R.string.comscore_publisher_id;
    }

    @Override
    public int getComScorePublisherSecretResId() {
        return R.string.comscore_publisher_secret;
    }

    @Override
    public int getComScoreAppNameResId() {
        return R.string.comscore_app_name;
    }

    @Override
    protected int getAdjustTokenResId() {
        return R.string.adjust_token;
    }

    @Override
    public int getAdColonyAppIdResId() {
        return R.string.adColonyAppId;
    }

    @Override
    public int getAdColonyZoneIdResId() {
        return R.string.adColonyZoneId;
    }

    @Override
    public List<CustomKeyword> getCustomKeywords() {
        return TrackingKeywords.buildTetheringKeywords(this);
    }

    /**
     * This method store an integer value by unique key.
     *
     * @param key store key.
     * @param index value that will be related with key.
     */
    public final synchronized void putIndex(String key, int index) {
        // A later put with the same key replaces the earlier index.
        indexMap.put(key, index);
    }

    /**
     * This method returns corresponding value of the given key.
     *
     * @param key a unique key that is related with stored value.
     * @return int corresponding value if key previously stored; -1 otherwise.
     */
    public final synchronized int getIndex(String key) {
        // A stored -1 cannot be told apart from a missing key.
        Integer value = indexMap.get(key);
        return value == null ? -1 : value;
    }

    public static Date parseDate(String dateString) {
        // A fresh formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
        // The quoted Z is matched literally, and the time is read in UTC, which it names.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            // Returns null when the string does not match the pattern. The formatter is lenient by
            // default, so out-of-range fields roll over, and any text after the final Z is
            // ignored.
            date = format.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
