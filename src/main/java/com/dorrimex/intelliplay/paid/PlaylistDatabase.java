/*
 * Stores named playlists and the songs in each one in a local SQLite database with two tables:
 * playlist, holding an integer id and a name, and playlistsongs, holding a playlist id and a song
 * name. Every method opens the database itself, runs its queries and closes it before returning,
 * so callers never hold a connection between calls. Playlists are found either by id or by name. A
 * song row is identified by the pair of playlist id and song name. Results come back as lists of
 * string maps keyed "playlistid" and "name", as string lists or as arrays.
 */
package com.dorrimex.intelliplay.paid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class PlaylistDatabase extends SQLiteOpenHelper{

	public PlaylistDatabase(Context context) {
		// Version 1; raising this number makes onUpgrade run, which drops both tables and every
		// stored playlist.
		super(context, "playlistdb", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// An INTEGER PRIMARY KEY column is SQLite's rowid alias, so insertPlaylist gets a new id
		// assigned without supplying one.
		String q = "CREATE TABLE playlist ( " + "playlistid INTEGER PRIMARY KEY, name TEXT)";
		db.execSQL(q);
		q = "CREATE TABLE playlistsongs (playlistid INTEGER REFERENCES playlist(playlistid) ON DELETE CASCADE, name TEXT)";
		db.execSQL(q);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String q = "DROP TABLE IF EXISTS playlist";
		db.execSQL(q);
		q = "DROP TABLE IF EXISTS playlistsongs";
		db.execSQL(q);
		// Recreates both tables empty; no rows are carried over from the old schema.
		onCreate(db);
	}

	/**
	 * Only the name is matched, so the song is removed from every playlist that contains it.
	 */
	public void deletePlaylistEntry(String path) {
		SQLiteDatabase mydatabase;
		mydatabase = getWritableDatabase();
		mydatabase.delete("playlistsongs", "name = ?", new String[] { path });
		mydatabase.close();
	}

	public void insertPlaylistSongs(String id, String name) {
		SQLiteDatabase mydatabase = getWritableDatabase();
		// Deleting any existing row for the same playlist and song first keeps at most one such
		// row, so adding a song twice does not duplicate it.
		mydatabase.delete("playlistsongs", "playlistid = ? AND name = ?", new String[] { id, name });
		ContentValues contentValues = new ContentValues();
		// The id must be a decimal integer string such as "3"; otherwise Integer.parseInt throws
		// before anything is inserted.
		contentValues.put("playlistid", Integer.parseInt(id));
		contentValues.put("name", name);
		mydatabase.insert("playlistsongs", null, contentValues);
		mydatabase.close();
	}

	/**
	 * Names are not checked for uniqueness, so two playlists can share a name.
	 */
	public void insertPlaylist(String name) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", name);
		database.insert("playlist", null, values);
		database.close();
	}

	/**
	 * Expects the same "playlistid" and "name" keys that getAllPlaylist produces; returns the
	 * number of rows changed, 0 when the id does not exist.
	 */
	public int updatePlaylist(HashMap<String, String> hashmap) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", hashmap.get("name"));
		int updatedRows = database.update("playlist", values, "playlistid = ?", new String[] { hashmap.get("playlistid") });
		database.close();
		return updatedRows;
	}

	public void deletePlaylist(String playlistid) {
		SQLiteDatabase database = this.getWritableDatabase();
		String deleteQuery = "DELETE FROM  playlist where playlistid=?";
		database.execSQL(deleteQuery, new Object[] { String.valueOf(playlistid) });
		// The playlist's song rows are removed by the same id after the playlist row itself.
		deleteQuery = "DELETE FROM  playlistsongs where playlistid=?";
		database.execSQL(deleteQuery, new Object[] { String.valueOf(playlistid) });
		database.close();
	}
	
	/**
	 * Removes one song from one playlist, leaving other playlists untouched.
	 */
	public void deletePlaylistSongs(String name, String playlistID) {
		SQLiteDatabase mydatabase = getWritableDatabase();
		mydatabase.delete("playlistsongs", "name = ? and playlistid=?", new String[] { name, playlistID });
		mydatabase.close();
	}

	public void deletePlaylistSongs(String playlistID) {
		SQLiteDatabase database = this.getWritableDatabase();
		String deleteQuery = "DELETE FROM  playlistsongs where playlistid=?";
		database.execSQL(deleteQuery, new Object[] { String.valueOf(playlistID) });
		database.close();
	}

	/**
	 * Empties the songs of all playlists but keeps the playlists themselves.
	 */
	public void deleteAllPlaylistSongs() {
		SQLiteDatabase database = this.getWritableDatabase();
		String deleteQuery = "DELETE FROM  playlistsongs";
		database.execSQL(deleteQuery);
		database.close();
	}

	public ArrayList<HashMap<String, String>> getAllPlaylist() {
		ArrayList<HashMap<String, String>> playlistList = new ArrayList<HashMap<String, String>>();
		String selectQuery = "SELECT  * FROM playlist";
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> itemsMap = new HashMap<String, String>();
				// Columns are read by position: 0 is playlistid and 1 is name, in the order
				// onCreate declares them.
				itemsMap.put("playlistid", cursor.getString(0));
				itemsMap.put("name", cursor.getString(1));
				playlistList.add(itemsMap);
			} while (cursor.moveToNext());
		}
		cursor.close();
		database.close();
		return playlistList;
	}

	public ArrayList<String> getAllPlaylistSongs(String playlistID) {
		ArrayList<String> listData = new ArrayList<String>();
		SQLiteDatabase mydatabase = getWritableDatabase();
		Cursor mCursor = mydatabase.rawQuery("SELECT * FROM playlistsongs where playlistid=?", new String[] { String.valueOf(playlistID) });
		if (mCursor.moveToFirst()) {
			do {
				// The column is looked up by name, so the result holds only song names, in query
				// order.
				listData.add(mCursor.getString(mCursor.getColumnIndex("name")));
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		mydatabase.close();
		return listData;
	}

	public CharSequence[] getAllPlaylistName() {
		String selectQuery = "SELECT name FROM playlist";
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.rawQuery(selectQuery, null);
		// The array is sized from the row count so each name fills exactly one slot; an empty
		// table gives an empty array.
		CharSequence[] list = new String[cursor.getCount()];
		int i = 0;
		if (cursor.moveToFirst()) {
			do {
				list[i++] = cursor.getString(0);
			} while (cursor.moveToNext());
		}
		cursor.close();
		database.close();
		return list;
	}

	/**
	 * True when at least one row matches both song name and playlist id; any exception from
	 * opening or querying is swallowed and reported as false.
	 */
	public boolean isPlaylistSong(String filePath, String playlistID) {
		boolean flag = false;
		try {
			SQLiteDatabase mydatabase = getWritableDatabase();
			Cursor mCursor = mydatabase.rawQuery("SELECT * FROM playlistsongs where name= ? and playlistid=?", new String[] { filePath, playlistID });
			if (mCursor.getCount() == 0) {
				mCursor.close();
			} else {
				mCursor.close();
				mydatabase.close();
				flag = true;
			}
		} catch (Exception exception) {
		}
		return flag;
	}

	public HashMap<String, String> getPlaylistInfo(String playlistId) {
		HashMap<String, String> wordList = new HashMap<String, String>();
		SQLiteDatabase database = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM playlist where playlistid=?";
		Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(playlistId) });
		if (cursor.moveToFirst()) {
			do {
				// Only "name" is filled, and playlistid is unique, so the loop sees at most one
				// row; an unknown id yields an empty map.
				wordList.put("name", cursor.getString(1));
			} while (cursor.moveToNext());
		}
		cursor.close();
		database.close();
		return wordList;
	}

	public int totalPlaylistSongs(String playlistID) {
		int total = 0;
		SQLiteDatabase mydatabase = getWritableDatabase();
		// The count comes from fetching every matching row and taking the cursor's size.
		Cursor mCursor = mydatabase.rawQuery("SELECT * FROM playlistsongs where playlistid= ? ", new String[] { playlistID });
		total = mCursor.getCount();
		mCursor.close();
		mydatabase.close();
		return total;
	}

	public String getPlaylistId(CharSequence playlist) {
		String playlistID = "";
		SQLiteDatabase mydatabase = getWritableDatabase();
		Cursor mCursor = mydatabase.rawQuery("SELECT playlistid FROM playlist where name=?", new String[] { String.valueOf(playlist) });
		// The name must exist, since the first row's id is read straight after moving to it; with
		// duplicate names, whichever row SQLite returns first wins.
		mCursor.moveToFirst();
		playlistID = mCursor.getString(0);
		mCursor.close();
		mydatabase.close();
		return playlistID;
	}

	public void deleteAllPlaylists() {
		SQLiteDatabase database = this.getWritableDatabase();
		// Clears both tables, removing every playlist and every song entry.
		String deleteQuery = "DELETE FROM  playlist";
		database.execSQL(deleteQuery);
		deleteQuery = "DELETE FROM  playlistsongs ";
		database.execSQL(deleteQuery);
		database.close();
	}

	/**
	 * Does the same update as updatePlaylist but takes the id and name directly and returns
	 * nothing.
	 */
	public void renamePlaylist(String id, String name) {
		ContentValues cv = new ContentValues();
		SQLiteDatabase mydatabase = this.getWritableDatabase();
		cv.put("name", name);
		mydatabase.update("playlist", cv, "playlistid = ?", new String[] { id });
		mydatabase.close();
	}
}
