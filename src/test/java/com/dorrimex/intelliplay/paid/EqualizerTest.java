/*
 * Robolectric tests of the equalizer screen, run with the PhoneStandIns shadows for Equalizer and
 * Visualizer so the effects have presets, band levels and capture data. startWithMusic scans two
 * songs through Settings and restarts the app, so the service has music to attach effects to;
 * openFromSettings then opens the screen from its Settings entry. Tests drive spinners, the on/off
 * toggle and touch drags on the band bars. They check MusicPlayerService's static effects, its
 * band list and currentPreset, and the default shared preferences. A restart shows what is kept
 * between runs. The column, bar and levelOfBar helpers find views in the equalizer layout by child
 * index.
 */
package com.dorrimex.intelliplay.paid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.audiofx.PresetReverb;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;

/** The equalizer screen: opening it, on/off, presets, band sliders, reverb and the visualizer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PhoneStandIns.PhoneEqualizer.class, PhoneStandIns.PhoneVisualizer.class })
public class EqualizerTest {

	/** A tapped spinner item is selected as on a phone, and reported once the screen lays out. */
	@Before
	public void realSpinners() {
		// Set before each test so setSelection on the preset and reverb spinners fires their
		// listeners once the screen lays out, as the tests below rely on.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void defaultSpinners() {
		// Cleared after each test so later test classes get the default spinner behaviour.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** Scans two songs from Settings, then starts the app again: its service starts with them. */
	static ServiceController<MusicPlayerService> startWithMusic() throws Exception {
		TestLibrary.install();
		TestLibrary.addSong("Rock", "One", "Ann", "First", 1, 60000);
		TestLibrary.addSong("Rock", "Two", "Bob", "Second", 2, 60000);
		// The first start sees no scanned songs; the second, after the Settings scan, starts the
		// service with the two songs, and its controller is returned so a test can destroy the
		// service and start again.
		StartTest.startService(StartTest.launch());
		SettingsTest.click(Robolectric.buildActivity(Settings.class).setup().get().getListView(), "onclickscan");
		StartTest.idle();
		return StartTest.startService(StartTest.launch());
	}

	// Clicks the "equalizer" entry in Settings and builds the screen from the intent it recorded;
	// the controller is returned so a test can pause, stop and destroy the screen.
	static ActivityController<MusicEqualizer> openFromSettings() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		SettingsTest.click(settings.getListView(), "equalizer");
		Intent opened = shadowOf(settings).getNextStartedActivity();
		ActivityController<MusicEqualizer> screen = Robolectric.buildActivity(MusicEqualizer.class, opened).setup();
		StartTest.idle();
		return screen;
	}

	private static ViewGroup column(MusicEqualizer eq, int band) {
		// The first child of equalizerView holds one column per band; in a column, child 0 is the
		// top label, child 1 wraps the seek bar and child 2 is the bottom label.
		ViewGroup bands = (ViewGroup) ((ViewGroup) eq.findViewById(R.id.equalizerView)).getChildAt(0);
		return (ViewGroup) bands.getChildAt(band);
	}

	private static VerticalSeekBar bar(MusicEqualizer eq, int band) {
		return (VerticalSeekBar) ((ViewGroup) column(eq, band).getChildAt(1)).getChildAt(0);
	}

	private static int levelOfBar(MusicEqualizer eq, int band) {
		return bar(eq, band).getProgress() + PhoneStandIns.MIN_LEVEL;
	}

	@Test
	public void unavailableEqualizerSaysSoAndCloses() throws Exception {
		// No music: the service cannot prepare anything to attach the effects to.
		StartTest.startService(StartTest.launch());
		// With no music the service sets errorEqualizer, which makes the screen show a toast and
		// finish as soon as it opens.
		assertTrue(MusicPlayerService.errorEqualizer);

		MusicEqualizer eq = openFromSettings().get();
		assertEquals("Equalizer currently not available\nTry to restart your device", ShadowToast.getTextOfLatestToast());
		assertTrue(eq.isFinishing());
	}

	@Test
	public void screenRestoredBeforeTheMainPageClosesWithoutACrash() throws Exception {
		// Android brings the app back on this screen in a new process: the main page has not run.
		MainPage.maincontext = null;
		// Built with no intent while maincontext is null; the screen finishes at once, and the
		// rest of the lifecycle is driven to show teardown also copes.
		ActivityController<MusicEqualizer> screen = Robolectric.buildActivity(MusicEqualizer.class).setup();
		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();
	}

	@Test
	public void opensFromSettingsWithThePresetsAndOneBarPerBand() throws Exception {
		startWithMusic();
		MusicEqualizer eq = openFromSettings().get();
		assertFalse(eq.isFinishing());

		Spinner presets = (Spinner) eq.findViewById(R.id.eqPresetSpn);
		assertEquals(3, presets.getCount());
		assertEquals("Rock", presets.getItemAtPosition(1));
		assertEquals("Custom", presets.getItemAtPosition(2));
		// The stored preset 0 is a real one: it is applied and shown.
		assertEquals("Flat", presets.getSelectedItem());
		ViewGroup bands = (ViewGroup) ((ViewGroup) eq.findViewById(R.id.equalizerView)).getChildAt(0);
		assertEquals(5, bands.getChildCount());
		assertEquals("15 dB", ((TextView) column(eq, 0).getChildAt(0)).getText().toString());
		assertEquals("-15 dB", ((TextView) column(eq, 0).getChildAt(2)).getText().toString());
		// Band levels are in millibels, so the ±15 dB labels span 3000 steps and the top of a bar
		// is 1500.
		assertEquals(3000, bar(eq, 0).getMax());
		assertEquals(1, ((LinearLayout) eq.findViewById(R.id.visualizer)).getChildCount());
	}

	@Test
	public void toggleTurnsEqualizerAndReverbOnAndOffAndBackCloses() throws Exception {
		startWithMusic();
		// Reverb position 2 is saved before the screen opens, to show that switching the equalizer
		// on applies it again.
		PreferenceManager.getDefaultSharedPreferences(MainPage.maincontext).edit().putInt("reverb", 2).commit();
		MusicEqualizer eq = openFromSettings().get();
		ImageView toggle = (ImageView) eq.findViewById(R.id.equalizer_toggle);
		assertEquals(R.drawable.equalizer_off, shadowOf(toggle.getDrawable()).getCreatedFromResId());
		assertFalse(MusicPlayerService.mEqualizer.getEnabled());

		toggle.performClick();
		assertTrue(MusicPlayerService.mEqualizer.getEnabled());
		// The saved reverb is applied again.
		assertTrue(MusicPlayerService.reverb.getEnabled());
		// Reverb spinner positions follow PresetReverb's values, so the saved 2 becomes
		// PRESET_MEDIUMROOM.
		assertEquals(PresetReverb.PRESET_MEDIUMROOM, MusicPlayerService.reverb.getPreset());
		assertEquals(R.drawable.equalizer_on, shadowOf(toggle.getDrawable()).getCreatedFromResId());
		// The on state is kept in EqualizerEnable, so it survives a restart.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(eq).getBoolean("EqualizerEnable", false));

		toggle.performClick();
		assertFalse(MusicPlayerService.mEqualizer.getEnabled());
		assertFalse(MusicPlayerService.reverb.getEnabled());
		assertEquals(R.drawable.equalizer_off, shadowOf(toggle.getDrawable()).getCreatedFromResId());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(eq).getBoolean("EqualizerEnable", true));

		eq.findViewById(R.id.equalizer_back).performClick();
		assertTrue(eq.isFinishing());
	}

	@Test
	public void presetSetsTheBandLevelsAndMovesTheBars() throws Exception {
		startWithMusic();
		MusicEqualizer eq = openFromSettings().get();
		Spinner presets = (Spinner) eq.findViewById(R.id.eqPresetSpn);

		presets.setSelection(1);
		StartTest.idle();
		assertEquals("Rock", presets.getSelectedItem());
		for (short band = 0; band < 5; band++) {
			short level = PhoneStandIns.PRESET_LEVELS[1][band];
			assertEquals(level, MusicPlayerService.mEqualizer.getBandLevel(band));
			assertEquals(level, levelOfBar(eq, band));
			assertEquals(level, (short) MusicPlayerService.band.get(band));
		}

		// Custom applies no preset: the levels stay.
		presets.setSelection(2);
		StartTest.idle();
		// 500 is band 0 as Rock left it; choosing Custom leaves it as it was.
		assertEquals(500, MusicPlayerService.mEqualizer.getBandLevel((short) 0));
		// currentPreset holds the spinner position, so 2 stands for Custom.
		assertEquals(2, MusicPlayerService.currentPreset);
	}

	@Test
	public void draggedBandIsKeptAndAppliedAtTheNextStart() throws Exception {
		ServiceController<MusicPlayerService> service = startWithMusic();
		MusicEqualizer eq = openFromSettings().get();
		eq.findViewById(R.id.equalizer_toggle).performClick();
		VerticalSeekBar first = bar(eq, 0);
		// The bar must be laid out with a real height, or the touch positions below would not map
		// to levels.
		assertTrue(first.getHeight() > 40);

		// Down in the middle (0 dB), up a quarter, then to the top of the bar (15 dB), release.
		long t = SystemClock.uptimeMillis();
		// Half the height is the middle of the bar, 0 dB; a quarter of the height is three
		// quarters up, so the level lands between 0 and 1500.
		first.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, first.getHeight() / 2, 0));
		first.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 5, first.getHeight() / 4, 0));
		StartTest.idle();
		short moved = MusicPlayerService.mEqualizer.getBandLevel((short) 0);
		assertTrue(moved > 0 && moved < 1500);
		// Moving a bar by hand switches the preset spinner to Custom.
		assertEquals("Custom", ((Spinner) eq.findViewById(R.id.eqPresetSpn)).getSelectedItem());
		// y = 10 is at the top of the bar, so band 0 reaches 1500 (15 dB) in the equalizer.
		first.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 5, 10, 0));
		assertEquals(1500, MusicPlayerService.mEqualizer.getBandLevel((short) 0));
		// The equalizer follows every move, but the service's band list still holds the earlier
		// level; it only takes 1500 on release.
		assertEquals(moved, (short) MusicPlayerService.band.get(0));
		first.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 5, 10, 0));
		assertEquals(1500, (short) MusicPlayerService.band.get(0));

		// The app closes: the service keeps the bands in equalizer.bin; the next start applies them.
		service.destroy();
		StartTest.startService(StartTest.launch());
		assertEquals(1500, MusicPlayerService.mEqualizer.getBandLevel((short) 0));
		// Band 1 was never moved and comes back at 0 dB.
		assertEquals(0, MusicPlayerService.mEqualizer.getBandLevel((short) 1));
		eq = openFromSettings().get();
		// The restored levels match no preset, so the spinner shows Custom.
		assertEquals("Custom", ((Spinner) eq.findViewById(R.id.eqPresetSpn)).getSelectedItem());
		assertEquals(1500, levelOfBar(eq, 0));
	}

	@Test
	public void reverbSpinnerPicksThePresetKeptInReverb() throws Exception {
		startWithMusic();
		ActivityController<MusicEqualizer> screen = openFromSettings();
		MusicEqualizer eq = screen.get();
		eq.findViewById(R.id.equalizer_toggle).performClick();
		Spinner reverb = (Spinner) eq.findViewById(R.id.reverbSpn);
		// Seven entries, from None at position 0 to PRESET_PLATE at 6, one for each PresetReverb
		// value.
		assertEquals(7, reverb.getCount());

		reverb.setSelection(3);
		StartTest.idle();
		assertEquals(PresetReverb.PRESET_LARGEROOM, MusicPlayerService.reverb.getPreset());
		assertTrue(MusicPlayerService.reverb.getEnabled());
		// None turns reverb off while the equalizer is on.
		reverb.setSelection(0);
		StartTest.idle();
		// None switches reverb off, though the equalizer stays on.
		assertFalse(MusicPlayerService.reverb.getEnabled());
		reverb.setSelection(6);
		StartTest.idle();
		assertEquals(PresetReverb.PRESET_PLATE, MusicPlayerService.reverb.getPreset());

		// Tearing the screen down saves the last reverb position, and reopening the screen selects
		// it again.
		screen.pause().stop().destroy();
		assertEquals(6, PreferenceManager.getDefaultSharedPreferences(eq).getInt("reverb", 0));
		Spinner again = (Spinner) openFromSettings().get().findViewById(R.id.reverbSpn);
		assertEquals(6, again.getSelectedItemPosition());
	}

	@Test
	public void visualizerDrawsTheCapturedWaveform() throws Exception {
		startWithMusic();
		MusicEqualizer eq = openFromSettings().get();
		// latest is the shadow of the visualizer the screen just created; its source feeds the
		// samples that triggerDataCapture hands to the screen.
		ShadowVisualizer visualizer = PhoneStandIns.PhoneVisualizer.latest;
		// Samples are unsigned bytes: 0 is drawn at the bottom, 255 at the top.
		visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
			@Override
			public int getWaveForm(byte[] waveform) {
				for (int i = 0; i < waveform.length; i++)
					waveform[i] = (byte) (i % 2 == 0 ? 0 : 255);
				return 0;
			}
		});
		visualizer.triggerDataCapture();

		VisualizerView view = (VisualizerView) ((LinearLayout) eq.findViewById(R.id.visualizer)).getChildAt(0);
		// The view is 1023 pixels wide and 100 pixels high, so x steps by one pixel per point and
		// y runs from 100 at the bottom to 0 at the top.
		view.layout(0, 0, 1023, 100);
		final float[][] drawn = new float[1][];
		// The Canvas subclass keeps the points passed to drawLines so the test can check them
		// without drawing anything.
		view.draw(new Canvas() {
			@Override
			public void drawLines(float[] pts, int offset, int count, Paint paint) {
				drawn[0] = java.util.Arrays.copyOfRange(pts, offset, offset + count);
			}
		});
		// Four floats (x0, y0, x1, y1) per segment over 1023 segments.
		assertEquals(1023 * 4, drawn[0].length);
		// The first segment runs from sample 0 at (0, 100) to sample 255 at (1, 0), and the second
		// runs back down to (2, 100).
		assertArrayEquals(new float[] { 0, 100, 1, 0, 1, 0, 2, 100 }, java.util.Arrays.copyOf(drawn[0], 8), 0.001f);
	}
}
