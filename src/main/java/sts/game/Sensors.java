/*
 * Reads the device's rotation vector sensor and feeds two tilt angles to native code as motion
 * input. install registers one listener on its first call and, on each call, only updates whether
 * the angles are negated; remove unregisters it and clears the static state so a later install
 * starts over. The listener turns every reading into a quaternion, derives pitch and roll, and
 * passes them on.
 */
package sts.game;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class Sensors
{
    private static SensorManager ms_sensorManager;
    private static Sensor ms_sensor;
    private static Listener ms_listener;

    public static void install(Context context, boolean flip)
    {
        if (ms_sensorManager == null)
        {
            ms_sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
            ms_sensor = ms_sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

            ms_listener = new Listener();
            // sampling period in microseconds
            ms_sensorManager.registerListener(ms_listener, ms_sensor, 10000);
        }

        // Set from the caller's thread and read in the sensor callback, hence the atomic flag.
        ms_listener.m_flip.set(flip);
    }

    public static void remove()
    {
        // Clearing the fields lets the next install register a fresh listener.
        ms_sensorManager.unregisterListener(ms_listener);
        ms_listener = null;
        ms_sensor = null;
        ms_sensorManager = null;
    }

    private static class Listener implements SensorEventListener
    {
        public AtomicBoolean m_flip = new AtomicBoolean();

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) { }

        @Override
        public void onSensorChanged(SensorEvent event)
        {
            if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR)
            {
                final float[] quaternion = new float[4];
                // The quaternion comes back ordered w, x, y, z.
                SensorManager.getQuaternionFromVector(quaternion, event.values);
                final float w = quaternion[0];
                final float x = quaternion[1];
                final float y = quaternion[2];
                final float z = quaternion[3];
                // atan2 keeps both angles in radians between -π and π.
                final float pitch = (float)Math.atan2(2 * (w * x + y * z), 1 - 2 * (x * x - z * z));
                final float roll  = (float)Math.atan2(2 * (w * y - x * z), 1 - 2 * (y * y - z * z));

                // Flipping negates both angles but keeps their order: roll first, then pitch.
                if (m_flip.get())
                    GameActivity.Jni.setMotion(-roll, -pitch);
                else
                    GameActivity.Jni.setMotion(roll, pitch);
            }
        }
    }
}
