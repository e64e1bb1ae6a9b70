/*
 * Presents the settings screen defined by a preferences XML resource and turns each choice into a
 * live change elsewhere in the app. onCreate wires every preference: gesture choice and enabling
 * register one of three shared MainPage detectors with the sensor manager, threshold lists write
 * static fields on the detector classes, the headset switch toggles the media button receiver, and
 * sleep timer edits reach the player service as handler messages. All of this setup is skipped
 * when MainPage.maincontext is null, and onResume then finishes the activity. Change callbacks for
 * shared preferences are received only between onResume and onPause.
 */
package com.dorrimex.intelliplay.paid;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

public class Settings extends PreferenceActivity implements
		OnSharedPreferenceChangeListener, OnPreferenceClickListener,
		OnSongsLoadCompleted {

	SharedPreferences sharedPreferences;
	public static int soundVolume;
	private SharedPreferences.Editor editor;
	private SensorManager sensorManager;
	/**
	 * Result of the latest registerListener call in RegisterGestures; the gesture change handler
	 * returns it to accept or reject the new value.
	 */
	private boolean sensorAvailable;
	private Sensor Accelerometer, Proximity;
	/**
	 * Last gesture value handled; starting at -1 means the first selection always reaches
	 * RegisterGestures.
	 */
	int prevState = -1;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Any exception is swallowed so onDestroy always completes; onCreate adds this
			// activity to the stack only when MainPage.maincontext is set.
			MainPage.removeFromActivityStack();

		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the main page's context no preference or listener below is set up.
		if (MainPage.maincontext != null) {
			MainPage.addToActivityStack(this);

			addPreferencesFromResource(R.xml.preferences);
			sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			editor = sharedPreferences.edit();
			// Either sensor is null when the device lacks it; registerListener then returns false
			// and RegisterGestures rolls the choice back.
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			Accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			Proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

			Preference sleepmode = findPreference("sleepmode");
			sleepmode.setOnPreferenceClickListener(this);

			Preference app_exit = findPreference("app_exit");
			app_exit.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Exits through MainPage, then closes this screen as well.
					MainPage.exitApp(null);
					finish();
					return false;
				}
			});

			Preference scanmedia = findPreference("onclickscan");
			scanmedia
					.setOnPreferenceClickListener(new OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							// This activity is passed as both context and completion callback,
							// which is why Settings implements OnSongsLoadCompleted.
							new SongsLoader(Settings.this)
									.execute();
							return false;
						}
					});

			Preference gesture = findPreference("selectSensor");
			gesture.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					// Reselecting the value already handled skips RegisterGestures, so the return
					// repeats the earlier availability result; values other than 1 to 3 register
					// nothing and leave sensorAvailable as it was.
					int newState = Integer.parseInt((String) newValue);
					if (newState != prevState) { // if selected item has changed
						prevState = newState;
						Log.d("", "gesture state=" + newState);
						RegisterGestures(newState);
					}
					// An unavailable sensor is not kept: RegisterGestures stored "-1" instead.
					return sensorAvailable;
				}
			});

			Preference shakeThreshold = findPreference("selectShake");
			shakeThreshold
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							int newState = Integer.parseInt((String) newValue);
							// A higher entry sets a higher gravity threshold: 1 gives 1.5 and 3
							// gives 3; values outside 1 to 3 keep the current threshold, yet
							// returning true still saves them.
							switch (newState) {
							case 1:
								ShakeDetector.SHAKE_THRESHOLD_GRAVITY = 1.5F;
								break;
							case 2:
								ShakeDetector.SHAKE_THRESHOLD_GRAVITY = 2;
								break;
							case 3:
								ShakeDetector.SHAKE_THRESHOLD_GRAVITY = 3;
								break;
							default:
								break;
							}
							return true;
						}
					});

			Preference hitThreshold = findPreference("selectHitLevel");
			hitThreshold
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							int newState = Integer.parseInt((String) newValue);
							// The mapping runs opposite to shake: entry 1 sets 8 and entry 3 sets
							// 1; values outside 1 to 3 leave the field unchanged but are still
							// saved.
							switch (newState) {
							case 1:
								TableHitDetector.HIT_THRESHOLD = 8;
								break;
							case 2:
								TableHitDetector.HIT_THRESHOLD = 4;
								break;
							case 3:
								TableHitDetector.HIT_THRESHOLD = 1;
								break;
							default:
								break;
							}
							return true;
						}

					});

			Preference enableGesture = findPreference("enableGesture");
			enableGesture
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							boolean hasGesture = (Boolean) newValue;
							if (hasGesture) {
								// Re-applies the stored gesture; the default "-1" falls into the
								// default case of RegisterGestures and registers nothing.
								int selectedsensor = Integer
										.parseInt(sharedPreferences.getString(
												"selectSensor", "-1"));
								RegisterGestures(selectedsensor);
							} else {
								// Disabling drops all three detectors, whichever one was
								// registered.
								sensorManager
										.unregisterListener(MainPage.shakeDetector);
								sensorManager
										.unregisterListener(MainPage.waveDetector);
								sensorManager
										.unregisterListener(MainPage.tableHitDetector);
							}
							return true;
						}
					});

			Preference enableHeadset = findPreference("enableHeadset");
			enableHeadset
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							boolean hasHeadset = (Boolean) newValue;
							if (hasHeadset) {

								// Registers or unregisters the remote control receiver on
								// MainPage.buttonFilter to match the new switch state.
								MainPage.buttonFilter
										.registerMediaButtonEventReceiver(MainPage.remoteControlReceiver);
							} else {
								MainPage.buttonFilter
										.unregisterMediaButtonEventReceiver(MainPage.remoteControlReceiver);
							}
							return true;
						}
					});

			Preference about = findPreference("about");
			about.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Builds a cancelable, title-less dialog from the about layout; each link
					// below starts its intent and then dismisses the dialog.
					final Dialog dialog = new Dialog(Settings.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.about);
					dialog.setCancelable(true);

					dialog.findViewById(R.id.about_icon_googleplay)
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The store intent is wrapped so a device with no handler for
									// it still reaches dismiss.
									try {
										Intent intent = new Intent(
												Intent.ACTION_VIEW);
										intent.setData(Uri
												.parse("market://details?id=com.dorrimex.intelliplay.paid"));
										startActivity(intent);
									} catch (Exception e) {
									}
									dialog.dismiss();
								}
							});

					dialog.findViewById(R.id.developer_link_gplus)
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Uri uri = Uri
											.parse("https://social.example/developer");
									startActivity(new Intent(
											Intent.ACTION_VIEW, uri));
									dialog.dismiss();
								}
							});
					dialog.findViewById(R.id.developer_link_info)
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent i = new Intent(Intent.ACTION_SEND);
									i.setType("message/rfc822");
									i.putExtra(
											Intent.EXTRA_EMAIL,
											new String[] { "support@mail.example" });
									i.putExtra(Intent.EXTRA_SUBJECT,
											"Intelliplay");
									i.putExtra(Intent.EXTRA_TEXT, "");
									// A missing mail handler surfaces as ActivityNotFoundException
									// and is answered with a toast; the dialog closes either way.
									try {
										startActivity(Intent.createChooser(i,
												"Send mail..."));
									} catch (ActivityNotFoundException ex) {
										Toast.makeText(Settings.this,
												"There are no email clients installed.",
												Toast.LENGTH_SHORT).show();
									}
									dialog.dismiss();
								}
							});
					dialog.findViewById(R.id.developer_link_website)
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Uri uri = Uri
											.parse("http://homepage.example/player");
									startActivity(new Intent(
											Intent.ACTION_VIEW, uri));
									dialog.dismiss();
								}
							});
					dialog.findViewById(R.id.developer_link_fb)
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Uri uri = Uri
											.parse("https://page.example/player");
									startActivity(new Intent(
											Intent.ACTION_VIEW, uri));
									dialog.dismiss();
								}

							});

					dialog.show();
					return true;
				}
			});
		}
	}

	/**
	 * Shows help for gesture type 1 (shake), 2 (wave) or 3 (table hit); ticking the checkbox
	 * before OK stores "Info" plus the type as false, which RegisterGestures reads to stop showing
	 * it. Callers pass only 1 to 3, since the height below divides by the type.
	 */
	protected void showSensorInformation(final int type) {
		CharSequence messageBody = "", messageTitle = "";

		switch (type) {
		case 1:
			messageTitle = "Shake";
			messageBody = "You can now change songs with the convenience of a single movement, shaking your Smartphone."
					+ "\n\nWarning :\n\nThis feature will not work when the screen is turned off.";
			break;
		case 2:
			messageTitle = "Wave Over";
			messageBody = "You can now simply wave your hands over the sensor to control the music."
					+ "\nTo play/pause a track, just hover your hand (1 sec) over the sensor."
					+ "\nA single wave will skip the track while doing it twice quickly at once will play the previous one."
					+ "\n\nWarning : \n\nThe sensor is generally located around the device's earpiece."
					+ "\nIf the double wave is not working please adjust the delay in settings.";
			break;
		case 3:
			messageTitle = "Table Hit";
			messageBody = "You can now put the device on a surface like a table,hit the table to skip current song. ";
			break;
		}

		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_sensor_information);
		dialog.setCancelable(true);
		TextView message = (TextView) dialog.findViewById(R.id.sensor_message);
		final CheckBox dontShow = (CheckBox) dialog
				.findViewById(R.id.skip_sensor_info);
		dialog.setTitle(messageTitle);
		message.setText(messageBody);
		final int sensorType = type;

		dialog.findViewById(R.id.delete_song_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (dontShow.isChecked()) {
							editor.putBoolean("Info" + sensorType, false);
							editor.commit();
						}
						dialog.dismiss();
					}
				});

		dialog.show();

		// The scroll area gets a share of the screen height: types 1 and 3 divide it by 3, type 2
		// by 2, so on a 1920-pixel-tall screen the wave text gets 960 pixels and the others 640.
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int widthPixels = displayMetrics.widthPixels;
		int screenHeightInPixels = displayMetrics.heightPixels;
		ScrollView content = (ScrollView) dialog
				.findViewById(R.id.sensor_info_body_height);
		content.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, screenHeightInPixels
						/ (type == 1 ? 3 : type)));

		// Applied after show, this stretches the window to full width with height following the
		// content.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

	}

	/**
	 * Switches the active gesture: unregisters the other two detectors, registers the chosen one
	 * and records success in sensorAvailable. Shake and table hit share the accelerometer while
	 * wave uses the proximity sensor. On failure it shows a toast, stores selectSensor "-1" and
	 * turns enableGesture off; any value outside 1 to 3 changes nothing.
	 */
	private void RegisterGestures(int newState) {
		// Defaults to true, so help appears until the user opts out in showSensorInformation.
		boolean show = sharedPreferences.getBoolean("Info" + newState, true);
		switch (newState) {
		case 1:
			sensorManager.unregisterListener(MainPage.waveDetector);
			sensorManager.unregisterListener(MainPage.tableHitDetector);
			sensorAvailable = sensorManager.registerListener(
					MainPage.shakeDetector, Accelerometer,
					SensorManager.SENSOR_DELAY_UI);
			if (sensorAvailable == true) {
				if (show)
					showSensorInformation(newState);
			} else {
				Toast.makeText(this, "Shake Gesture Not Available",
						Toast.LENGTH_SHORT).show();
				// These writes fire onSharedPreferenceChanged while the screen is resumed, but
				// updatePreference ignores every key except sleepmode.
				editor.putString("selectSensor", "-1");
				editor.putBoolean("enableGesture", false);
				editor.commit();
			}
			break;
		case 2:
			sensorManager.unregisterListener(MainPage.shakeDetector);
			sensorManager.unregisterListener(MainPage.tableHitDetector);
			sensorAvailable = sensorManager.registerListener(
					MainPage.waveDetector, Proximity,
					SensorManager.SENSOR_DELAY_GAME);
			if (sensorAvailable == true) {
				if (show)
					showSensorInformation(newState);
			} else {
				Toast.makeText(this, "Wave Gesture Not Available",
						Toast.LENGTH_SHORT).show();
				editor.putString("selectSensor", "-1");
				editor.putBoolean("enableGesture", false);
				editor.commit();
			}
			break;
		case 3:
			sensorManager.unregisterListener(MainPage.waveDetector);
			sensorManager.unregisterListener(MainPage.shakeDetector);
			sensorAvailable = sensorManager.registerListener(
					MainPage.tableHitDetector, Accelerometer,
					SensorManager.SENSOR_DELAY_UI);
			if (sensorAvailable == true) {
				if (show)
					showSensorInformation(newState);
			} else {
				Toast.makeText(this, "Table Hit Gesture Not Available",
						Toast.LENGTH_SHORT).show();
				editor.putString("selectSensor", "-1");
				editor.putBoolean("enableGesture", false);
				editor.commit();
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registration here pairs with the removal in onPause, so change callbacks arrive only
		// while the screen is in front.
		if (MainPage.maincontext == null)
			finish();
		else
			getPreferenceScreen().getSharedPreferences()
					.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Swallows failures, for instance when onCreate skipped setup and getPreferenceScreen
		// returns null.
		try {
			getPreferenceScreen().getSharedPreferences()
					.unregisterOnSharedPreferenceChangeListener(this);
		} catch (Exception e) {
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		updatePreference(key);
	}

	/**
	 * Handles clicks on the sleepmode entry: while a timer is set (stored value above 0), a click
	 * clears it instead of editing it, writing "0", sending message 6 to the player service when
	 * its handler exists, closing the edit dialog and returning false. With no timer set it
	 * returns true and leaves the dialog open for editing.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		if ((preference instanceof EditTextPreference)) {
			int time = Integer.parseInt(sharedPreferences.getString("sleepmode",
					"0"));
			if (time > 0) {
				Toast.makeText(getApplicationContext(), "Sleep time reset", 1000)
						.show();
				// Writing "0" fires onSharedPreferenceChanged, where updatePreference parses 0 and
				// sends nothing.
				editor.putString("sleepmode", "0");
				editor.commit();
				if (MusicPlayerService.mMyServiceHandler != null) {
					Message msg = new Message();
					msg.what = 6;
					MusicPlayerService.mMyServiceHandler.sendMessage(msg);
				}

				((EditTextPreference) preference).getDialog().dismiss();
				return false;
			}
		}
		return true;
	}

	/**
	 * Only sleepmode reacts: a positive stored value goes to the player service as message 5 with
	 * the integer in obj, when the service handler exists. A value that fails to parse is replaced
	 * by "0", whose own change callback parses cleanly and sends nothing, so an entry of "abc"
	 * ends up stored as "0".
	 */
	private void updatePreference(String key) {
		if (key.equals("sleepmode")) {

			Preference preference = findPreference(key);
			if (preference instanceof EditTextPreference) {

				try {
					int time = Integer.parseInt(sharedPreferences.getString(
							"sleepmode", "0"));
					if (time > 0) {
						Log.d("time", "calling service at 11");
						if (MusicPlayerService.mMyServiceHandler != null) {
							Message msg = new Message();
							msg.what = 5;
							msg.obj = time;
							MusicPlayerService.mMyServiceHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					editor.putString("sleepmode", "0");
					editor.commit();
				}
			}
		}
	}

	/**
	 * Left empty, so a scan started from this screen ends with only the loader's own dialog and
	 * toast.
	 */
	@Override
	public void onScanCompleted() {

	}

}
