// The device's part of the start command: brings the app up under Robolectric from the manifest's
// launcher intent against the stand-in server, follows the activities it starts, prints the texts on
// screen and saves a screenshot (target/screen-NN.png) at launch, after the start and after each tap of
// -Dtaps="text,text,..." (visible texts or descriptions: drawer items, list rows, buttons; a view that
// takes no clicks gets a finger's touch; "swipe left" / "swipe right" drag across the screen; a dialog
// on top is searched first and printed after the screen, with the latest toast). Every stream the media
// player opens plays for ten minutes; a web view's page is printed as its text with its font size.
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

@RunWith(org.robolectric.RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launcher {

    private ActivityController<?> current;
    private int screens;
    private Toast lastToast;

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
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        run(1);
        show("launch");
        run(Integer.getInteger("launcher.seconds", 8));
        show("start");
        String taps = System.getProperty("taps", "");
        for (String text : taps.split(",")) {
            if (!text.trim().isEmpty()) {
                tap(text.trim());
                run(3);
                show("tap " + text.trim());
            }
        }
    }

    /** Lets the app run: main-thread clock and tasks step by step, real time for the network. */
    private void run(int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
            if (current != null) {
                frame(current.get().getWindow().getDecorView());
            }
            follow();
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

    /** Starts what the app started: its own activities in the foreground, other intents printed. */
    private void follow() throws Exception {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            ComponentName target = next.getComponent();
            if (target == null || !target.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                // A chooser shows what it offers: the type and the picture or text sent.
                Intent inner = next.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println(">>> opens " + next.getAction() + " " + (inner == null ? next.getDataString()
                        : inner.getType() + " " + (inner.hasExtra(Intent.EXTRA_STREAM)
                        ? inner.getParcelableExtra(Intent.EXTRA_STREAM) : inner.getStringExtra(Intent.EXTRA_TEXT))));
                continue;
            }
            if (current != null) {
                current.pause().stop();
            }
            open(next);
        }
        if (current != null && current.get().isFinishing()) {
            current.destroy();
        }
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        current = Robolectric.buildActivity(type, intent).setup();
        current.get().getWindow().getDecorView().requestLayout();
    }

    private void show(String step) throws Exception {
        Activity activity = current.get();
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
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

    private static void collect(View view, List<String> texts) {
        if (!visible(view) && !(view instanceof WebView && view.isShown())) {
            return;
        }
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            texts.add(Html.fromHtml(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data.replaceAll("<style>.*</style>", ""))
                    .toString().trim().replaceAll("\\s+", " ") + " (" + ((WebView) view).getSettings().getDefaultFontSize() + "px)");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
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

    private void tap(String text) {
        if (text.equals("swipe left") || text.equals("swipe right")) {
            View root = current.get().getWindow().getDecorView();
            float from = root.getWidth() * (text.equals("swipe left") ? 0.8f : 0.2f);
            touch(root, from, root.getHeight() / 2f, root.getWidth() - from);
            return;
        }
        View window = dialog() != null && find(dialog(), text) != null ? dialog() : current.get().getWindow().getDecorView();
        View view = find(window, text);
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
        touch(window, x, at[1] + view.getHeight() / 2f, x);
    }

    /** A finger put down on the window at (x, y), moved to (toX, y) and lifted. */
    private static void touch(View window, float x, float y, float toX) {
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; x != toX && i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 10, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, toX, y, 0));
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
