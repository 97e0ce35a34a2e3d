/*
 * Keeps each CarbonBaseActivity's paused flag in step with the lifecycle: set false on resume and
 * true on pause.
 */
package com.garrinix.carbon.core;

final class CarbonActivityStateHelper extends CarbonActivityLifecycleCallbacks {
    @Override
    protected final void onActivityResumed(CarbonBaseActivity activity) {
        super.onActivityResumed(activity);
        activity.setPaused(false);
    }

    @Override
    protected final void onActivityPaused(CarbonBaseActivity activity) {
        super.onActivityPaused(activity);
        activity.setPaused(true);
    }
}
