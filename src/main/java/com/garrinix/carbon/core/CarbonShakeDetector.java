/*
 * Turns accelerometer readings into ShakeEvent posts on the default EventBus. Each reading is
 * scaled to units of gravity and its magnitude is compared with SHAKE_THRESHOLD_GRAVITY. Posts are
 * kept at least 500 ms apart by remembering when the last accepted shake happened.
 */
package com.garrinix.carbon.core;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import de.greenrobot.event.EventBus;

import com.garrinix.carbon.event.ShakeEvent;

final class CarbonShakeDetector implements SensorEventListener {
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
    private static final int SHAKE_SLOP_TIME_MS = 500;

    private long shakeTimestamp;

    static CarbonShakeDetector create() {
        return new CarbonShakeDetector();
    }

    private CarbonShakeDetector() {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float gX = x / SensorManager.GRAVITY_EARTH;
        float gY = y / SensorManager.GRAVITY_EARTH;
        float gZ = z / SensorManager.GRAVITY_EARTH;

        // gForce will be close to 1 when there is no movement.
        float gForce = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);

        // Example: a reading of (20, 20, 0) m/s² gives about 2.04 g on each of two axes and a
        // magnitude of about 2.88, which is above 2.7 and counts as a shake.
        if (gForce > SHAKE_THRESHOLD_GRAVITY) {
            final long now = System.nanoTime();
            // ignore shake events too close to each other (500ms)
            if (shakeTimestamp + SHAKE_SLOP_TIME_MS * 1000000L > now) {
                return;
            }

            // Only accepted shakes move the window, so a continuous shake posts at most once every
            // 500 ms.
            shakeTimestamp = now;

            EventBus.getDefault().post(new ShakeEvent());
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        // ignore
    }
}
