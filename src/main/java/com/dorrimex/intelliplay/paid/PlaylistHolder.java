/*
 * Carries a view's background, its context and a resolved colour between loader steps.
 */
package com.dorrimex.intelliplay.paid;

import android.content.Context;
import android.widget.RelativeLayout;

public class PlaylistHolder {
	
	RelativeLayout background;
	Context context;
	int color;
	
}
