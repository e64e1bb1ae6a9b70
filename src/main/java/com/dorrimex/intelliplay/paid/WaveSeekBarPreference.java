package com.dorrimex.intelliplay.paid;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Edits "waveDelay" in ms, from 500 to 5000, and shows it in seconds.
 */
public class WaveSeekBarPreference extends DialogPreference implements
		SeekBar.OnSeekBarChangeListener {
	private SeekBar seekBar = null;
	private TextView valueText = null;
	private int maximumValue = 0;
	private int minimumValue = 0;
	private int stepSize = 0;
	private String units = null;
	private int value = 0;
	SharedPreferences sharedpreference;

	public WaveSeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fixed range, step and units for the wave delay (in milliseconds)
		maximumValue = 5000;
		minimumValue =500;
		stepSize = 100;
		units = " Sec";
	}

	@Override
	protected View onCreateDialogView() {
		// Inflate our layout
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.wave_seekbar_preference, null);
		// Get the SeekBar and set the progress
		seekBar = (SeekBar) view.findViewById(R.id.seekbar);
		valueText = (TextView) view.findViewById(R.id.valueText);
		sharedpreference=PreferenceManager.getDefaultSharedPreferences(getContext());
		int pref=sharedpreference.getInt("waveDelay" , 700);
		Log.d("","pref value="+pref);
		// The listener is attached before setProgress, so the initial position also updates value,
		// except progress 0, which a new bar already has: value is set first for that one.
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setKeyProgressIncrement(stepSize);
		// SeekBar progress starts at 0, so it stores the value minus minimumValue. The max is
		// 4500.
		seekBar.setMax((maximumValue - minimumValue));
		Log.d("","max="+(maximumValue - minimumValue));
		// A stored 700 becomes progress 200.
		value = pref - minimumValue;
		seekBar.setProgress(pref - minimumValue);
		valueText.setText((pref/1000.0f) + units);
		
		return view;
	}

	@Override
	public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch) {
		if (stepSize >= 1) {
			// Validate against the step size
			value = Math.round(newValue / stepSize) * stepSize;
		} else {
			value = newValue;
		}
		float val=(value+minimumValue)/1000.0f;
		Log.d("", " value=" + val);
		valueText.setText(val + units);
	}

	public void onStartTrackingTouch(SeekBar seek) {
	}

	public void onStopTrackingTouch(SeekBar seek) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			Log.d("", "value == " + (value+minimumValue));
			// Updating the static lets existing detectors use the new delay on their next check.
			WaveDetector.WAVE_DELAY=value+minimumValue;
			SharedPreferences.Editor editor = sharedpreference.edit();
			editor.putInt("waveDelay", value+minimumValue);

			editor.commit();
			dialog.dismiss();
		}
		super.onClick(dialog, which);

	}

}
