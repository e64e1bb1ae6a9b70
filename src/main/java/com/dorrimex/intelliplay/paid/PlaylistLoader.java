/*
 * Looks up a colour resource named after one letter on a background thread, then paints the
 * holder's background with that colour on the UI thread.
 */
package com.dorrimex.intelliplay.paid;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

class PlaylistLoader extends AsyncTask<PlaylistHolder, Void, PlaylistHolder>{

	char name;
	
	public PlaylistLoader(char name) {
		// Non-letters use the colour resource named "Z"
		if (Character.isLetter(name)) this.name = name;
		else this.name = 'Z';
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected PlaylistHolder doInBackground(PlaylistHolder... viewHolder){
		PlaylistHolder holder = viewHolder[0];
		
		Context context = holder.context;
	    final Resources res = context.getResources();
	    
	    try {
	    	// For 'B' this looks up the colour resource "B" in the app's package; if it is
	    	// missing, the exception is printed and holder.color keeps its previous value.
	    	int colorId = res.getIdentifier(name + "", "color", context.getPackageName());
	    	holder.color = res.getColor(colorId);
	    }catch (Exception e) {
			e.printStackTrace();
		}
	    
	    return holder;
	 }
	
	@Override
	protected void onPostExecute(PlaylistHolder holder){
		// Runs on the UI thread, which is why the view is changed here rather than in
		// doInBackground.
		holder.background.setBackgroundColor(holder.color);
	}
}
