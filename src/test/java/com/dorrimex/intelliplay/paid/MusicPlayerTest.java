/*
 * Tests the full-screen MusicPlayer and the mini player on MainPage, using the library and service
 * that PlayerServiceTest.withSongs sets up. openPlayer() taps the mini player and builds the
 * MusicPlayer activity from the intent that tap starts, so most tests begin there; image(),
 * swipe() and animation() read or drive that screen. Player state lives in static fields such as
 * MusicPlayerService.mp, playMode and MainPage's lists. Assertions read those fields directly, and
 * waitService() is called after actions that change the song. tearDown stops the service thread
 * after each test.
 */
package com.dorrimex.intelliplay.paid;

import static com.dorrimex.intelliplay.paid.PlayerServiceTest.pass;
import static com.dorrimex.intelliplay.paid.PlayerServiceTest.waitService;
import static com.dorrimex.intelliplay.paid.PlayerServiceTest.withSongs;
import static com.dorrimex.intelliplay.paid.StartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The full-screen player and the main screen's mini player. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

	/** Taps the mini player and opens the screen it starts. */
	static MusicPlayer openPlayer(MainPage main) throws Exception {
		main.findViewById(R.id.miniplayer).performClick();
		Intent opened = null;
		// The player screen starts asynchronously, so the loop polls every 20 ms for up to 250
		// tries, about 5 seconds. If nothing starts, opened stays null and the next line fails the
		// test.
		for (int wait = 0; wait < 250 && opened == null; wait++) {
			Thread.sleep(20);
			StartTest.idle();
			opened = shadowOf(main).getNextStartedActivity();
		}
		assertEquals(MusicPlayer.class.getName(), opened.getComponent().getClassName());
		MusicPlayer player = Robolectric.buildActivity(MusicPlayer.class, opened).setup().get();
		StartTest.idle();
		return player;
	}

	static int image(MusicPlayer p, int id) {
		// Returns the drawable resource that the button's image was made from, for example
		// R.drawable.pause_button_selector while a song plays.
		return shadowOf(((ImageView) p.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** A quick finger move from (x1, y1) to (x2, y2) over the album art. */
	static void swipe(MusicPlayer p, float x1, float y1, float x2, float y2) throws Exception {
		// The three events share the down time t: down, a move to the midpoint 20 ms later, and up
		// at 40 ms.
		long t = SystemClock.uptimeMillis();
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, y2, 0));
		StartTest.idle();
		waitService();
	}

	static Animation animation(MusicPlayer p, String name) throws Exception {
		// Reads a private Animation field of the screen by name, so tests can ask whether it has
		// run to its end.
		java.lang.reflect.Field f = MusicPlayer.class.getDeclaredField(name);
		f.setAccessible(true);
		return (Animation) f.get(p);
	}

	@After
	public void tearDown() {
		PlayerServiceTest.stopServiceThread();
	}

	@Test
	public void playerShowsTheSongAndPlaysPausesNextAndPrevious() throws Exception {
		MainPage main = withSongs(3);
		// Art with id 100 is added; the shown bitmap's description ends with albumart/100, so the
		// screen loaded that art.
		TestLibrary.addAlbumArt(100, Color.RED);
		MusicPlayer p = openPlayer(main);
		assertEquals("Song0", text(p, R.id.musicplayersongtitle));
		assertEquals("Album0", text(p, R.id.musicplayeralbumtitle));
		assertEquals("1 / 3", text(p, R.id.music_count));
		// In withSongs' library, Song0 lasts 1:00 and Song1 lasts 1:01.
		assertEquals("1:00", text(p, R.id.musicplayersongtotalduration));
		BitmapDrawable art = (BitmapDrawable) ((ImageView) p.findViewById(R.id.musicplayeralbumart)).getDrawable();
		assertTrue(shadowOf(art.getBitmap()).getDescription().endsWith("albumart/100"));

		p.findViewById(R.id.musicplayerplay).performClick();
		assertTrue(MusicPlayerService.mp.isPlaying());
		assertEquals(R.drawable.pause_button_selector, image(p, R.id.musicplayerplay));
		// pass(6000) lets player time run. The shown position is then 0:05, and progress 8 matches
		// 5 s of the 60 s song as a whole percent: 5000 * 100 / 60000 = 8.3, cut to 8.
		pass(6000);
		assertEquals("0:05", text(p, R.id.musicplayercurrentduration));
		assertEquals(8, ((SeekBar) p.findViewById(R.id.musicplayerseekbar)).getProgress());
		p.findViewById(R.id.musicplayerplay).performClick();
		assertFalse(MusicPlayerService.mp.isPlaying());
		assertEquals(R.drawable.play_button_selector, image(p, R.id.musicplayerplay));

		p.findViewById(R.id.musicplayernext).performClick();
		waitService();
		assertEquals("Song1", text(p, R.id.musicplayersongtitle));
		assertEquals("2 / 3", text(p, R.id.music_count));
		assertEquals("1:01", text(p, R.id.musicplayersongtotalduration));
		p.findViewById(R.id.musicplayerback).performClick();
		waitService();
		assertEquals("1 / 3", text(p, R.id.music_count));
	}

	@Test
	public void draggingTheSeekBarMovesTheSong() throws Exception {
		MusicPlayer p = openPlayer(withSongs(1));
		SeekBar bar = (SeekBar) p.findViewById(R.id.musicplayerseekbar);
		long t = SystemClock.uptimeMillis();
		// Positions are measured inside the bar's padding: the drag starts at 10%, moves to 30%
		// and is released at 50% of the track width.
		float y = bar.getHeight() / 2f, left = bar.getPaddingLeft(), w = bar.getWidth() - left - bar.getPaddingRight();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, left + w * 0.1f, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, left + w * 0.3f, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, left + w * 0.5f, y, 0));
		StartTest.idle();
		// Progress is a percentage of the song: 50 of 100 on the 60000 ms Song0 gives 30000 ms.
		assertEquals(50, bar.getProgress());
		assertEquals(30000, MusicPlayerService.mp.getCurrentPosition());
	}

	@Test
	public void playModeButtonCyclesTheFourModes() throws Exception {
		MusicPlayer p = openPlayer(withSongs(2));
		String[] names = { "Sequence", "Repeat All", "Repeat One", "Shuffle" };
		int[] icons = { R.drawable.mode1, R.drawable.mode2, R.drawable.mode3, R.drawable.mode4 };
		assertEquals(R.drawable.mode1, image(p, R.id.music_play_mode));
		for (int tap = 1; tap <= 4; tap++) {
			p.findViewById(R.id.music_play_mode).performClick();
			// Modes are numbered 1 to 4 and start at 1 (Sequence); each tap moves to the next and
			// wraps, so tap 1 gives 2, tap 3 gives 4 and tap 4 gives 1 again.
			int mode = tap % 4 + 1;
			assertEquals(mode, MusicPlayerService.playMode);
			// The mode is both set on the service and saved under PlayMode.
			assertEquals(mode, PreferenceManager.getDefaultSharedPreferences(p).getInt("PlayMode", 0));
			assertEquals(icons[mode - 1], image(p, R.id.music_play_mode));
			assertEquals(names[mode - 1], ShadowToast.getTextOfLatestToast());
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void heartAddsAndRemovesTheSongInFavorites() throws Exception {
		MusicPlayer p = openPlayer(withSongs(2));
		// favorites.bin holds a serialized HashMap keyed by song path; it is read again after each
		// tap to see what was saved.
		File saved = new File(p.getExternalFilesDir(null), "favorites.bin");
		String path = MainPage.currentPlaySource.get(0).getPath();
		p.findViewById(R.id.musicplayerfavorite).performClick();
		StartTest.idle();
		assertEquals(R.drawable.heartred, image(p, R.id.musicplayerfavorite));
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(saved));
		assertTrue(((HashMap<String, SongsDetails>) in.readObject()).containsKey(path));
		in.close();
		p.findViewById(R.id.musicplayerfavorite).performClick();
		StartTest.idle();
		assertEquals(R.drawable.heartwhite, image(p, R.id.musicplayerfavorite));
		in = new ObjectInputStream(new FileInputStream(saved));
		// The second tap removes the only entry, leaving an empty map in the file.
		assertTrue(((HashMap<String, SongsDetails>) in.readObject()).isEmpty());
		in.close();
	}

	@Test
	public void shareAndSongListOpenTheirScreens() throws Exception {
		MusicPlayer p = openPlayer(withSongs(1));
		p.findViewById(R.id.musicplayershare).performClick();
		Intent chooser = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("audio/*", send.getType());
		p.findViewById(R.id.musicplayersonglist).performClick();
		// The song-list button opens the current queue in CurrentPlaylistSongs, and playerback
		// closes the player.
		assertEquals(CurrentPlaylistSongs.class.getName(),
				shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		p.findViewById(R.id.playerback).performClick();
		assertTrue(p.isFinishing());
	}

	@Test
	public void swipesChangeTheSongWithTheirAnimationsAndDownCloses() throws Exception {
		MusicPlayer p = openPlayer(withSongs(3));
		// A left swipe, x from 300 to 100 with little vertical drift, moves to the next song and
		// runs flipnext and slidein to their end.
		swipe(p, 300, 300, 100, 310);
		assertEquals("Song1", text(p, R.id.musicplayersongtitle));
		assertTrue(animation(p, "flipnext").hasEnded());
		assertTrue(animation(p, "slidein").hasEnded());
		// A right swipe goes back to Song0, using slideback and flipback.
		swipe(p, 100, 300, 300, 290);
		assertEquals("Song0", text(p, R.id.musicplayersongtitle));
		assertTrue(animation(p, "slideback").hasEnded());
		assertTrue(animation(p, "flipback").hasEnded());
		swipe(p, 200, 100, 200, 100); // a tap does nothing
		assertFalse(p.isFinishing());
		// A downward swipe of 300 px, with only 5 px sideways, closes the screen.
		swipe(p, 200, 100, 205, 400);
		assertTrue(p.isFinishing());
	}

	@Test
	public void emptyListDisablesThePlayer() throws Exception {
		MusicPlayer p = openPlayer(withSongs(0));
		// With no songs, the count reads "0/0", without the spaces of "1 / 3", and the play, heart
		// and share buttons are disabled.
		assertEquals("0/0", text(p, R.id.music_count));
		assertFalse(p.findViewById(R.id.musicplayerplay).isEnabled());
		assertFalse(p.findViewById(R.id.musicplayerfavorite).isEnabled());
		assertFalse(p.findViewById(R.id.musicplayershare).isEnabled());
		// Next on an empty queue only shows "Cannot play the song" and leaves the count at 0/0.
		p.findViewById(R.id.musicplayernext).performClick();
		waitService();
		assertEquals("Cannot play the song", ShadowToast.getTextOfLatestToast());
		assertEquals("0/0", text(p, R.id.music_count));
	}

	@Test
	public void miniPlayerPlaysSkipsAndMarksFavorites() throws Exception {
		MainPage main = withSongs(3);
		// The mini player's play puts Song0 at the front of recentlist.
		main.findViewById(R.id.miniplayerplay).performClick();
		StartTest.idle();
		assertTrue(MusicPlayerService.mp.isPlaying());
		assertEquals("Song0", MainPage.recentlist.get(0).getTitle());
		main.findViewById(R.id.miniplayernext).performClick();
		waitService();
		assertEquals("Song1", text(main, R.id.miniplayertitle));
		main.findViewById(R.id.miniplayerback).performClick();
		waitService();
		assertEquals("Song0", text(main, R.id.miniplayertitle));
		// The mini heart marks the current song, Song0, in favoriteList by its path, and the main
		// page's favorites counter reads 1.
		main.findViewById(R.id.miniplayerfav).performClick();
		StartTest.idle();
		assertEquals("1", text(main, R.id.totalfavorites));
		assertNotNull(MainPage.favoriteList.get(MainPage.allSongsList.get(0).getPath()));
		// A second tap on play pauses.
		main.findViewById(R.id.miniplayerplay).performClick();
		StartTest.idle();
		assertFalse(MusicPlayerService.mp.isPlaying());
	}
}
