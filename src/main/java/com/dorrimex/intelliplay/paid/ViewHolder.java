/*
 * Holds a list row's favorite icon view, a context and whether the row is marked favorite.
 */
package com.dorrimex.intelliplay.paid;

import android.content.Context;
import android.widget.ImageView;

public class ViewHolder {
	ImageView favoriteImage;
    Context context;
	public boolean isfavorite;
	
	ViewHolder(Context context){
		this.context=context;
	}
	public ViewHolder() {
	}

}
