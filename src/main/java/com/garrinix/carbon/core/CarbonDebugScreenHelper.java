/*
 * Closes the debug screen belonging to each CarbonBaseActivity when that activity is destroyed,
 * after the base callback has run.
 */
package com.garrinix.carbon.core;

import com.garrinix.carbon.debugscreen.CarbonDebugScreen;

final class CarbonDebugScreenHelper extends CarbonActivityLifecycleCallbacks {

    @Override
    protected final void onActivityDestroyed(CarbonBaseActivity activity) {
        super.onActivityDestroyed(activity);

        CarbonDebugScreen.close(activity);
    }
}
