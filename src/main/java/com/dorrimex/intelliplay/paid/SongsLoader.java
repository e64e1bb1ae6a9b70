/*
 * Rebuilds the in-memory music library from the media store as a background task. onPreExecute
 * shows a progress dialog, empties the shared MainPage lists, maps and image caches, resets the
 * player and stores a fresh playing source and position. doInBackground collects audio rows into
 * allSongsList, sorts it and groups it into the album and artist maps. onPostExecute points the
 * play source at the new list, prepares its first song, prunes favorites that disappeared,
 * serializes six structures to files and calls back the launching activity.
 */
package com.dorrimex.intelliplay.paid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class SongsLoader extends AsyncTask<Void, Integer, Void> {
	ProgressDialog pDialog;
	Context context;
	OnSongsLoadCompleted callback;

	/**
	 * The activity must implement OnSongsLoadCompleted; otherwise the cast throws
	 * ClassCastException.
	 */
	SongsLoader(Activity context) {
		this.context = context;
		callback = (OnSongsLoadCompleted) context;
	}

	/**
	 * Count of songs kept in doInBackground; the grouping loop walks allSongsList up to it.
	 */
	int total = 0;

	@Override
	protected void onPreExecute() {
		pDialog = new ProgressDialog(context);
		pDialog.setMessage("Updating Songs. Please wait...");
		pDialog.setIndeterminate(false);
		pDialog.setMax(100);
		pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pDialog.setCancelable(false);
		pDialog.show();
		// This runs on the UI thread before the scan, so the shared lists and maps are empty when
		// the worker starts filling them.
		MainPage.allSongsList.clear();
		MainPage.recentlist.clear();
		ImageLoader.getInstance().clearDiscCache();
		ImageLoader.getInstance().clearMemoryCache();
		MainPage.album.clear();
		MainPage.artist.clear();
		// Resetting puts the player back to idle so onPostExecute can give it a new data source.
		MusicPlayerService.mp.reset();
		MusicPlayerService.isplaying=false;
		MusicPlayerService.position=0;
		
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("PlayingFrom", "SongsList");//set Playing from "SongsList" after SongsLoader...
		editor.commit();
		editor = sharedPreferences.edit();
		editor.putInt("position",0); // reset position to starting
		editor.commit();
		
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		String previous = "";
		String[] proj = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.SIZE,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID,
				MediaStore.Audio.Media.ALBUM_KEY };

		Cursor cursor = context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null,
				MediaStore.Audio.Media.DATA + " ASC");

		// The progress maximum becomes the row count; each kept row reports its row number, so
		// skipped rows leave gaps.
		int length = cursor.getCount();
		pDialog.setMax(length);
		int scanned = 0;

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			scanned++;
			// Rows arrive sorted by path, so a repeated path sits right after its twin and is
			// dropped; rows with a duration of 5000 ms or less are dropped too. Paths a, a, b with
			// durations 9000, 9000, 3000 keep only the first a.
			if (!previous.equals(cursor.getString(1)) && cursor.getInt(6) > 5000) {
				SongsDetails newsong = new SongsDetails();
				newsong.setId(cursor.getString(0));
				newsong.setPath(cursor.getString(1));
				newsong.setTitle(cursor.getString(2));
				newsong.setSize(cursor.getString(3));
				// Appending "" turns a null artist, album or key into the text "null", so the
				// equals calls in the grouping loop never meet null.
				newsong.setArtist(cursor.getString(4) + "");
				newsong.setAlbum(cursor.getString(5) + "");
				newsong.setDuration(cursor.getInt(6));
				newsong.setAlbumid(cursor.getLong(7));
				newsong.setAlbumKey(cursor.getString(8) + "");
				MainPage.allSongsList.add(newsong);
				total++;
				// (scanned * length) / length reduces to scanned, the number of rows read so far.
				publishProgress((scanned * length) / length);
			}

			previous = cursor.getString(1);
			cursor.moveToNext();
		}
		cursor.close();
		// Sorts by the natural ordering of SongsDetails, which sets the song order inside every
		// album and artist list.
		Collections.sort(MainPage.allSongsList);
		ArrayList<SongsDetails> albumlist, artistlist;

		// For each song, gathers it and every later song with the same album, and likewise artist,
		// but keeps only the lists built at the first song of each key. With albums X, Y, X, index
		// 0 stores the first and third songs under X, and the list built at index 2 is discarded.
		for (int i = 0; i < total; i++) {
			albumlist = new ArrayList<SongsDetails>();
			artistlist = new ArrayList<SongsDetails>();
			for (int j = i; j < total; j++) {
				if (MainPage.allSongsList.get(i).getAlbum()
						.equals(MainPage.allSongsList.get(j).getAlbum())) {
					albumlist.add(MainPage.allSongsList.get(j));
				}
				if (MainPage.allSongsList.get(i).getArtist()
						.equals(MainPage.allSongsList.get(j).getArtist())) {
					artistlist.add(MainPage.allSongsList.get(j));
				}
			}
			if (!MainPage.album.containsKey(MainPage.allSongsList.get(i)
					.getAlbum())) {
				MainPage.album.put(MainPage.allSongsList.get(i).getAlbum(),
						albumlist);
			}
			if (!MainPage.artist.containsKey(MainPage.allSongsList.get(i)
					.getArtist())) {
				MainPage.artist.put(MainPage.allSongsList.get(i).getArtist(),
						artistlist);
			}
		}

		return null;
	}

	protected void onProgressUpdate(Integer... progress) {
		pDialog.setProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(Void result) {
		total=0;
		// Both names now refer to the same list object.
		MainPage.currentPlaySource = MainPage.allSongsList;
		if (MainPage.currentPlaySource.size() != 0) {
			MainPage.miniplayerfav.setEnabled(true);
			MainPage.miniplayerplay.setEnabled(true);
			try {
				// Prepares the first song; a failure broadcasts an error play status instead.
				MusicPlayerService.mp.setDataSource(MainPage.currentPlaySource
						.get(0).getPath());
				MusicPlayerService.mp.prepare();
			} catch (Exception e) {
				context.sendBroadcast(new Intent("com.dorrimex.intelliplay.STATUS").putExtra("play_status", "error"));
			}
		}
		// Favorites no longer found in the new list leave both favorite collections;
		// iterator.remove lets currentFavorites shrink while it is being iterated.
		Iterator<SongsDetails> i = MainPage.currentFavorites.iterator();
		while (i.hasNext()) {
			SongsDetails favorite = i.next();
			if (MainPage.allSongsList.indexOf(favorite) == -1) {
				MainPage.favoriteList.remove(favorite.getPath());
				i.remove();
			}
		}

		/*
		 * WRITE SORTED ARRAYLIST TO FILE
		 */
		try {
			// Six files are written in turn to the app's external files directory; the first
			// failure stops the rest and is only printed, so earlier files hold new data and later
			// ones keep their old contents.
			ObjectOutputStream oos = new ObjectOutputStream(
					new FileOutputStream(new File(context
							.getExternalFilesDir(null).getPath()
							+"/songslist.bin")));

			oos.writeObject(MainPage.allSongsList);
			oos.flush();
			oos.close();

			oos = new ObjectOutputStream(new FileOutputStream(new File(context
					.getExternalFilesDir(null).getPath() + "/albumlist.bin")));
			oos.writeObject(MainPage.album);
			oos.flush();
			oos.close();
			oos = new ObjectOutputStream(new FileOutputStream(new File(context
					.getExternalFilesDir(null).getPath() + "/artistlist.bin")));
			oos.writeObject(MainPage.artist);
			oos.flush();
			oos.close();
			oos = new ObjectOutputStream(new FileOutputStream(new File(context
					.getExternalFilesDir(null).getPath() + "/currentlist.bin")));
			oos.writeObject(MainPage.currentPlaySource);
			oos.flush();
			oos.close();
			oos = new ObjectOutputStream(new FileOutputStream(new File(context
					.getExternalFilesDir(null).getPath() + "/favorites.bin")));
			oos.writeObject(MainPage.favoriteList);
			oos.flush();
			oos.close();
			oos = new ObjectOutputStream(new FileOutputStream(new File(context
					.getExternalFilesDir(null).getPath() + "/recent.bin")));
			oos.writeObject(MainPage.recentlist);
			oos.flush();
			oos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		pDialog.dismiss();
		// Runs after the dialog closes and the files are written, so the callback sees the
		// finished library.
		callback.onScanCompleted();
		Toast.makeText(context, "My Songs Updated", Toast.LENGTH_LONG).show();
	};
}
