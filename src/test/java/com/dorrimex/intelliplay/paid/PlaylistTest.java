/*
 * Runs the playlist screens against a real PlaylistDatabase under Robolectric: listing, creating,
 * renaming, deleting and clearing playlists, searching them, playing from one, removing songs and
 * adding songs through the picker screen. Each test first calls start, which builds a library,
 * launches the app and its service, loads the songs and opens the database, and seed then writes
 * playlists straight into it. The helpers open the screens with the intents they start, lay out
 * list rows so they can be read and tapped, fill the name dialog, pick long-press menu items and
 * wait for the service's thread to play a song. Playlist ids show up as "1", "2", … in seed order,
 * and the state read back lives in MainPage's static lists, MusicPlayerService's static fields and
 * the default preferences.
 */
package com.dorrimex.intelliplay.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The playlist jobs: Playlist, PlaylistSongs and PlaylistSongsAdd over PlaylistDatabase. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

	/**
	 * Set by start and read by prefs and the screen checks.
	 */
	private MainPage main;
	/**
	 * Opened on the app's context, so it reads the same rows the screens write and writes rows
	 * they read.
	 */
	private PlaylistDatabase db;

	/** Launches the app, starts its service as Android would and scans a library of these songs. */
	private void start(String... titles) throws Exception {
		TestLibrary.install();
		for (int i = 0; i < titles.length; i++)
			TestLibrary.addSong("Pop", titles[i], "Artist", "Album " + titles[i], i + 1, 60000);
		main = StartTest.launch();
		StartTest.startService(main);
		// The loader is run directly on a songs list screen, and the idle lets its results fill
		// MainPage.allSongsList before seed reads it.
		new SongsLoader(Robolectric.buildActivity(SongsList.class).setup().get()).execute();
		StartTest.idle();
		db = new PlaylistDatabase(main);
	}

	/** Stores a playlist holding these songs of the library (indexes into the title-sorted list). */
	private void seed(String name, int... songs) {
		// The id is looked up by name, so each song index refers to the title-sorted library list.
		db.insertPlaylist(name);
		for (int i : songs)
			db.insertPlaylistSongs(db.getPlaylistId(name), MainPage.allSongsList.get(i).getPath());
	}

	private static Playlist openPlaylists() {
		Playlist p = Robolectric.buildActivity(Playlist.class).setup().get();
		StartTest.idle();
		return p;
	}

	private static ListView rows(Activity a, int id) {
		ListView list = a.findViewById(id);
		// Rows are laid out only after populateItems, so getChildAt returns real row views; the
		// idle lets adapters posted from the screen settle.
		shadowOf(list).populateItems();
		StartTest.idle();
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String[] names(Activity a, int list, int id) {
		ListView l = rows(a, list);
		// One entry is read from each laid-out row, in list order.
		String[] names = new String[l.getChildCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = text(l.getChildAt(i), id);
		return names;
	}

	/** Types the name into the playlist name dialog and presses OK. */
	private static void type(Dialog d, String name) {
		((EditText) d.findViewById(R.id.edit_box)).setText(name);
		// The dialog stays open when the name is refused, so one dialog can be typed into several
		// times.
		d.findViewById(R.id.button_ok).performClick();
		StartTest.idle();
	}

	/** Long-presses a playlist row and picks an item of its menu (0 add, 1 rename, 2 delete). */
	private static void menu(Playlist p, int row, int item) {
		// The long press opens an alert dialog list, and the latest such dialog is the one
		// clicked.
		rows(p, R.id.playlist_listview).getChildAt(row).showContextMenu();
		StartTest.idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		StartTest.idle();
	}

	private static PlaylistSongs openSongs(Playlist p, int row) {
		// The tap only records the intent the screen starts, so the songs screen is built from
		// that intent here.
		shadowOf(rows(p, R.id.playlist_listview)).performItemClick(row);
		PlaylistSongs s = Robolectric.buildActivity(PlaylistSongs.class, shadowOf(p).getNextStartedActivity())
				.setup().get();
		StartTest.idle();
		return s;
	}

	/** Taps a song row and waits until the service's thread plays it and the mini player shows it. */
	private static void play(PlaylistSongs s, int row, String title) throws InterruptedException {
		shadowOf(rows(s, R.id.folder_songslistview)).performItemClick(row);
		// The service plays on its own thread, so this polls up to 250 times every 20 ms (about 5
		// s) until it reports playing and the mini title matches; the asserts then fail on a
		// timeout.
		for (int i = 0; i < 250 && !(MusicPlayerService.isplaying && title.equals(StartTest.text(s, R.id.list_title))); i++) {
			Thread.sleep(20);
			StartTest.idle();
		}
		assertEquals(title, StartTest.text(s, R.id.list_title));
		assertTrue(MusicPlayerService.mp.isPlaying());
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(main);
	}

	private void assertPlaySourceReset() {
		// After a reset, playback falls back to the whole library, stopped, and is recorded as
		// coming from the songs list.
		assertSame(MainPage.allSongsList, MainPage.currentPlaySource);
		assertFalse(MusicPlayerService.isplaying);
		assertFalse(MusicPlayerService.mp.isPlaying());
		assertEquals("SongsList", prefs().getString("PlayingFrom", null));
	}

	@Test
	public void addButtonCreatesPlaylistsWithLetterTilesAndCounts() throws Exception {
		start("Alpha");
		Playlist p = openPlaylists();
		p.findViewById(R.id.playlistaddbtn).performClick();
		type(ShadowDialog.getLatestDialog(), "rock");
		p.findViewById(R.id.playlistaddbtn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// A name that already exists is refused and the dialog stays open.
		type(d, "rock");
		assertEquals("Playlist Already Exist", ShadowToast.getTextOfLatestToast());
		// A name of spaces only is refused, while " Jazz " is trimmed to "Jazz" and closes the
		// dialog.
		type(d, "   ");
		assertEquals("Invalid Playlist Name", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		type(d, " Jazz ");
		assertFalse(d.isShowing());
		p.findViewById(R.id.playlistaddbtn).performClick();
		type(ShadowDialog.getLatestDialog(), "9 lives");

		// Each tile shows the upper-cased first letter on its letter's colour; a non-letter takes Z's.
		ListView list = rows(p, R.id.playlist_listview);
		assertEquals(3, list.getAdapter().getCount());
		String[][] shown = { { "rock", "R" }, { "Jazz", "J" }, { "9 lives", "9" } };
		int[] colors = { R.color.R, R.color.J, R.color.Z };
		for (int i = 0; i < 3; i++) {
			View row = list.getChildAt(i);
			assertEquals(shown[i][0], text(row, R.id.playlistname));
			assertEquals(shown[i][1], text(row, R.id.playlist_alphabet));
			assertEquals(p.getResources().getColor(colors[i]),
					((ColorDrawable) row.findViewById(R.id.playlist_color).getBackground()).getColor());
		}
		assertEquals(3, prefs().getInt("totalplaylist", -1));

		// Back on the main screen its playlist tile shows the new count.
		p.finish();
		// The main screen reads the count again only on resume, so it is paused and resumed.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		assertEquals("3", StartTest.text(main, R.id.totalplaylist));
	}

	@Test
	public void longPressMenuAddsSongsRenamesAndDeletes() throws Exception {
		start("Alpha", "Beta");
		// rock gets id 1 with both songs and Jazz id 2 with one, so the Jazz row's add item passes
		// "2".
		seed("rock", 0, 1);
		seed("Jazz", 0);
		Playlist p = openPlaylists();

		menu(p, 1, 0);
		Intent add = shadowOf(p).getNextStartedActivity();
		assertEquals(PlaylistSongsAdd.class.getName(), add.getComponent().getClassName());
		assertEquals("2", add.getStringExtra("position"));

		menu(p, 1, 1);
		Dialog d = ShadowDialog.getLatestDialog();
		// The rename dialog opens with the current name filled in and refuses duplicates and empty
		// names.
		assertEquals("Rename Playlist", shadowOf(d).getTitle());
		assertEquals("Jazz", ((EditText) d.findViewById(R.id.edit_box)).getText().toString());
		type(d, "rock");
		assertEquals("Playlist Already Exist", ShadowToast.getTextOfLatestToast());
		type(d, "");
		assertEquals("Invalid Playlist Name", ShadowToast.getTextOfLatestToast());
		type(d, "Soul");
		assertFalse(d.isShowing());
		assertEquals("Soul", names(p, R.id.playlist_listview, R.id.playlistname)[1]);
		assertEquals("S", names(p, R.id.playlist_listview, R.id.playlist_alphabet)[1]);

		// Deleting rock removes its songs from the database, while the renamed Soul keeps id 2 and
		// its one song.
		menu(p, 0, 2);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Confirm to Remove", shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartTest.idle();
		assertEquals("Soul", names(p, R.id.playlist_listview, R.id.playlistname)[0]);
		assertEquals(1, rows(p, R.id.playlist_listview).getAdapter().getCount());
		assertEquals(1, prefs().getInt("totalplaylist", -1));
		assertEquals(0, db.totalPlaylistSongs("1"));
		assertEquals(1, db.totalPlaylistSongs("2"));
	}

	@Test
	public void deletingThePlayingPlaylistResetsThePlaySource() throws Exception {
		start("Alpha", "Beta", "Gamma");
		seed("rock", 1, 2);
		seed("Jazz", 0);
		Playlist p = openPlaylists();
		PlaylistSongs s = openSongs(p, 0);
		play(s, 0, "Beta");
		s.finish();

		// Another playlist goes without touching playback.
		menu(p, 1, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartTest.idle();
		// Deleting a playlist that is not playing leaves the play source and the player as they
		// were.
		assertSame(s.tempplaylist, MainPage.currentPlaySource);
		assertTrue(MusicPlayerService.mp.isPlaying());

		// Deleting the playlist that plays resets the play source and brings the count to 0.
		menu(p, 0, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartTest.idle();
		assertPlaySourceReset();
		assertEquals(0, prefs().getInt("totalplaylist", -1));
	}

	@Test
	public void clearAllDeletesEveryPlaylistAndStopsAPlayingOne() throws Exception {
		start("Alpha", "Beta");
		seed("rock", 0);
		seed("Jazz", 1);
		Playlist p = openPlaylists();
		// Row 1 is Jazz, id 2, whose song plays before every playlist is cleared.
		PlaylistSongs s = openSongs(p, 1);
		play(s, 0, "Beta");
		s.finish();

		p.findViewById(R.id.playlist_clear).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Delete All Play Lists", shadowOf(d).getTitle());
		d.findViewById(R.id.clear_list_ok).performClick();
		StartTest.idle();
		assertEquals(0, rows(p, R.id.playlist_listview).getAdapter().getCount());
		assertEquals(0, prefs().getInt("totalplaylist", -1));
		assertTrue(db.getAllPlaylist().isEmpty());
		// Jazz's songs are gone with it, and since it was playing, playback resets.
		assertEquals(0, db.totalPlaylistSongs("2"));
		assertPlaySourceReset();
	}

	@Test
	public void searchFiltersPlaylistsAndOpensTheOneTapped() throws Exception {
		start("Alpha");
		seed("Rock");
		seed("Jazz");
		seed("Metro");
		Playlist p = openPlaylists();
		SearchView box = p.findViewById(R.id.search_list_box);
		box.setIconified(false);
		StartTest.idle();
		// Once search opens, the list has no adapter and the add button hides until a query is
		// typed.
		assertNull(((ListView) p.findViewById(R.id.playlist_listview)).getAdapter());
		assertEquals(View.INVISIBLE, p.findViewById(R.id.playlistaddbtn).getVisibility());

		// " RO" matches Rock and Metro, so the match ignores case and the leading space.
		box.setQuery(" RO", false);
		StartTest.idle();
		assertEquals("[Rock, Metro]", Arrays.toString(names(p, R.id.playlist_listview, R.id.playlistname)));
		// After "j" and "ro" are typed quickly, the list still shows Rock and Metro, so row 1 is
		// Metro, seeded third with id "3".
		StartTest.typeFast(p, rows(p, R.id.playlist_listview), "j", "ro");
		shadowOf(rows(p, R.id.playlist_listview)).performItemClick(1);
		Intent open = shadowOf(p).getNextStartedActivity();
		assertEquals("3", open.getStringExtra("position"));
		assertEquals("Metro", open.getStringExtra("playlistName"));

		// Back clears the query, then closes the search and shows every playlist again.
		p.onBackPressed();
		p.onBackPressed();
		StartTest.idle();
		assertFalse(p.isFinishing());
		assertEquals(3, rows(p, R.id.playlist_listview).getAdapter().getCount());
		assertEquals(View.VISIBLE, p.findViewById(R.id.playlistaddbtn).getVisibility());
	}

	@Test
	public void tappingASongPlaysFromThePlaylist() throws Exception {
		start("Alpha", "Beta", "Gamma");
		// Gamma is seeded before Alpha, yet the screen lists Alpha first.
		seed("rock", 2, 0);
		seed("Jazz", 1);
		Playlist p = openPlaylists();
		PlaylistSongs s = openSongs(p, 0);
		assertEquals("rock", StartTest.text(s, R.id.list_songtitle));
		assertEquals("[Alpha, Gamma]",
				Arrays.toString(names(s, R.id.folder_songslistview, R.id.folder_listsongstitle)));
		assertEquals("1:00", text(rows(s, R.id.folder_songslistview).getChildAt(0), R.id.folder_listsongduration));

		play(s, 0, "Alpha");
		assertSame(s.tempplaylist, MainPage.currentPlaySource);
		assertEquals("PlaylistSongs", prefs().getString("PlayingFrom", null));
		// The playing source is recorded with the playlist's id, "1" for rock.
		assertEquals("1", prefs().getString("PlayingFromId", null));

		// A search result maps back to its place in the playlist.
		SearchView box = s.findViewById(R.id.search_list_box);
		box.setIconified(false);
		StartTest.idle();
		// The quick typing of "a" then "al" leaves a filter that the "GAM" query replaces.
		StartTest.typeFast(s, rows(s, R.id.folder_songslistview), "a", "al");
		box.setQuery("GAM", false);
		StartTest.idle();
		play(s, 0, "Gamma");
		// Gamma is row 0 of the results but index 1 of the playlist, and the service plays that
		// index.
		assertEquals(1, MusicPlayerService.position);
	}

	@Test
	public void aTapBeforeTheServiceRunsStartsItOnThatSongOfThePlaylist() throws Exception {
		start("Alpha", "Beta", "Gamma");
		seed("rock", 2, 0);
		PlaylistSongs s = openSongs(openPlaylists(), 0);
		// Row 1 of rock is Gamma, which must play from this playlist once the service starts.
		StartTest.tapBeforeTheServiceRuns(s, rows(s, R.id.folder_songslistview), 1);
		assertSame(s.tempplaylist, MainPage.currentPlaySource);
		assertEquals("Gamma", StartTest.text(s, R.id.list_title));
		assertEquals("PlaylistSongs", prefs().getString("PlayingFrom", null));
	}

	@Test
	public void removeIconDropsASongUnlessThePlaylistIsPlaying() throws Exception {
		start("Alpha", "Beta");
		seed("rock", 0, 1);
		seed("Jazz", 0, 1);
		Playlist p = openPlaylists();
		PlaylistSongs s = openSongs(p, 0);
		// Removing Alpha drops it from the screen and from playlist 1 in the database.
		rows(s, R.id.folder_songslistview).getChildAt(0).findViewById(R.id.playlistremove).performClick();
		assertEquals("[Beta]", Arrays.toString(names(s, R.id.folder_songslistview, R.id.folder_listsongstitle)));
		assertFalse(db.isPlaylistSong(MainPage.allSongsList.get(0).getPath(), "1"));
		// Removing the last song shows the empty text and the add button.
		rows(s, R.id.folder_songslistview).getChildAt(0).findViewById(R.id.playlistremove).performClick();
		assertEquals("Empty Playlist", StartTest.text(s, R.id.emptysongstext));
		assertEquals(View.VISIBLE, s.findViewById(R.id.add_button).getVisibility());
		s.finish();

		PlaylistSongs jazz = openSongs(p, 1);
		play(jazz, 0, "Alpha");
		// While Jazz plays, its remove icon only shows a toast, and both its songs stay in the
		// list and in the database.
		rows(jazz, R.id.folder_songslistview).getChildAt(1).findViewById(R.id.playlistremove).performClick();
		assertEquals("Can't Delete,Playlist Currently Playing", ShadowToast.getTextOfLatestToast());
		assertEquals(2, rows(jazz, R.id.folder_songslistview).getAdapter().getCount());
		assertEquals(2, db.totalPlaylistSongs("2"));
	}

	@Test
	public void clearingThePlayingPlaylistEmptiesItAndResetsThePlaySource() throws Exception {
		start("Alpha", "Beta");
		seed("rock", 0, 1);
		seed("Jazz", 0);
		Playlist p = openPlaylists();
		PlaylistSongs s = openSongs(p, 0);
		// Beta plays from rock, so clearing rock also resets playback, while Jazz keeps its song.
		play(s, 1, "Beta");
		s.findViewById(R.id.playlist_clear).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Clear Play List", shadowOf(d).getTitle());
		d.findViewById(R.id.clear_list_ok).performClick();
		StartTest.idle();
		assertEquals(0, rows(s, R.id.folder_songslistview).getAdapter().getCount());
		assertEquals(View.VISIBLE, s.findViewById(R.id.add_button).getVisibility());
		assertEquals(0, db.totalPlaylistSongs("1"));
		assertEquals(1, db.totalPlaylistSongs("2"));
		assertPlaySourceReset();
	}

	@Test
	public void longPressOffersShareAddToRingtoneAndDetails() throws Exception {
		start("Alpha", "Beta");
		seed("rock", 0, 1);
		seed("Jazz");
		Playlist p = openPlaylists();
		PlaylistSongs s = openSongs(p, 0);
		// The long press must report it was consumed, and its menu shows as a popup window, not an
		// alert dialog.
		assertTrue("the long press is consumed", rows(s, R.id.folder_songslistview).getChildAt(1).showContextMenu());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup items = popup.getContentView().findViewById(R.id.tracks);
		String[] titles = new String[items.getChildCount()];
		for (int i = 0; i < titles.length; i++)
			titles[i] = text(items.getChildAt(i), R.id.tv_title);
		assertEquals("[Share, Add to, Ringtone, Details]", Arrays.toString(titles));

		// Add to: tick Jazz and press OK, and Beta joins it.
		items.getChildAt(1).performClick();
		StartTest.idle();
		AlertDialog addTo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Add to Playlist", shadowOf(addTo).getTitle());
		// Item 1 of the Add to dialog is Jazz, which was empty, so it ends with Beta alone.
		shadowOf(addTo).clickOnItem(1);
		addTo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartTest.idle();
		assertTrue(db.isPlaylistSong(MainPage.allSongsList.get(1).getPath(), "2"));
		assertEquals(1, db.totalPlaylistSongs("2"));

		// Share sends the song's file through the chooser.
		rows(s, R.id.folder_songslistview).getChildAt(0).showContextMenu();
		items.getChildAt(0).performClick();
		Intent chooser = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The chooser wraps a send intent whose stream URI ends with the song's file path.
		assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString()
				.endsWith(MainPage.allSongsList.get(0).getPath()));
	}

	@Test
	public void addButtonTicksSongsAndSavesThemToThePlaylist() throws Exception {
		start("Alpha", "Beta", "Gamma");
		seed("rock");
		Playlist p = openPlaylists();
		PlaylistSongs s = openSongs(p, 0);
		assertEquals("Empty Playlist", StartTest.text(s, R.id.emptysongstext));
		s.findViewById(R.id.add_button).performClick();
		Intent add = shadowOf(s).getNextStartedActivityForResult().intent;
		// The picker is started for a result with rock's id, "1".
		assertEquals("1", add.getStringExtra("position"));

		PlaylistSongsAdd a = Robolectric.buildActivity(PlaylistSongsAdd.class, add).setup().get();
		StartTest.idle();
		ListView list = rows(a, R.id.playlistsongsListview);
		assertEquals(3, list.getAdapter().getCount());
		// Alpha is ticked, Beta is ticked and unticked again, and Gamma is ticked through its
		// checkbox.
		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(1);
		shadowOf(list).performItemClick(1);
		list.getChildAt(2).findViewById(R.id.playlistSongsCheckbox).performClick();
		a.findViewById(R.id.addPlaylistSongs).performClick();
		StartTest.idle();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		// The picker's result is handed back by hand; the songs screen then shows a toast and
		// finishes, and reopening it lists Alpha and Gamma.
		shadowOf(s).receiveResult(add, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		assertEquals("Songs Added To Playlist", ShadowToast.getTextOfLatestToast());
		assertTrue(s.isFinishing());
		PlaylistSongs again = openSongs(p, 0);
		assertEquals("[Alpha, Gamma]", Arrays.toString(names(again, R.id.folder_songslistview, R.id.folder_listsongstitle)));
	}
}
