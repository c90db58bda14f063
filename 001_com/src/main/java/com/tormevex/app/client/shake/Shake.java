/*
 * Turns accelerometer readings into shake callbacks for one listener at a time. There is one Shake
 * per process. It is built by the first getInstance call, which keeps that call's Activity and
 * registers the inner SQSensorListener with the SensorManager. The listener handles at most one
 * reading per 100 ms, measures how far the three axes moved since the last handled reading, and
 * calls the ShakeListener when the scaled result passes the threshold. addShakeCallBackListener
 * sets the callback and registers the sensor; removeShakeCallBackListener unregisters it and
 * clears the callback.
 */
package com.tormevex.app.client.shake;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class Shake {
    /**
     * Once set, later getInstance calls ignore their Activity argument and return this same
     * object.
     */
    private static Shake instance = null;
    private Activity activity;
    /**
     * Current callback. It is set by addShakeCallBackListener, cleared by
     * removeShakeCallBackListener, and called by onSensorChanged.
     */
    private ShakeListener sqlistener;
    private SQSensorListener listener;
    private SensorManager sensorManager;

    public interface ShakeListener {
        void shake();
    }

    /**
     * The accelerometer listener is registered here, and again by each add.
     */
    private Shake(Activity mActivity) {
        activity = mActivity;
        listener = new SQSensorListener();
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(listener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    public static Shake getInstance(Activity mactivity) {
        // Built lazily on the first call, using that call's Activity for the SensorManager lookup.
        if (instance == null) {
            instance = new Shake(mactivity);
        }

        return instance;
    }

    public void addShakeCallBackListener(ShakeListener sqlistener) {
        this.sqlistener = sqlistener;
        // Registers again, because removeShakeCallBackListener unregisters the same listener
        // object.
        sensorManager.registerListener(listener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Unregisters the sensor; the singleton stays, and a later add registers it again.
     */
    public void removeShakeCallBackListener() {
        sensorManager.unregisterListener(listener);
        sqlistener = null;
    }

    public class SQSensorListener implements SensorEventListener {
        /**
         * Compared with the scaled speed computed in onSensorChanged, not with a raw acceleration.
         */
        public int shakeThreshold = 4000;
        /**
         * Minimum number of milliseconds between two readings that are processed.
         */
        static final int UPDATE_INTERVAL = 100;
        long mLastUpdateTime;
        float mLastX;
        float mLastY;
        float mLastZ;

        public void onSensorChanged(SensorEvent event) {
            long currentTime = System.currentTimeMillis();
            long timeInterval = currentTime - mLastUpdateTime;
            // Readings that arrive sooner are dropped, so timeInterval is at least 100 in the
            // division below. On the first reading mLastUpdateTime is 0, so the interval is the
            // whole epoch time and the speed is close to zero.
            if (timeInterval < UPDATE_INTERVAL)
                return;
            mLastUpdateTime = currentTime;
            // 現在の加速度センサの値を取得
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            float deltaX = x - mLastX;
            float deltaY = y - mLastY;
            float deltaZ = z - mLastZ;

            mLastX = x;
            mLastY = y;
            mLastZ = z;

            // 加速度を計算
            float speed = (float) (Math.sqrt(deltaX * deltaX + deltaY * deltaY
                    + deltaZ * deltaZ)
                    / timeInterval * 10000);

            if (speed > shakeThreshold) {
                sqlistener.shake();
            }
        }

        /**
         * Accuracy changes are ignored.
         */
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
