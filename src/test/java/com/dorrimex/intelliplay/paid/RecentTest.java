/*
 * Drives Recently Played through Robolectric. Songs are first tapped in My Songs by played(), and
 * only then is the Recent screen opened and checked for its order, its length cap, clearing,
 * searching and the long-press actions. Each test builds its own main screen with withSongs. It
 * reads playback through playing(), playingFrom() and the static state on MainPage and
 * MusicPlayerService, so each assertion depends on the taps made before it.
 */
package com.dorrimex.intelliplay.paid;

import static com.dorrimex.intelliplay.paid.FavoritesTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Recently Played: the songs the service played, newest first; playing, clearing, searching, long-press. */
@RunWith(RobolectricTestRunner.class)
public class RecentTest {

	/** Plays these rows of My Songs, in this order, and opens Recently Played. */
	static Recent played(MainPage main, int... rows) throws Exception {
		// My Songs is opened from the same main screen that later opens Recent, and rows are
		// indexes into My Songs, not into Recent.
		SongsList songs = (SongsList) open(main, R.id.mysongsgrid);
		for (int r : rows)
			tap(songs, r);
		// Recent is opened only after every tap, so it shows the list as it stands after the last
		// play.
		return (Recent) open(main, R.id.recentgrid);
	}

	@Test
	public void playedSongsShowNewestFirstAndATapPlaysFromRecent() throws Exception {
		MainPage main = withSongs("Apple", "Banana", "Cherry", "Date");
		// Hearts row 3 (Date) first, so in Recent the row holding Date must show the red heart and
		// the row holding Cherry the white one.
		heart((SongsList) open(main, R.id.mysongsgrid), 3);
		// Plays Cherry, Apple, Date, Apple. The repeated Apple moves to the front instead of
		// adding a second row, and Banana is never played, so the list reads Apple, Date, Cherry.
		Recent recent = played(main, 2, 0, 3, 0);
		assertEquals(List.of("Apple", "Date", "Cherry"), titles(recent));
		ImageView heart = (ImageView) row(recent, 1).findViewById(R.id.songslistfavorite);
		// Runs pending main-looper work before the heart's drawable is inspected.
		StartTest.idle();
		assertEquals(R.drawable.heartred, shadowOf(heart.getDrawable()).getCreatedFromResId());
		heart = (ImageView) row(recent, 2).findViewById(R.id.songslistfavorite);
		StartTest.idle();
		assertEquals(R.drawable.heartwhite, shadowOf(heart.getDrawable()).getCreatedFromResId());

		// Tapping Cherry plays it with Recent as the source, and reopening Recent shows it moved
		// to the front: Cherry, Apple, Date.
		tap(recent, 2);
		assertEquals("Cherry", playing());
		assertEquals("Recent", playingFrom());
		assertEquals("Cherry", StartTest.text(recent, R.id.list_title));
		assertEquals(List.of("Cherry", "Apple", "Date"), titles(open(main, R.id.recentgrid)));
	}

	@Test
	public void onlyTheLast20PlayedSongsAreKept() throws Exception {
		// Builds 22 titles, Songa to Songv, which is two more than the 20 that are kept.
		String[] titles = new String[22];
		for (int i = 0; i < titles.length; i++)
			titles[i] = "Song" + (char) ('a' + i);
		MainPage main = withSongs(titles);
		int[] rows = new int[22];
		for (int i = 0; i < rows.length; i++)
			rows[i] = i;
		List<String> newestFirst = new ArrayList<String>();
		// The expected list is the last 20 plays, newest first: titles[21] down to titles[2]. The
		// two oldest plays, Songa and Songb, fall off.
		for (int i = 21; i >= 2; i--)
			newestFirst.add(titles[i]);
		assertEquals(newestFirst, titles(played(main, rows)));
	}

	@Test
	public void clearEmptiesRecentAndPlaybackLeavesIt() throws Exception {
		MainPage main = withSongs("Apple", "Banana", "Cherry");
		// Plays Banana then Cherry, so Recent reads Cherry, Banana and row 0 is Cherry.
		Recent recent = played(main, 1, 2);
		tap(recent, 0);
		assertEquals("Cherry", playing());
		// Clear asks in a dialog first, and only its OK button empties the list.
		recent.findViewById(R.id.playlist_clear).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Clear Recent List", shadowOf(dialog).getTitle());
		dialog.findViewById(R.id.clear_list_ok).performClick();
		StartTest.idle();

		assertEquals(0, list(recent).getAdapter().getCount());
		assertEquals(0, MainPage.recentlist.size());
		// After clearing, playback falls back to My Songs at its first song, Apple, and stops,
		// even though Cherry was playing from Recent.
		assertEquals("SongsList", playingFrom());
		assertEquals("Apple", playing());
		assertFalse(MusicPlayerService.mp.isPlaying());
	}

	@Test
	public void aTapBeforeTheServiceRunsStartsItOnThatRecentSong() throws Exception {
		// Plays Cherry then Apple, so Recent row 1, the one tapped before the service starts, is
		// Cherry.
		Recent recent = played(withSongs("Apple", "Banana", "Cherry"), 2, 0);
		StartTest.tapBeforeTheServiceRuns(recent, list(recent), 1);
		assertEquals("Cherry", playing());
		assertEquals("Recent", playingFrom());
	}

	@Test
	public void searchFiltersRecentAndATapPlaysTheFoundSong() throws Exception {
		MainPage main = withSongs("Apple", "Banana", "Cherry", "Mango");
		// Plays Mango, Banana, Cherry, Apple, so Recent reads Apple, Cherry, Banana, Mango. The
		// query "AN" matches Banana and Mango regardless of case.
		Recent recent = played(main, 3, 1, 2, 0);
		search(recent, "AN");
		assertEquals(List.of("Banana", "Mango"), titles(recent));
		// Row 1 of the filtered rows is Mango, which sits at index 3 of the full list Apple,
		// Cherry, Banana, Mango.
		tap(recent, 1);
		assertEquals("Mango", playing());
		assertEquals(3, MusicPlayerService.position); // its place in the whole recent list
		StartTest.typeFast(recent, list(recent), "a", "an");

		// An empty query shows no rows at all. Back then leaves the search, and the full list
		// returns in newest-first order.
		search(recent, "");
		assertEquals(0, list(recent).getAdapter().getCount());
		recent.onBackPressed();
		assertEquals(List.of("Apple", "Cherry", "Banana", "Mango"), titles(recent));
	}

	@Test
	public void longPressOffersShareAddToRingtoneAndDetails() throws Exception {
		MainPage main = withSongs("Apple", "Banana");
		Recent recent = played(main, 1);
		// The four actions appear in this order. Choosing Ringtone makes the played song, Banana,
		// the phone's ringtone, which is checked through the title of the ringtone's media row.
		assertEquals(List.of("Share", "Add to", "Ringtone", "Details"), longPress(recent, 0, "Ringtone"));
		assertEquals("Set as ringtone", ShadowToast.getTextOfLatestToast());
		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(recent, RingtoneManager.TYPE_RINGTONE);
		assertEquals("Banana", MediaStoreTitle(recent, ringtone));

		// Add to opens the playlist picker dialog.
		longPress(recent, 0, "Add to");
		assertEquals("Add to Playlist", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
	}

	/**
	 * Reads the title column of the media row a content URI points to, matching _id against the
	 * URI's last path segment. The row must exist, because column 0 is read without checking
	 * moveToFirst's result.
	 */
	private static String MediaStoreTitle(Recent recent, Uri row) {
		android.database.Cursor c = recent.getContentResolver().query(row, new String[] { "title" },
				"_id = ?", new String[] { row.getLastPathSegment() }, null);
		c.moveToFirst();
		String title = c.getString(0);
		c.close();
		return title;
	}
}
