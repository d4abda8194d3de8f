package org.dk.ulib;

/**
 * Callback for the shake and acceleration events.
 */
public interface ShakeListener {
    /**
     * Called when the change in acceleration between two readings, divided by the
     * time between them, is above the shake threshold and the minimum time since
     * the last shake has passed.
     * @param shakeMagnitude The change in acceleration per nanosecond.
     */
    public void onShake(float shakeMagnitude);

    /**
     * Called for every accelerometer reading.
     * @param accelX The current acceleration along the x axis.
     * @param accelY The current acceleration along the y axis.
     * @param accelZ The current acceleration along the z axis.
     */
    public void onAccelerationChanged(float accelX, float accelY, float accelZ);
}
