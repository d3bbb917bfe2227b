// Plain stand-in for the repackaged ZXing capture module's ambient light watcher (a device
// sensor, not served): listens to the light sensor while scanning.
package com.google.zxing.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.google.zxing.camera.CameraManager;

public class AmbientLightManager implements SensorEventListener {
    private final Context context;
    private boolean listening;

    public AmbientLightManager(Context context) {
        this.context = context;
    }

    /** Starts listening while the camera scans. */
    public void a(CameraManager cameraManager) {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor light = sensors.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (light != null) {
            listening = sensors.registerListener(this, light, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /** Stops listening. */
    public void a() {
        if (listening) {
            ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
            listening = false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
