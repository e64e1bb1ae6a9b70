/*
 * Applies the user's chosen background to a given LinearLayout, reading the theme and its settings
 * from default shared preferences. All the work runs in onPreExecute, on the UI thread, so the
 * view changes before doInBackground, which does nothing.
 */
package com.dorrimex.intelliplay.paid;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

public class BackgroundManager extends AsyncTask<Void, Void, Void>
{
	Context context;
	LinearLayout background;
	SharedPreferences sharedPreferences;
	private int theme;
	/**
	 * Fallback gradient colour for theme 2 when no backgroundcolor preference is stored.
	 */
	private int defaultColor=Color.rgb(237, 12, 131);
	
	public BackgroundManager(Context context,LinearLayout background) {
		this.context=context;
		this.background=background;
		sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	@Override
	protected void onPreExecute() {
		// The theme is stored as a string, so a non-numeric value makes parseInt throw. Values
		// other than 1 and 2 leave the background as it is.
		theme = Integer.parseInt(sharedPreferences.getString("theme", "1"));
		switch (theme) {
		case 1:
			// Theme 1 decodes the image file whose path is in backgroundimage, at full 32-bit
			// colour.
			String path=PreferenceManager.getDefaultSharedPreferences(context).getString("backgroundimage", null);
			BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		    Bitmap bm = BitmapFactory.decodeFile(path, options);
		    BitmapDrawable imagebitmap=new BitmapDrawable(bm);
		    this.background.setBackgroundDrawable(imagebitmap);
			break;
		case 2:
			int color=Integer.parseInt(this.sharedPreferences.getString("backgroundcolor", String.valueOf(defaultColor)));
	         // Theme 2 fades from black at the top to the stored colour at the bottom.
	         GradientDrawable gd = new GradientDrawable(
	                 GradientDrawable.Orientation.TOP_BOTTOM,
	                     new int[] {Color.BLACK,color});
	         this.background.setBackgroundDrawable(gd);
		default:
			break;
		}
		super.onPreExecute();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		return null;
	}
	
	protected void onPostExecute(BitmapDrawable result) {
		
	}

	
}
