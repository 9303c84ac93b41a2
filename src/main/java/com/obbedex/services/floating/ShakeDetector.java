/*
 * Turns linear-acceleration sensor events into shake callbacks. setListening registers or
 * unregisters one shared sensor listener. That listener fires onShake when the z-axis reading is
 * strong enough and then ignores events for two seconds.
 */
package com.obbedex.services.floating;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.obbedex.services.external.hex.Logger;

public class ShakeDetector {
  public interface ShakeListener {
    void onShake();
  }

  private final ShakeListener listener;
  /**
   * Starts at construction time, so no shake can be reported during the first two seconds after
   * the detector is created.
   */
  private long lastShakeTime = SystemClock.elapsedRealtime();
  private boolean inCooldown = false;

  public ShakeDetector(ShakeListener listener) {
    this.listener = listener;
  }

  public void setListening(Context context, boolean listening) {
    if (context == null) {
      return;
    }
    try {
      final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
      // This local shadows the ShakeListener field; it is the sensor listener, the one object
      // registered and unregistered.
      final SensorEventListener listener = sensorListener;
      if (listener != null) {
        if (listening) {
          sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_NORMAL);
        } else {
          sensorManager.unregisterListener(listener);
        }
      }
    } catch (Exception e) {
      Logger.logException(e);
    }
  }

  private final SensorEventListener sensorListener = new SensorEventListener() {
    @Override
    public void onSensorChanged(SensorEvent event) {
      try {
        final long now = SystemClock.elapsedRealtime();
        // During cooldown, events within 2000 ms of the last shake are dropped; the first later
        // event ends the cooldown and is then tested normally.
        if (inCooldown) {
          if (lastShakeTime != -1 && now - lastShakeTime <= 2000) {
            return;
          } else {
            inCooldown = false;
          }
        }
        if (event != null) {
          final float[] values = event.values;
          if (values.length >= 3) {
            final float z = values[2];
            // A strong z-axis acceleration outside the 2 second cooldown counts as a shake
            if ((z <= -10 || z >= 10)
                && (lastShakeTime == -1 || now - lastShakeTime > 2000)) {
              lastShakeTime = now;
              if (listener != null) {
                inCooldown = true;
                listener.onShake();
              }
            }
          }
        }
      } catch (Exception e) {
        Logger.logException(e);
      }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
  };
}
