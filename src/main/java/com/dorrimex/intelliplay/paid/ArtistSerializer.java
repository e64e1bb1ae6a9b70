/*
 * Writes MainPage.artist with Java serialization to artistlist.bin in the app's external files
 * directory, on a background thread. Each run writes a full snapshot, and errors are only logged.
 */
package com.dorrimex.intelliplay.paid;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

public class ArtistSerializer extends AsyncTask<Void, Void, Void> {
	Context c;

	public ArtistSerializer(Context c) {
		this.c = c;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try (ObjectOutputStream oos = new ObjectOutputStream(
					new FileOutputStream(new File(c.getExternalFilesDir(null)
							.getPath() + "/artistlist.bin")))) {
			oos.writeObject(MainPage.artist);
			oos.flush();
			Log.d("fav serializer", "artist saved");
		} catch (Exception e) {
			Log.d("fav serializer", "artist save error");
		}
		return null;
	}

}
