/*
 * Prepares app storage on launch and then opens MainPage. onCreate starts an AnimationLoader,
 * whose onPreExecute checks on the UI thread whether songslist.bin exists in the app's external
 * files directory and shows the startup layout only when it does not. On a first run,
 * doInBackground writes empty serialized lists and maps into six .bin files, copies the bundled
 * assets into a background folder and stores default preferences. onPostExecute starts MainPage in
 * every case. The existence flag is shared state: onPreExecute sets it and doInBackground reads
 * it, and AsyncTask runs them in that order.
 */
package com.dorrimex.intelliplay.paid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.TreeMap;

public class StartupAnimation extends Activity {
	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    
		    new AnimationLoader(getApplicationContext()).execute();
	    }
	    
	    /**
	     * Finishing on pause removes this screen once MainPage covers it, so Back does not return
	     * to it.
	     */
	    @Override
		protected void onPause() {
			super.onPause();    
			finish();
		}
	    
	 
	public class AnimationLoader extends AsyncTask<Void, String, Void> {
		private SharedPreferences sharedPreferences;
		/**
		 * Set in onPreExecute; true means setup already ran and doInBackground does nothing.
		 */
		Boolean wasFileCreated;
		Context context;
		
		/**
		 * Used in onPostExecute to build the intent for MainPage.
		 */
		AnimationLoader(Context context){
			this.context=context;
				
		}

	   @Override
	    protected void onPreExecute() {
	    	 super.onPreExecute();
	    
	    	 // Only the presence of songslist.bin marks setup as done; the other files are not
	    	 // checked.
	    	 File file = new File(getBaseContext().getExternalFilesDir(null).getPath() + "/songslist.bin");

			wasFileCreated=file.exists();
			if(!wasFileCreated) setContentView(R.layout.startup_animation);
			
	    }
	   

	  @Override
	    protected Void doInBackground(Void... params) {
		  if(!wasFileCreated){
				// Each file starts as an empty collection, so later readers find a valid
				// serialized object; currentlist.bin gets the same empty songslist.
				ArrayList<SongsDetails> songslist= new ArrayList<SongsDetails>();
				TreeMap<String,ArrayList<SongsDetails>> album= new TreeMap<String,ArrayList<SongsDetails>>();
				TreeMap<String,ArrayList<SongsDetails>> artist= new TreeMap<String,ArrayList<SongsDetails>>();
				ArrayList<SongsDetails> recent = new ArrayList<SongsDetails>();
				// One try covers every step, so an exception stops the remaining writes, the asset
				// copy and the preference writes. It is only printed, and onPostExecute still
				// opens MainPage.
				try{
					ObjectOutputStream out= new ObjectOutputStream(new FileOutputStream(new File(getBaseContext().getExternalFilesDir(null).getPath()  + "/songslist.bin")));
					out.writeObject(songslist);
					out.flush();
					out.close();
				
					ObjectOutputStream albumout= new ObjectOutputStream(new FileOutputStream(new File(getBaseContext().getExternalFilesDir(null).getPath()  + "/albumlist.bin")));
					albumout.writeObject(album);
					albumout.flush();
					albumout.close();
					
					ObjectOutputStream artistout= new ObjectOutputStream(new FileOutputStream(new File(getBaseContext().getExternalFilesDir(null).getPath()  + "/artistlist.bin")));
					artistout.writeObject(artist);
					artistout.flush();
					artistout.close();
					
					ObjectOutputStream currentout= new ObjectOutputStream(new FileOutputStream(new File(getBaseContext().getExternalFilesDir(null).getPath()  + "/currentlist.bin")));
					currentout.writeObject(songslist);
					currentout.flush();
					currentout.close();
					
					ObjectOutputStream recentout= new ObjectOutputStream(new FileOutputStream(new File(getBaseContext().getExternalFilesDir(null).getPath()  + "/recent.bin")));
					recentout.writeObject(recent);
					recentout.flush();
					recentout.close();
					
					ObjectOutputStream equalizerOut=new ObjectOutputStream(new FileOutputStream(new File(getBaseContext().getExternalFilesDir(null).getPath()  + "/equalizer.bin")));
					ArrayList<Short> band=new ArrayList<Short>();
					equalizerOut.writeObject(band);
					equalizerOut.flush();
					equalizerOut.close();	
					
					copyAssets();
					// Points at a.jpg inside the background folder that copyAssets fills.
					String defaultpath = getBaseContext().getExternalFilesDir(null).getPath() + File.separator + "background"+ File.separator	+ "a.jpg";
					
					sharedPreferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor ed=sharedPreferences.edit();
					ed.putString("backgroundimage", defaultpath);
					ed.putString("theme", "1");
					// commit writes synchronously on this background thread, so the preferences
					// are stored before onPostExecute starts MainPage.
					ed.commit();
							

		
				}catch (Exception ex){
					ex.printStackTrace();
				}	
		  }
			

	    	
			return null;
			
	    }
	  
	  /**
	   * Copies each file listed at the asset root into the background folder, but only when that
	   * folder has no files; a folder holding any file is left unchanged.
	   */
	  private void copyAssets() {
		    File directory = new File(getBaseContext().getExternalFilesDir(null).getPath() + File.separator + "background");
			if (!directory.exists())
			    directory.mkdir();
			
		    if (directory.listFiles().length == 0) {

			    AssetManager assetManager = getAssets();
			    String[] files = null;
			    try {
			        files = assetManager.list("");
			    } catch (IOException e) {
			       
			    }
			    for(String filename : files) {

			        InputStream in = null;
			        OutputStream out = null;
			        // A failed copy of one asset is ignored, and the loop moves on to the next
			        // name.
			        try {
			          in = assetManager.open(filename);
			          File outFile = new File(getBaseContext().getExternalFilesDir(null).getPath() + File.separator + "background", filename);
			          out = new FileOutputStream(outFile);
			          copyFile(in, out);
			          in.close();
			          in = null;
			          out.flush();
			          out.close();
			          out = null;
			        } catch(IOException e) {
			           
			        }       
			    }
			}
		    
		}
	  /**
	   * Copies in 1024-byte chunks until read returns -1, writing only the bytes read in each pass
	   * so the last partial chunk is not padded.
	   */
	  private void copyFile(InputStream in, OutputStream out) throws IOException {
		    byte[] buffer = new byte[1024];
		    int read;
		    while((read = in.read(buffer)) != -1){
		      out.write(buffer, 0, read);
		    }
		}	
		
	    @Override	    	
	 protected void onPostExecute(Void result) {

			Log.d("","done loading...........................");
			// Runs on the UI thread after doInBackground, whether setup ran, was skipped or
			// stopped on an exception.
			Intent intent = new Intent(context,MainPage.class);
			startActivity(intent);
			
			
			
	 }
	  
	  
	}	
}
