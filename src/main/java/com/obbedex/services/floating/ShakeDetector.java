/*
 * Turns readings from the linear acceleration sensor into onShake calls, at most one every two
 * seconds. setListening registers or removes one internal SensorEventListener with the
 * SensorManager of the given context. That listener checks the z-axis value and fires when it
 * reaches 10 in either direction. After a shake, it ignores events until the two-second cooldown
 * has passed.
 */
package com.obbedex.services.floating;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

public class ShakeDetector {
    private final SensorEventListener sensorListener;
    private final ShakeListener listener;
    /**
     * Set to the construction time, so a shake within two seconds of creating the detector is
     * ignored.
     */
    private long lastShakeTime = SystemClock.elapsedRealtime();
    private boolean inCooldown = false;

    public interface ShakeListener {
        void onShake();
    }

    public ShakeDetector(ShakeListener listener) {
        this.listener = listener;
        this.sensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                try {
                    long currTime = SystemClock.elapsedRealtime();
                    float[] values;
                    float currVal;
                    // While cooling down, events within 2000 ms of the last shake return at once;
                    // the first later event clears the flag and is then tested normally.
                    if (inCooldown) {
                        // 处于冷却内则继续等待
                        if (lastShakeTime != -1 && (currTime - lastShakeTime) <= 2000) {
                            return;
                        }
                        inCooldown = false;
                    }
                    // Only the third component, the z axis, is tested: -12 or 11 passes, while 9.5
                    // does not.
                    if (event != null && (values = event.values).length >= 3 && ((currVal = values[2]) <= -10f || currVal >= 10f)) {
                        // The shake time is recorded even when there is no listener, but the
                        // cooldown flag is set only when a listener exists.
                        if (lastShakeTime == -1 || (currTime - lastShakeTime) > 2000) {
                            lastShakeTime = currTime;
                            if (ShakeDetector.this.listener != null) {
                                inCooldown = true;
                                ShakeDetector.this.listener.onShake();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
    }

    public void setListening(Context context, boolean listen) {
        if (context == null) {
            return;
        }
        try {
            // Events arrive at the SENSOR_DELAY_NORMAL rate. Unregistering without a sensor
            // removes the listener from every sensor, and failures are only printed.
            SensorManager mgr = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (sensorListener != null) {
                if (listen) {
                    Sensor sensor = mgr.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
                    mgr.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                } else {
                    mgr.unregisterListener(sensorListener);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
