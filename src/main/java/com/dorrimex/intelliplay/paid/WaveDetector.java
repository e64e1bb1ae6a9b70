/*
 * Reads the first value of each sensor event as a distance and turns patterns of covering and
 * uncovering into play/pause, next or previous callbacks. A near reading counts a wave and starts
 * a 100 ms polling runnable that reports play/pause once the cover has lasted over a second. A far
 * reading cancels that poll and polls for next instead, and a second near reading before next
 * fires reports previous. setOnWaveListener must run first, because it creates the Handler on the
 * calling thread's looper and both runnables.
 */
package com.dorrimex.intelliplay.paid;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

public class WaveDetector implements SensorEventListener {
	float FAR_THRESHOLD = 5.0f;
	int waveCount = 0;
	/**
	 * Static; the constructor reads it from the waveDelay preference, and WaveSeekBarPreference
	 * overwrites it when its dialog is confirmed.
	 */
	public static int WAVE_DELAY = 700;// time difference between waves ....for moving to next
	private Handler waveHandler;
	private Runnable pauseRunner;
	private Runnable nextRunner;
	public long start = 0, nextEnd = 0, stop = 0, pauseEnd;

	float maxRange;

	public WaveDetector(float max, Context c) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(c);
		WAVE_DELAY = settings.getInt("waveDelay", 700);

		maxRange = max;
		Log.d("", "set wave delay in class=" + WAVE_DELAY);

	}

	public interface OnWaveListener {
		public void onWave(long action);// 0 = play/pause,1 = next, 2=prev
	}

	private OnWaveListener mListener;

	public void setOnWaveListener(OnWaveListener listener) {
		mListener = listener;
		waveHandler = new Handler();
		pauseRunner = new Runnable() {
			@Override
			public void run() {
				Log.d("", "pause running.........");
				pauseEnd = System.currentTimeMillis();
				if (((pauseEnd - start)) > 1000) {
					waveCount = 0;
					// Removes other queued copies of this runnable, since each near reading posts
					// another one.
					waveHandler.removeCallbacks(this);
					mListener.onWave(0);
				} else {
					waveHandler.postDelayed(this, 100);
				}
			}
		};
		nextRunner = new Runnable() {
			@Override
			public void run() {
				Log.d("", "next running.........");
				nextEnd = System.currentTimeMillis();
				// With a 700 ms delay, covering at 0 and uncovering at 200 ms starts checks from
				// about 300 ms on, and next fires at the first check after 700 ms.
				if (((nextEnd - start)) > WAVE_DELAY) {
					Log.d("", "calling next");
					waveCount = 0;
					waveHandler.removeCallbacks(this);
					mListener.onWave(1);
				} else {
					waveHandler.postDelayed(this, 100);
				}
			}
		};
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (mListener != null) {
			float distance = event.values[0];
			// A reading equal to the constructor's maxRange counts as far even when it is 5 or
			// less.
			Boolean isFar = (distance > FAR_THRESHOLD || distance == maxRange);

			if (isFar == false) {
				waveHandler.removeCallbacks(nextRunner);

				waveCount++;
				Log.d("", "wave count = " + waveCount);
				if (waveCount == 2) {
					Log.d("", "calling prev");
					mListener.onWave(2);
					waveCount = 0;
					return;
				}
				start = System.currentTimeMillis();
				waveHandler.postDelayed(pauseRunner, 100);

			}
			if (isFar != false) {
				// start stays 0 until the first near reading, so far readings before that post
				// nothing.
				if (start != 0) {
					waveHandler.removeCallbacks(pauseRunner);

					if (waveCount != 0)
						waveHandler.postDelayed(nextRunner, 100);
				}
			}
		}
	}
}
