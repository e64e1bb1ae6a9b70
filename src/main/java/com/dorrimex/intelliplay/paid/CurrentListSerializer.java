/*
 * Saves the play queue, MainPage.currentPlaySource, with Java serialization to currentlist.bin in
 * the app's external files directory, on a background thread. Any exception is caught and only
 * logged, so callers never learn whether the save worked.
 */
package com.dorrimex.intelliplay.paid;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

public class CurrentListSerializer extends AsyncTask<Void, Void, Void> {

	
	Context context;
	
	public CurrentListSerializer(Context context) {
		this.context=context;
	}
	
	
	
	@Override
	protected Void doInBackground(Void... params) { 
		// Try-with-resources closes the stream even when writing fails.
		try (ObjectOutputStream oos = new ObjectOutputStream(
					new FileOutputStream(new File(context.getExternalFilesDir(null).getPath() +"/currentlist.bin")))) {
				oos.writeObject(MainPage.currentPlaySource);
			    oos.flush();
			    Log.d("cureent", "current source saved");
		} catch (Exception e) {
			Log.d("", "current source not saved");
		}
		return null;
	}
	
	
	

}
