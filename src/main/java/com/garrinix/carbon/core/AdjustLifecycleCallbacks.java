/*
 * Reports resume and pause of CarbonBaseActivity screens to the default Adjust instance; CarbonApp
 * registers it only after Adjust is set up.
 */
package com.garrinix.carbon.core;

import com.adjust.sdk.Adjust;

final class AdjustLifecycleCallbacks extends CarbonActivityLifecycleCallbacks {
    @Override
    protected final void onActivityResumed(CarbonBaseActivity activity) {
        super.onActivityResumed(activity);
        Adjust.getDefaultInstance().onResume();
    }

    @Override
    protected final void onActivityPaused(CarbonBaseActivity activity) {
        Adjust.getDefaultInstance().onPause();
        super.onActivityPaused(activity);
    }
}
