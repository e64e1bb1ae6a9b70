/*
 * Sets a row's heart icon according to whether its song path is a key of MainPage.favoriteList.
 * The lookup runs in doInBackground, and the image is set in onPostExecute on the UI thread. Only
 * the first ViewHolder passed to execute is used.
 */
package com.dorrimex.intelliplay.paid;

import android.os.AsyncTask;

class FavoriteLoader extends AsyncTask<ViewHolder, Void, ViewHolder> {

	String path;

	public FavoriteLoader(String path) {
		this.path = path;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected ViewHolder doInBackground(ViewHolder... params) {
		ViewHolder viewHolder = params[0];
		if (MainPage.favoriteList.containsKey(path)) {
			viewHolder.isfavorite = true;
		} else {
			viewHolder.isfavorite = false;
		}
		return viewHolder;
	}

	@Override
	protected void onPostExecute(ViewHolder result) {
		if (result.isfavorite) {
			result.favoriteImage.setImageResource(R.drawable.heartred);
		} else {
			result.favoriteImage.setImageResource(R.drawable.heartwhite);
		}
	};
}
