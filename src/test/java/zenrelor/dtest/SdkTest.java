package zenrelor.dtest;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

import server.StubServer;
import zenrelor.dtest.init.InitAsyncTask;
import zenrelor.dtest.init.InitTaskHolder;
import zenrelor.dtest.prefs.SettingsStore;
import zenrelor.dtest.receiver.AlarmScheduler;
import zenrelor.dtest.utils.AppConfig;
import zenrelor.dtest.utils.DeviceStatus;

/** Runs the SDK against the stand-in server; starts it as SelsanoApp.onCreate does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class SdkTest {
    protected Application app;

    @Before
    public void setUpSdk() throws Exception {
        // One server serves every test; resetting it keeps one test's data changes and log out of
        // the next test.
        StubServer.ensureRunning();
        StubServer.control("POST", "/reset", null);
        app = RuntimeEnvironment.getApplication();
        // The settings are static and outlive a test, so clearing them makes the next start build
        // fresh ones.
        DeviceStatus.settings = null;
        // Grants these permissions up front so the SDK's permission checks find them granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
    }

    /** SelsanoApp.onCreate's SDK lines (its icon resource is the app's; a framework one stands in). */
    protected void startLikeTheApp(String mobileId) {
        Context context = app;
        Integer notifIcon = android.R.drawable.ic_dialog_info;
        if (DeviceStatus.settings == null) DeviceStatus.settings = new SettingsStore(context);
        // The SDK starts again only when no mobile id is stored ("0") or the id differs; the same
        // id a second time does nothing.
        if (DeviceStatus.settings.getMobileId().equals("0") || !DeviceStatus.settings.getMobileId().equalsIgnoreCase(mobileId)) {
            DeviceStatus.settings.clearPreferences();
            // Permissions are checked only at or above the configured target SDK level.
            if (Build.VERSION.SDK_INT >= AppConfig.targetSdkVersion) {
                List<Boolean> permissions = DeviceStatus.checkPermissions(context);
                if (!permissions.get(0) || !permissions.get(1)) DeviceStatus.disableLocationReceiver(context);
            }
            DeviceStatus.settings.setNotificationIcon(notifIcon);
            DeviceStatus.settings.setNotificationSmallIcon(notifIcon);
            DeviceStatus.settings.setNotificationTriggerClass("zenrelor.dtest.services.WebViewActivity");
            InitTaskHolder.initTask = new InitAsyncTask(context, "YOUR_ZENRELOR_APP_KEY", mobileId);
            // With beacon scanning enabled, the init task is not run here.
            if (!AppConfig.enableBeaconScan) InitTaskHolder.initTask.execute();
        }
    }

    /** Starts the SDK and waits until the server has registered the device and the long alarm is set. */
    protected void startRegistered(String mobileId) throws Exception {
        startLikeTheApp(mobileId);
        // Registration and the alarm are both set asynchronously, so the test has to wait for
        // them.
        waitFor(() -> DeviceStatus.settings.isRegistered() && AlarmScheduler.isLongAlarmActive(app));
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background tasks and the main looper run until the condition holds (at most 20 s). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // 400 tries × 50 ms gives the 20 s limit.
        for (int i = 0; i < 400; i++) {
            // Idling first runs whatever background tasks posted to the main looper before the
            // condition is checked.
            idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        fail("condition not met");
    }

    /** The device's last known GPS fix. */
    protected void fixAt(double lat, double lng) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The fix is stamped with the current time so that it is the latest one.
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Wi-Fi scan results, each "bssid,level,frequency". */
    protected void accessPoints(String... scans) {
        List<ScanResult> results = new ArrayList<>();
        for (String scan : scans) {
            // For example, "88:E3:AB:57:D4:75,-45,2412" is a BSSID at level -45 on 2412 MHz.
            String[] f = scan.split(",");
            results.add(ShadowScanResult.newInstance("ap", f[0], "", Integer.parseInt(f[1]), Integer.parseInt(f[2])));
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
    }

    /** Connects (mobile data) or disconnects the device and tells the app, as the system does. */
    protected void network(boolean up) {
        // A null active network means the device is disconnected.
        NetworkInfo info = up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // Changing the shadow alone notifies no one; the app learns of the change only through
        // this broadcast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    protected String serverLog() throws Exception {
        return StubServer.control("GET", "/log", null);
    }

    protected ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private final List<String> started = new ArrayList<>();
    private final List<String> stopped = new ArrayList<>();

    /** Whether the service has been started (by now). */
    protected boolean started(Class<?> service) {
        // Reading a started service removes it from the shadow's queue, so the names are kept for
        // later calls.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) started.add(i.getComponent().getClassName());
        return started.contains(service.getName());
    }

    protected boolean stopped(Class<?> service) {
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) stopped.add(i.getComponent().getClassName());
        return stopped.contains(service.getName());
    }

    /** The server's SDK settings with one value changed. */
    protected void serverSetting(String key, String value) throws Exception {
        // Replaces only the first value of the key, up to the next comma or newline; the value is
        // raw JSON, so a string needs its quotes.
        StubServer.control("POST", "/data/indoor/sdk.json",
                StubServer.data("indoor/sdk.json").replaceFirst("\"" + key + "\": [^,\\n]+", "\"" + key + "\": " + value));
    }
}
