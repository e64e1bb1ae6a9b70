/*
 * Tests My Songs end to end. launch() installs the test library and starts MainPage with its
 * service, and scanned() adds songs and presses the add button to load them. Tests then tap,
 * long-press and search rows, reading back the visible list, the static lists on MainPage, the
 * service's position and the .bin files in the external files directory. The static main field is
 * set by launch and used by the tests and by resume, so launch must run before them.
 */
package com.dorrimex.intelliplay.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** My Songs: scan, list and play, search, clear, and the long-press actions. */
@RunWith(RobolectricTestRunner.class)
public class SongsListTest {
	/** The main screen of the latest launch. */
	static MainPage main;

	/** Launches the app with the test library installed and its player service started as Android would. */
	static MainPage launch() {
		// The library is installed before launch, so the app starts against it.
		TestLibrary.install();
		main = StartTest.launch();
		StartTest.startService(main);
		StartTest.idle();
		// Takes the activity MainPage started at launch off the queue, so later
		// getNextStartedActivity calls see only what the test causes.
		shadowOf(main).getNextStartedActivity();
		return main;
	}

	/** Taps the My Songs tile and opens the screen it starts. */
	static SongsList openSongs(MainPage main) throws Exception {
		// The intent comes from tapping the tile on MainPage, so SongsList starts with whatever
		// that tap puts in it.
		SongsList songs = Robolectric.buildActivity(SongsList.class, StartTest.openTile(main, R.id.mysongsgrid))
				.setup().get();
		StartTest.idle();
		return songs;
	}

	/** Launches the app with the library's songs scanned through My Songs' add button. */
	static SongsList scanned(String... titles) throws Exception {
		launch();
		// Every song shares artist Artist, album Album, track 1 and 200000 ms, and the title
		// doubles as the first argument.
		for (String title : titles)
			TestLibrary.addSong(title, title, "Artist", "Album", 1, 200000);
		SongsList songs = openSongs(main);
		// The add button is what scans, so the list stays empty until this click.
		songs.findViewById(R.id.add_button).performClick();
		StartTest.idle();
		return songs;
	}

	static ListView list(Activity a) {
		return a.findViewById(R.id.folder_songslistview);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static List<String> titles(Activity a) {
		List<String> titles = new ArrayList<String>();
		// Only rows with a laid-out child view are read, so the result holds just the rows
		// currently attached to the list.
		for (int i = 0; i < list(a).getChildCount(); i++)
			titles.add(text(list(a).getChildAt(i), R.id.folder_listsongstitle));
		return titles;
	}

	static void tap(Activity a, int row) {
		// Passes the row's child view and uses the row as both position and id. serviceIdle then
		// lets the player service react before any assertion.
		list(a).performItemClick(list(a).getChildAt(row), row, row);
		StartTest.serviceIdle();
	}

	/** Long-presses a row as the list does and taps the quick action with this title. */
	static void action(Activity a, int row, String title) {
		// showContextMenuForChild returns true only when the long press is handled. The actions
		// then appear in a popup window, taken as the application's latest.
		assertTrue("the long press is consumed", list(a).showContextMenuForChild(list(a).getChildAt(row)));
		StartTest.idle();
		ViewGroup items = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
		// Every item whose title matches is clicked; if none matches, nothing is clicked and the
		// test goes on.
		for (int i = 0; i < items.getChildCount(); i++)
			if (text(items.getChildAt(i), R.id.tv_title).equals(title))
				items.getChildAt(i).performClick();
		StartTest.idle();
	}

	static String playing() {
		// The title at the service's current position in the current play source. It throws if the
		// position lies outside that list.
		return MainPage.currentPlaySource.get(MusicPlayerService.position).getTitle();
	}

	static Object readBin(Activity a, String name) throws Exception {
		// Reads one serialized object from the named file in the app's external files directory,
		// closing the stream even if reading fails.
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(a.getExternalFilesDir(null), name)));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	/** Brings a screen back to the front, as Back from the screen above it does. */
	static void resume(Activity a) {
		// Uses the activity's own Instrumentation, read by reflection, to pause and then resume
		// it, so the checks after it see what onResume shows.
		android.app.Instrumentation instrumentation = ReflectionHelpers.getField(a, "mInstrumentation");
		instrumentation.callActivityOnPause(a);
		instrumentation.callActivityOnResume(a);
	}

	@Test
	public void scanOfAnEmptyLibraryFillsMySongsAndTheMainScreen() throws Exception {
		launch();
		// Two identical Beta songs, a 5000 ms song and a 5001 ms one. The expected list alpha,
		// Beta, Gamma shows the duplicate merged and the 5000 ms song left out, while 5001 ms is
		// kept.
		TestLibrary.addSong("b", "Beta", "Art1", "Alb1", 1, 200000);
		TestLibrary.addSong("b", "Beta", "Art1", "Alb1", 1, 200000);
		TestLibrary.addSong("a", "short", "Art1", "Alb1", 1, 5000);
		TestLibrary.addSong("a", "alpha", "Art2", "Alb1", 1, 5001);
		TestLibrary.addSong("c", "Gamma", "Art1", "Alb2", 2, 300000);
		SongsList songs = openSongs(main);
		assertEquals("Empty SongsList", StartTest.text(songs, R.id.emptysongstext));
		assertEquals(View.VISIBLE, songs.findViewById(R.id.add_button).getVisibility());

		songs.findViewById(R.id.add_button).performClick();
		StartTest.idle();
		assertEquals("My Songs Updated", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, songs.findViewById(R.id.add_button).getVisibility());
		assertEquals(Arrays.asList("alpha", "Beta", "Gamma"), titles(songs));
		View gamma = list(songs).getChildAt(2);
		assertEquals("Alb2", text(gamma, R.id.folder_listsongalbum));
		// 300000 ms is shown as 5:00.
		assertEquals("5:00", text(gamma, R.id.folder_listsongduration));
		// Alb1 keeps alpha and Beta, and Art1 keeps Beta and Gamma, once the dropped songs are
		// gone.
		assertEquals(2, MainPage.album.get("Alb1").size());
		assertEquals(2, MainPage.artist.get("Art1").size());
		// Each list and map is also written to its own .bin file, and favorites and recent are
		// empty after a first scan.
		assertEquals(3, ((List<?>) readBin(songs, "songslist.bin")).size());
		assertEquals(3, ((List<?>) readBin(songs, "currentlist.bin")).size());
		assertEquals(2, ((Map<?, ?>) readBin(songs, "albumlist.bin")).size());
		assertEquals(2, ((Map<?, ?>) readBin(songs, "artistlist.bin")).size());
		assertTrue(((Map<?, ?>) readBin(songs, "favorites.bin")).isEmpty());
		assertTrue(((List<?>) readBin(songs, "recent.bin")).isEmpty());
		assertEquals("alpha", StartTest.text(songs, R.id.list_title));

		resume(main);
		// The main screen's totals reflect the scan only after it is resumed.
		assertEquals("3", StartTest.text(main, R.id.totalsongs));
		assertEquals("2", StartTest.text(main, R.id.totalalbum));
		assertEquals("2", StartTest.text(main, R.id.totalartist));
	}

	@Test
	public void rescanFromSettingsDropsFavouritesNoLongerInTheLibrary() throws Exception {
		SongsList songs = scanned("One", "Two");
		list(songs).getChildAt(0).findViewById(R.id.songslistfavorite).performClick();
		list(songs).getChildAt(1).findViewById(R.id.songslistfavorite).performClick();
		StartTest.idle();
		assertEquals(2, MainPage.currentFavorites.size());
		// Deletes the first scanned song's media row without the app taking part, so only the
		// rescan below can notice it.
		songs.getContentResolver().delete(Uri.parse("content://media/external/audio/media/"
				+ MainPage.allSongsList.get(0).getId()), null, null);

		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		Preference scan = settings.findPreference("onclickscan");
		// Calls the preference's click listener directly instead of going through the list.
		scan.getOnPreferenceClickListener().onPreferenceClick(scan);
		StartTest.idle();
		assertEquals(1, MainPage.allSongsList.size());
		assertEquals("Two", MainPage.currentFavorites.get(0).getTitle());
		assertEquals(1, MainPage.currentFavorites.size());
		assertEquals(1, ((Map<?, ?>) readBin(songs, "favorites.bin")).size());
	}

	@Test
	public void tapPlaysTheSongAndTheMiniPlayerFollows() throws Exception {
		SongsList songs = scanned("One", "Three", "Two");
		list(songs).getChildAt(2).findViewById(R.id.songslistfavorite).performClick();
		// A new SongsList must show the saved hearts. In the sorted list One, Three, Two, only row
		// 2, Two, is red.
		songs = Robolectric.buildActivity(SongsList.class).setup().get();
		StartTest.idle();
		for (int row = 0; row < 3; row++) {
			ImageView heart = list(songs).getChildAt(row).findViewById(R.id.songslistfavorite);
			assertEquals(row == 2 ? R.drawable.heartred : R.drawable.heartwhite,
					shadowOf(heart.getDrawable()).getCreatedFromResId());
		}

		// Row 1 of One, Three, Two is Three.
		tap(songs, 1);
		assertEquals("Three", playing());
		assertTrue(MusicPlayerService.mp.isPlaying());
		assertEquals("SongsList", PreferenceManager.getDefaultSharedPreferences(songs).getString("PlayingFrom", null));
		assertEquals("Three", StartTest.text(songs, R.id.list_title));
		assertEquals("Album", StartTest.text(songs, R.id.list_album));

		// list_play pauses the song. list_next then moves to Two, and clicking the mini player's
		// outer view opens MusicPlayer.
		songs.findViewById(R.id.list_play).performClick();
		assertFalse(MusicPlayerService.mp.isPlaying());
		songs.findViewById(R.id.list_next).performClick();
		StartTest.serviceIdle();
		assertEquals("Two", StartTest.text(songs, R.id.list_title));
		((View) songs.findViewById(R.id.list_title).getParent().getParent()).performClick();
		assertEquals(MusicPlayer.class.getName(), shadowOf(songs).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aTapBeforeTheServiceRunsStartsItOnThatSong() throws Exception {
		MainPage main = FavoritesTest.withSongs("Apple", "Banana", "Cherry");
		FavoritesTest.tap(FavoritesTest.favorites(main, 2), 0); // Favorites play
		SongsList songs = (SongsList) FavoritesTest.open(main, R.id.mysongsgrid);
		// Row 1 of My Songs is Banana, and the play source switches from Favorites to SongsList.
		StartTest.tapBeforeTheServiceRuns(songs, list(songs), 1);
		assertEquals("Banana", FavoritesTest.playing());
		assertEquals("SongsList", FavoritesTest.playingFrom());
	}

	@Test
	public void searchFiltersByTitleAndPlaysTheTappedSong() throws Exception {
		SongsList songs = scanned("Blue", "Green", "Red", "Reggae");
		SearchView box = songs.findViewById(R.id.search_list_box);
		// Opening the search box hides the list's title view.
		box.setIconified(false);
		StartTest.idle();
		assertEquals(View.INVISIBLE, songs.findViewById(R.id.list_songtitle).getVisibility());
		// "RE" matches Green, Red and Reggae regardless of case, so row 2 is Reggae.
		box.setQuery("RE", false);
		StartTest.idle();
		assertEquals(Arrays.asList("Green", "Red", "Reggae"), titles(songs));
		tap(songs, 2);
		assertEquals("Reggae", playing());
		StartTest.typeFast(songs, list(songs), "e", "re");

		// A query of one space matches nothing. Two Backs are needed before all four songs and the
		// title view return.
		box.setQuery(" ", false);
		StartTest.idle();
		assertEquals(0, list(songs).getCount());
		for (int back = 0; back < 2; back++) {
			songs.onBackPressed();
			StartTest.idle();
		}
		assertEquals(4, list(songs).getCount());
		assertEquals(View.VISIBLE, songs.findViewById(R.id.list_songtitle).getVisibility());
	}

	@Test
	public void clearListEmptiesMySongsAndWhatHangsOnIt() throws Exception {
		SongsList songs = scanned("One", "Two");
		tap(songs, 0);
		list(songs).getChildAt(1).findViewById(R.id.songslistfavorite).performClick();
		// A playlist holding the first song, so clearing My Songs must empty it too.
		PlaylistDatabase db = new PlaylistDatabase(songs);
		db.insertPlaylist("Mix");
		db.insertPlaylistSongs(db.getPlaylistId("Mix"), MainPage.allSongsList.get(0).getPath());

		songs.findViewById(R.id.playlist_clear).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.clear_list_ok).performClick();
		StartTest.idle();
		assertEquals(0, list(songs).getCount());
		assertEquals(View.VISIBLE, songs.findViewById(R.id.add_button).getVisibility());
		assertEquals("Oneclick Scan to add songs", StartTest.text(songs, R.id.list_title));
		assertTrue(MainPage.album.isEmpty() && MainPage.artist.isEmpty() && MainPage.recentlist.isEmpty()
				&& MainPage.favoriteList.isEmpty() && MainPage.currentPlaySource.isEmpty());
		assertTrue(db.getAllPlaylistSongs(db.getPlaylistId("Mix")).isEmpty());
		for (String bin : new String[] { "songslist.bin", "currentlist.bin", "recent.bin" })
			assertTrue(bin, ((List<?>) readBin(songs, bin)).isEmpty());
		assertTrue(((Map<?, ?>) readBin(songs, "favorites.bin")).isEmpty());
	}

	@Test
	public void shareSendsTheSongFile() throws Exception {
		SongsList songs = scanned("One", "Two");
		action(songs, 1, "Share");
		Intent chooser = shadowOf(songs).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("audio/*", send.getType());
		assertEquals(new File(MainPage.allSongsList.get(1).getPath()).getCanonicalPath(),
				new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).getCanonicalPath());
	}

	@Test
	public void addToANewThenAnExistingPlaylist() throws Exception {
		SongsList songs = scanned("One", "Two");
		action(songs, 0, "Add to");
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button stays disabled until a playlist is ticked, and the neutral button
		// creates a new one.
		assertFalse("no playlist to tick yet", picker.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		picker.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		StartTest.idle();
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.edit_box)).setText("Mix");
		name.findViewById(R.id.button_ok).performClick();
		StartTest.idle();
		assertEquals("Song Added to playlist", ShadowToast.getTextOfLatestToast());
		PlaylistDatabase db = new PlaylistDatabase(songs);
		String mix = db.getPlaylistId("Mix");
		assertEquals(Arrays.asList(MainPage.allSongsList.get(0).getPath()), db.getAllPlaylistSongs(mix));
		resume(main);
		assertEquals("1", StartTest.text(main, R.id.totalplaylist));

		action(songs, 1, "Add to");
		picker = ShadowAlertDialog.getLatestAlertDialog();
		// With Mix existing, item 0 is Mix. Ticking it enables OK, which adds the second song.
		shadowOf(picker).clickOnItem(0);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StartTest.idle();
		StartTest.idle();
		assertEquals(2, db.getAllPlaylistSongs(mix).size());
		assertEquals(2, MainPage.allSongsList.size());
	}

	@Test
	public void aNewPlaylistNeedsANameNotYetTaken() throws Exception {
		SongsList songs = scanned("One");
		PlaylistDatabase db = new PlaylistDatabase(songs);
		db.insertPlaylist("Mix");
		action(songs, 0, "Add to");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		StartTest.idle();
		Dialog name = ShadowDialog.getLatestDialog();
		// A blank name and a taken name are each refused with a toast while the dialog stays open,
		// so only Mix remains in the database.
		String[][] tries = { { "  ", "Invalid Playlist Name" }, { "Mix", "Playlist Already Exist" } };
		for (String[] typed : tries) {
			((EditText) name.findViewById(R.id.edit_box)).setText(typed[0]);
			name.findViewById(R.id.button_ok).performClick();
			StartTest.idle();
			assertEquals(typed[1], ShadowToast.getTextOfLatestToast());
			assertTrue(name.isShowing());
		}
		assertEquals(1, db.getAllPlaylist().size());
	}

	@Test
	public void deleteRemovesTheSongAndItsFileEverywhereAndPlaybackStaysOnItsSong() throws Exception {
		launch();
		// addSong returns the song's file path, which is later used to check that the file is
		// deleted.
		String gone = TestLibrary.addSong("a", "Alpha", "Art1", "Alb1", 1, 200000);
		TestLibrary.addSong("b", "Beta", "Art1", "Alb2", 2, 200000);
		TestLibrary.addSong("c", "Gamma", "Art2", "Alb2", 2, 200000);
		SongsList songs = openSongs(main);
		songs.findViewById(R.id.add_button).performClick();
		StartTest.idle();
		// Alpha is hearted and played, then Gamma is played, so Recent holds both and Gamma is
		// playing.
		list(songs).getChildAt(0).findViewById(R.id.songslistfavorite).performClick();
		tap(songs, 0);
		tap(songs, 2);
		PlaylistDatabase db = new PlaylistDatabase(songs);
		db.insertPlaylist("Mix");
		db.insertPlaylistSongs(db.getPlaylistId("Mix"), gone);

		action(songs, 0, "Delete");
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The confirm dialog names the song. With skip ticked, the file goes too, not just the
		// list row.
		assertEquals("Confirm to delete Alpha", text(confirm.getWindow().getDecorView(), R.id.delete_song_message));
		((CheckBox) confirm.findViewById(R.id.skip)).setChecked(true);
		confirm.findViewById(R.id.delete_song_ok).performClick();
		StartTest.serviceIdle();
		assertEquals(Arrays.asList("Beta", "Gamma"), titles(songs));
		assertFalse(new File(gone).exists());
		assertEquals("Gamma", playing());
		// Alb1 held only Alpha, so its key goes, while Art1 keeps Beta.
		assertFalse(MainPage.album.containsKey("Alb1"));
		assertEquals(1, MainPage.artist.get("Art1").size());
		assertTrue(MainPage.favoriteList.isEmpty() && MainPage.currentFavorites.isEmpty());
		// Only Gamma is left in Recent.
		assertEquals(1, MainPage.recentlist.size());
		assertTrue(db.getAllPlaylistSongs(db.getPlaylistId("Mix")).isEmpty());
		assertEquals(2, ((List<?>) readBin(songs, "songslist.bin")).size());

		// Deleted while a query is typed: the found rows lose it and the rest still play their own songs.
		SearchView box = songs.findViewById(R.id.search_list_box);
		box.setIconified(false);
		StartTest.idle();
		// "a" matches Beta and Gamma. Deleting row 0, Beta, leaves Gamma, and tapping it must
		// still play Gamma, not whatever song holds that index in the unfiltered list.
		box.setQuery("a", false);
		StartTest.idle();
		action(songs, 0, "Delete");
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_song_ok).performClick();
		StartTest.serviceIdle();
		assertEquals(Arrays.asList("Gamma"), titles(songs));
		tap(songs, 0);
		assertEquals("Gamma", playing());
		assertTrue(MusicPlayerService.mp.isPlaying());
	}

	@Test
	public void deletingThePlayingSongPlaysTheNextAndTheLastShowsTheAddButton() throws Exception {
		SongsList songs = scanned("One", "Two");
		String kept = MainPage.allSongsList.get(0).getPath();
		// One plays. Deleting it with the box unticked keeps its file, and playback moves on to
		// Two.
		tap(songs, 0);
		action(songs, 0, "Delete");
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_song_ok).performClick();
		StartTest.serviceIdle();
		assertTrue("the box unticked keeps the file", new File(kept).exists());
		assertEquals("Two", playing());
		assertEquals("Two", StartTest.text(songs, R.id.list_title));

		// Deleting the last song brings back the add button and the empty title.
		action(songs, 0, "Delete");
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_song_ok).performClick();
		StartTest.idle();
		assertEquals(View.VISIBLE, songs.findViewById(R.id.add_button).getVisibility());
		assertEquals("Oneclick Scan to add songs", StartTest.text(songs, R.id.list_title));
	}

	@Test
	public void deletingASongThatIsNoFavouriteKeepsFavouritesPlayingTheSameSong() throws Exception {
		SongsList songs = scanned("Alpha", "Beta", "Delta", "Gamma");
		// Hearts Beta, Delta and Gamma, and in Favorites row 1 is Delta.
		for (int row = 1; row < 4; row++)
			list(songs).getChildAt(row).findViewById(R.id.songslistfavorite).performClick();
		Favorites favorites = Robolectric.buildActivity(Favorites.class).setup().get();
		StartTest.idle();
		tap(favorites, 1);
		assertEquals("Delta", playing());

		// Deleting Alpha, which is no favourite, leaves the favourites and the playing song as
		// they were.
		action(songs, 0, "Delete");
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_song_ok).performClick();
		StartTest.serviceIdle();
		assertEquals("Delta", playing());
		assertEquals(3, MainPage.currentFavorites.size());
	}

	@Test
	public void ringtoneMakesTheSongThePhoneRingtone() throws Exception {
		SongsList songs = scanned("One", "Two");
		action(songs, 1, "Ringtone");
		assertEquals("Set as ringtone", ShadowToast.getTextOfLatestToast());
		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(songs, RingtoneManager.TYPE_RINGTONE);
		// The ringtone URI's row must point at Two's file and carry is_ringtone = 1.
		android.database.Cursor row = songs.getContentResolver().query(ringtone, new String[] { "_data", "is_ringtone" },
				"_id = ?", new String[] { ringtone.getLastPathSegment() }, null);
		assertTrue(row.moveToFirst());
		assertEquals(MainPage.allSongsList.get(1).getPath(), row.getString(0));
		assertEquals(1, row.getInt(1));
		row.close();
	}

	@Test
	public void detailsShowWhatTheFileHolds() throws Exception {
		SongsList songs = scanned("One", "Two");
		String path = MainPage.allSongsList.get(1).getPath();
		int[] keys = { MediaMetadataRetriever.METADATA_KEY_TITLE, MediaMetadataRetriever.METADATA_KEY_ARTIST,
				MediaMetadataRetriever.METADATA_KEY_ALBUM, MediaMetadataRetriever.METADATA_KEY_GENRE,
				MediaMetadataRetriever.METADATA_KEY_DURATION, MediaMetadataRetriever.METADATA_KEY_YEAR,
				MediaMetadataRetriever.METADATA_KEY_BITRATE, MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS };
		// Metadata the shadow retriever returns for this file's path.
		String[] values = { "Two (tag)", "Band", "Record", "Jazz", "125000", "1999", "320500", "12" };
		for (int i = 0; i < keys.length; i++)
			ShadowMediaMetadataRetriever.addMetadata(path, keys[i], values[i]);
		action(songs, 1, "Details");
		Dialog info = ShadowDialog.getLatestDialog();
		int[] ids = { R.id.txt_title, R.id.txt_artist, R.id.txt_album, R.id.txt_genre, R.id.txt_duration, R.id.txt_year,
				R.id.txt_bitrate, R.id.txt_track, R.id.txt_file_format, R.id.txt_file_length, R.id.txt_file_path };
		// 125000 ms shows as 2:05 and 320500 bps as 320 Kbps. Format, length and path come from
		// the file, not from the tags.
		String[] shown = { "Two (tag)", "Band", "Record", "Jazz", "2:05", "1999", "320 Kbps", "12", "mpeg",
				"1024.00 Bytes", path };
		for (int i = 0; i < ids.length; i++)
			assertEquals(shown[i], ((TextView) info.findViewById(ids[i])).getText().toString());
	}
}
