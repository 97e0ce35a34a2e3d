// The device's part of the start command: brings the app up under Robolectric from the manifest's
// launcher intent against the stand-in server, with the device's clock at the real time, follows the
// activities it starts (a back stack; a finished one is destroyed once, the one under it comes back)
// and runs the services it starts, prints the texts on screen and saves a screenshot
// (target/screen-NN.png) at launch, after the start and after each step of -Dtaps="text,text,..."
// (visible texts or descriptions: drawer items, list rows, buttons; "ROW/TEXT" the TEXT nearest to ROW;
// a view that takes no clicks gets a finger's touch; "swipe left" / "swipe right" / "swipe up" /
// "swipe down" drag across the screen; "back" is the back key; "wait N" lets N minutes pass step by
// step, firing the alarms whose time comes; "notification" taps the latest notification; "boot"
// restarts the device; a dialog on top is searched first and printed after the screen, with the
// latest toast and the notifications posted since the last step; steps go on after the app closes,
// as its process does on a phone). Every stream the media player opens plays for ten minutes; a web
// view's page is printed as its text with its font size, or as the URL it was asked to load. What the
// device hands the app comes from properties:
// -Dpermissions=granted (the manifest's permissions granted before the app starts), -Dlocation=LAT,LNG,
// -Dwifi=BSSID/LEVEL,... (scan results), -Dpush=JSON (a push notification the user opened), -Dbluetooth=on
// (Bluetooth LE on; the advertisements the app started or stopped are printed after each step) and
// -Dbeacons=UUID/MAJOR/MINOR/RSSI,... (iBeacons each LE scan hears once).
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StubServer;

@RunWith(org.robolectric.RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp", shadows = Advertiser.class)
public class Launcher {

    /** The app's activities, the top one first. */
    private final Deque<ActivityController<?>> stack = new ArrayDeque<>();
    private final Map<String, ServiceController<?>> services = new HashMap<>();
    private final Set<Notification> notifications = new LinkedHashSet<>();
    private final Map<TextView, Float> textSizes = new WeakHashMap<>();
    private final Set<LocationListener> located = new HashSet<>();
    private final Set<BluetoothAdapter.LeScanCallback> heard = new HashSet<>();
    private Application app;
    private int screens;
    private int startIds;
    private Toast lastToast;
    private Notification latest;

    /** Before the application starts: it reaches the server from its onCreate. */
    @BeforeClass
    public static void server() {
        StubServer.ensureRunning();
    }

    @Before
    public void media() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 500));
    }

    @Test
    public void start() throws Exception {
        // A device's clock reads the real time (Robolectric's starts in 1970).
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        if ("granted".equals(System.getProperty("permissions"))) {
            Matcher permission = Pattern.compile("<uses-permission android:name=\"([^\"]+)\"")
                    .matcher(new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8"));
            while (permission.find()) {
                // the instrumentation keeps the granted permissions; its grant method is package-private
                ReflectionHelpers.callInstanceMethod(shadowOf(ShadowInstrumentation.getInstrumentation()), "grantPermissions",
                        ReflectionHelpers.ClassParameter.from(String[].class, new String[] {permission.group(1)}));
            }
        }
        if ("on".equals(System.getProperty("bluetooth"))) {
            // on before the app starts: the indoor SDK reads its state as it starts
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        }
        app = RuntimeEnvironment.getApplication();
        device();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        run(1);
        show("launch");
        run(Integer.getInteger("launcher.seconds", 8));
        show("start");
        if (System.getProperty("push") != null) {
            OneSignal.handleNotificationOpened(new JSONObject(System.getProperty("push")));
            run(3);
            show("push opened");
        }
        String taps = System.getProperty("taps", "");
        for (String text : taps.split(",")) {
            if (!text.trim().isEmpty()) {
                tap(text.trim());
                // a second back key comes quickly, as a user's does
                run(text.trim().equals("back") ? 1 : 3);
                show(text.trim());
            }
        }
    }

    /** The device's location and Wi-Fi scan results, from -Dlocation and -Dwifi. */
    private void device() {
        if (System.getProperty("location") != null) {
            LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getAllProviders()) {
                shadowOf(manager).setProviderEnabled(provider, true);
                shadowOf(manager).setLastKnownLocation(provider, location(provider));
            }
        }
        if (System.getProperty("wifi") != null) {
            List<ScanResult> results = new ArrayList<>();
            for (String scan : System.getProperty("wifi").split(",")) {
                String[] ap = scan.split("/");
                results.add(ShadowScanResult.newInstance("ap", ap[0], "", Integer.parseInt(ap[1]), 2412));
            }
            WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            wifi.setWifiEnabled(true);
            shadowOf(wifi).setScanResults(results);
        }
        if ("on".equals(System.getProperty("bluetooth"))) {
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setIsMultipleAdvertisementSupported(true);
        }
    }

    private static Location location(String provider) {
        String[] at = System.getProperty("location").split(",");
        Location location = new Location(provider);
        location.setLatitude(Double.parseDouble(at[0]));
        location.setLongitude(Double.parseDouble(at[1]));
        location.setTime(now());
        return location;
    }

    /** Lets the app run: main-thread clock and tasks step by step, real time for the network. */
    private void run(int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
            look();
        }
    }

    /** What the device does at each look: a frame drawn, the location and beacons handed on, what the app started followed. */
    private void look() throws Exception {
        if (!stack.isEmpty()) {
            frame(stack.peek().get().getWindow().getDecorView());
        }
        locate();
        hear();
        follow();
    }

    /** The device's current location, once to each listener, for each provider the app listens to. */
    private void locate() {
        if (System.getProperty("location") != null) {
            LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getAllProviders()) {
                if (located.addAll(shadowOf(manager).getLocationUpdateListeners(provider))) {
                    shadowOf(manager).simulateLocation(location(provider));
                }
            }
        }
    }

    /** The beacons of -Dbeacons (UUID/MAJOR/MINOR/RSSI), once to each LE scan the app runs. */
    private void hear() {
        if (System.getProperty("beacons") == null) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothAdapter.LeScanCallback> scanning = shadowOf(adapter).getLeScanCallbacks();
        // a scan stopped hears them again when it starts anew
        heard.retainAll(scanning);
        String[] beacons = System.getProperty("beacons").split(",");
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(scanning)) {
            if (!heard.add(callback)) {
                continue;
            }
            for (int i = 0; i < beacons.length; i++) {
                String[] beacon = beacons[i].split("/");
                UUID uuid = UUID.fromString(beacon[0]);
                // an iBeacon's scan record: flags, then Apple's manufacturer data (0x004C, type 2, 21 bytes):
                // UUID, major, minor, tx power
                byte[] record = ByteBuffer.allocate(30).put(new byte[] {2, 1, 6, 26, (byte) 0xFF, 0x4C, 0, 2, 21})
                        .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                        .putShort((short) Integer.parseInt(beacon[1])).putShort((short) Integer.parseInt(beacon[2]))
                        .put((byte) -59).array();
                callback.onLeScan(adapter.getRemoteDevice(String.format("00:1B:4C:00:00:%02X", i + 1)),
                        Integer.parseInt(beacon[3]), record);
            }
        }
    }

    /** What drawing a frame does for sliding views (drawers, scrollers): Robolectric draws none. */
    private static void frame(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                frame(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Starts what the app started: its own activities in the foreground, other intents printed; runs
     * the services it started and ends those stopped; destroys the finished activities.
     */
    private void follow() throws Exception {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName target = next.getComponent();
            if (target == null || !target.getPackageName().equals(app.getPackageName())) {
                // A chooser shows what it offers: the type and the picture or text sent.
                Intent inner = next.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println(">>> opens " + next.getAction() + " " + (inner == null ? next.getDataString()
                        : inner.getType() + " " + (inner.hasExtra(Intent.EXTRA_STREAM)
                        ? inner.getParcelableExtra(Intent.EXTRA_STREAM) : inner.getStringExtra(Intent.EXTRA_TEXT))));
                continue;
            }
            if (!stack.isEmpty()) {
                stack.peek().pause().stop();
            }
            open(next);
        }
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            String name = next.getComponent().getClassName();
            ServiceController<?> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), next).create();
                services.put(name, service);
            }
            service.withIntent(next).startCommand(0, ++startIds);
        }
        while ((next = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<?> service = services.remove(next.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                services.remove(name).destroy();
            }
        }
        for (ActivityController<?> screen : new ArrayList<>(stack)) {
            if (screen.get().isFinishing()) {
                boolean top = screen == stack.peek();
                stack.remove(screen);
                (top ? screen.pause().stop() : screen).destroy();
                if (top && !stack.isEmpty()) {
                    stack.peek().restart().resume();
                } else if (stack.isEmpty()) {
                    System.out.println("=== the app has closed");
                }
            }
        }
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.push(Robolectric.buildActivity(type, intent).setup());
        stack.peek().get().getWindow().getDecorView().requestLayout();
    }

    private void show(String step) throws Exception {
        List<String> texts = new ArrayList<>();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (notifications.add(notification)) {
                latest = notification;
                texts.add("--- notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        // the advertisements started or stopped since the last step
        texts.addAll(Advertiser.CHANGES);
        Advertiser.CHANGES.clear();
        if (stack.isEmpty()) {
            System.out.println("=== (" + step + "): no screen");
            texts.forEach(text -> System.out.println("  " + text));
            return;
        }
        Activity activity = stack.peek().get();
        View root = activity.getWindow().getDecorView();
        collect(root, texts);
        if (dialog() != null) {
            texts.add("--- dialog:");
            collect(dialog(), texts);
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            texts.add("--- toast: " + ShadowToast.getTextOfLatestToast());
            lastToast = toast;
        }
        System.out.println("=== " + String.format("screen-%02d", screens) + " (" + step + "): " + activity.getClass().getSimpleName());
        for (String text : texts) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(String.format("target/screen-%02d.png", screens++))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void collect(View view, List<String> texts) {
        if (!visible(view) && !(view instanceof WebView && view.isShown())) {
            return;
        }
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            texts.add(Html.fromHtml(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data.replaceAll("<style>.*</style>", ""))
                    .toString().trim().replaceAll("\\s+", " ") + " (" + ((WebView) view).getSettings().getDefaultFontSize() + "px)");
        } else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            texts.add("[page " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // a text whose size changed since the last step shows its new size
            Float size = textSizes.put((TextView) view, ((TextView) view).getTextSize());
            texts.add(((TextView) view).getText() + (size != null && size != ((TextView) view).getTextSize()
                    ? " (" + ((TextView) view).getTextSize() + "px)" : ""));
        } else if (view.getContentDescription() != null) {
            texts.add("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static boolean visible(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private void tap(String text) throws Exception {
        if (text.startsWith("wait ")) {
            waitMinutes(Integer.parseInt(text.substring(5)));
            return;
        }
        if (text.equals("notification")) {
            if (latest == null) {
                throw new AssertionError("no notification has been posted");
            }
            latest.contentIntent.send();
            return;
        }
        if (text.equals("boot")) {
            boot();
            return;
        }
        if (stack.isEmpty()) {
            throw new AssertionError("the app is closed: no screen for \"" + text + "\"");
        }
        View root = stack.peek().get().getWindow().getDecorView();
        if (text.startsWith("swipe ")) {
            float w = root.getWidth();
            float h = root.getHeight();
            float[] drag = text.equals("swipe left") ? new float[] {0.8f * w, h / 2, 0.2f * w, h / 2}
                    : text.equals("swipe right") ? new float[] {0.2f * w, h / 2, 0.8f * w, h / 2}
                    : text.equals("swipe up") ? new float[] {w / 2, 0.8f * h, w / 2, 0.2f * h}
                    : new float[] {w / 2, 0.2f * h, w / 2, 0.8f * h};
            touch(root, drag[0], drag[1], drag[2], drag[3]);
            return;
        }
        if (text.equals("back")) {
            View window = dialog() != null ? dialog() : root;
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return;
        }
        View window = dialog() != null && find(dialog(), text) != null ? dialog() : root;
        View view = find(window, text);
        // "ROW/TEXT": the TEXT nearest to the view that reads ROW, such as a button on a list's row
        int slash = text.indexOf('/');
        View near = view == null && slash > 0 ? find(window, text.substring(0, slash)) : null;
        for (View up = near; view == null && up != null; up = up.getParent() instanceof View ? (View) up.getParent() : null) {
            view = find(up, text.substring(slash + 1));
        }
        if (view == null) {
            throw new AssertionError("nothing on screen reads \"" + text + "\"");
        }
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            ViewParent parent = child.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return;
            }
            if (child.isClickable()) {
                child.performClick();
                return;
            }
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        touch(window, x, y, x, y);
    }

    /**
     * Lets the minutes pass on the device's clock step by step, as on a phone: up to each message the
     * main looper holds and each alarm's time (firing it), the app's own work ended before each step.
     */
    private void waitMinutes(int minutes) throws Exception {
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(manager);
        long end = now() + minutes * 60000L;
        while (true) {
            settle();
            ShadowAlarmManager.ScheduledAlarm next = null;
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                if (next == null || due(alarm) < due(next)) {
                    next = alarm;
                }
            }
            long message = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
            long at = Math.min(next == null ? Long.MAX_VALUE : due(next), message == 0 ? Long.MAX_VALUE
                    : message - SystemClock.uptimeMillis() + now());
            if (at > end) {
                break;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, at - now())));
            if (next == null || due(next) > now()) {
                continue;
            }
            ComponentName target = shadowOf(next.operation).getSavedIntent().getComponent();
            if (target != null && app.getPackageManager().getComponentEnabledSetting(target)
                    == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                // a disabled component gets nothing; a repeating alarm comes again
                manager.cancel(next.operation);
                if (next.interval > 0) {
                    manager.setRepeating(next.type, next.triggerAtTime + next.interval, next.interval, next.operation);
                }
                continue;
            }
            alarms.fireAlarm(next);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, end - now())));
    }

    /**
     * Lets the app's work of this moment end: what the main looper holds now, the activities and
     * services it starts, and its own threads in real time (30 seconds at most), until two looks
     * 30 ms apart find nothing at work (a thread just started has not reached the app's code yet).
     */
    private void settle() throws Exception {
        for (int i = 0, quiet = 0; i < 1000 && quiet < 2; i++) {
            Thread.sleep(i > 0 ? 30 : 0);
            shadowOf(Looper.getMainLooper()).idle();
            look();
            quiet = busy() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
        }
    }

    /**
     * The device restarts: the app's screens and services end, its alarms (their pending intents) and
     * notifications are gone, and BOOT_COMPLETED goes to the manifest's receivers for it.
     */
    private void boot() throws Exception {
        for (ActivityController<?> screen : stack) {
            (screen == stack.peek() ? screen.pause().stop() : screen).destroy();
        }
        if (!stack.isEmpty()) {
            stack.clear();
            System.out.println("=== the app has closed");
        }
        services.values().forEach(ServiceController::destroy);
        services.clear();
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            manager.cancel(alarm.operation);
            alarm.operation.cancel();
        }
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        latest = null;
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    }

    /** Whether an AsyncTask is queued or a thread of the app's own code is at work (a network call, a sleep). */
    private static boolean busy() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
            return true;
        }
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().matches("(selsano|zenrelor|com\\.garrinix)\\..*|okhttp3\\.RealCall.*")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The device's wall clock (this class's own System.currentTimeMillis() reads the real one). */
    private static long now() {
        return SystemClock.currentTimeMicro() / 1000;
    }

    /** The alarm's time on the wall clock. */
    private static long due(ShadowAlarmManager.ScheduledAlarm alarm) {
        return alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP ? alarm.triggerAtTime
                : alarm.triggerAtTime - SystemClock.elapsedRealtime() + now();
    }

    /** A finger put down on the window at (x, y), moved to (toX, toY) in 140 ms and lifted. */
    private static void touch(View window, float x, float y, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; (x != toX || y != toY) && i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 14, MotionEvent.ACTION_MOVE,
                    x + (toX - x) * i / 10, y + (toY - y) * i / 10, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 12 * 14, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** The decor of the dialog showing over the screen, or null. */
    private static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    private static View find(View view, String text) {
        if (!visible(view)) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || view.getContentDescription() != null && text.contentEquals(view.getContentDescription())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
