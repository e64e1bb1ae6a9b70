/*
 * Checks the Folders screen and the folder song screen against a small library built by
 * TestLibrary. folders() seeds five songs in four folders, launches the app and returns the
 * Folders activity once its load has run. open() taps a folder row and returns the FolderListSongs
 * activity that the tap starts, so most tests chain the two. Expected paths are built from the
 * field music, which folders() sets before any test reads it. Tests then drive rows, the search
 * box and the back button, and read the shared player state such as MainPage.currentPlaySource.
 */
package com.dorrimex.intelliplay.paid;

import static com.dorrimex.intelliplay.paid.AlbumArtistTest.quickActions;
import static com.dorrimex.intelliplay.paid.AlbumArtistTest.row;
import static com.dorrimex.intelliplay.paid.AlbumArtistTest.rowText;
import static com.dorrimex.intelliplay.paid.AlbumArtistTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Folders: the folders holding songs, and the songs of one folder. */
@RunWith(RobolectricTestRunner.class)
public class FolderTest {
	/**
	 * Root directory of the seeded library, holding Pop, Rock and Jingles; folders() sets it from
	 * Gamma's file, and every expected folder path is built from it.
	 */
	String music;

	/** Music/Rock holds Alpha and Beta, Music/Rock/Live holds Delta, Music/Pop holds Gamma, and Music/Jingles
	 * only a 3-second jingle. Launches the app, scans nothing and opens Folders from the main screen. */
	Folder folders() throws Exception {
		TestLibrary.install();
		// Beta goes in before Alpha, yet the song list shows Alpha first, so rows are not in
		// insertion order. The last argument is the length in milliseconds: 180000 is 3:00.
		TestLibrary.addSong("Rock", "Beta", "Bob", "First", 1, 180000);
		TestLibrary.addSong("Rock", "Alpha", "Ann", "First", 1, 200000);
		TestLibrary.addSong("Rock/Live", "Delta", "Ann", "Live", 3, 300000);
		// addSong returns the new file's path; its parent is Music/Pop, and that folder's parent
		// is the library root kept in music.
		music = new File(TestLibrary.addSong("Pop", "Gamma", "Ann", "Second", 2, 240000)).getParentFile().getParent();
		TestLibrary.addSong("Jingles", "Ding", "Ann", "Second", 2, 3000);
		MainPage main = StartTest.launch();
		// Takes off the queue the activity that the launch itself started, so later lookups see
		// only the starts that follow.
		shadowOf(main).getNextStartedActivity();
		StartTest.startService(main);
		// openTile's result is used as the launch intent, and setup() runs the Folder activity
		// through create, start and resume.
		Folder folder = Robolectric.buildActivity(Folder.class, StartTest.openTile(main, R.id.foldergrid))
				.setup().get();
		// Runs the queued work so the folder list is filled and its "Opening Folder..." dialog is
		// closed before the tests look at it.
		StartTest.idle();
		return folder;
	}

	/**
	 * Taps the given row of the folder list, checks that the tap started FolderListSongs and
	 * builds that screen from the same intent, so the screen opens the path the tap put in it. Row
	 * 1 is Rock in the seeded library.
	 */
	FolderListSongs open(Folder folder, int row) {
		ListView list = folder.findViewById(R.id.folder_songs_list);
		// The row index doubles as the item id.
		list.performItemClick(row(list, row), row, row);
		Intent opened = shadowOf(folder).getNextStartedActivity();
		assertEquals(FolderListSongs.class.getName(), opened.getComponent().getClassName());
		FolderListSongs songs = Robolectric.buildActivity(FolderListSongs.class, opened).setup().get();
		StartTest.idle();
		return songs;
	}

	@Test
	public void folderListsEachFolderHoldingSongsAndTapOpensIt() throws Exception {
		Folder folder = folders();
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // "Opening Folder..." is done
		ListView list = folder.findViewById(R.id.folder_songs_list);
		assertEquals(3, list.getAdapter().getCount()); // not Jingles: its only track is too short
		// Rows run Pop, Rock, Live, the order of their full paths music/Pop, music/Rock,
		// music/Rock/Live. folder_path shows the folder that holds each one, so Pop's is the root
		// and Live's is music/Rock.
		assertEquals("Pop", rowText(list, 0, R.id.folder_name));
		assertEquals(music, rowText(list, 0, R.id.folder_path));
		assertEquals("Rock", rowText(list, 1, R.id.folder_name));
		assertEquals("Live", rowText(list, 2, R.id.folder_name));
		assertEquals(music + "/Rock", rowText(list, 2, R.id.folder_path));

		list.performItemClick(row(list, 1), 1, 1);
		Intent opened = shadowOf(folder).getNextStartedActivity();
		assertEquals(FolderListSongs.class.getName(), opened.getComponent().getClassName());
		// The tap passes the folder's full path in the "path" extra, here music/Rock, not just the
		// shown name.
		assertEquals(music + "/Rock", opened.getStringExtra("path"));
	}

	@Test
	public void folderSearchMatchesFolderNamesAndBackpressClosesTheBoxThenTheScreen() throws Exception {
		Folder folder = folders();
		ListView list = folder.findViewById(R.id.folder_songs_list);
		// Upper-case "LI" still matches Live, so the folder search ignores case; neither Pop nor
		// Rock contains "li".
		search(folder, "LI");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Live", rowText(list, 0, R.id.folder_name));
		StartTest.typeFast(folder, list, "o", "li");
		search(folder, " "); // blank text keeps the results
		assertEquals(1, list.getAdapter().getCount());

		// The back control is taken as the first child of the title's parent view.
		View back = ((ViewGroup) folder.findViewById(R.id.rootpagetitle).getParent()).getChildAt(0);
		back.performClick(); // clears the text
		StartTest.idle();
		back.performClick(); // closes the box
		StartTest.idle();
		// With the box closed, all three folders are back.
		assertEquals(3, list.getAdapter().getCount());
		assertFalse(folder.isFinishing());
		back.performClick();
		assertTrue(folder.isFinishing());
	}

	@Test
	public void folderSongsAreOnlyThoseInsideItAndATapPlaysFromTheFolder() throws Exception {
		FolderListSongs songs = open(folders(), 1);
		assertEquals("Rock", StartTest.text(songs, R.id.folder_songtitle));
		ListView list = songs.findViewById(R.id.folder_songslistview);
		assertEquals(2, list.getAdapter().getCount()); // Delta lies in the subfolder Live
		assertEquals("Alpha", rowText(list, 0, R.id.folder_listsongstitle));
		assertEquals("First", rowText(list, 0, R.id.folder_listsongalbum));
		// Alpha's 200000 ms is 200 seconds, that is 3 minutes and 20 seconds.
		assertEquals("3:20", rowText(list, 0, R.id.folder_listsongduration));
		assertEquals("Beta", rowText(list, 1, R.id.folder_listsongstitle));

		list.performItemClick(row(list, 1), 1, 1);
		// Playback starts off the main thread, so the test polls until the screen's title shows
		// Beta.
		AlbumArtistTest.waitUntil(() -> StartTest.text(songs, R.id.list_title).equals("Beta"));
		assertTrue(MusicPlayerService.mp.isPlaying());
		assertEquals(2, MainPage.currentPlaySource.size()); // the folder is the queue
		// position indexes currentPlaySource, so the song at it is the one that was tapped.
		assertEquals("Beta", MainPage.currentPlaySource.get(MusicPlayerService.position).getTitle());
		// PlayingFrom records which screen the queue came from.
		assertEquals("FolderList", PreferenceManager.getDefaultSharedPreferences(songs).getString("PlayingFrom", null));
	}

	@Test
	public void aTapBeforeTheServiceRunsStartsItOnThatSongOfTheFolder() throws Exception {
		FolderListSongs songs = open(folders(), 1);
		// Row 1, Beta, is tapped before the player service has started; the helpers then read back
		// what plays and from where.
		StartTest.tapBeforeTheServiceRuns(songs, songs.findViewById(R.id.folder_songslistview), 1);
		assertEquals("Beta", FavoritesTest.playing());
		assertEquals("FolderList", FavoritesTest.playingFrom());
	}

	@Test
	public void folderSongsSearchTitlesAndLongPressOffersTheSongActions() throws Exception {
		FolderListSongs songs = open(folders(), 1);
		ListView list = songs.findViewById(R.id.folder_songslistview);
		// Title search ignores case too: "BET" finds only Beta.
		search(songs, "BET");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Beta", rowText(list, 0, R.id.folder_listsongstitle));
		StartTest.typeFast(songs, list, "a", "be");

		ViewGroup actions = quickActions(list, 0); // acts on Beta, the row shown
		// The long-press menu offers four actions in order: Share, Add to Playlist, Set as
		// ringtone and song details. Each use below opens the menu again.
		assertEquals("Share", ((TextView) actions.getChildAt(0).findViewById(R.id.tv_title)).getText());
		actions.getChildAt(0).performClick();
		// Share starts a chooser whose EXTRA_INTENT holds the send intent; that intent's stream is
		// the tapped file's uri.
		Intent send = shadowOf(songs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("Rock/Beta.mp3"));
		quickActions(list, 0).getChildAt(1).performClick();
		assertEquals("Add to Playlist", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		quickActions(list, 0).getChildAt(2).performClick();
		assertEquals("Set as ringtone", ShadowToast.getTextOfLatestToast());
		quickActions(list, 0).getChildAt(3).performClick();
		Dialog details = ShadowDialog.getLatestDialog();
		assertTrue(details.isShowing());
		assertTrue(details.findViewById(R.id.txt_file_path) != null); // the music_information dialog
		details.dismiss();

		search(songs, " ");
		assertEquals(0, list.getAdapter().getCount()); // blank text shows no song
		songs.Backpress(null); // clears the text
		StartTest.idle();
		songs.Backpress(null); // closes the box
		StartTest.idle();
		assertEquals(2, list.getAdapter().getCount());
		// The third back press, with the box gone, finishes the screen.
		songs.Backpress(null);
		assertTrue(songs.isFinishing());
	}

	@Test
	public void aFolderWhoseSongsAreGoneOpensEmpty() throws Exception {
		Folder folder = folders();
		// The songs of Rock are deleted after the folder list was made; the library drops them.
		ContentResolver library = folder.getContentResolver();
		// _data holds each song's file path; the two patterns pick the files directly in Rock and
		// leave out those under Rock/Live.
		Cursor gone = library.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "_id", "_data" },
				"_data LIKE ? AND _data NOT LIKE ?", new String[] { music + "/Rock/%", music + "/Rock/Live/%" }, null);
		while (gone.moveToNext()) {
			// Both the file and its MediaStore row are removed, one cursor row at a time.
			new File(gone.getString(1)).delete();
			library.delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, gone.getLong(0)),
					null, null);
		}
		gone.close();

		// The folder list was built before the deletes, so row 1 is still Rock.
		FolderListSongs songs = open(folder, 1);
		assertEquals("Rock", StartTest.text(songs, R.id.folder_songtitle));
		assertEquals(0, ((ListView) songs.findViewById(R.id.folder_songslistview)).getAdapter().getCount());
		// No loading dialog is left showing when the folder has nothing to list.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
