/*
 * Holds one song list; putAllSongs stores the given list itself, so later changes by the caller
 * show through getAllSongs and getSize.
 */
package com.dorrimex.intelliplay.paid;

import java.util.ArrayList;

public class SongsManager {
	ArrayList<SongsDetails> songslist = new ArrayList<SongsDetails>();

	public void putAllSongs(ArrayList<SongsDetails> list) {
		songslist = list;
	}

	public ArrayList<SongsDetails> getAllSongs() {

		return songslist;
	}

	public int getSize() {
		return songslist.size();
	}
}
