/*
 * Drives the player through broadcasts and sensor events under Robolectric and checks which song
 * is current and whether it plays. withGesture() registers an accelerometer and a proximity
 * sensor, turns the chosen gesture on in the preferences and starts the app with three songs.
 * sense(), hold(), press() and call() then feed it readings, elapsed time, headset presses and
 * call states. Settings are written to the application's default preferences before withSongs
 * starts the app, and tearDown stops the player service thread after each test.
 */
package com.dorrimex.intelliplay.paid;

import static com.dorrimex.intelliplay.paid.PlayerServiceTest.current;
import static com.dorrimex.intelliplay.paid.PlayerServiceTest.waitService;
import static com.dorrimex.intelliplay.paid.PlayerServiceTest.withSongs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Headset button, headset unplug, phone calls and the shake, wave and table-hit gestures. */
@RunWith(RobolectricTestRunner.class)
public class GestureTest {
	private final SharedPreferences prefs = PreferenceManager
			.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	private final ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.SENSOR_SERVICE));
	/**
	 * Set by withGesture; tests that don't call it leave them null.
	 */
	private Sensor accelerometer, proximity;

	/** Gives the phone its sensors, turns on the gesture chosen in Settings and starts the app with 3 songs. */
	private MainPage withGesture(String selectSensor) throws Exception {
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		// A maximum range of 5 lets the tests use 0 for a hand over the phone and 5 for nothing
		// near it.
		shadowOf(proximity).setMaximumRange(5f);
		sensors.addSensor(accelerometer);
		sensors.addSensor(proximity);
		// selectSensor picks the gesture: these tests use "1" for shake, "2" for wave and "3" for
		// table hit.
		prefs.edit().putBoolean("enableGesture", true).putString("selectSensor", selectSensor).commit();
		return withSongs(3);
	}

	/** Sends the sensor's readings (its values, one reading after another) to the registered listeners. */
	private void sense(Sensor sensor, float... readings) throws Exception {
		// A proximity reading has one value and an accelerometer reading three (x, y, z), so six
		// floats make two accelerometer readings or six proximity readings. If the count is not a
		// multiple of n, copyOfRange pads the last reading with zeros.
		int n = sensor.getType() == Sensor.TYPE_PROXIMITY ? 1 : 3;
		for (int i = 0; i < readings.length; i += n)
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
					.setValues(java.util.Arrays.copyOfRange(readings, i, i + n)).build());
		StartTest.idle();
	}

	/** Lets real and player time pass, for the detectors that measure with the wall clock. */
	private static void hold(long ms) throws Exception {
		// Sleeps and advances the main looper in 100 ms steps, rounding up: 1300 ms is 13 steps of
		// both real and looper time.
		for (long t = 0; t < ms; t += 100) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		waitService();
	}

	private void press(MainPage main, int times) throws Exception {
		// Each press is one ACTION_DOWN of the headset hook key, sent as an ordered broadcast.
		Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
		for (int i = 0; i < times; i++) {
			main.sendOrderedBroadcast(button, null);
			StartTest.idle();
		}
		// Advancing 600 ms after the burst lets the app act on the whole count. The test below
		// shows that one press toggles play, two skip forward and three go back.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		waitService();
	}

	private static void call(MainPage main, int state) {
		// Sets the call state on the shadow TelephonyManager; the idle lets the app's call
		// listener run.
		shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		StartTest.idle();
	}

	@After
	public void tearDown() {
		PlayerServiceTest.stopServiceThread();
	}

	@Test
	public void headsetButtonPlaysPausesSkipsAndGoesBack() throws Exception {
		prefs.edit().putBoolean("enableHeadset", true).commit();
		MainPage main = withSongs(3);
		MusicPlayer player = MusicPlayerTest.openPlayer(main);
		press(main, 1);
		assertTrue(MusicPlayerService.mp.isPlaying());
		assertEquals(R.drawable.pause_button_selector, MusicPlayerTest.image(player, R.id.musicplayerplay));
		press(main, 2);
		assertEquals("Song1", current());
		press(main, 3);
		assertEquals("Song0", current());
		// Four presses leave Song0 current, the same song that three presses reached.
		press(main, 4);
		assertEquals("Song0", current());
		press(main, 1);
		assertFalse(MusicPlayerService.mp.isPlaying());
		assertEquals(R.drawable.play_button_selector, MusicPlayerTest.image(player, R.id.musicplayerplay));
	}

	@Test
	public void unplugPausesOnlyAfterAPlug() throws Exception {
		MainPage main = withSongs(2);
		main.findViewById(R.id.miniplayerplay).performClick();
		// An unplug with no earlier plug leaves the song playing.
		main.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		StartTest.idle();
		assertTrue(MusicPlayerService.mp.isPlaying());
		main.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		// After a plug (state 1), an unplug (state 0) pauses the player, clears the service's
		// isplaying flag and puts the play icon back.
		main.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		StartTest.idle();
		assertFalse(MusicPlayerService.mp.isPlaying());
		assertFalse(MusicPlayerService.isplaying);
		assertEquals(R.drawable.play_button_selector,
				shadowOf(MainPage.miniplayerplay.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void callPausesAndItsEndResumesWhatWasPlaying() throws Exception {
		MainPage main = withGesture("1");
		main.findViewById(R.id.miniplayerplay).performClick();
		// Ringing pauses the song and unregisters the shake listener; after offhook and then idle,
		// both come back.
		call(main, TelephonyManager.CALL_STATE_RINGING);
		assertFalse(MusicPlayerService.mp.isPlaying());
		assertFalse(sensors.hasListener(MainPage.shakeDetector));
		call(main, TelephonyManager.CALL_STATE_OFFHOOK);
		call(main, TelephonyManager.CALL_STATE_IDLE);
		assertTrue(MusicPlayerService.mp.isPlaying());
		assertTrue(sensors.hasListener(MainPage.shakeDetector));

		// A song the user paused stays paused after the call.
		main.findViewById(R.id.miniplayerplay).performClick();
		call(main, TelephonyManager.CALL_STATE_RINGING);
		call(main, TelephonyManager.CALL_STATE_IDLE);
		assertFalse(MusicPlayerService.mp.isPlaying());

		// Exit from Settings while a call rings: the main page closes and keeps what was played.
		call(main, TelephonyManager.CALL_STATE_RINGING);
		SettingsTest.click(SettingsTest.open().getListView(), "app_exit");
		// Pause, stop and destroy are run by hand through the activity's own Instrumentation, read
		// by reflection, so the page's shutdown steps run; recent.bin then holds the one song
		// played.
		Instrumentation android = ReflectionHelpers.getField(main, "mInstrumentation");
		android.callActivityOnPause(main);
		android.callActivityOnStop(main);
		android.callActivityOnDestroy(main);
		assertEquals(1, ((List<?>) SongsListTest.readBin(main, "recent.bin")).size());
	}

	@Test
	public void shakeSkipsToTheNextSong() throws Exception {
		withGesture("1");
		sense(accelerometer, 0, 0, 9.8f); // lying still
		waitService();
		assertEquals("Song0", current());
		// Each shake reading has a magnitude of sqrt(25² + 5² + 9.8²), about 27.3, against 9.8 at
		// rest.
		sense(accelerometer, 25, 5, 9.8f, 25, 5, 9.8f); // one shake: the second reading comes within 500 ms
		waitService();
		assertEquals("Song1", current());
	}

	@Test
	public void waveSkipsTwoWavesGoBackAndAHeldHandPlaysOrPauses() throws Exception {
		withGesture("2");
		// 0 then 5 is one wave: a hand comes near and leaves. A second later, one wave has skipped
		// to Song1.
		sense(proximity, 0);
		sense(proximity, 5);
		hold(1000);
		assertEquals("Song1", current());
		// Two waves in a row go back to Song0.
		sense(proximity, 0);
		sense(proximity, 5);
		sense(proximity, 0);
		sense(proximity, 5);
		hold(1000);
		assertEquals("Song0", current());
		// A hand held near for 1300 ms starts playback. Lifting it afterwards does not count as a
		// wave, so Song0 stays current.
		sense(proximity, 0);
		hold(1300);
		assertTrue(MusicPlayerService.mp.isPlaying());
		sense(proximity, 5);
		hold(1000);
		assertEquals("Song0", current());
	}

	@Test
	public void tableHitSkipsToTheNextSong() throws Exception {
		withGesture("3");
		// With table hit chosen, the shake listener is not registered.
		assertFalse(sensors.hasListener(MainPage.shakeDetector));
		sense(accelerometer, 0, 0, 9.8f); // lying on the table
		waitService();
		assertEquals("Song0", current());
		// A single reading with z dropping from 9.8 to 2 counts as a hit and skips to the next
		// song.
		sense(accelerometer, 0, 0, 2f);
		waitService();
		assertEquals("Song1", current());
	}

	@Test
	public void gestureTheSensorRefusesIsTurnedOff() throws Exception {
		// Every listener registration now fails, so the chosen shake gesture cannot start, and the
		// app writes its gesture settings back as off.
		sensors.setForceListenersToFail(true);
		prefs.edit().putBoolean("enableGesture", true).putString("selectSensor", "1").commit();
		withSongs(1);
		assertTrue(ShadowToast.showedToast("Shake Gesture Not Available"));
		assertFalse(prefs.getBoolean("enableGesture", true));
		assertEquals("-1", prefs.getString("selectSensor", null));
	}
}
