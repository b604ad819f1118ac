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
		final float scale = -0.101936795f;
		float x = (event.values[0]) * scale;
		float y = (event.values[1]) * scale;
		float z = (event.values[2]) * scale;

		// Called for every sensor event while the listener is registered at SENSOR_DELAY_GAME.
		GL2JNILib.accelerometerEvent(x, y, z);
	}

}
