/*
 * Writes the whole MainPage.favoriteList map, keyed by song path, with Java serialization to
 * favorites.bin in the app's external files directory, on a background thread. Errors are caught
 * and only logged.
 */
package com.dorrimex.intelliplay.paid;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

public class FavoriteSerializer extends AsyncTask<Void, Void, Void> {

	
	Context context;
	
	public FavoriteSerializer(Context context) {
		this.context=context;
	}
	
	
	
	@Override
	protected Void doInBackground(Void... params) { 
		try (ObjectOutputStream oos = new ObjectOutputStream(
					new FileOutputStream(new File(context.getExternalFilesDir(null).getPath() +"/favorites.bin")))) {
				oos.writeObject(MainPage.favoriteList);
			    oos.flush();
			    Log.d("fav serializer", "Favorites saved");
		} catch (Exception e) {
			Log.d("fav serializer", "Favorites save error");
		}
		return null;
	}
	
	
	

}
