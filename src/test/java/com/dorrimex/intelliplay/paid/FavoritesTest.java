package com.dorrimex.intelliplay.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Favorites: hearted songs, playing them, taking hearts off, clearing, searching, long-press. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	// ---- helpers shared with RecentTest and SearchTest ----

	/**
	 * Makes these songs (albums and artists "Album0/1", "Artist0/1" by turns), launches the app, runs
	 * the player service and scans them from My Songs' empty-library button; returns the main screen.
	 * My Songs then lists them by title.
	 */
	static MainPage withSongs(String... titles) throws Exception {
		TestLibrary.install();
		for (int i = 0; i < titles.length; i++)
			TestLibrary.addSong("Music", titles[i], "Artist" + i % 2, "Album" + i % 2, i % 2 + 1, 60000);
		MainPage main = StartTest.launch();
		shadowOf(main).getNextStartedActivity(); // the help pages of the first launch
		MusicPlayerService.mMyServiceHandler = null;
		StartTest.startService(main);
		for (int wait = 0; wait < 200 && MusicPlayerService.mMyServiceHandler == null; wait++)
			Thread.sleep(10);
		open(main, R.id.mysongsgrid).findViewById(R.id.add_button).performClick();
		StartTest.idle();
		return main;
	}

	/** Taps a tile of the main screen and sets up the screen it opens. */
	static Activity open(MainPage main, int tile) throws Exception {
		Intent opened = StartTest.openTile(main, tile);
		Activity screen = Robolectric.buildActivity(
				Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
		StartTest.idle();
		return screen;
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.folder_songslistview);
	}

	static View row(Activity a, int pos) {
		return list(a).getAdapter().getView(pos, null, list(a));
	}

	/** The titles the screen's song list shows. */
	static List<String> titles(Activity a) {
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list(a).getAdapter().getCount(); i++)
			shown.add(((TextView) row(a, i).findViewById(R.id.folder_listsongstitle)).getText().toString());
		return shown;
	}

	static void tap(Activity a, int pos) {
		list(a).performItemClick(row(a, pos), pos, pos);
		StartTest.serviceIdle();
	}

	static void heart(Activity a, int pos) {
		row(a, pos).findViewById(R.id.songslistfavorite).performClick();
		StartTest.serviceIdle();
	}

	/** The title of the song the service is on, checked against the file the player holds. */
	static String playing() {
		SongsDetails song = MainPage.currentPlaySource.get(MusicPlayerService.position);
		assertTrue(song.getTitle() + " is in the player",
				DataSource.toDataSource(song.getPath()).equals(shadowOf(MusicPlayerService.mp).getDataSource()));
		return song.getTitle();
	}

	static String playingFrom() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("PlayingFrom", null);
	}

	/** Types into the song list's search box (opening it first). */
	static void search(Activity a, String query) {
		SearchView box = (SearchView) a.findViewById(R.id.search_list_box);
		box.setIconified(false);
		StartTest.idle();
		box.setQuery(query, false);
		StartTest.idle();
	}

	/** Long-presses a row and returns the titles of the quick actions; clicks the one named. */
	static List<String> longPress(Activity a, int pos, String click) {
		assertTrue("the long press is consumed",
				list(a).getOnItemLongClickListener().onItemLongClick(list(a), row(a, pos), pos, pos));
		ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.tracks);
		List<String> names = new ArrayList<String>();
		View chosen = null;
		for (int i = 0; i < items.getChildCount(); i++) {
			names.add(((TextView) items.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
			if (names.get(i).equals(click))
				chosen = items.getChildAt(i);
		}
		chosen.performClick();
		StartTest.idle();
		return names;
	}

	/** Hearts these rows of My Songs (by title order) and opens Favorites. */
	static Favorites favorites(MainPage main, int... rows) throws Exception {
		SongsList songs = (SongsList) open(main, R.id.mysongsgrid);
		for (int r : rows)
			heart(songs, r);
		return (Favorites) open(main, R.id.favoritesgrid);
	}

	// ---- the jobs ----

	@Test
	public void heartedSongsAreListedSortedAndATapPlaysFromFavorites() throws Exception {
		MainPage main = withSongs("Cherry", "Apple", "Banana", "Date");
		Favorites fav = favorites(main, 3, 0); // Date, then Apple
		assertEquals(List.of("Apple", "Date"), titles(fav));
		ImageView heart = (ImageView) row(fav, 0).findViewById(R.id.songslistfavorite);
		assertEquals(R.drawable.heartred, shadowOf(heart.getDrawable()).getCreatedFromResId());

		tap(fav, 1);
		assertEquals("Date", playing());
		assertTrue(MusicPlayerService.mp.isPlaying());
		assertEquals("Favorites", playingFrom());
		assertEquals("Date", StartTest.text(fav, R.id.list_title));
	}

	@Test
	public void aTapBeforeTheServiceRunsStartsItOnThatFavorite() throws Exception {
		MainPage main = withSongs("Apple", "Banana", "Cherry");
		Favorites fav = favorites(main, 2, 1);
		StartTest.tapBeforeTheServiceRuns(fav, list(fav), 1);
		assertEquals("Cherry", playing());
		assertEquals("Favorites", playingFrom());
	}

	@Test
	public void takingAHeartOffWhileFavoritesPlayKeepsThePlayingSong() throws Exception {
		MainPage main = withSongs("Apple", "Banana", "Cherry", "Date");
		Favorites fav = favorites(main, 0, 1, 2, 3);
		tap(fav, 2);
		assertEquals("Cherry", playing());

		heart(fav, 0); // a song before the playing one
		assertEquals(List.of("Banana", "Cherry", "Date"), titles(fav));
		assertEquals("Cherry", playing());

		heart(fav, 1); // the playing song: playback moves on to the next one
		assertEquals(List.of("Banana", "Date"), titles(fav));
		assertEquals("Date", playing());

		heart(fav, 1);
		heart(fav, 0); // the last one: playback falls back to My Songs
		assertEquals("Favorite Empty", ShadowToast.getTextOfLatestToast());
		assertEquals("SongsList", playingFrom());
		assertEquals("Apple", playing());
		assertEquals("Empty Favorite", StartTest.text(fav, R.id.emptysongstext));
	}

	@Test
	public void aHeartTakenOffWhileMySongsPlayIsGoneAfterARestart() throws Exception {
		MainPage main = withSongs("Apple", "Banana", "Cherry");
		Favorites fav = favorites(main, 0, 2);
		heart(fav, 0);
		assertEquals(List.of("Cherry"), titles(fav));
		assertEquals("SongsList", playingFrom());

		Favorites again = (Favorites) open(StartTest.launch(), R.id.favoritesgrid);
		assertEquals(List.of("Cherry"), titles(again));
	}

	@Test
	public void clearAllEmptiesFavoritesAndStopsPlayingFromThem() throws Exception {
		MainPage main = withSongs("Apple", "Banana", "Cherry");
		Favorites fav = favorites(main, 1, 2);
		tap(fav, 1);
		fav.findViewById(R.id.playlist_clear).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Clear Favorite List", shadowOf(dialog).getTitle());
		dialog.findViewById(R.id.clear_list_ok).performClick();
		StartTest.idle();

		assertEquals(0, list(fav).getAdapter().getCount());
		assertEquals("Empty Favorite", StartTest.text(fav, R.id.emptysongstext));
		assertEquals(View.VISIBLE, fav.findViewById(R.id.emptysongstext).getVisibility());
		assertEquals("SongsList", playingFrom());
		assertEquals("Apple", playing());
		assertEquals(0, list(open(StartTest.launch(), R.id.favoritesgrid)).getAdapter().getCount());
	}

	@Test
	public void searchFiltersFavoritesAndATapPlaysTheFoundSong() throws Exception {
		MainPage main = withSongs("Apple", "Banana", "Cherry", "Mango");
		Favorites fav = favorites(main, 0, 1, 3);
		search(fav, " AN ");
		assertEquals(List.of("Banana", "Mango"), titles(fav));
		tap(fav, 1);
		assertEquals("Mango", playing());
		assertEquals(2, MusicPlayerService.position); // its place among all favourites
		StartTest.typeFast(fav, list(fav), "a", "an");

		search(fav, "kiwi");
		assertEquals(0, list(fav).getAdapter().getCount());
		search(fav, "");
		assertEquals(0, list(fav).getAdapter().getCount());
		fav.onBackPressed(); // closes the search: all favourites again
		assertEquals(List.of("Apple", "Banana", "Mango"), titles(fav));
	}

	@Test
	public void longPressOffersShareAddToRingtoneAndDetails() throws Exception {
		MainPage main = withSongs("Apple", "Banana");
		Favorites fav = favorites(main, 1);
		assertEquals(List.of("Share", "Add to", "Ringtone", "Details"), longPress(fav, 0, "Share"));
		Intent share = shadowOf(fav).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getExtras().get(Intent.EXTRA_STREAM).toString().endsWith("/Banana.mp3"));

		longPress(fav, 0, "Details");
		assertEquals("Media Information", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
	}
}
