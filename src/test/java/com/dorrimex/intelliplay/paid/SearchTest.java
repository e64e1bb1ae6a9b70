/*
 * Exercises the Search screen by typing into its box and reading the result list back as text.
 * Heading rows become "## name" and other rows "name | second field". type() and tapRow() read the
 * adapter after idling, so each assertion sees the rows of the latest query. As the expected rows
 * show, Banana and Mango are in Album1, while Album0 and Artist0 hold three songs each.
 */
package com.dorrimex.intelliplay.paid;

import static com.dorrimex.intelliplay.paid.FavoritesTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Search: songs, albums and artists found by name, under their headings; tapping plays or opens them. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Looked up on every call, so helpers always read the list the screen holds now.
	 */
	static ListView results(Search search) {
		return (ListView) search.findViewById(R.id.searchlist);
	}

	/** Types the query and returns the rows: "## heading", or "name | album or song count". */
	static List<String> type(Search search, String query) {
		((EditText) search.findViewById(R.id.searchbox)).setText(query);
		// Runs queued work so the filtered result reaches the adapter before it is read.
		StartTest.idle();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < results(search).getAdapter().getCount(); i++) {
			// Each row is built fresh with no recycled view, so its type decides which ids exist:
			// a separator has textSeparatorTitle and a result row does not.
			View row = results(search).getAdapter().getView(i, null, results(search));
			TextView heading = (TextView) row.findViewById(R.id.textSeparatorTitle);
			// A heading gives, for example, "## Album". A song gives "Banana | Album1", and an
			// album or artist gives "Album0 | 3", where 3 is its song count.
			rows.add(heading != null ? "## " + heading.getText()
					: ((TextView) row.findViewById(R.id.albumlisttitle)).getText() + " | "
							+ ((TextView) row.findViewById(R.id.albumlisttotal)).getText());
		}
		return rows;
	}

	static Intent tapRow(Search search, int pos) {
		ListView list = results(search);
		// Builds a fresh view for the row and clicks it with the position as both index and id,
		// then lets the service settle. The return is the activity the tap started, or null when
		// it started none.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		StartTest.serviceIdle();
		return shadowOf(search).getNextStartedActivity();
	}

	@Test
	public void typingFindsSongsAlbumsAndArtistsUnderTheirHeadings() throws Exception {
		// Five songs. Kiwi and Cherry have no "a", which the third query relies on.
		Search search = (Search) open(withSongs("Apple", "Banana", "Cherry", "Mango", "Kiwi"), R.id.searchgrid);
		// "AN" matches two titles regardless of case but no album or artist name, so those two
		// headings stand empty.
		assertEquals(List.of("## My Songs", "Banana | Album1", "Mango | Album1", "## Album", "## Artist"),
				type(search, "AN"));
		// "0" matches no title, only Album0 and Artist0, each with 3 songs.
		assertEquals(List.of("## My Songs", "## Album", "Album0 | 3", "## Artist", "Artist0 | 3"),
				type(search, "0"));
		// "a" hits three titles and both albums and both artists.
		assertEquals(List.of("## My Songs", "Apple | Album0", "Banana | Album1", "Mango | Album1", "## Album",
				"Album0 | 3", "Album1 | 2", "## Artist", "Artist0 | 3", "Artist1 | 2"), type(search, "a"));
		StartTest.typeFast(search, results(search), "c", "an");
	}

	@Test
	public void tappingASongPlaysItAloneAndAnAlbumOrArtistOpensItsSongs() throws Exception {
		Search search = (Search) open(withSongs("Apple", "Banana", "Cherry"), R.id.searchgrid);
		// With "e" the rows are the heading, Apple and Cherry, so row 2 is Cherry.
		type(search, "e");
		assertNull(tapRow(search, 2)); // Cherry
		assertEquals("Cherry", playing());
		// Tapping a found song makes it the whole play source, one song long, and SearchList
		// becomes the source name.
		assertEquals(1, MainPage.currentPlaySource.size());
		assertEquals("SearchList", playingFrom());

		// "1" matches no title, so the rows are heading, heading, Album1, heading, Artist1, and
		// rows 2 and 4 are the album and the artist.
		type(search, "1");
		Intent album = tapRow(search, 2);
		assertEquals(AlbumListSongs.class.getName(), album.getComponent().getClassName());
		assertEquals("Album1", album.getStringExtra("albumname"));
		// The started screens are built from the captured intents to check that they open with
		// these extras.
		Robolectric.buildActivity(AlbumListSongs.class, album).setup();
		Intent artist = tapRow(search, 4);
		assertEquals(ArtistListSongs.class.getName(), artist.getComponent().getClassName());
		assertEquals("Artist1", artist.getStringExtra("artistname"));
		Robolectric.buildActivity(ArtistListSongs.class, artist).setup();
	}

	@Test
	public void anEmptyQueryOrNothingFoundShowsOnlyTheHeadings() throws Exception {
		Search search = (Search) open(withSongs("Apple", "Banana"), R.id.searchgrid);
		List<String> headings = List.of("## My Songs", "## Album", "## Artist");
		// No match leaves the three headings. Row 0 is a heading, and tapping it starts nothing.
		assertEquals(headings, type(search, "kiwi"));
		assertNull(tapRow(search, 0)); // a heading does nothing
		// An empty query also shows just the headings, not every song.
		assertEquals(headings, type(search, ""));

		type(search, "an");
		// The go button empties the box, and the list drops back to the three headings.
		search.findViewById(R.id.searchgo).performClick();
		StartTest.idle();
		assertEquals("", ((EditText) search.findViewById(R.id.searchbox)).getText().toString());
		assertEquals(3, results(search).getAdapter().getCount());
	}
}
