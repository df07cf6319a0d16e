/*
 * Listens to the accelerometer, the light sensor and, when the level setting is on, the
 * orientation sensor. It turns their readings into a device angle, a snapped UI rotation, a dark
 * flag and level values for one listener. Accelerometer samples are smoothed, converted to an
 * angle from 0 to 360 degrees and passed to CameraController. They are then snapped to quarter
 * turns with 60 degrees of hysteresis before onUIRotate fires. start and stop set the enabled flag
 * at once and do the registration on a background task, where the flag lets the latest call win.
 */
package app.camera;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import app.camera2.CameraController;

public class OrientationSensor implements SensorEventListener {
    private int uiRotation;
    private int lastOrientation;
    /**
     * The last snapped rotation (0, 90, 180 or 270) that onUIRotate was based on.
     */
    private int lastUiRotation;
    private boolean isDark;
    private OrientationListener listener;
    private final Context context;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor lightSensor;
    private Sensor orientationSensor;
    private Sensor magneticSensor;

    private boolean accelerometerRegistered;
    private boolean lightRegistered;
    private boolean orientationRegistered;

    private WindowManager windowManager;
    private final Object lock = new Object();

    private double lastDegrees;
    private double orientationDegrees;
    /**
     * Low-pass filtered accelerometer values, starting at zero.
     */
    private final float[] smoothedValues = new float[3];
    private boolean enabled;

    public OrientationSensor(Application application) {
        this.context = application;
    }

    private Sensor getAccelerometer() {
        if (accelerometer == null) {
            synchronized (lock) {
                if (accelerometer == null) {
                    accelerometer = getSensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                }
            }
        }
        return accelerometer;
    }

    private Sensor getLightSensor() {
        if (lightSensor == null) {
            synchronized (lock) {
                if (lightSensor == null) {
                    lightSensor = getSensorManager().getDefaultSensor(Sensor.TYPE_LIGHT);
                }
            }
        }
        return lightSensor;
    }

    private Sensor getMagneticSensor() {
        if (magneticSensor == null) {
            synchronized (lock) {
                if (magneticSensor == null) {
                    magneticSensor = getSensorManager().getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                }
            }
        }
        return magneticSensor;
    }

    private Sensor getOrientationSensor() {
        if (orientationSensor == null) {
            synchronized (lock) {
                if (orientationSensor == null) {
                    orientationSensor = getSensorManager().getDefaultSensor(Sensor.TYPE_ORIENTATION);
                }
            }
        }
        return orientationSensor;
    }

    private SensorManager getSensorManager() {
        if (sensorManager == null) {
            synchronized (lock) {
                if (sensorManager == null) {
                    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                }
            }
        }
        return sensorManager;
    }

    private WindowManager getWindowManager() {
        if (windowManager == null) {
            synchronized (lock) {
                if (windowManager == null) {
                    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                }
            }
        }
        return windowManager;
    }

    public int getLastOrientation() {
        return lastOrientation;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The negated axes are used only for the tilt test; the filter below uses the raw
            // values.
            final float x = -event.values[0];
            final float y = -event.values[1];
            final float z = -event.values[2];
            float m = x * x + y * y;

            // Continues only while the horizontal component squared is at least a fifth of the
            // vertical one squared, that is, while the device is tilted away from lying flat; flat
            // readings report -1 to the listener.
            if (m >= z * z / 5.0f) {
                for (int axis = 0; axis < 3; axis++) {
                    // Each axis keeps 80% of its old value and takes about 20% of the new one,
                    // which damps jitter.
                    smoothedValues[axis] = (smoothedValues[axis] * 0.8f) + ((event.values[axis] * 0.19999999f));
                }

                double magnitude = Math.sqrt((double) smoothedValues[0] * smoothedValues[0] + (double) smoothedValues[1] * smoothedValues[1] + (double) smoothedValues[2] * smoothedValues[2]);
                // A near-zero vector has no usable direction and yields -1.
                if (magnitude > 0.00000001) {
                    // atan2 of -x over y gives -180 to 180 degrees; negative results get 360
                    // added, so for example -30 becomes 330.
                    orientationDegrees = Math.atan2(-smoothedValues[0], smoothedValues[1]) * 180.0 / Math.PI;
                    if (orientationDegrees < -0.0) {
                        orientationDegrees = orientationDegrees + 360.0;
                    }
                    magnitude = orientationDegrees;
                } else {
                    magnitude = -1;
                }
                lastDegrees = magnitude;
                // Rounding can give 360 for angles from 359.5 up.
                final int orientation = (int) Math.round(lastDegrees);
                if (listener != null) {
                    listener.onOrientationChanged(orientation);
                }

                if (orientation == -1)
                    return;

                lastOrientation = orientation;

                // Shortest angular distance to the current UI rotation; for example, 350 against 0
                // gives 350, which folds to 10.
                int diffAngle = Math.abs(orientation - lastUiRotation);
                if (diffAngle > 180) {
                    diffAngle = 360 - diffAngle;
                }

                // Rounds to the nearest quarter turn; for example, 100 gives 145 / 90 * 90 = 90,
                // and 320 gives 360. CameraController receives this snapped value and the raw
                // angle on every accepted sample.
                final int ui_orientation = (orientation + 45) / 90 * 90;
                CameraController.getInstance().updateOrientation(ui_orientation, lastOrientation);
                // The UI rotation changes only after the angle moves more than 60 degrees from it,
                // so small wobbles near a 45 degree boundary do not flip it; the modulo maps 360
                // to 0.
                if (diffAngle > 60) {
                    final int diffUIAngle = ui_orientation % 360;
                    if (diffUIAngle != lastUiRotation) {
                        lastUiRotation = diffUIAngle;
                        //判断当前是竖屏还是横屏
                        int rotation = 0;
                        switch (getWindowManager().getDefaultDisplay().getRotation()) {
                            case Surface.ROTATION_0:
                                rotation = 0;
                                break;
                            case Surface.ROTATION_90:
                                rotation = 90;
                                break;
                            case Surface.ROTATION_180:
                                rotation = 180;
                                break;
                            case Surface.ROTATION_270:
                                rotation = 270;
                                break;
                        }
                        // Combines the snapped device angle with the display rotation and inverts
                        // the sum; for example, 90 with display rotation 0 gives (360 - 90) % 360
                        // = 270.
                        uiRotation = (360 - (lastUiRotation + rotation) % 360) % 360;
                        if (listener != null) {
                            listener.onUIRotate(uiRotation);
                        }
                    }
                }
            } else if (listener != null) {
                listener.onOrientationChanged(-1);
            }

        } else if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            // Readings of 5 lux or less count as dark.
            isDark = event.values[0] <= 5.0f;
        } else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            Sensor acc = getAccelerometer();
            Sensor mag = getMagneticSensor();
            // Level values are forwarded only when both the accelerometer and the magnetic sensor
            // exist.
            if (acc == null || mag == null) {
                return;
            }
            if (listener != null) {
                listener.onLevelChanged(event.values);
            }
        }
    }

    public int getUiRotation() {
        return uiRotation;
    }

    public boolean isDark() {
        return isDark;
    }

    public void stop() {
        enabled = false;
        // Unregistering runs away from the caller's thread through executeIo. A single
        // unregisterListener call detaches this listener from every sensor, so all three
        // registered flags are cleared.
        ThreadPools.executeIo(new Runnable() {
            @Override
            public void run() {
                if (enabled) {
                    // started again before this task ran
                    return;
                }
                // With no sensor present nothing was ever registered, so there is nothing to
                // remove.
                if (getSensorManager() == null || (getAccelerometer() == null && getLightSensor() == null && getOrientationSensor() == null)) {
                    return;
                }
                getSensorManager().unregisterListener(OrientationSensor.this);
                accelerometerRegistered = false;
                lightRegistered = false;
                orientationRegistered = false;
            }
        });
    }

    public void start() {
        enabled = true;
        // Registration happens in a background task, and each registered flag stops repeated start
        // calls from registering a sensor twice.
        ThreadPools.executeIo(new Runnable() {
            @Override
            public void run() {
                if (!enabled) {
                    // stopped again before this task ran
                    return;
                }
                if (getSensorManager() != null) {
                    if (getAccelerometer() != null && !accelerometerRegistered) {
                        getSensorManager().registerListener(OrientationSensor.this, getAccelerometer(), SensorManager.SENSOR_DELAY_NORMAL);
                        accelerometerRegistered = true;
                    }
                    if (getLightSensor() != null && !lightRegistered) {
                        getSensorManager().registerListener(OrientationSensor.this, getLightSensor(), SensorManager.SENSOR_DELAY_NORMAL);
                        lightRegistered = true;
                    }
                    // The orientation sensor is used only when the level setting is on, and it is
                    // sampled at the faster UI rate.
                    if (CameraPreferences.getInstance().isLevelSpirit() && getOrientationSensor() != null && !orientationRegistered) {
                        getSensorManager().registerListener(OrientationSensor.this, getOrientationSensor(), SensorManager.SENSOR_DELAY_UI);
                        orientationRegistered = true;
                    }
                }
            }
        });
    }

    public void setListener(OrientationListener listener) {
        this.listener = listener;
    }

    public interface OrientationListener {
        void onOrientationChanged(int orientation);

        void onUIRotate(int rotation);

        void onLevelChanged(float[] values);
    }
}
