package com.dorrimex.intelliplay.paid;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Test stand-in for the phone's media library (MediaStore): an in-memory table of the songs a test
 * made, as real small files under the external files dir, with Robolectric's MediaPlayer told
 * their length. Album art is served from files the test writes with {@link #addAlbumArt}.
 */
public class TestLibrary extends ContentProvider {
	private static SQLiteDatabase table;
	private static File root;

	/** Registers the library for MediaStore's authority; call once before the app reads it. */
	public static void install() {
		table = SQLiteDatabase.create(null);
		table.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data, title, _size, artist,"
				+ " album, duration, album_id, album_key, mime_type, is_music DEFAULT 1, is_ringtone,"
				+ " is_notification, is_alarm)");
		Context context = RuntimeEnvironment.getApplication();
		root = new File(context.getExternalFilesDir(null), "Music");
		Robolectric.setupContentProvider(TestLibrary.class, MediaStore.AUTHORITY);
	}

	/** Makes a song file in folder (under Music/) and its library row; returns the path. */
	public static String addSong(String folder, String title, String artist, String album, long albumId,
			int durationMs) throws IOException {
		File dir = new File(root, folder);
		dir.mkdirs();
		File file = new File(dir, title + ".mp3");
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[1024]);
		out.close();
		ContentValues row = new ContentValues();
		row.put("_data", file.getPath());
		row.put("title", title);
		row.put("_size", file.length());
		row.put("artist", artist);
		row.put("album", album);
		row.put("duration", durationMs);
		row.put("album_id", albumId);
		row.put("album_key", album);
		row.put("mime_type", "audio/mpeg");
		table.insert("audio", null, row);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
				new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		return file.getPath();
	}

	/** Writes a one-colour PNG as the art of the album with this id. */
	public static void addAlbumArt(long albumId, int color) throws IOException {
		android.graphics.Bitmap art = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		art.eraseColor(color);
		root.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(root, "albumart" + albumId + ".png"));
		art.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return table.query("audio", projection, selection, args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return Uri.withAppendedPath(uri, "" + table.insert("audio", null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return table.delete("audio", "_id = ?", new String[] { uri.getLastPathSegment() });
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return table.update("audio", values, selection, args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File art = new File(root, "albumart" + uri.getLastPathSegment() + ".png");
		if (!art.exists())
			throw new FileNotFoundException(uri.toString());
		return ParcelFileDescriptor.open(art, ParcelFileDescriptor.MODE_READ_ONLY);
	}
}
