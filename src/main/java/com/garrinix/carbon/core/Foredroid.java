/*
 * Tracks whether the app is in the foreground by watching every activity's lifecycle, once init
 * has registered the single instance on the Application. A resume switches to foreground at once
 * and notifies listeners. A pause schedules a check CHECK_DELAY ms later, and a stop runs that
 * check at once; the check switches to background only if the ceased activity is still the latest
 * resumed one. When the next activity resumes, it cancels the pending check, so moving between
 * activities reports no background. Configuration changes are ignored at both ends.
 */
package com.garrinix.carbon.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

final class Foredroid implements Application.ActivityLifecycleCallbacks {
    /**
     * Shared instance created by init; the no-argument get throws until one of the parameterised
     * calls has run.
     */
    private static Foredroid instance;
    /**
     * Holds the most recently resumed activity, which ceases are compared against; it is weak so
     * that a finished activity can still be collected.
     */
    private WeakReference<Activity> currentActivityRef;
    public static final long CHECK_DELAY = 2000;

    private boolean foreground;

    private final List<Listener> listeners = new ArrayList<Listener>();

    public interface Listener {
        public void onBecameForeground();

        public void onBecameBackground();
    }

    /**
     * Later calls return the existing instance and do not register the callbacks again, so the
     * application passed to them is ignored.
     */
    public static Foredroid init(Application application) {
        if (instance == null) {
            instance = new Foredroid();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static Foredroid get(Application application) {
        if (instance == null) init(application);
        return instance;
    }

    public static Foredroid get() {
        if (instance == null)
            throw new IllegalStateException(
                    "Foredroid is not initialised - first invocation must use parametrised init/get");
        return instance;
    }

    public boolean isForeground() {
        return foreground;
    }

    public boolean isBackground() {
        return !foreground;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivityRef = new WeakReference<Activity>(activity);
        // Cancels the check queued by the previous activity's pause, so switching activities
        // within CHECK_DELAY keeps the app in the foreground.
        if (runnable != null) handler.removeCallbacks(runnable);
        // Listeners hear only the change from background to foreground; a resume while already in
        // the foreground sends nothing.
        if (!foreground && activity != null && !activity.isChangingConfigurations()) {
            foreground = true;
            notifyBecameForeground();
        }
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        if (!activity.isChangingConfigurations()) {
            final WeakReference<Activity> ref = new WeakReference<Activity>(activity);
            // The field keeps the latest posted check so that a resume or a stop can cancel it.
            handler.postDelayed(runnable = new Runnable() {
                @Override
                public void run() {
                    // The weak reference lets the paused activity be collected during the delay;
                    // if it is, get returns null and the check does nothing.
                    onActivityCeased(ref.get());
                }
            }, CHECK_DELAY);
        }
    }

    private void notifyBecameForeground() {
        for (Listener listener : listeners) {
            if (listener != null) listener.onBecameForeground();
        }
    }

    private Runnable runnable;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * Foredroid.
     */
    private final Handler handler = new Handler();

    @Override
    public void onActivityStopped(Activity activity) {
        // The stop makes the delayed check redundant, so it is cancelled and the same check runs
        // immediately.
        if (runnable != null) handler.removeCallbacks(runnable);
        onActivityCeased(activity);
    }

    private void onActivityCeased(Activity activity) {
        if (activity != null) {
            // currentActivityRef is set on the first resume; a cease before any resume finds it
            // null and is ignored.
            final Activity current = currentActivityRef != null ? currentActivityRef.get() : null;
            // Example: A pauses and then B resumes, so currentActivityRef now holds B; A's later
            // stop fails activity == current, and foreground stays true.
            if (current != null && foreground && activity == current && !activity.isChangingConfigurations()) {
                foreground = false;
                notifyBecameBackground();
            }
        }
    }

    private void notifyBecameBackground() {
        for (Listener listener : listeners) {
            if (listener != null) listener.onBecameBackground();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // ignore
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // ignore
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // ignore
    }

    public void onActivityDestroyed(Activity activity) {
        // ignore
    }
}
