/*
 * Saves MainPage.recentlist with Java serialization to recent.bin in the app's external files
 * directory, off the UI thread; any failure is logged and otherwise ignored.
 */
package com.dorrimex.intelliplay.paid;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

public class RecentSerializer extends AsyncTask<Void, Void, Void> {
	Context c;

	public RecentSerializer(Context c) {
		this.c = c;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// getExternalFilesDir returns null when storage is unavailable, and the resulting
			// exception falls into the catch.
			ObjectOutputStream oos = new ObjectOutputStream(
					new FileOutputStream(
							new File(c.getExternalFilesDir(null).getPath()
									+ "/recent" + ".bin")));
			oos.writeObject(MainPage.recentlist);
			oos.flush();
			oos.close();
			Log.d("cureent", "recent source saved");

		} catch (Exception e) {
			Log.d("", "recent source not saved");
		}

		return null;
	}
}
