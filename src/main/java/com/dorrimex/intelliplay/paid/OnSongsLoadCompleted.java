/*
 * Callback interface whose single method signals that a song scan has finished.
 */
package com.dorrimex.intelliplay.paid;

public interface  OnSongsLoadCompleted {
	void onScanCompleted();
}
