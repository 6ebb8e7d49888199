/*
 * Base activity that listens to the proximity and accelerometer sensors while it is in the
 * foreground. onCreate looks both sensors up, onResume registers this activity for them and
 * onPause unregisters it. Only accelerometer readings are kept, as the latest values array, and
 * getSensorRotation turns them into an angle for subclasses.
 */
package es.cynotix.android.kisses.activities;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

public abstract class OrientationAwareActivity extends SlidingSherlockFragmentActivity implements
        SensorEventListener {

    private SensorManager mSensorManager;
    private Sensor mProximitySensor;
    private Sensor mAccelerometerSensor;

    private float[] mAxisValues = null;
    int mRotation = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    protected void onResume() {
        super.onResume();
        mSensorManager.registerListener(this, mProximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(this, mAccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // Keeps a reference to the event's own array rather than a copy; proximity events
                // are received but ignored.
                mAxisValues = event.values;
                break;
        }
    }

    public float getSensorRotation() {
        float sensorRotation = 0;
        // Returns 0 until the first accelerometer event arrives.
        if (mAxisValues != null && mAxisValues.length != 0) {
            if (mAxisValues[1] > 0) {
                // Treats x times 10 as degrees. With y > 0 and x = 3 this gives 30. With y <= 0
                // and x = 3 it gives 180 - 30 = 150, and with x = -3 it gives -180 + 30 = -150.
                sensorRotation = mAxisValues[0] * 10;
            } else if (mAxisValues[0] > 0) {
                sensorRotation = 180 - mAxisValues[0] * 10;

            } else {
                sensorRotation = -180 - mAxisValues[0] * 10;
            }
        }
        return sensorRotation;
    }

}
