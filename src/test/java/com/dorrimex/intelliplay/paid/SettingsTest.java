/*
 * Opens the Settings activity with Robolectric, finds preferences by key in its list and taps
 * them. The effects are checked in default shared preferences, static fields of the detectors and
 * MainPage, started intents, dialogs, toasts and sensor listeners. Tests launch MainPage first,
 * and the sleep-timer and rescan tests also start the player service. The sleep-timer tests poll,
 * because those toasts come from the service's own thread.
 */
package com.dorrimex.intelliplay.paid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.media.session.MediaSessionLegacyHelper;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** Settings: every preference and dialog, gestures, headset, about, theme and background. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Taps the entry of a preference list (the screen's, or a sub-screen's) with this key. */
	static void click(ListView list, String key) {
		// Searches the adapter by key, so tests do not depend on entry positions. The first entry
		// with the key is clicked, with a null view and id 0.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
				list.performItemClick(null, i, 0);
				StartTest.idle();
				return;
			}
		}
		// A key that is not in the list fails the test at once instead of doing nothing.
		throw new AssertionError("no preference " + key);
	}

	/** Taps a list preference and then the item at this index of its dialog. */
	static void choose(ListView list, String key, int item) {
		click(list, key);
		// The list preference's dialog is the latest one shown after the click. The item index is
		// zero-based, so item 2 is the third choice.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		StartTest.idle();
	}

	/** Opens the gesture screen and returns its list. */
	static ListView gestures(Settings settings) {
		click(settings.getListView(), "gesture");
		// A nested PreferenceScreen shows its entries in its own dialog, which exists only after
		// the click above, so the gesture list is read from there.
		return (ListView) ((PreferenceScreen) settings.findPreference("gesture")).getDialog()
				.findViewById(android.R.id.list);
	}

	static Settings open() {
		// Each call builds a new Settings activity taken through its full setup.
		return Robolectric.buildActivity(Settings.class).setup().get();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Enters minutes in the sleep timer's dialog and presses OK. */
	private static void enterSleep(Settings settings, String minutes) {
		click(settings.getListView(), "sleepmode");
		EditTextPreference sleep = (EditTextPreference) settings.findPreference("sleepmode");
		// The minutes are typed into the preference's edit text and saved only when the positive
		// button is pressed.
		sleep.getEditText().setText(minutes);
		((AlertDialog) sleep.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartTest.idle();
	}

	/** Waits for the service's own thread, which shows the sleep timer's toasts. */
	private static void waitForToast(String text) throws InterruptedException {
		// Polls up to 100 times at 20 ms, about two seconds, then asserts, so a toast that never
		// comes fails showing the actual latest text.
		for (int wait = 0; wait < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); wait++)
			Thread.sleep(20);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sleepTimerStopsTheMusicAfterTheEnteredMinutes() throws Exception {
		MainPage main = StartTest.launch();
		StartTest.startService(main);
		// Settings is opened after MainPage and the service, whose timer the entered minutes set.
		enterSleep(open(), "1");
		waitForToast("Sleep after 1 min");
		assertEquals("1", prefs().getString("sleepmode", null));

		// Moves the main looper's clock 61 s ahead, one second past the minute entered, then waits
		// for the "Sleeping.." toast and for MainPage to finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		waitForToast("Sleeping..");
		for (int wait = 0; wait < 100 && !main.isFinishing(); wait++)
			Thread.sleep(20);
		assertTrue(main.isFinishing());
	}

	@Test
	public void clickOnASetSleepTimerResetsIt() throws Exception {
		MainPage main = StartTest.launch();
		StartTest.startService(main);
		Settings settings = open();
		enterSleep(settings, "1");
		waitForToast("Sleep after 1 min");

		// A second click while a timer is set resets the stored value to "0" instead of editing
		// it.
		click(settings.getListView(), "sleepmode");
		assertEquals("Sleep time reset", ShadowToast.getTextOfLatestToast());
		assertEquals("0", prefs().getString("sleepmode", null));
		// The editor that the click opened is closed again, and the service's timer stopped.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Two simulated minutes plus a real half-second pause give any timer still running time to
		// fire, yet MainPage must stay open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		Thread.sleep(500);
		assertFalse(main.isFinishing());
	}

	@Test
	public void sleepTimerValueThatIsNotANumberBecomesZero() throws Exception {
		StartTest.startService(StartTest.launch());
		// An empty entry is stored as "0".
		enterSleep(open(), "");
		assertEquals("0", prefs().getString("sleepmode", null));
	}

	@Test
	public void exitClosesEveryScreen() throws Exception {
		MainPage main = StartTest.launch();
		// A Search screen is open as well, so exit must finish screens besides Settings and
		// MainPage.
		Search search = Robolectric.buildActivity(Search.class).setup().get();
		Settings settings = open();
		click(settings.getListView(), "app_exit");
		assertTrue(settings.isFinishing());
		assertTrue(search.isFinishing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void rescanLoadsTheLibraryWithItsProgressDialog() throws Exception {
		TestLibrary.install();
		// Two songs go into the test library, and the rescan must load both.
		TestLibrary.addSong("Rock", "One", "Ann", "First", 1, 60000);
		TestLibrary.addSong("Jazz", "Two", "Bob", "Second", 2, 60000);
		StartTest.startService(StartTest.launch());
		click(open().getListView(), "onclickscan");

		// The progress dialog is picked out of every dialog shown. It must exist and already be
		// dismissed once the click returns with the library loaded.
		ProgressDialog progress = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog)
				progress = (ProgressDialog) d;
		assertNotNull(progress);
		assertFalse(progress.isShowing());
		assertEquals("My Songs Updated", ShadowToast.getTextOfLatestToast());
		assertEquals(2, MainPage.allSongsList.size());
	}

	private static ShadowSensorManager sensors() {
		// The shadow of the application's sensor manager, where tests add sensors and check
		// listeners.
		return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
	}

	@Test
	public void gestureRegistersTheChosenDetectorAndShowsItsInformation() throws Exception {
		sensors().addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		sensors().addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
		StartTest.launch();
		ListView gestures = gestures(open());
		// Gestures are switched on first, because with them off no detector can be chosen.
		click(gestures, "enableGesture");

		// Choice 1 registers the wave detector and shows an information dialog titled Wave Over.
		choose(gestures, "selectSensor", 1);
		assertTrue(sensors().hasListener(MainPage.waveDetector));
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("Wave Over", shadowOf(info).getTitle());
		((CheckBox) info.findViewById(R.id.skip_sensor_info)).setChecked(true);
		// Ticking the skip box before OK stores false under Info2.
		info.findViewById(R.id.delete_song_ok).performClick();
		assertFalse(prefs().getBoolean("Info2", true));

		// Switching to choice 0 moves the listener: the shake detector is registered and the wave
		// detector removed.
		choose(gestures, "selectSensor", 0);
		assertTrue(sensors().hasListener(MainPage.shakeDetector));
		assertFalse(sensors().hasListener(MainPage.waveDetector));
		assertEquals("Shake", shadowOf(ShadowDialog.getLatestDialog()).getTitle());

		// Gestures off: no detector listens, and none can be chosen.
		click(gestures, "enableGesture");
		assertFalse(sensors().hasListener(MainPage.shakeDetector));
		Dialog shown = ShadowDialog.getLatestDialog();
		// With gestures off, tapping selectSensor opens no new dialog, so the latest dialog is
		// still the earlier one.
		click(gestures, "selectSensor");
		assertSame(shown, ShadowDialog.getLatestDialog());
	}

	@Test
	public void gestureChosenAfterTheScreenIsRecreatedRegistersIt() throws Exception {
		sensors().addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		StartTest.launch();
		ActivityController<Settings> screen = Robolectric.buildActivity(Settings.class).setup();
		click(gestures(screen.get()), "enableGesture");
		// The phone turns: the gesture screen is shown again without a tap on its entry.
		screen.recreate();
		ListView gestures = (ListView) ((PreferenceScreen) screen.get().findPreference("gesture")).getDialog()
				.findViewById(android.R.id.list);
		// A choice made in the recreated gesture dialog must still register the shake detector,
		// and switching gestures off must unregister it.
		choose(gestures, "selectSensor", 0);
		assertTrue(sensors().hasListener(MainPage.shakeDetector));
		click(gestures, "enableGesture");
		assertFalse(sensors().hasListener(MainPage.shakeDetector));
	}

	@Test
	public void missingSensorSaysSoAndTurnsGesturesOff() throws Exception {
		StartTest.launch();
		// Every listener registration fails, as it would for a sensor the phone lacks.
		sensors().setForceListenersToFail(true);
		ListView gestures = gestures(open());
		click(gestures, "enableGesture");
		// Choice 2 is the table hit gesture. The failure shows a toast and stores enableGesture as
		// false.
		choose(gestures, "selectSensor", 2);
		assertEquals("Table Hit Gesture Not Available", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().getBoolean("enableGesture", true));
	}

	@Test
	public void shakeAndHitSensitivitiesSetTheThresholds() throws Exception {
		StartTest.launch();
		ListView gestures = gestures(open());
		click(gestures, "enableGesture");
		// Shake choices 0 and 2 set the threshold to 1.5 and 3.
		choose(gestures, "selectShake", 0);
		assertEquals(1.5f, ShakeDetector.SHAKE_THRESHOLD_GRAVITY, 0);
		choose(gestures, "selectShake", 2);
		assertEquals(3f, ShakeDetector.SHAKE_THRESHOLD_GRAVITY, 0);
		// Soft hits are enough at level 1: the threshold the dip must pass is the highest.
		choose(gestures, "selectHitLevel", 0);
		// Hit levels run the other way: choice 0 gives 8 and choice 2 gives 1, and choice 2 is
		// stored as the string "3".
		assertEquals(8f, TableHitDetector.HIT_THRESHOLD, 0);
		choose(gestures, "selectHitLevel", 2);
		assertEquals(1f, TableHitDetector.HIT_THRESHOLD, 0);
		assertEquals("3", prefs().getString("selectHitLevel", null));
	}

	@Test
	public void waveDelayDialogSetsTheDetectorsDelay() throws Exception {
		StartTest.launch();
		Settings settings = open();
		ListView gestures = gestures(settings);
		click(gestures, "enableGesture");
		click(gestures, "waveDelay");
		AlertDialog dialog = (AlertDialog) ((DialogPreference) settings.findPreference("waveDelay")).getDialog();
		TextView label = (TextView) dialog.findViewById(R.id.valueText);
		// The dialog opens on the current delay, shown as 0.7 Sec.
		assertEquals("0.7 Sec", label.getText().toString());

		// The value goes down to a step of 100 ms.
		((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(1049);
		// Progress 1049 is shown as 1.5 Sec and saved as 1500 ms, so the shown and stored value is
		// not the raw seek bar progress.
		assertEquals("1.5 Sec", label.getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartTest.idle();
		assertEquals(1500, WaveDetector.WAVE_DELAY);
		assertEquals(1500, prefs().getInt("waveDelay", 0));
	}

	@Test
	public void headsetControlRegistersAndUnregistersTheButtonReceiver() throws Exception {
		MainPage main = StartTest.launch();
		// Built the same way as the button receiver's pending intent, so getSession finds any
		// session registered for that receiver.
		PendingIntent buttons = PendingIntent.getBroadcast(main, 0,
				new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(MainPage.remoteControlReceiver),
				PendingIntent.FLAG_IMMUTABLE);
		// Off by default: MainPage dropped it at start.
		assertNull(MediaSessionLegacyHelper.getHelper(main).getSession(buttons));
		Settings settings = open();
		// Each click toggles the preference. On registers a session for the receiver, and off
		// removes it again.
		click(settings.getListView(), "enableHeadset");
		assertNotNull(MediaSessionLegacyHelper.getHelper(main).getSession(buttons));
		assertTrue(prefs().getBoolean("enableHeadset", false));
		click(settings.getListView(), "enableHeadset");
		assertNull(MediaSessionLegacyHelper.getHelper(main).getSession(buttons));
	}

	@Test
	public void aboutLinksOpenTheirPagesAndCloseTheDialog() throws Exception {
		StartTest.launch();
		Settings settings = open();
		int[] links = { R.id.about_icon_googleplay, R.id.developer_link_gplus, R.id.developer_link_website,
				R.id.developer_link_fb };
		String[] pages = { "market://details?id=com.dorrimex.intelliplay.paid", "https://social.example/developer",
				"http://homepage.example/player", "https://page.example/player" };
		// About is reopened on each pass, because a link click closes the dialog.
		for (int i = 0; i < links.length; i++) {
			click(settings.getListView(), "about");
			Dialog about = ShadowDialog.getLatestDialog();
			about.findViewById(links[i]).performClick();
			Intent opened = shadowOf(settings).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertEquals(pages[i], opened.getDataString());
			assertFalse(about.isShowing());
		}
		click(settings.getListView(), "about");
		ShadowDialog.getLatestDialog().findViewById(R.id.developer_link_info).performClick();
		// The mail link starts a chooser, and the mail intent itself travels in EXTRA_INTENT.
		Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { "support@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void aboutLinksWithoutAnAppForThem() throws Exception {
		StartTest.launch();
		Settings settings = open();
		// From here on, starting an activity that nothing can handle fails, as on a phone without
		// such an app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(settings.getListView(), "about");
		Dialog about = ShadowDialog.getLatestDialog();
		// No store: nothing happens but the dialog closes.
		about.findViewById(R.id.about_icon_googleplay).performClick();
		assertFalse(about.isShowing());
		click(settings.getListView(), "about");
		ShadowDialog.getLatestDialog().findViewById(R.id.developer_link_info).performClick();
		assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void themeOneShowsTheBackgroundImage() throws Exception {
		MainPage main = StartTest.launch();
		// The first launch chose the app's picture (320 x 480) and theme 1.
		Bitmap image = ((BitmapDrawable) main.findViewById(R.id.grids).getBackground()).getBitmap();
		// The background is a bitmap drawable, so theme 1 shows the picture.
		assertEquals(320, image.getWidth());
		assertEquals(480, image.getHeight());
	}

	/** Launches with one song whose album art has this colour (none if 0), scanned from Settings. */
	private static void launchWithArt(int color) throws Exception {
		TestLibrary.install();
		TestLibrary.addSong("Rock", "One", "Ann", "First", 1, 60000);
		// A colour of 0 adds no art, which gives the song without art used by the default-colour
		// test.
		if (color != 0)
			TestLibrary.addAlbumArt(1, color);
		StartTest.startService(StartTest.launch());
		// The rescan runs from Settings, so the song and its art are loaded before a theme is
		// chosen.
		click(open().getListView(), "onclickscan");
	}

	@Test
	@Config(shadows = PhoneStandIns.PhoneImages.class)
	public void themeTwoPaintsTheAlbumArtsColour() throws Exception {
		int green = Color.rgb(20, 140, 60);
		launchWithArt(green);
		// Choice 1 is theme 2, stored as "2".
		choose(open().getListView(), "theme", 1);
		assertEquals("2", prefs().getString("theme", null));

		MainPage main = StartTest.launch();
		StartTest.idle();
		GradientDrawable background = (GradientDrawable) main.findViewById(R.id.grids).getBackground();
		// The background becomes a gradient from black to the art's colour, and the colour is
		// stored as its int value in decimal text.
		assertArrayEquals(new int[] { Color.BLACK, green }, background.getColors());
		assertEquals(String.valueOf(green), prefs().getString("backgroundcolor", null));
		// Screens opened later paint the stored colour.
		Search search = Robolectric.buildActivity(Search.class).setup().get();
		assertArrayEquals(new int[] { Color.BLACK, green },
				((GradientDrawable) search.findViewById(R.id.searchbackground).getBackground()).getColors());

		// Back to the picture: the colour is forgotten.
		choose(open().getListView(), "theme", 0);
		main = StartTest.launch();
		StartTest.idle();
		assertTrue(main.findViewById(R.id.grids).getBackground() instanceof BitmapDrawable);
		assertNull(prefs().getString("backgroundcolor", null));
	}

	@Test
	@Config(shadows = PhoneStandIns.PhoneImages.class)
	public void themeTwoWithoutAlbumArtUsesTheDefaultColour() throws Exception {
		launchWithArt(0);
		choose(open().getListView(), "theme", 1);
		MainPage main = StartTest.launch();
		StartTest.idle();
		// The colour expected when the song has no album art.
		int pink = Color.rgb(237, 12, 131);
		assertArrayEquals(new int[] { Color.BLACK, pink },
				((GradientDrawable) main.findViewById(R.id.grids).getBackground()).getColors());
		assertEquals(String.valueOf(pink), prefs().getString("backgroundcolor", null));
	}

	@Test
	public void dominantColourIsTheMostFrequentOne() throws Exception {
		// 50 x 50 art, 35 rows blue and 15 rows red.
		Bitmap art = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		art.eraseColor(Color.BLUE);
		for (int y = 35; y < 50; y++)
			for (int x = 0; x < 50; x++)
				art.setPixel(x, y, Color.RED);
		LinearLayout layout = new LinearLayout(RuntimeEnvironment.getApplication());
		StartTest.idle();
		// 35 of the 50 rows are blue, so blue wins. The idle after execute lets the result reach
		// the layout before the check.
		new GetDominantColor(RuntimeEnvironment.getApplication(), layout).execute(art);
		StartTest.idle();
		assertArrayEquals(new int[] { Color.BLACK, Color.BLUE }, ((GradientDrawable) layout.getBackground()).getColors());
		assertEquals(String.valueOf(Color.BLUE), prefs().getString("backgroundcolor", null));
	}
}
