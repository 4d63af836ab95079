/*
 * Tracks linear acceleration from the device sensor and reports whether the latest reading is
 * below a small threshold. startListening registers a listener at the fastest rate, and
 * stopListening removes it. Each event clamps the three axes and integrates damped velocity and
 * position. isStable reads only the latest clamped acceleration.
 */
package com.sap.cloud.mobile.fiori.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.core.content.ContextCompat;

public class DeviceShakeDetector {

    /**
     * Converts sensor timestamps from nanoseconds to seconds.
     */
    private static final float NS2S = 1.0f / 1000000000.0f;
    /**
     * Clamp limit for each acceleration axis, in the sensor's meters per second squared.
     */
    private static final float MAX_ACC = 5.0f;
    private static final float MAX_POS_SHIFT = 100.0f;
    private static final double SHAKE_THRESHOLD = 0.18;
    private final float[] velocity = new float[3];
    private final float[] position = new float[3];
    private Sensor mAccelerometer;
    private SensorManager mSensorManager;
    private final double[] mAcceleration = new double[3];
    private long timestamp = 0;
    private final SensorEventListener mSensorEventListener;

    public DeviceShakeDetector(Context context) {
        mSensorManager = ContextCompat.getSystemService(context, SensorManager.class);
        if (mSensorManager != null) {
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        }
        mSensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // A timestamp of 0 marks the first event, which has no earlier time to form dT, so
                // it only zeroes velocity and position and stores the clamped acceleration.
                if (timestamp != 0) {
                    mAcceleration[0] = rangeValue(event.values[0],-MAX_ACC,MAX_ACC);
                    mAcceleration[1] = rangeValue(event.values[1],-MAX_ACC,MAX_ACC);
                    mAcceleration[2] = rangeValue(event.values[2],-MAX_ACC, MAX_ACC);
                    float dT = (event.timestamp - timestamp) * NS2S;
                    for (int index = 0; index < 3; ++index) {
                        // Each step adds acceleration times dT and removes a fifth of the old
                        // velocity; position adds velocity scaled by 10000 times dT and loses a
                        // tenth. Example: acceleration 5, dT 0.01 s and a zero start give velocity
                        // 0.05 and position 5.
                        velocity[index] += (mAcceleration[index] * dT - velocity[index] * 0.2f);
                        // A NaN or infinite velocity is reset to 0 so that it does not carry into
                        // the position or later steps.
                        velocity[index] = fixNanOrInfinite(velocity[index]);
                        position[index] += (velocity[index] * 10000 * dT - position[index] * 0.1f);
                        position[index] = rangeValue(position[index], -MAX_POS_SHIFT, MAX_POS_SHIFT);
                    }
                } else {
                    velocity[0] = velocity[1] = velocity[2] = 0.0f;
                    position[0] = position[1] = position[2] = 0.0f;
                    mAcceleration[0] = rangeValue(event.values[0],-MAX_ACC,MAX_ACC);
                    mAcceleration[1] = rangeValue(event.values[1],-MAX_ACC,MAX_ACC);
                    mAcceleration[2] = rangeValue(event.values[2],-MAX_ACC, MAX_ACC);
                }
                // Stored in both branches, so no later event takes the first-event path again;
                // stopListening leaves it unchanged.
                timestamp = event.timestamp;
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
    }

    private static float rangeValue(float num, float min, float max) {
        if (num > max) return max;
        else if (num < min) return min;
        return num;
    }

    private static float fixNanOrInfinite(float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) return 0.0f;
        else return value;
    }

    void stopListening() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorEventListener);
        }
    }

    void startListening() {
        // Does nothing when no SensorManager was obtained.
        if (mSensorManager != null) {
            mSensorManager.registerListener(
                    mSensorEventListener,
                    mAccelerometer,
                    SensorManager.SENSOR_DELAY_FASTEST);
        }
    }

    public boolean isStable() {
        // Magnitude of the clamped acceleration vector: (0.1, 0.1, 0.1) gives about 0.173 and
        // counts as stable, while (0.2, 0, 0) does not. Before any event all axes are 0, so it
        // returns true.
        double accelerated = Math.sqrt(mAcceleration[0] * mAcceleration[0] +
                mAcceleration[1] * mAcceleration[1] +
                mAcceleration[2] * mAcceleration[2]);
        return accelerated <= SHAKE_THRESHOLD;
    }
}
