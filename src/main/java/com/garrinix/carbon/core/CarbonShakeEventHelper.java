package com.garrinix.carbon.core;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;

import de.greenrobot.event.EventBus;

/**
 * Lifecycle hook that listens for shakes only while an activity is resumed, and keeps the
 * activity's EventBus registration in step with that window.
 */
final class CarbonShakeEventHelper extends CarbonActivityLifecycleCallbacks {
    private CarbonShakeDetector shakeDetector;
    private SensorManager sensorManager;
    private Sensor accelerometer;

    @Override
    protected final void onActivityCreated(CarbonBaseActivity activity, Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Null on devices without an accelerometer; resume and pause then do nothing.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shakeDetector = CarbonShakeDetector.create();
    }

    @Override
    protected final void onActivityResumed(CarbonBaseActivity activity) {
        super.onActivityResumed(activity);

        if (accelerometer != null) {
            // The isRegistered check stops a second register for the same activity when it
            // resumes again.
            if (!EventBus.getDefault().isRegistered(activity)) EventBus.getDefault().register(activity);
            sensorManager.registerListener(shakeDetector, accelerometer,
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected final void onActivityPaused(CarbonBaseActivity activity) {
        super.onActivityPaused(activity);

        if (accelerometer != null) {
            // Unregister only if registered, mirroring the guard in onActivityResumed.
            if (EventBus.getDefault().isRegistered(activity)) EventBus.getDefault().unregister(activity);
            sensorManager.unregisterListener(shakeDetector);
        }
    }
}
