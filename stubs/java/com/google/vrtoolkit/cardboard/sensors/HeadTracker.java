// A plain stand-in for the Cardboard VR SDK's head tracker (a device SDK that no registry serves),
// with only the members the app calls.
package com.google.vrtoolkit.cardboard.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;

/** Head tracker: the head view follows the rotation vector sensor; with no such sensor, identity. */
public class HeadTracker implements SensorEventListener {

    private final SensorManager sensors;
    private final float[] rotation = new float[16];

    public HeadTracker(Context context) {
        sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Matrix.setIdentityM(rotation, 0);
    }

    /** Starts tracking. */
    public void startTracking() {
        Sensor sensor = sensors == null ? null : sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null)
            sensors.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    /** Stops tracking. */
    public void stopTracking() {
        if (sensors != null)
            sensors.unregisterListener(this);
    }

    /** Writes the current head view (world to head) at offset. */
    public synchronized void getLastHeadView(float[] headView, int offset) {
        System.arraycopy(rotation, 0, headView, offset, 16);
    }

    /** The sensor's 4x4 rotation, row-major, is the world-to-device view in OpenGL's column order. */
    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
