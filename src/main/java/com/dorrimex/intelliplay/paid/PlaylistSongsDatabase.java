/*
 * Keeps a set of song paths in the table "favorites" of the SQLite database playlistsongsdb at
 * schema version 1. Because path is the primary key, each path is stored at most once. Each method
 * fetches the writable database and then reads, adds or removes rows by path. An upgrade drops the
 * table and recreates it, so all stored paths are lost.
 */
package com.dorrimex.intelliplay.paid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/*
        Handles the favorites table of the playlistsongsdb database
     */
public class PlaylistSongsDatabase extends SQLiteOpenHelper {
	
	private SQLiteDatabase dataBase;
	
	//Opens the database playlistsongsdb, which holds the table "favorites"
	public PlaylistSongsDatabase(Context context) {
		super(context, "playlistsongsdb", null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_TABLE = "create table favorites(path TEXT PRIMARY KEY)";
		db.execSQL(CREATE_TABLE);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS favorites");
		onCreate(db);
	}
	
	public ArrayList<String> getAllFavorites() {
        ArrayList<String> paths = new ArrayList<String>();
        // On an empty table moveToFirst returns false, so the method returns an empty list.
        dataBase = getWritableDatabase();
        Cursor mCursor = dataBase.rawQuery("SELECT * FROM favorites", null);
        if (mCursor.moveToFirst()) {
            do {
            	paths.add(mCursor.getString(mCursor
                        .getColumnIndex("path")));
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        return paths;
    }
	
	public void deleteFavorite(String path) {
		dataBase = getWritableDatabase();
		// Only a row whose path matches exactly is deleted; an absent path leaves the table
		// unchanged.
		dataBase.delete("favorites", "path=?", new String[]{String.valueOf(path)});
	}
	
	public void insertFavorite(String path) {
		dataBase = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("path", path);
		// Inserting a path that is already stored breaks the primary key, and
		// SQLiteDatabase.insert then returns -1 instead of throwing, leaving the existing row as
		// it was.
		dataBase.insert("favorites", null, values);
	}
	
	public boolean isFavorite(String path) {
		dataBase = getWritableDatabase();
		Cursor mCursor = dataBase.rawQuery("SELECT * FROM favorites where path=?", new String[]{String.valueOf(path)});
		boolean isPresent;
		// The path counts as present when the query returns any row, and because of the primary
		// key there is at most one.
		if (mCursor.getCount() == 0)
			isPresent = false;
		else
			isPresent = true;
		mCursor.close();
		return isPresent;
		
	}
	
}
