/*
 * Keeps one poll loop on the main thread while any view is registered. observe adds a view and
 * starts the loop if none is running. Each run checks every view, drops the ones it reports and
 * reposts itself until the map is empty or removeAll cancels it. A reported view must be observed
 * again to be reported again.
 */
package com.garrinix.carbon.seamless.utils;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.garrinix.carbon.event.AdVisibleEvent;
import com.garrinix.carbon.widget.CarbonAdView;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Periodically checks the registered {@link View}s and notifies the listener once a view is
 * shown and its visible percentage reaches the impression minimum.
 */
public class ViewVisibilityObserver {

    private static final int VISIBILITY_OBSERVE_PERIOD = 250;

    /**
     * Measured in percent of the view's area, so 1 means at least a hundredth of the view is on
     * screen.
     */
    private static final float IMPRESSION_PERCENTAGE_MIN = 1f;

    /**
     * Each observer's own, so its views are reported to its listener; weakly keyed, so views that
     * get collected drop out on their own.
     */
    private final WeakHashMap<View, VisibilityObservable> visibilityObservableWeakHashMap =
            new WeakHashMap<>();

    private OnViewVisibilityObservedListener listener;

    /**
     * Bound to the main looper, so polling, visibility checks and listener calls all run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable runnable;

    public static ViewVisibilityObserver newInstance(OnViewVisibilityObservedListener listener) {
        ViewVisibilityObserver visibilityObserver = new ViewVisibilityObserver();
        visibilityObserver.setListener(listener);
        return visibilityObserver;
    }

    public void observe(VisibilityObservable observable, View trackedView) {
        // A null observable is ignored. Observing a view again replaces its observable and doesn't
        // start a second loop.
        if (observable != null) {
            visibilityObservableWeakHashMap.put(trackedView, observable);

            if (runnable == null) {
                runnable = new ViewVisibilityObserverRunnable();
                handler.postDelayed(runnable, VISIBILITY_OBSERVE_PERIOD);
            }
        }
    }

    public void remove(View trackedView) {
        // Removing the last view doesn't cancel the posted run; that run finds the map empty and
        // stops.
        visibilityObservableWeakHashMap.remove(trackedView);
    }

    public void removeAll() {
        visibilityObservableWeakHashMap.clear();
        // Polling ends here, and the next observe call starts it again.
        handler.removeCallbacks(runnable);
        runnable = null;
    }

    public OnViewVisibilityObservedListener getListener() {
        return listener;
    }

    public void setListener(OnViewVisibilityObservedListener listener) {
        this.listener = listener;
    }

    public interface OnViewVisibilityObservedListener {
        void onViewImpressionObserved(VisibilityObservable visibilityObservable,
                View trackedView);
    }

    private class ViewVisibilityObserverRunnable implements Runnable {

        @Override
        public void run() {
            // The keys are copied because the loop removes entries from the map.
            Set<View> trackedViews = new HashSet<>(
                    visibilityObservableWeakHashMap.keySet());
            for (View trackedView : trackedViews) {
                VisibilityObservable visibilityObservable =
                        visibilityObservableWeakHashMap.get(trackedView);
                if (trackedView.isShown()) {
                    float impressionPercentage = getVisiblePercentage(trackedView);
                    if (impressionPercentage >= IMPRESSION_PERCENTAGE_MIN) {
                        // The entry is removed before the listener is called, so a view is
                        // reported at most once per observe call.
                        visibilityObservableWeakHashMap.remove(trackedView);
                        if (listener != null) {
                            listener.onViewImpressionObserved(visibilityObservable, trackedView);
                        }
                    }
                }
            }

            // Polling stops once the map is empty and is started again by the next observe call.
            if (visibilityObservableWeakHashMap.size() == 0) {
                runnable = null;
            }
            // Only the current loop reposts itself. Once the map is empty or removeAll has cleared
            // the field, this run ends, and no extra loop is left next to one that a later observe
            // starts.
            if (runnable == this) {
                handler.postDelayed(this, VISIBILITY_OBSERVE_PERIOD);
            }
        }

        private float getVisiblePercentage(View view) {
            Rect visibleRect = new Rect();
            if (view.getGlobalVisibleRect(visibleRect)) {
                // The areas are multiplied as long so that large views can't overflow int.
                long visibleArea = (long) visibleRect.width() * visibleRect.height();
                float viewArea = (long) view.getHeight() * view.getWidth();
                if (viewArea > 0) {
                    // A 100 by 200 view with 100 by 10 showing gives 1000 / 20000 * 100 = 5, which
                    // is above the minimum.
                    return visibleArea / viewArea * 100;
                }
            }
            return 0;
        }
    }

    public static class ViewVisibilityObservedListener
            implements OnViewVisibilityObservedListener {
        @Override
        public void onViewImpressionObserved(VisibilityObservable visibilityObservable,
                View trackedView) {
            // Tracked views must be CarbonAdViews or the cast fails; the event goes out on
            // EventBus's default bus.
            EventBus.getDefault().post(new AdVisibleEvent((CarbonAdView) trackedView));
        }
    }

}
