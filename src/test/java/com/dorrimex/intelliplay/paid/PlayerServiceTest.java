/*
 * Drives the playback service under Robolectric through its static handler and checks what it
 * does: playing by index, next and previous, album and artist lists, the recent list, play modes
 * at a song's end, unplayable songs and the sleep timer. The helpers build a library and start the
 * service, then send posts a Message and waitService waits until the service's own thread has
 * handled it before idling the main thread. The service's static fields (handler, position,
 * player, play mode) and MainPage's static lists carry state across calls, so tearDown must quit
 * the handler's looper after each test.
 */
package com.dorrimex.intelliplay.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The playback service: its messages, the recent list, play modes on completion and the sleep timer. */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

	/**
	 * Launches the app, does Android's part of starting its service and, for n > 0, scans a library of
	 * n songs ("Song0".. of 60 s, 61 s, ..., in albums and artists 0 and 1 by parity) from the songs list.
	 */
	static MainPage withSongs(int n) throws Exception {
		// Songs must be added after install and before the app is launched, because the scan below
		// reads them.
		TestLibrary.install();
		// Durations grow by one second per index: Song1 lasts 61000 ms, which the restore test
		// checks against the player's duration.
		for (int i = 0; i < n; i++)
			TestLibrary.addSong("Album" + i % 2, "Song" + i, "Artist" + i % 2, "Album" + i % 2, 100 + i % 2,
					60000 + i * 1000);
		// The service is started before the scan so that the songs list has a running service to
		// report to.
		MainPage main = startService(StartTest.launch());
		if (n > 0) {
			// The scan runs when the songs list's add button is clicked, and each step is idled so
			// its posted work finishes before the next one.
			SongsList songs = Robolectric.buildActivity(SongsList.class).setup().get();
			StartTest.idle();
			songs.findViewById(R.id.add_button).performClick();
			StartTest.idle();
		}
		return main;
	}

	/** Creates the service MainPage asked for, as Android does (and drops the first launch's help pages). */
	static MainPage startService(MainPage main) {
		// The first started activity is taken off Robolectric's queue so it is not mistaken for a
		// later one.
		shadowOf(main).getNextStartedActivity();
		// Other services may have been started first, so intents are skipped until the player
		// service's own; if none is queued, the null intent throws and the test fails.
		Intent start;
		do
			start = shadowOf(main).getNextStartedService();
		while (!start.getComponent().getClassName().equals(MusicPlayerService.class.getName()));
		// create then startCommand repeats Android's order of onCreate and onStartCommand, here
		// with flags 0 and start id 1.
		Robolectric.buildService(MusicPlayerService.class, start).create().startCommand(0, 1);
		StartTest.idle();
		return main;
	}

	/** Sends a message to the service's handler, as the screens do, and waits until it is handled. */
	static void send(int what, Object obj) throws Exception {
		// The what codes used below are 0 play an index, 1 next, 2 previous, 3 album list and 4
		// artist list, and obj carries the argument.
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		MusicPlayerService.mMyServiceHandler.sendMessage(msg);
		waitService();
	}

	/** Waits until the service's thread has handled what was sent, then runs the main thread. */
	static void waitService() throws Exception {
		// The latch's runnable is queued behind the message, so once it runs, every earlier
		// message has been handled; the 10 s limit fails the test if the thread is stuck.
		final CountDownLatch done = new CountDownLatch(1);
		MusicPlayerService.mMyServiceHandler.post(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		StartTest.idle();
	}

	/** Lets time pass for the player and the service's timers. */
	static void pass(long ms) throws Exception {
		// Time moves in steps of at most one second, with the service drained after each, so 62500
		// ms becomes 62 steps of 1000 and one of 500.
		for (long t = 0; t < ms; t += 1000) {
			ShadowLooper.idleMainLooper(Math.min(1000, ms - t), TimeUnit.MILLISECONDS);
			waitService();
		}
	}

	static String current() {
		return MainPage.currentPlaySource.get(MusicPlayerService.position).getTitle();
	}

	/** Ends the service's message thread, which would otherwise outlive the test. */
	@After
	public void tearDown() {
		stopServiceThread();
	}

	static void stopServiceThread() {
		// The null check lets tests that never start the service tear down, and clearing the field
		// keeps the next test from reusing a dead handler.
		if (MusicPlayerService.mMyServiceHandler != null)
			MusicPlayerService.mMyServiceHandler.getLooper().quit();
		MusicPlayerService.mMyServiceHandler = null;
	}

	@Test
	public void serviceRestoresThePositionAndPlaysIndexNextAndPrevious() throws Exception {
		MainPage main = withSongs(3);
		// Playing index 2 of three songs lets next wrap to 0 and previous wrap back to 2.
		send(0, 2);
		assertEquals("Song2", StartTest.text(main, R.id.miniplayertitle));
		assertTrue(MusicPlayerService.mp.isPlaying());
		assertEquals("Song2", MainPage.recentlist.get(0).getTitle());
		send(1, 1); // next wraps to the first song
		assertEquals("Song0", StartTest.text(main, R.id.miniplayertitle));
		send(2, 1); // previous wraps to the last song
		assertEquals("Song2", StartTest.text(main, R.id.miniplayertitle));
		send(2, 1);
		assertEquals("Song1", StartTest.text(main, R.id.miniplayertitle));
		// Song2 was played twice yet the list holds three entries, so a replay does not add a
		// second copy.
		assertEquals(3, MainPage.recentlist.size());
		assertEquals("Song1", MainPage.recentlist.get(2).getTitle());

		// The next start of the app prepares the saved song without playing it.
		MainPage again = startService(StartTest.launch());
		assertEquals(1, MusicPlayerService.position);
		// The restored position 1 is Song1, whose duration is 61000 ms.
		assertEquals(61000, MusicPlayerService.mp.getDuration());
		assertFalse(MusicPlayerService.mp.isPlaying());
		assertEquals("Song1", StartTest.text(again, R.id.miniplayertitle));
	}

	@Test
	public void previousAfterTenSecondsRestartsTheSong() throws Exception {
		withSongs(3);
		send(0, 1);
		// After 12 s, previous restarts the song; after only 5 s, it moves to the song before.
		pass(12000);
		send(2, 1);
		assertEquals("Song1", current());
		assertTrue(MusicPlayerService.mp.getCurrentPosition() < 1000);
		pass(5000);
		send(2, 1);
		assertEquals("Song0", current());
	}

	@Test
	public void albumAndArtistMessagesPlayThatList() throws Exception {
		MainPage main = withSongs(3);
		// Album0 holds the even songs, Song0 and Song2, so index 1 is Song2; Artist1 holds only
		// Song1.
		send(3, new String[] { "Album0", "1" });
		assertEquals(2, MainPage.currentPlaySource.size());
		assertEquals("Song2", StartTest.text(main, R.id.miniplayertitle));
		send(4, new String[] { "Artist1", "0" });
		assertEquals(1, MainPage.currentPlaySource.size());
		assertEquals("Song1", StartTest.text(main, R.id.miniplayertitle));
		assertTrue(MusicPlayerService.mp.isPlaying());
	}

	@Test
	public void recentListKeepsTheTwentyLastPlayed() throws Exception {
		withSongs(22);
		// Playing 22 songs drops the first two; replaying index 5 moves it to the end, leaving
		// index 2 first.
		for (int i = 0; i < 22; i++)
			send(0, i);
		send(0, 5);
		assertEquals(20, MainPage.recentlist.size());
		assertEquals(MainPage.allSongsList.get(2), MainPage.recentlist.get(0));
		assertEquals(MainPage.allSongsList.get(5), MainPage.recentlist.get(19));
	}

	@Test
	public void playModesChooseTheSongAfterTheLastOneEnds() throws Exception {
		MainPage main = withSongs(3);
		for (int mode = 1; mode <= 4; mode++) {
			MusicPlayerService.playMode = mode;
			// Each mode starts on the last song (62 s), and 62.5 s lets it end so the mode picks
			// what follows.
			send(0, 2);
			pass(62500);
			if (mode == 1) { // sequence stops on the first song
				assertEquals(0, MusicPlayerService.position);
				assertFalse(MusicPlayerService.mp.isPlaying());
				assertEquals("Song0", StartTest.text(main, R.id.miniplayertitle));
				continue;
			}
			assertTrue("mode " + mode, MusicPlayerService.mp.isPlaying());
			if (mode == 2) // repeat all
				assertEquals(0, MusicPlayerService.position);
			if (mode == 3) // repeat one
				assertEquals(2, MusicPlayerService.position);
		}
	}

	@Test
	public void emptyListReportsAnErrorAndKeepsTheMiniPlayerEmpty() throws Exception {
		MainPage main = withSongs(0);
		// With no songs scanned, next has nothing to play.
		send(1, 1);
		assertEquals("Cannot play the song", ShadowToast.getTextOfLatestToast());
		assertEquals("Oneclick Scan to add songs", StartTest.text(main, R.id.miniplayertitle));
		assertFalse(main.findViewById(R.id.miniplayerplay).isEnabled());
	}

	@Test
	public void songThatCannotPlayDisablesTheControlsUntilAnotherPlays() throws Exception {
		MainPage main = withSongs(2);
		// The shadow player throws when given Song1's path, so that song cannot be prepared.
		ShadowMediaPlayer.addException(DataSource.toDataSource(MainPage.allSongsList.get(1).getPath()),
				new IOException("damaged file"));
		MusicPlayer player = MusicPlayerTest.openPlayer(main);
		send(0, 1);
		assertEquals("Cannot play the song", ShadowToast.getTextOfLatestToast());
		assertEquals("Song1", StartTest.text(player, R.id.musicplayersongtitle));
		assertFalse(player.findViewById(R.id.musicplayerplay).isEnabled());
		assertFalse(player.findViewById(R.id.musicplayerfavorite).isEnabled());
		// Next from index 1 of two wraps to Song0, which plays and re-enables the controls.
		send(1, 1);
		assertEquals("Song0", StartTest.text(player, R.id.musicplayersongtitle));
		assertTrue(player.findViewById(R.id.musicplayerplay).isEnabled());
	}

	@Test
	public void sleepTimerSetInSettingsFadesOutAndExits() throws Exception {
		MainPage main = withSongs(2);
		send(0, 0);
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		PreferenceManager.getDefaultSharedPreferences(settings).edit().putString("sleepmode", "1").commit();
		// The preference change reaches the service on its thread, so it is drained before the
		// toast is read.
		waitService();
		assertEquals("Sleep after 1 min", ShadowToast.getTextOfLatestToast());
		// With a 1 min timer, nothing closes at 50 s; at 61 s the fade has begun while music still
		// plays, and 5 s later the volume is low and both screens finish.
		pass(50000);
		assertFalse(main.isFinishing());
		pass(11000);
		assertEquals("Sleeping..", ShadowToast.getTextOfLatestToast());
		assertTrue(MusicPlayerService.mp.isPlaying());
		pass(5000);
		assertTrue(shadowOf(MusicPlayerService.mp).getLeftVolume() < 0.1f);
		assertTrue(main.isFinishing());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void secondSleepTimeReplacesTheFirst() throws Exception {
		MainPage main = withSongs(1);
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		PreferenceManager.getDefaultSharedPreferences(settings).edit().putString("sleepmode", "1").commit();
		waitService();
		PreferenceManager.getDefaultSharedPreferences(settings).edit().putString("sleepmode", "3").commit();
		waitService();
		assertEquals("Sleep after 3 min", ShadowToast.getTextOfLatestToast());
		// At 70 s the first 1 min timer would already have fired; the 3 min timer ends the app by
		// 190 s.
		pass(70000);
		assertFalse(main.isFinishing());
		pass(120000);
		assertTrue(main.isFinishing());
	}

	@Test
	public void serviceStartedAgainKeepsOneThreadThatEndsWithIt() throws Exception {
		ServiceController<MusicPlayerService> service = StartTest.startService(StartTest.launch());
		Looper looper = MusicPlayerService.mMyServiceHandler.getLooper();
		// A second start command must reuse the same looper, and destroy must end its thread
		// within the 5 s join.
		service.startCommand(0, 2); // the main page is opened again
		assertSame(looper, MusicPlayerService.mMyServiceHandler.getLooper());
		service.destroy(); // the main page closes
		looper.getThread().join(5000);
		assertFalse(looper.getThread().isAlive());
	}

	@Test
	public void sleepTimerCancelledInSettingsDoesNotExit() throws Exception {
		MainPage main = withSongs(1);
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		PreferenceManager.getDefaultSharedPreferences(settings).edit().putString("sleepmode", "1").commit();
		waitService();
		// Tapping the timer again while it runs resets it.
		android.widget.ListView list = settings.getListView();
		// A click on the first settings row while the timer runs sets the value back to "0", so
		// nothing closes after 70 s.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		waitService();
		assertEquals("0", PreferenceManager.getDefaultSharedPreferences(settings).getString("sleepmode", null));
		pass(70000);
		assertFalse(main.isFinishing());
	}
}
