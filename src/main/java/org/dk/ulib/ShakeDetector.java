/*
 * Detects shakes from the accelerometer and forwards every reading to a single ShakeListener. All
 * state is static, so one detector serves the whole process. startListening registers one shared
 * SensorEventListener at game rate, stopListening unregisters it, and isSupported caches whether
 * an accelerometer exists. Each reading compares the sum of the three axes with the previous sum
 * and divides by the elapsed nanoseconds. onShake fires above a threshold scaled by
 * GameState.shakeSense, and only once minShakeIntervalNs has passed since the last shake.
 */
package org.dk.ulib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public final class ShakeDetector {
    private static ShakeListener shakeListener;
    private static SensorManager sensorManager;
    private static Sensor sensor;
    /**
     * Null until isSupported first runs, then fixed for the life of the process.
     */
    private static Boolean supported;

    /**
     * Minimum time between successive shake events, in nanoseconds (1/1000000000 of a second).
     */
    private static int minShakeIntervalNs = 200000000;

    /**
     * Set from the result of registerListener, so it stays false when registration fails or no
     * accelerometer exists.
     */
    private static boolean listening = false;

    public static boolean isListening() {
        return listening;
    }

    /**
     * Returns true if there is an accelerometer available. Call before calling {@link #startListening}
     *
     * @param context a {@link Context} used to get the {@link SensorManager} system service.
     * @return true if there is an accelerometer available.
     */
    public static boolean isSupported(Context context) {
        if (supported == null) {
            // A null context caches false, so a later call with a real context still answers
            // false.
            if (context != null) {
                sensorManager = (SensorManager) context.
                        getSystemService(Context.SENSOR_SERVICE);

                List sensors = sensorManager.getSensorList(
                        Sensor.TYPE_ACCELEROMETER);

                supported = new Boolean(sensors.size() > 0);
            } else {
                supported = Boolean.FALSE;
            }
        }
        return supported;
    }

    /**
     * Unregisters the sensor listener and stops receiving callbacks from
     * this class.
     */
    public static void stopListening() {
        // Cleared before unregistering, so isListening reports false even if unregistering throws.
        listening = false;
        try {
            if (sensorManager != null && sensorEventListener != null) {
                sensorManager.unregisterListener(sensorEventListener);
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * An event listener for accelerometer events.
     */
    private static SensorEventListener sensorEventListener =
            new SensorEventListener() {
                // These fields live in the single static listener, so they survive a stop and
                // restart. The first reading after a restart is compared with the last one before
                // the stop, across the whole gap.
                private long timestamp = 0;
                private long deltaTime = 0;
                private long lastShakeCheckTime = 0;
                private long lastShakeTime = 0;
                private float accelX = 0;
                private float accelY = 0;
                private float accelZ = 0;
                private float lastAccelX = 0;
                private float lastAccelY = 0;
                private float lastAccelZ = 0;
                private float shakeMagnitude = 0;

                @Override
                public final void onAccuracyChanged(Sensor sensor,
                                                    int accuracy) {
                    // Empty
                }

                @Override
                public final void onSensorChanged(SensorEvent event) {
                    timestamp = event.timestamp;
                    accelX = event.values[0];
                    accelY = event.values[1];
                    accelZ = event.values[2];
                    // A zero value means no reading has arrived yet. The first reading only sets
                    // the baseline and can never trigger a shake.
                    if (lastShakeCheckTime == 0) {
                        lastShakeCheckTime = timestamp;
                        lastShakeTime = timestamp;
                        lastAccelX = accelX;
                        lastAccelY = accelY;
                        lastAccelZ = accelZ;
                    } else {
                        deltaTime = timestamp - lastShakeCheckTime;
                        // Non-increasing timestamps are skipped without moving the baseline, which
                        // also avoids dividing by zero.
                        if (deltaTime > 0) {
                            shakeMagnitude = Math.
                                    abs((accelX + accelY + accelZ -
                                            lastAccelX - lastAccelY - lastAccelZ)) /
                                    deltaTime;
                            // The threshold is (0.8 + 0.05 * shakeSense) / 10 * 0.000001 per
                            // nanosecond, which is 0.00000008 at shakeSense 0 and 0.0000001 at
                            // shakeSense 4. An axis-sum change of 2.0 over 20000000 ns gives
                            // 0.0000001. That fires at shakeSense 0 but not at 4, because the test
                            // is strictly greater.
                            if (shakeMagnitude >
                                    (float) (0.8 + 0.05 * GameState.shakeSense) / 10f * 0.000001f &&
                                    (timestamp - lastShakeTime) >= minShakeIntervalNs) {
                                shakeListener.onShake(shakeMagnitude);
                                lastShakeTime = timestamp;
                            }
                            // The baseline moves on every valid reading, shake or not, so the
                            // magnitude always measures change since the previous reading.
                            lastAccelX = accelX;
                            lastAccelY = accelY;
                            lastAccelZ = accelZ;
                            lastShakeCheckTime = timestamp;
                        }
                    }
                    // Called for every reading, including the first, so shakeListener must already
                    // be set when readings arrive.
                    shakeListener.onAccelerationChanged(accelX, accelY, accelZ);
                }
            };

    public static void startListening(
            ShakeListener detectorListener,
            Context context) {
        if (!listening) {
            sensorManager = (SensorManager) context.
                    getSystemService(Context.
                            SENSOR_SERVICE);
            List sensors = sensorManager.getSensorList(
                    Sensor.TYPE_ACCELEROMETER);

            // Only the first accelerometer is used. If there is none, nothing is registered and
            // the previous shakeListener is kept.
            if (sensors.size() > 0) {
                sensor = (Sensor) sensors.get(0);
                listening = sensorManager.
                        registerListener(
                                sensorEventListener,
                                sensor, SensorManager.
                                        SENSOR_DELAY_GAME);
                shakeListener = detectorListener;
            }
        }
    }
}
