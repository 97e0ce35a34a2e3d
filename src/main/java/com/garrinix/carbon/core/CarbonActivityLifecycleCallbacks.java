/*
 * Adapter over Application.ActivityLifecycleCallbacks that passes each event on, cast to
 * CarbonBaseActivity, to protected no-op hooks only when the activity is a CarbonBaseActivity.
 * Subclasses override just the hooks they need; events for other activities are dropped.
 */
package com.garrinix.carbon.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

abstract class CarbonActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * instanceof is false for null, so a null activity is also filtered out.
     */
    private boolean isCarbonActivity(Activity activity) {
        return activity instanceof CarbonBaseActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (isCarbonActivity(activity)) {
            // The cast holds because of the check above; the call goes to the overload taking
            // CarbonBaseActivity, not back to this method.
            onActivityCreated((CarbonBaseActivity) activity, savedInstanceState);
        }
    }

    /**
     * Empty by default, so a subclass that calls super in an override adds no behaviour.
     */
    protected void onActivityCreated(CarbonBaseActivity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (isCarbonActivity(activity)) {
            onActivityStarted((CarbonBaseActivity) activity);
        }
    }

    protected void onActivityStarted(CarbonBaseActivity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isCarbonActivity(activity)) {
            onActivityResumed((CarbonBaseActivity) activity);
        }
    }

    protected void onActivityResumed(CarbonBaseActivity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isCarbonActivity(activity)) {
            onActivityPaused((CarbonBaseActivity) activity);
        }
    }

    protected void onActivityPaused(CarbonBaseActivity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (isCarbonActivity(activity)) {
            onActivityStopped((CarbonBaseActivity) activity);
        }
    }

    protected void onActivityStopped(CarbonBaseActivity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // The same outState is handed to the hook, so a subclass can write state into it.
        if (isCarbonActivity(activity)) {
            onActivitySaveInstanceState((CarbonBaseActivity) activity, outState);
        }
    }

    protected void onActivitySaveInstanceState(CarbonBaseActivity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (isCarbonActivity(activity)) {
            onActivityDestroyed((CarbonBaseActivity) activity);
        }
    }

    protected void onActivityDestroyed(CarbonBaseActivity activity) {
    }
}
