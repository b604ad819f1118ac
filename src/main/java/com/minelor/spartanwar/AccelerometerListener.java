package com.minelor.spartanwar;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.minelor.spartanwar.utils.gl.GL2JNILib;

class AccelerometerListener implements SensorEventListener {

	final GameActivity activity;

	AccelerometerListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// This method is intentionally empty.
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Scales m/s^2 by -1/9.81 before passing the values to native code.
		final float s2 = -0.101936795f;
		float x = (event.values[0]) * s2;
		float y = (event.values[1]) * s2;
		float z = (event.values[2]) * s2;

		// Called for every sensor event while the listener is registered at SENSOR_DELAY_GAME.
		GL2JNILib.accelerometerEvent(x, y, z);
	}

}
