/*
 * Drives the album and artist screens end to end under Robolectric with a three-song library. Each
 * test launches MainPage through launchWithLibrary, starts the player service and scans, then
 * taps, long-presses and searches, and checks rows, art pixels, playlists and preferences. The
 * static helpers lay a ListView out at a fixed size before reading rows, open the context menu or
 * the quick-action popup, and poll with waitUntil for work finished on other threads. State is
 * shared through MainPage and MusicPlayerService statics, so the assertions read MainPage.album,
 * MainPage.artist, MainPage.currentPlaySource and MusicPlayerService.position directly.
 */
package com.dorrimex.intelliplay.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** Albums and artists: the lists, their songs, album art, blurred headers and the themed background. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneStandIns.PhoneImages.class)
public class AlbumArtistTest {

	/** Idles the app until done holds: the service plays on its own thread, and UIL loads art on its own. */
	static void waitUntil(BooleanSupplier done) throws Exception {
		// There are up to 500 rounds of a 20 ms sleep, about 10 s of sleeping in all. The sleep
		// gives the other threads time, and StartTest.idle is called each round so main-thread
		// work can follow.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			StartTest.idle();
		}
		// The condition is checked again after the loop, so one that is still false after the last
		// round fails the test instead of just ending the loop.
		assertTrue(done.getAsBoolean());
	}

	/** Lays the list out and returns the row view at position i. */
	static View row(ListView list, int i) {
		// Without a measure and a layout the ListView has no child views; it is given a fixed 480
		// by 800 size.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// getChildAt counts from the first visible row, so the position is offset by
		// getFirstVisiblePosition, and a row outside the visible range gives null.
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	static String rowText(ListView list, int i, int id) {
		return ((TextView) row(list, i).findViewById(id)).getText().toString();
	}

	static int pixel(View image) {
		// Reads the top-left pixel of the image's bitmap; the casts throw ClassCastException if
		// the ImageView holds anything other than a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getPixel(0, 0);
	}

	static int pixelOf(int drawable) {
		// The drawable resource is decoded here, so a view's pixel can be compared with the
		// placeholder's own first pixel instead of with a fixed colour.
		return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable).getPixel(0, 0);
	}

	/** Long-presses a row, which opens the screen's context menu, and picks item i of it. */
	static void contextMenu(ListView list, int row, int item) {
		// showContextMenu returns true only when a menu was shown. The menu is then read as the
		// latest AlertDialog, and its row is clicked with the position and the id both set to
		// item.
		assertTrue(row(list, row).showContextMenu());
		StartTest.idle();
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		menu.performItemClick(row(menu, item), item, item);
		StartTest.idle();
	}

	/** Long-presses a row and returns the quick-action items it shows. */
	static ViewGroup quickActions(ListView list, int row) {
		// The long-click listener is called directly, not through a touch, and must return true.
		// The popup is then the latest PopupWindow Robolectric recorded, and R.id.tracks is the
		// group that QuickAction adds its items to, in order.
		assertTrue("the long press is consumed", list.getOnItemLongClickListener().onItemLongClick(list, row(list, row), row, row));
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tracks);
	}

	/** Expands the screen's search box and types query into it. */
	static void search(Activity screen, String query) {
		SearchView box = screen.findViewById(R.id.search_list_box);
		// The box is only expanded while it is still collapsed, so a box left open by an earlier
		// search is used as it is.
		if (box.isIconified()) {
			box.setIconified(false);
			StartTest.idle();
		}
		// Passing false sets the text without submitting it, so the result comes from the screen's
		// handling of text changes.
		box.setQuery(query, false);
		StartTest.idle();
	}

	/**
	 * Set by launchWithLibrary; the tiles for the album and artist screens are opened from this
	 * instance.
	 */
	MainPage main;

	/** Album First (with red art): Beta by Bob, Alpha by Ann. Album Second (no art): Gamma by Ann. */
	MainPage launchWithLibrary() throws Exception {
		// The fifth argument of addSong matches the 1 given to addAlbumArt for album First.
		// Alpha's 200000 ms is the 3:20 asserted for it later.
		TestLibrary.install();
		TestLibrary.addSong("Rock", "Beta", "Bob", "First", 1, 180000);
		TestLibrary.addSong("Rock", "Alpha", "Ann", "First", 1, 200000);
		TestLibrary.addSong("Pop", "Gamma", "Ann", "Second", 2, 240000);
		TestLibrary.addAlbumArt(1, Color.RED);
		main = StartTest.launch();
		// Consumes the activity start recorded at launch, so it is not mistaken for one that the
		// test causes.
		shadowOf(main).getNextStartedActivity();
		StartTest.startService(main);
		return main;
	}

	/** Opens Albums on the empty library and scans through its add button. */
	AlbumList albumsAfterScan() throws Exception {
		launchWithLibrary();
		// openTile gives the intent from the Albums tile, and the activity is built from it so
		// AlbumList sees the same extras.
		AlbumList albums = Robolectric.buildActivity(AlbumList.class, StartTest.openTile(main, R.id.albumgrid)).setup().get();
		StartTest.idle();
		// AlbumList first shows an empty list, as albumListScans checks, so this button is what
		// fills it from the installed songs.
		albums.findViewById(R.id.add_songs_album).performClick();
		StartTest.idle();
		return albums;
	}

	AlbumListSongs openAlbum(AlbumList albums, int row) {
		ListView list = albums.findViewById(R.id.album_listview);
		// The tap only records an activity start; the test builds AlbumListSongs from that intent
		// itself, so the screen gets exactly the extras AlbumList put in.
		list.performItemClick(row(list, row), row, row);
		Intent songs = shadowOf(albums).getNextStartedActivity();
		assertEquals(AlbumListSongs.class.getName(), songs.getComponent().getClassName());
		AlbumListSongs screen = Robolectric.buildActivity(AlbumListSongs.class, songs).setup().get();
		StartTest.idle();
		return screen;
	}

	@Test
	public void albumListScansAnEmptyLibraryThenShowsEachAlbumWithItsCountAndArt() throws Exception {
		launchWithLibrary();
		AlbumList albums = Robolectric.buildActivity(AlbumList.class, StartTest.openTile(main, R.id.albumgrid)).setup().get();
		StartTest.idle();
		assertEquals("Album", StartTest.text(albums, R.id.rootpagetitle));
		assertEquals("Empty Album List", StartTest.text(albums, R.id.emptysongstextAlbum));
		assertEquals(View.VISIBLE, albums.findViewById(R.id.add_songs_album).getVisibility());

		albums.findViewById(R.id.add_songs_album).performClick();
		StartTest.idle();
		assertEquals("My Songs Updated", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, albums.findViewById(R.id.add_songs_album).getVisibility());
		ListView list = albums.findViewById(R.id.album_listview);
		// Three songs make two albums: First holds Beta and Alpha, and Second holds Gamma, which
		// gives the counts 2 and 1 below.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("First", rowText(list, 0, R.id.albumlisttitle));
		assertEquals("2", rowText(list, 0, R.id.albumlisttotal));
		assertEquals("Second", rowText(list, 1, R.id.albumlisttitle));
		assertEquals("1", rowText(list, 1, R.id.albumlisttotal));
		// Universal Image Loader shows album 1's art; album 2 has none and keeps the music placeholder.
		waitUntil(() -> pixel(row(list, 0).findViewById(R.id.albumlistalbumart)) == Color.RED);
		// Album 2 has no art to load, so its row is compared with the first pixel of the music
		// drawable.
		assertEquals(pixelOf(R.drawable.music), pixel(row(list, 1).findViewById(R.id.albumlistalbumart)));
		assertEquals("Alpha", StartTest.text(albums, R.id.list_title)); // the scan queued all songs

		// The next launch reads the albums back from albumlist.bin.
		MainPage again = StartTest.launch();
		// No scan happens here, so both rows and the hidden add button depend only on what the
		// first launch saved.
		AlbumList saved = Robolectric.buildActivity(AlbumList.class, StartTest.openTile(again, R.id.albumgrid)).setup().get();
		ListView savedList = saved.findViewById(R.id.album_listview);
		assertEquals(View.INVISIBLE, saved.findViewById(R.id.add_songs_album).getVisibility());
		assertEquals(2, savedList.getAdapter().getCount());
		assertEquals("Second", rowText(savedList, 1, R.id.albumlisttitle));
	}

	@Test
	public void albumSearchKeepsTheMatchingAlbumsAndClosingBringsAllBack() throws Exception {
		AlbumList albums = albumsAfterScan();
		ListView list = albums.findViewById(R.id.album_listview);
		// The upper-case SEC matches Second, so the match ignores case; the page title hides while
		// the box is open.
		search(albums, "SEC");
		assertEquals(View.INVISIBLE, albums.findViewById(R.id.rootpagetitle).getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Second", rowText(list, 0, R.id.albumlisttitle));
		StartTest.typeFast(albums, list, "s", "se");
		search(albums, "  "); // blank text leaves the results as they are
		assertEquals(1, list.getAdapter().getCount());

		albums.onBackPressed(); // clears the text
		StartTest.idle();
		albums.onBackPressed(); // closes the box
		StartTest.idle();
		// Once the box is closed, both albums come back and the title shows again.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, albums.findViewById(R.id.rootpagetitle).getVisibility());
		albums.findViewById(R.id.albumlistback).performClick();
		// The back arrow finishes the screen instead of only clearing the search.
		assertTrue(albums.isFinishing());
	}

	@Test
	public void albumLongPressPlaysAllOfItAndAddsItToAPlaylist() throws Exception {
		AlbumList albums = albumsAfterScan();
		ListView list = albums.findViewById(R.id.album_listview);
		// Item 0 of the album's menu plays the whole album; playback begins with Alpha, which is
		// row 0 of album First.
		contextMenu(list, 0, 0); // Play All
		waitUntil(() -> StartTest.text(albums, R.id.list_title).equals("Alpha"));
		// assertSame, not assertEquals: the player must hold the very list stored in
		// MainPage.album.
		assertSame(MainPage.album.get("First"), MainPage.currentPlaySource);
		assertTrue(MusicPlayerService.mp.isPlaying());
		assertEquals("First", StartTest.text(albums, R.id.list_album));

		// The playlist is created straight in the database, so the Add to dialog has Mix to pick
		// at row 0.
		PlaylistDatabase db = new PlaylistDatabase(albums);
		db.insertPlaylist("Mix");
		contextMenu(list, 0, 1); // Add to
		AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
		// Picking a row only selects it; the positive button is what adds the album's songs.
		add.getListView().performItemClick(row(add.getListView(), 0), 0, 0);
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StartTest.idle();
		assertEquals("Song Added to playlist", ShadowToast.getTextOfLatestToast());
		// Every song of First must be in Mix and Gamma from Second must not, so the whole album
		// was added and nothing else.
		for (SongsDetails song : MainPage.album.get("First"))
			assertTrue(song.getTitle(), db.isPlaylistSong(song.getPath(), db.getPlaylistId("Mix")));
		assertFalse(db.isPlaylistSong(MainPage.album.get("Second").get(0).getPath(), db.getPlaylistId("Mix")));
	}

	@Test
	public void albumSongsShowTheArtAndItsBlurAndPlayTheTappedSong() throws Exception {
		AlbumListSongs songs = openAlbum(albumsAfterScan(), 0);
		assertEquals("First", StartTest.text(songs, R.id.albumlistsongstitle));
		ListView list = songs.findViewById(R.id.albumlistsongs);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Alpha", rowText(list, 0, R.id.folder_listsongstitle));
		// Alpha lasts 200000 ms, which is 200 s, or 3 minutes and 20 seconds, shown as 3:20.
		assertEquals("3:20", rowText(list, 0, R.id.folder_listsongduration));
		assertEquals("Beta", rowText(list, 1, R.id.folder_listsongstitle));
		assertEquals(Color.RED, pixel(songs.findViewById(R.id.albumcoverart)));
		ImageView blur = songs.findViewById(R.id.albumcoverartblur);
		Bitmap blurred = ((BitmapDrawable) blur.getDrawable()).getBitmap();
		assertEquals(blur.getWidth(), blurred.getWidth()); // scaled to the header, then blurred
		assertEquals(blur.getHeight(), blurred.getHeight());
		// A box blur of a one-colour picture keeps that colour, since every average is taken over
		// equal pixels, so the centre stays Color.RED.
		assertEquals(Color.RED, blurred.getPixel(blurred.getWidth() / 2, blurred.getHeight() / 2));

		// Row 1 is Beta, and the service position 1 is its index in the album list.
		list.performItemClick(row(list, 1), 1, 1);
		waitUntil(() -> StartTest.text(songs, R.id.list_title).equals("Beta"));
		assertSame(MainPage.album.get("First"), MainPage.currentPlaySource);
		assertEquals(1, MusicPlayerService.position);
		// PlayingFrom records the name of the screen that started the playback.
		assertEquals("AlbumListSongs",
				PreferenceManager.getDefaultSharedPreferences(songs).getString("PlayingFrom", null));
	}

	@Test
	public void albumWithoutArtShowsNoAlbumInTheHeaderAndItsBlur() throws Exception {
		AlbumListSongs songs = openAlbum(albumsAfterScan(), 1);
		assertEquals("Second", StartTest.text(songs, R.id.albumlistsongstitle));
		// Both header views fall back to the same noalbum drawable, and each is compared by its
		// first pixel.
		assertEquals(pixelOf(R.drawable.noalbum), pixel(songs.findViewById(R.id.albumcoverart)));
		assertEquals(pixelOf(R.drawable.noalbum), pixel(songs.findViewById(R.id.albumcoverartblur)));
	}

	@Test
	public void albumSongLongPressSharesSetsRingtoneShowsDetailsAndAddsToAPlaylist() throws Exception {
		AlbumListSongs songs = openAlbum(albumsAfterScan(), 0);
		ListView list = songs.findViewById(R.id.albumlistsongs);
		// Row 1 is Beta, so the share, ringtone and details actions below all act on Beta's file.
		ViewGroup actions = quickActions(list, 1);
		String[] titles = { "Share", "Add to", "Ringtone", "Details" };
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], ((TextView) actions.getChildAt(i).findViewById(R.id.tv_title)).getText());

		// Share starts a chooser that wraps a send intent, and that intent's stream must point at
		// Beta's file.
		actions.getChildAt(0).performClick();
		Intent share = shadowOf(songs).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("Beta.mp3"));

		// The popup is reopened for each action, because a tap on an item dismisses the popup
		// before it reports the item.
		quickActions(list, 1).getChildAt(2).performClick();
		assertEquals("Set as ringtone", ShadowToast.getTextOfLatestToast());

		String beta = MainPage.album.get("First").get(1).getPath();
		// Tagging Beta's path with a metadata title shows that Details reads the file's tags
		// rather than the library title Beta.
		ShadowMediaMetadataRetriever.addMetadata(beta, MediaMetadataRetriever.METADATA_KEY_TITLE, "Beta tag");
		quickActions(list, 1).getChildAt(3).performClick();
		Dialog details = ShadowDialog.getLatestDialog();
		assertTrue(details.isShowing());
		assertEquals("Beta tag", ((TextView) details.findViewById(R.id.txt_title)).getText().toString());
		details.dismiss();

		quickActions(list, 1).getChildAt(1).performClick();
		AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
		// The neutral button opens a name dialog instead of choosing a playlist that already
		// exists.
		add.getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // New
		StartTest.idle();
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.edit_box)).setText("Betas");
		name.findViewById(R.id.button_ok).performClick();
		StartTest.idle();
		PlaylistDatabase db = new PlaylistDatabase(songs);
		// Betas must exist and already hold Beta, so creating the playlist from this dialog also
		// adds the song.
		assertTrue(db.isPlaylistSong(beta, db.getPlaylistId("Betas")));
	}

	@Test
	public void albumSongHeartTogglesTheFavouriteAndSearchFiltersTitles() throws Exception {
		AlbumListSongs songs = openAlbum(albumsAfterScan(), 0);
		ListView list = songs.findViewById(R.id.albumlistsongs);
		String alpha = MainPage.album.get("First").get(0).getPath();
		// The heart on row 0, which is Alpha, toggles. The first tap adds Alpha's path to
		// favoriteList and writes favorites.bin, and the second tap removes it.
		row(list, 0).findViewById(R.id.songslistfavorite).performClick();
		StartTest.idle();
		assertTrue(MainPage.favoriteList.containsKey(alpha));
		assertEquals(1, MainPage.currentFavorites.size());
		assertTrue(new java.io.File(songs.getExternalFilesDir(null), "favorites.bin").length() > 0);
		row(list, 0).findViewById(R.id.songslistfavorite).performClick();
		StartTest.idle();
		assertFalse(MainPage.favoriteList.containsKey(alpha));

		// BET matches only Beta's title, and the album art header is hidden while searching.
		search(songs, "BET");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Beta", rowText(list, 0, R.id.folder_listsongstitle));
		assertEquals(View.GONE, songs.findViewById(R.id.albumart_holder).getVisibility());
		StartTest.typeFast(songs, list, "a", "be");
		// In the album search, blank text left the last results in place; on this screen the count
		// must drop to 0.
		search(songs, " ");
		assertEquals(0, list.getAdapter().getCount()); // blank text shows no song
		songs.onBackPressed(); // clears the text
		StartTest.idle();
		songs.onBackPressed(); // closes the box
		StartTest.idle();
		assertEquals(2, list.getAdapter().getCount());
		// Closing the box brings back both songs and the art header.
		assertEquals(View.VISIBLE, songs.findViewById(R.id.albumart_holder).getVisibility());
	}

	@Test
	public void artistListScansAnEmptyLibraryAndSearchesArtists() throws Exception {
		launchWithLibrary();
		ArtistList artists = Robolectric.buildActivity(ArtistList.class, StartTest.openTile(main, R.id.artistgrid)).setup().get();
		StartTest.idle();
		assertEquals("Artist", StartTest.text(artists, R.id.rootpagetitle));
		assertEquals("Empty Artist List", StartTest.text(artists, R.id.emptysongstextAlbum));
		artists.findViewById(R.id.add_songs_album).performClick();
		StartTest.idle();
		assertEquals(View.INVISIBLE, artists.findViewById(R.id.emptysongstextAlbum).getVisibility());
		ListView list = artists.findViewById(R.id.album_listview);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Alpha", StartTest.text(artists, R.id.list_title));

		// The lower-case bo matches only Bob, since Ann holds no bo.
		search(artists, "bo");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Bob", rowText(list, 0, R.id.albumlisttitle));
		StartTest.typeFast(artists, list, "x", "bo");
		// As in the album search, the first back clears the text and the second closes the box.
		artists.onBackPressed();
		StartTest.idle();
		artists.onBackPressed();
		StartTest.idle();
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void artistListPlaysAllOfAnArtistAndOpensItsSongsWithItsFirstAlbumArt() throws Exception {
		albumsAfterScan();
		ArtistList artists = Robolectric.buildActivity(ArtistList.class, StartTest.openTile(main, R.id.artistgrid)).setup().get();
		StartTest.idle();
		ListView list = artists.findViewById(R.id.album_listview);
		assertEquals("Ann", rowText(list, 0, R.id.albumlisttitle));
		// Ann has Alpha and Gamma, which gives 2, and Bob has only Beta, which gives 1.
		assertEquals("2", rowText(list, 0, R.id.albumlisttotal));
		assertEquals("Bob", rowText(list, 1, R.id.albumlisttitle));
		assertEquals("1", rowText(list, 1, R.id.albumlisttotal));
		// Ann's row shows red, the art of album First, where her song Alpha is; her other album,
		// Second, has no art.
		waitUntil(() -> pixel(row(list, 0).findViewById(R.id.albumlistalbumart)) == Color.RED);

		// Bob has only Beta, so Play All starts on Beta, and the source is Bob's own list.
		contextMenu(list, 1, 0); // Play All of Bob
		waitUntil(() -> StartTest.text(artists, R.id.list_title).equals("Beta"));
		assertSame(MainPage.artist.get("Bob"), MainPage.currentPlaySource);

		list.performItemClick(row(list, 0), 0, 0);
		Intent opened = shadowOf(artists).getNextStartedActivity();
		// The artist name is passed as the artistname extra.
		assertEquals("Ann", opened.getStringExtra("artistname"));
		ArtistListSongs songs = Robolectric.buildActivity(ArtistListSongs.class, opened).setup().get();
		StartTest.idle();
		assertEquals("Ann", StartTest.text(songs, R.id.albumlistsongstitle));
		ListView songList = songs.findViewById(R.id.albumlistsongs);
		assertEquals("Alpha", rowText(songList, 0, R.id.folder_listsongstitle));
		assertEquals("Gamma", rowText(songList, 1, R.id.folder_listsongstitle));
		assertEquals(Color.RED, pixel(songs.findViewById(R.id.albumcoverart))); // Alpha's album
		assertEquals(Color.RED, pixel(songs.findViewById(R.id.albumcoverartblur)));

		// Row 1 is Gamma, from the album Second, which has no art; playing it still makes Ann's
		// full list the source.
		songList.performItemClick(row(songList, 1), 1, 1);
		waitUntil(() -> StartTest.text(songs, R.id.list_title).equals("Gamma"));
		assertSame(MainPage.artist.get("Ann"), MainPage.currentPlaySource);
		assertEquals("ArtistListSongs",
				PreferenceManager.getDefaultSharedPreferences(songs).getString("PlayingFrom", null));
		// These calls run the popup, the search and typeFast on this screen; quickActions still
		// asserts that the long press is consumed.
		quickActions(songList, 0);
		search(songs, "gam");
		StartTest.typeFast(songs, songList, "a", "al");
	}

	@Test
	public void aTapBeforeTheServiceRunsStartsItOnThatSongOfTheAlbumOrArtist() throws Exception {
		AlbumListSongs album = openAlbum(albumsAfterScan(), 0);
		ListView list = album.findViewById(R.id.albumlistsongs);
		// Row 1 is tapped before the player service is running, and the service must then start on
		// that row's song with the album as its source.
		StartTest.tapBeforeTheServiceRuns(album, list, 1);
		assertSame(MainPage.album.get("First"), MainPage.currentPlaySource);
		assertEquals(rowText(list, 1, R.id.folder_listsongstitle), FavoritesTest.playing());
		assertEquals("AlbumListSongs", FavoritesTest.playingFrom());

		// ArtistListSongs is built directly with the artistname extra, in the same form ArtistList
		// sends it.
		ArtistListSongs artist = Robolectric.buildActivity(ArtistListSongs.class,
				new Intent(album, ArtistListSongs.class).putExtra("artistname", "Ann")).setup().get();
		StartTest.idle();
		StartTest.tapBeforeTheServiceRuns(artist, artist.findViewById(R.id.albumlistsongs), 1);
		assertSame(MainPage.artist.get("Ann"), MainPage.currentPlaySource);
		// Row 1 of Ann's songs is Gamma, as in the artist test above.
		assertEquals("Gamma", FavoritesTest.playing());
		assertEquals("ArtistListSongs", FavoritesTest.playingFrom());
	}

	@Test
	public void themeOnePaintsThePickedImageAndThemeTwoAGradientFromTheArt() throws Exception {
		AlbumList albums = albumsAfterScan();
		// Before any theme is set, the background is a BitmapDrawable that holds a bitmap.
		assertNotNull(((BitmapDrawable) albums.findViewById(R.id.albumlistbackground).getBackground()).getBitmap());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(albums);
		// Theme 2 reads backgroundcolor as a decimal string, the same form GetDominantColor
		// stores. Color.BLUE is a negative int, so its string begins with a minus sign.
		prefs.edit().putString("theme", "2").putString("backgroundcolor", "" + Color.BLUE).commit();
		AlbumList themed = Robolectric.buildActivity(AlbumList.class, new Intent(albums, AlbumList.class)).setup().get();
		View background = themed.findViewById(R.id.albumlistbackground);
		// Index 1 is the bottom end of the gradient, below the black at the top.
		assertEquals(Color.BLUE, ((GradientDrawable) background.getBackground()).getColors()[1]);

		ListView list = themed.findViewById(R.id.album_listview);
		contextMenu(list, 0, 0); // play First, whose art is red
		// Playing First gives red art. Every pixel of a one-colour picture falls into a single
		// group: red 255, 0, 0 gives the key 15 << 8 = 3840. That group's average is red itself,
		// so the stored string is Color.RED.
		waitUntil(() -> ("" + Color.RED).equals(prefs.getString("backgroundcolor", null)));
		assertEquals(Color.RED, ((GradientDrawable) background.getBackground()).getColors()[1]);
		assertEquals(Color.RED, pixel(themed.findViewById(R.id.list_albumart)));

		contextMenu(list, 1, 0); // play Second, which has no art: the default colour
		// With no art, the stored colour is this fixed value, not one taken from the music
		// placeholder.
		int fallback = Color.rgb(237, 12, 131);
		waitUntil(() -> ("" + fallback).equals(prefs.getString("backgroundcolor", null)));
		assertEquals(fallback, ((GradientDrawable) background.getBackground()).getColors()[1]);
		// For the album with no art, the player's art view shows the music placeholder.
		assertEquals(pixelOf(R.drawable.music), pixel(themed.findViewById(R.id.list_albumart)));
	}
}
