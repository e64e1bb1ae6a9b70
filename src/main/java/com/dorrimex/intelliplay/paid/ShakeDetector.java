package com.dorrimex.intelliplay.paid;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

/**
 * Detects shakes on the accelerometer, as a total force above SHAKE_THRESHOLD_GRAVITY times
 * gravity, and counts consecutive shakes.
 */
public class ShakeDetector implements SensorEventListener {

	/**
	 * Static, so each constructor overwrites it for all instances. Level 1 gives 1.5, 2 gives
	 * 2.0, 3 gives 3.0, and any other level keeps the previous value.
	 */
	public static float SHAKE_THRESHOLD_GRAVITY = 2.0f;
	private static final int SHAKE_SLOP_TIME_MS = 500;
	private static final int SHAKE_COUNT_RESET_TIME_MS = 3000;
	private OnShakeListener mListener;
	private long mShakeTimestamp;
	private int mShakeCount;

	public ShakeDetector(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// parseInt throws if the stored level is not a number.
		switch (Integer.parseInt(sharedPreferences.getString("selectShake", "2"))) {
		case 1:
			SHAKE_THRESHOLD_GRAVITY = 1.5f;
			break;
		case 2:
			SHAKE_THRESHOLD_GRAVITY = 2.0f;
			break;
		case 3:
			SHAKE_THRESHOLD_GRAVITY = 3.0f;
			break;
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mListener = listener;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (mListener != null) {
			float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
			float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
			float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;

			// About 1 when the phone is still.
			float gForce = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);

			if (gForce > SHAKE_THRESHOLD_GRAVITY) {
				long now = System.currentTimeMillis();

				// ignore shake events too close to each other (500ms)
				if (mShakeTimestamp + SHAKE_SLOP_TIME_MS > now) {
					return;
				}

				// A gap over 3 s starts a new count.
				if (mShakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now) {
					mShakeCount = 0;
				}

				mShakeTimestamp = now;
				mShakeCount++;

				mListener.onShake(mShakeCount);
			}
		}
	}

	public static interface OnShakeListener {
		public void onShake(int count);
	}
}
