/*
 * Refreshes the mini-player album art and the screen background for the current track in two
 * steps. Off the UI thread it decodes the image file whose path is saved under "backgroundimage".
 * On the UI thread it finds the current track's album id, loads that album's art from the media
 * store and applies the "theme" preference: theme "1" shows the decoded background image, and
 * theme "2" passes the art to GetDominantColor. When the art cannot be loaded, a bundled
 * placeholder is shown, and under theme "2" a gradient built from defaultColor is used.
 */
package com.dorrimex.intelliplay.paid;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

class AlbumArtUpdater extends AsyncTask<Void, Void, BitmapDrawable> {

	private Context context;
	private Bitmap bitmap;
	private LinearLayout background;
	private SharedPreferences sharedPreferences;
	private ImageView albumart;
	/**
	 * Used only when theme "2" has no album art; Color.rgb gives a fully opaque packed int.
	 */
	public int defaultColor = Color.rgb(237, 12, 131);

	public AlbumArtUpdater(Context con, LinearLayout bg, ImageView art) {
		context = con;
		background = bg;
		// Read in onPostExecute to pick the theme branch.
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(con);
		albumart = art;

		
	}

	@Override
	protected BitmapDrawable doInBackground(Void... params) {
		String path = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("backgroundimage", null);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Full 8-bit channels keep the background photo's colours as they are.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bm = BitmapFactory.decodeFile(path, options);
		return new BitmapDrawable(bm);

	}

	@Override
	protected void onPostExecute(BitmapDrawable backgroundBimap) {
		Log.d("theme", "post executing theme");
		long albumId;
		// An empty play source or a stale position makes get throw, and the task ends without
		// changing any view.
		try {
			albumId = MainPage.currentPlaySource.get(MusicPlayerService.position).getAlbumid();
			
		} catch (Exception e) {
			//the position is out of bound
			return;
		}

		Uri sArtworkUri = Uri
				.parse("content://media/external/audio/albumart");

		Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumId);

		try {

			// This throws when the album has no artwork, which sends control to the placeholder
			// branch below.
			bitmap = MediaStore.Images.Media
					.getBitmap(context.getContentResolver(),
							albumArtUri);
			if (albumart != null) {
				albumart.setImageBitmap(bitmap);
			}
			// The theme is stored as a string; values other than "1" and "2" leave the background
			// as it is.
			switch (Integer.parseInt(sharedPreferences.getString("theme", "1"))) {
			case (1):
				background.setBackgroundDrawable(backgroundBimap);
				SharedPreferences.Editor editor = PreferenceManager
						.getDefaultSharedPreferences(context).edit()
						.putString("backgroundcolor", null);
				editor.commit();
				break;
			case (2):
				new GetDominantColor(context, background).execute(bitmap);

				break;

			}

		} catch (Exception e) {

			// Mirrors the try branch, but uses the bundled music drawable in place of the missing
			// artwork.
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.music);
			if (albumart != null) {
				albumart.setImageBitmap(bitmap);
			}
			switch (Integer.parseInt(sharedPreferences.getString("theme", "1"))) {
			case (1):
				background.setBackgroundDrawable(backgroundBimap);
				SharedPreferences.Editor editor = PreferenceManager
						.getDefaultSharedPreferences(context).edit()
						.putString("backgroundcolor", null);
				editor.commit();
				break;
			case (2):
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor ed = prefs.edit();
				// Saves the packed colour int as a decimal string under "backgroundcolor".
				ed.putString("backgroundcolor", String.valueOf(defaultColor));
				ed.commit();
				// The gradient runs from black at the top to defaultColor at the bottom.
				int colors[] = {Color.BLACK, defaultColor};
				GradientDrawable gd =
				new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);

				background.setBackgroundDrawable(gd);

				break;

			}

		}

		super.onPostExecute(backgroundBimap);
	}

	

	
}
