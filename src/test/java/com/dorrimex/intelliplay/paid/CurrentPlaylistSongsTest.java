/*
 * Robolectric tests of the Now Playing queue, reached from a song screen's mini player and then
 * the player screen's song-list button. Each test scans songs through the SongsListTest helpers
 * and taps one to start playback. It then opens the queue with openNowPlaying and checks the title
 * count, the row order, what a tap plays and what a long-press Delete does to the queue and the
 * play source. Results are read from the static state on MusicPlayerService and MainPage and from
 * the PlayingFrom preference.
 */
package com.dorrimex.intelliplay.paid;

import static com.dorrimex.intelliplay.paid.SongsListTest.action;
import static com.dorrimex.intelliplay.paid.SongsListTest.list;
import static com.dorrimex.intelliplay.paid.SongsListTest.playing;
import static com.dorrimex.intelliplay.paid.SongsListTest.scanned;
import static com.dorrimex.intelliplay.paid.SongsListTest.tap;
import static com.dorrimex.intelliplay.paid.SongsListTest.text;
import static com.dorrimex.intelliplay.paid.SongsListTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Now Playing: the player's song-list button lists the queue; tap plays, long-press acts on a song. */
@RunWith(RobolectricTestRunner.class)
public class CurrentPlaylistSongsTest {

	/** Opens the player from a screen's mini player, then its song-list button. */
	static CurrentPlaylistSongs openNowPlaying(Activity from) {
		((View) from.findViewById(R.id.list_title).getParent().getParent()).performClick();
		// The mini-player click only records an intent; building MusicPlayer from
		// shadowOf(from).getNextStartedActivity() is what opens the player, so the click must come
		// first.
		MusicPlayer player = Robolectric.buildActivity(MusicPlayer.class, shadowOf(from).getNextStartedActivity())
				.setup().get();
		StartTest.idle();
		player.findViewById(R.id.musicplayersonglist).performClick();
		// The song-list button works the same way: CurrentPlaylistSongs is built from the intent
		// the player just recorded.
		CurrentPlaylistSongs now = Robolectric
				.buildActivity(CurrentPlaylistSongs.class, shadowOf(player).getNextStartedActivity()).setup().get();
		StartTest.idle();
		return now;
	}

	@Test
	public void theQueueShowsWithItsCountAndATapPlaysTheRow() throws Exception {
		SongsList songs = scanned("One", "Three", "Two");
		tap(songs, 1);
		CurrentPlaylistSongs now = openNowPlaying(songs);
		// The count in brackets is the queue size, three for the three scanned songs, and both the
		// window title and the action bar carry it.
		assertEquals("Now Playing (3)", now.getTitle().toString());
		assertEquals("Now Playing (3)", now.getActionBar().getTitle().toString());
		assertEquals(Arrays.asList("One", "Three", "Two"), titles(now));
		assertEquals("Album", text(list(now).getChildAt(0), R.id.folder_listsongalbum));

		// Row 2 is the third queue entry, "Two", so a tap there switches playback from "Three" to
		// it.
		tap(now, 2);
		assertEquals("Two", playing());
		assertTrue(MusicPlayerService.mp.isPlaying());
	}

	@Test
	public void longPressOffersTheFiveActionsAndDeleteLeavesTheQueue() throws Exception {
		SongsList songs = scanned("One", "Three", "Two");
		tap(songs, 2);
		CurrentPlaylistSongs now = openNowPlaying(songs);
		// Long-presses row 0 ("One") and picks Delete, which leaves the confirmation dialog open
		// for the click below.
		action(now, 0, "Delete");
		ViewGroup items = shadowOf(now.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tracks);
		List<String> offered = new ArrayList<String>();
		for (int i = 0; i < items.getChildCount(); i++)
			offered.add(text(items.getChildAt(i), R.id.tv_title));
		assertEquals(Arrays.asList("Share", "Add to", "Delete", "Ringtone", "Details"), offered);

		ShadowDialog.getLatestDialog().findViewById(R.id.delete_song_ok).performClick();
		StartTest.serviceIdle();
		assertEquals("Now Playing (2)", now.getTitle().toString());
		// "One" was not the playing song, so it leaves the queue, the count drops to 2 and "Two"
		// keeps playing.
		assertEquals(Arrays.asList("Three", "Two"), titles(now));
		assertEquals("Two", playing());
		assertEquals(2, MainPage.allSongsList.size());
	}

	@Test
	public void deletingTheLastFavouriteFallsBackToAllSongsAndCloses() throws Exception {
		SongsList songs = scanned("One", "Two");
		// Scans list "One", "Two", so hearting row 1 makes "Two" the only favourite and the queue
		// one song long.
		list(songs).getChildAt(1).findViewById(R.id.songslistfavorite).performClick();
		Favorites favorites = Robolectric.buildActivity(Favorites.class).setup().get();
		StartTest.idle();
		tap(favorites, 0);
		CurrentPlaylistSongs now = openNowPlaying(favorites);
		assertEquals("Now Playing (1)", now.getTitle().toString());

		// Deleting the only queued favourite empties Favorites: a toast shows, the queue closes
		// and playback falls back to all songs.
		action(now, 0, "Delete");
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_song_ok).performClick();
		StartTest.idle();
		assertEquals("Favorite Empty", ShadowToast.getTextOfLatestToast());
		assertTrue(now.isFinishing());
		// == checks that the play source is the very same list object, not just a list with equal
		// contents.
		assertTrue(MainPage.currentPlaySource == MainPage.allSongsList);
		assertEquals("One", playing());
		assertEquals("SongsList", android.preference.PreferenceManager.getDefaultSharedPreferences(now)
				.getString("PlayingFrom", null));
	}
}
