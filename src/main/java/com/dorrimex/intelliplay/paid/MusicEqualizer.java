/*
 * Runs the audio-effects screen: a waveform visualizer, one vertical slider per equalizer band, an
 * equalizer preset spinner and a reverb spinner. All of them act on the Equalizer, PresetReverb
 * and MediaPlayer held as static fields on MusicPlayerService. onCreate builds the visualizer,
 * then the sliders and presets, then the reverb spinner, and finally matches the toggle image and
 * the equalizer's enabled state to MusicPlayerService.EqualizerEnable. Slider moves apply band
 * levels at once, the toggle persists the enable flag, and onDestroy persists the reverb choice.
 */
package com.dorrimex.intelliplay.paid;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class MusicEqualizer extends Activity implements OnItemSelectedListener {

	/**
	 * setupVisualizerFxAndUI multiplies this by the screen density, so at density 2 the view is
	 * 200 pixels tall.
	 */
	private static final float VISUALIZER_HEIGHT_DIP = 100f;

	private Visualizer mVisualizer;
	private VisualizerView mVisualizerView;
	private Spinner reverbSpn;


	private SharedPreferences sharedPreferences;

	private LinearLayout mLinearLayout;
	
	/**
	 * Last reverb position passed to selectReverb; the toggle re-applies it and onDestroy saves
	 * it.
	 */
	private int reverbIndex;
	private Editor editor;
	private ImageView toggle;
	/**
	 * Serves as the preset loop counter in setEqualizer, so it ends equal to the preset count, the
	 * index where "Custom" is inserted.
	 */
	short presetIndex;
	@Override
	protected void onResume() {
	   
	    super.onResume();
	    if(MainPage.maincontext==null)
	    	finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returning here leaves the layout, editor and effect views unset; onResume then finishes
		// the activity.
		if(MainPage.maincontext==null)
			return;
		setContentView(R.layout.musicequalizer);
		MainPage.addToActivityStack(this);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor=sharedPreferences.edit();
		// On an equalizer error no effect views are built, so onDestroy finds reverbSpn and
		// mVisualizer still null.
		if(MusicPlayerService.errorEqualizer)
		{
			Toast.makeText(getApplicationContext(), "Equalizer currently not available\nTry to restart your device", Toast.LENGTH_LONG).show();
			finish();
		}
		else
		{
		
			
			mLinearLayout = (LinearLayout) findViewById(R.id.visualizer);
		
		        setupVisualizerFxAndUI();
		
		toggle=(ImageView)findViewById(R.id.equalizer_toggle);
		setEqualizer();
		setReverb();
		if(MusicPlayerService.EqualizerEnable)
		{
			toggle.setImageResource(R.drawable.equalizer_on);
			MusicPlayerService.mEqualizer.setEnabled(true);
		}
		else
		{
			toggle.setImageResource(R.drawable.equalizer_off);
			MusicPlayerService.mEqualizer.setEnabled(false);
		}
		mVisualizer.setEnabled(true);
		
		}
	}
	public void toggleEqualizer(View view)
	{
		selcetEqualizerToggle();
	}
	private void selcetEqualizerToggle() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		Editor editor=sharedPreferences.edit();
		// Turning off disables both effects. Turning on re-applies reverbIndex through
		// selectReverb, which enables reverb only for a non-zero position. Either way the new flag
		// is committed under EqualizerEnable.
		if(MusicPlayerService.EqualizerEnable)
		{
			
			MusicPlayerService.EqualizerEnable=false;
			toggle.setImageResource(R.drawable.equalizer_off);
			MusicPlayerService.mEqualizer.setEnabled(false);
			MusicPlayerService.reverb.setEnabled(false);
			editor.putBoolean("EqualizerEnable", false);
		}
		else 
		{
			 MusicPlayerService.EqualizerEnable=true;
			 toggle.setImageResource(R.drawable.equalizer_on);
			 MusicPlayerService.mEqualizer.setEnabled(true);
			 selectReverb(reverbIndex);
			 editor.putBoolean("EqualizerEnable", true);	
		}
		editor.commit();
	}
	public void backEqualizer(View view)
	{
		onBackPressed();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The reverb choice is stored here so setReverb restores it next time, once setReverb has
		// read it: a screen that closed before that keeps the stored choice.
		if (reverbSpn != null)
			editor.putInt("reverb", reverbIndex).commit();
		// Exceptions from leaving the activity stack or releasing the visualizer are swallowed, so
		// onDestroy returns normally.
		try
		{
			MainPage.removeFromActivityStack();
			if (mVisualizer != null) {
				mVisualizer.release();
			}
		}
		catch(Exception e){}
	}

	private void setupVisualizerFxAndUI() {

	        // Create a VisualizerView to display the audio waveform for the current settings
		                mVisualizerView = new VisualizerView(this);
		                mVisualizerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)(VISUALIZER_HEIGHT_DIP * getResources().getDisplayMetrics().density)));
		                mLinearLayout.addView(mVisualizerView);

	        // Create the Visualizer object and attach it to our media player.
		                mVisualizer = new Visualizer(MusicPlayerService.mp.getAudioSessionId());
		                // The largest capture size gives the longest waveform per callback. The
		                // trailing flags request waveform data only, not FFT, at half the maximum
		                // capture rate.
		                mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
		                mVisualizer.setDataCaptureListener(
		                        new Visualizer.OnDataCaptureListener() {
		                            public void onWaveFormDataCapture(Visualizer visualizer,
		                                                              byte[] bytes, int samplingRate) {
		                                mVisualizerView.updateVisualizer(bytes);
		                            }
	
		                            public void onFftDataCapture(Visualizer visualizer,
		                                                         byte[] bytes, int samplingRate) {}
		                        }, Visualizer.getMaxCaptureRate() / 2, true, false);
	}
	private void setEqualizer()
	{
		final short minEQLevel = MusicPlayerService.mEqualizer.getBandLevelRange()[0];
		final	short maxEQLevel = MusicPlayerService.mEqualizer.getBandLevelRange()[1];
		Log.d("", "min value = "+minEQLevel+ "max value = "+maxEQLevel);
			// Band levels are in millibels, and slider progress p maps to level minEQLevel + p.
			// For a range of -1500 to 1500, maxProgress is 3000 and progress 1500 means 0 mB.
			final	int maxProgress=maxEQLevel - minEQLevel;
			final  ArrayList<VerticalSeekBar> eqsbs = new ArrayList<VerticalSeekBar>();
			final ArrayList<String> presetList= new ArrayList<String>();
			
			Spinner eqPresetSpn=(Spinner) findViewById(R.id.eqPresetSpn);
			// Preset names fill indices 0 to count-1, and "Custom" goes last. A currentPreset
			// below that last index is a real preset and is applied; anything else selects Custom
			// and leaves the band levels untouched.
			for( presetIndex=0;presetIndex<MusicPlayerService.mEqualizer.getNumberOfPresets();presetIndex++)
				presetList.add(presetIndex, MusicPlayerService.mEqualizer.getPresetName(presetIndex));
			presetList.add(presetIndex, "Custom");
			ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, presetList);
			eqPresetSpn.setAdapter(adapter);
			if(MusicPlayerService.currentPreset<presetList.size()-1)
			{
				MusicPlayerService.mEqualizer.usePreset(MusicPlayerService.currentPreset);
				eqPresetSpn.setSelection(MusicPlayerService.currentPreset);
			}
			else
			{
				eqPresetSpn.setSelection(presetList.size()-1);
			}
			LayoutParams params=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			params.weight=1;
		
			final LinearLayout	bandsLayout 			= new LinearLayout(this);
			bandsLayout.setLayoutParams(params);
			bandsLayout.setOrientation(LinearLayout.HORIZONTAL);
			final LinearLayout equalizerLayout = (LinearLayout)findViewById(R.id.equalizerView);
				for(short i = 0 ; i < MusicPlayerService.mEqualizer.getNumberOfBands(); i ++)
				{
					final short band = i;

					LinearLayout row = new LinearLayout(this);
					row.setWeightSum(100f);
					row.setOrientation(LinearLayout.VERTICAL);
				
					TextView minDbTextView = new TextView(this);
					minDbTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 10f));
					// Integer division turns millibels into whole decibels, so -1500 shows as -15
					// dB.
					minDbTextView.setText((minEQLevel / 100) + " dB");
					minDbTextView.setTextColor(Color.WHITE);
					TextView maxDbTextView = new TextView(this);
					maxDbTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 10f));
					maxDbTextView.setText((maxEQLevel / 100) + " dB");
					maxDbTextView.setTextColor(Color.WHITE);
					
					// Weights 10, 80 and 10 out of 100 stack the max label, the slider and the min
					// label in each band column.
					LinearLayout Eqrow = new LinearLayout(this);
					Eqrow.setWeightSum(100f);
					Eqrow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 80f));
					Eqrow.setOrientation(LinearLayout.VERTICAL);
					
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 100f);
					layoutParams.setMargins(0,10,0,10);
					// Sliders are added in band order, so eqsbs.get(i) is band i's slider here and
					// in the preset listener.
					eqsbs.add(new VerticalSeekBar(this));
					eqsbs.get(i).setLayoutParams(layoutParams);
					eqsbs.get(i).setMax(maxProgress);
					Log.d("", "max="+(eqsbs.get(i).getMax())+"min="+"");
					eqsbs.get(i).setProgress(MusicPlayerService.mEqualizer.getBandLevel(band) - minEQLevel);
					eqsbs.get(i).setPadding(10, 10, 10, 10);
					eqsbs.get(i).setThumb(getResources().getDrawable(R.drawable.equalizer_thumb));
					eqsbs.get(i).setThumbOffset(20);
					
					eqsbs.get(i).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							Log.d("", "on stop at "+band+"="+seekBar.getProgress());
								// Only a finished drag stores the level in
								// MusicPlayerService.band; live moves change the equalizer alone.
								MusicPlayerService.band.set(band, (short)(seekBar.getProgress() + minEQLevel));
						}
		
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							
						
						}
		
						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							
							// Every progress change, including those made by the preset listener,
							// switches the spinner to Custom.
							eqPresetSpn.setSelection(presetList.size()-1);
							if (progress <= maxProgress && progress >= 0)
							{
								Log.d("", "onchange at "+band+"="+progress);
								MusicPlayerService.mEqualizer.setBandLevel(band, (short)(minEQLevel + progress));
							}
							}
					});
				
					row.addView(maxDbTextView);
					Eqrow.setBackgroundResource(R.drawable.eq_progress);
					Eqrow.addView(eqsbs.get(i));
				row.addView(Eqrow);
					row.addView(minDbTextView);
		
					bandsLayout.addView(row,params);
				}
				equalizerLayout.addView(bandsLayout);
				
			
			
			eqPresetSpn.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
						// Custom applies no preset, so the sliders keep the equalizer's current
						// levels. After any choice, each slider and the band list are synced to
						// the levels the equalizer really has.
						if(position<presetList.size()-1)
						MusicPlayerService.mEqualizer.usePreset((short) position);
						MusicPlayerService.currentPreset=(short)position;
						for(short i = 0 ; i < MusicPlayerService.mEqualizer.getNumberOfBands() ; i ++)
						{
							eqsbs.get(i).setProgress(MusicPlayerService.mEqualizer.getBandLevel(i) - minEQLevel);
							Log.d("", "set eq at "+i+"= "+eqsbs.get(i).getProgress());
							MusicPlayerService.band.set(i, (short)(eqsbs.get(i).getProgress() + minEQLevel));
						}
						Log.d("", "band value after selecton = "+MusicPlayerService.band);
					// The setProgress calls above ran onProgressChanged, which moved the spinner
					// to Custom, so the chosen position is selected again.
					eqPresetSpn.setSelection(position);
					
				}


				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
	}
	private void setReverb()
	{
		reverbSpn=(Spinner)findViewById(R.id.reverbSpn);
		// The stored position, 0 by default, is selected with this activity as listener, and
		// onItemSelected applies it through selectReverb.
		reverbIndex=sharedPreferences.getInt("reverb", 0);
		reverbSpn.setOnItemSelectedListener(this);
		reverbSpn.setSelection(reverbIndex);
		
	}
	/**
	 * Positions 1 to 6 set room, hall and plate presets. Position 0 sets PRESET_NONE, disables
	 * reverb while the equalizer is on, and returns early. Reverb is switched on only while
	 * EqualizerEnable is set; otherwise the preset waits for the toggle. Any other position keeps
	 * the current preset but is still recorded.
	 */
	private void selectReverb(int position)
	{
		try {
			switch (position) {
			case 0:
				MusicPlayerService.reverb.setPreset(PresetReverb.PRESET_NONE);
				if(MusicPlayerService.EqualizerEnable)
					MusicPlayerService.reverb.setEnabled(false);
				reverbIndex = position;
				return;
			case 1:
				MusicPlayerService.reverb.setPreset(PresetReverb.PRESET_SMALLROOM);
				break;
			case 2:
				MusicPlayerService.reverb.setPreset(PresetReverb.PRESET_MEDIUMROOM);
				break;
			case 3:
				MusicPlayerService.reverb.setPreset(PresetReverb.PRESET_LARGEROOM);
				break;
			case 4:
				MusicPlayerService.reverb.setPreset(PresetReverb.PRESET_MEDIUMHALL);
				break;
			case 5:
				MusicPlayerService.reverb.setPreset(PresetReverb.PRESET_LARGEHALL);
				break;
			case 6:
				MusicPlayerService.reverb.setPreset(PresetReverb.PRESET_PLATE);
				break;
			default:
				break;
			}
			if(MusicPlayerService.EqualizerEnable)
				MusicPlayerService.reverb.setEnabled(true);
			reverbIndex = position;
			Log.d("Preset", "preset applied "+Short.toString(MusicPlayerService.reverb.getPreset()));
		} catch (Exception e) {
			MusicPlayerService.reverb.setEnabled(false);
			reverbSpn.setSelection(0);
			reverbIndex = 0;
			Log.d("Preset", "preset error "+e);
		}
	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d("", "reverb selectn change listner");
		selectReverb(position);
		
	}


	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
		
	}
	
}
