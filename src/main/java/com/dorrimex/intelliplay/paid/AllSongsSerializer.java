/*
 * Writes MainPage.allSongsList to songslist.bin in the app's external files directory on a
 * background thread, so the song list can be saved without blocking the UI thread.
 */
package com.dorrimex.intelliplay.paid;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

public class AllSongsSerializer extends AsyncTask<Void,Void,Void>
{
	Context context;
	public AllSongsSerializer(Context context)
	{
		this.context=context;
	}
	@Override
	protected Void doInBackground(Void... params) 
	{
		// The stream is closed automatically; any exception, including a missing external
		// directory, is caught and only logged.
		try(ObjectOutputStream oos=new ObjectOutputStream(new FileOutputStream(new File(context.getExternalFilesDir(null).getPath()+"/songslist.bin"))))
		{
		oos.writeObject(MainPage.allSongsList);
		oos.flush();
		Log.d("fav serializer","all songs saved");
		}
		catch(Exception e)
		{
			Log.d("fav serializer","all songs save error");
		}
		
		return null;
	}

}
