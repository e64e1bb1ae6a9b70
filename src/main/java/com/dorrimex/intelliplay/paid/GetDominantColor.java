package com.dorrimex.intelliplay.paid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the most frequent colour of the album art, paints the layout with it as BackgroundManager
 * does (black at the top to the colour at the bottom) and stores it in "backgroundcolor" as a
 * decimal string, for the screens opened later. A null bitmap does nothing.
 */
public class GetDominantColor extends AsyncTask<Bitmap, Void, Integer> {

	private static final int SAMPLE_SIZE = 64;

	private Context context;
	private LinearLayout background;

	public GetDominantColor(Context context, LinearLayout background) {
		this.context = context;
		this.background = background;
	}

	/**
	 * Counts the pixels of a copy at most 64 px a side, with 4 bits kept per channel, and returns
	 * the average of the pixels in the most frequent group, opaque. Null when there is no bitmap.
	 */
	@Override
	protected Integer doInBackground(Bitmap... params) {
		Bitmap bitmap = params.length > 0 ? params[0] : null;
		if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
			return null;
		}
		int w = Math.min(bitmap.getWidth(), SAMPLE_SIZE);
		int h = Math.min(bitmap.getHeight(), SAMPLE_SIZE);
		Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
		int[] pixels = new int[w * h];
		small.getPixels(pixels, 0, w, 0, 0, w, h);

		// key: quantised colour; value: {count, sum of red, sum of green, sum of blue}
		Map<Integer, int[]> groups = new HashMap<Integer, int[]>();
		int[] best = null;
		for (int pixel : pixels) {
			int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
			int key = ((r >> 4) << 8) | ((g >> 4) << 4) | (b >> 4);
			int[] group = groups.get(key);
			if (group == null) {
				group = new int[4];
				groups.put(key, group);
			}
			group[0]++;
			group[1] += r;
			group[2] += g;
			group[3] += b;
			if (best == null || group[0] > best[0]) {
				best = group;
			}
		}
		return Color.rgb(best[1] / best[0], best[2] / best[0], best[3] / best[0]);
	}

	@Override
	protected void onPostExecute(Integer color) {
		if (color == null) {
			return;
		}
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { Color.BLACK, color });
		background.setBackgroundDrawable(gd);
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("backgroundcolor", String.valueOf(color)).commit();
	}
}
