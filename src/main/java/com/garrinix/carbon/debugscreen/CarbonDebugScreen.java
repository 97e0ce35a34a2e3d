/*
 * Overlays a debug panel on the bottom third of an activity's content area. show measures the
 * content frame and pads its bottom by the panel height. It then adds a FrameLayout to the decor
 * view, using the activity's hashCode as its view id, and puts CarbonDebugScreenFragment into that
 * container. removeDebugScreenFragment undoes these steps in turn. Visibility is tracked per
 * activity in a static map keyed by hashCode, so a second show on an activity whose panel is
 * visible does nothing. close goes through the panel's close button rather than removing the panel
 * directly.
 */
package com.garrinix.carbon.debugscreen;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garrinix.carbon.R;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public final class CarbonDebugScreen {
    private static final int RATIO_CONTENT_VIEW_OVER_DEBUG_SCREEN = 3;
    /**
     * Keys are activity hash codes; a key that is missing reads as false.
     */
    private static final SparseBooleanArray VISIBLE_ACTIVITIES = new SparseBooleanArray();

    public static void show(FragmentActivity activity) {
        if (isVisible(activity)) return;

        FrameLayout contentLayout =
                (FrameLayout) activity.findViewById(android.R.id.content);
        if (contentLayout == null) return;

        // Example: a content height of 1800 px gives a 600 px panel with a top margin of 1200.
        // Before layout the height is 0, which gives a zero-height panel.
        int debugScreenHeight = contentLayout.getHeight() / RATIO_CONTENT_VIEW_OVER_DEBUG_SCREEN;

        // The padding keeps the app's own views above the panel instead of under it.
        addPaddingBottom(contentLayout, debugScreenHeight);

        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(MATCH_PARENT, debugScreenHeight);
        layoutParams.topMargin = contentLayout.getHeight() - debugScreenHeight;

        FrameLayout debugScreenLayout = new FrameLayout(activity);
        //noinspection ResourceType
        debugScreenLayout.setId(activity.hashCode());

        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        decorView.addView(debugScreenLayout, layoutParams);

        addDebugScreenFragment(activity);

        setVisible(activity, true);
    }

    public static void close(FragmentActivity activity) {
        if (isVisible(activity)) {
            ImageView closeButton = (ImageView) activity.findViewById(R.id.carbon_debug_screen_close);
            // Clicking the button runs the fragment's close listener, which calls
            // removeDebugScreenFragment; if the button is not found, nothing happens.
            if (closeButton != null) closeButton.performClick();
        }
    }

    private static void addDebugScreenFragment(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state.
        fragmentManager.beginTransaction().add(activity.hashCode(), CarbonDebugScreenFragment.newInstance())
                .commitAllowingStateLoss();
    }

    public static void removeDebugScreenFragment(FragmentActivity activity) {
        if (activity.isFinishing()) return;

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        fragmentManager.beginTransaction().remove(fragmentManager.findFragmentById(activity.hashCode()))
                .commitAllowingStateLoss();

        FrameLayout contentLayout =
                (FrameLayout) activity.findViewById(android.R.id.content);
        FrameLayout debugScreenLayout =
                (FrameLayout) activity.findViewById(activity.hashCode());

        // Subtracts the panel's real height, which equals the padding added in show as long as the
        // content size has not changed since then.
        if (contentLayout != null)
            addPaddingBottom(contentLayout, -debugScreenLayout.getHeight());

        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();

        if (decorView != null)
            decorView.removeView(debugScreenLayout);

        // Clearing the flag lets a later show add the panel again.
        setVisible(activity, false);
    }

    private static boolean isVisible(FragmentActivity activity) {
        return VISIBLE_ACTIVITIES.get(activity.hashCode());
    }

    private static void setVisible(FragmentActivity activity, boolean visible) {
        VISIBLE_ACTIVITIES.put(activity.hashCode(), visible);
    }

    private static void addPaddingBottom(View view, int addedPadding) {
        view.setPadding(view.getPaddingLeft(),
                view.getPaddingTop(),
                view.getPaddingRight(),
                view.getPaddingBottom() + addedPadding);
    }
}
