/*
 * Receives media button broadcasts and turns presses of the headset hook button into player
 * commands on MainPage. Only ACTION_DOWN presses count. The first press schedules a check 500 ms
 * later, and later presses only raise the shared counter, which the check reads and then resets.
 * Ordered broadcasts are aborted after handling.
 */
package com.dorrimex.intelliplay.paid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

public class HeadsetButton extends BroadcastReceiver
{
	/**
	 * Static, so presses that arrive in separate onReceive calls add to one count.
	 */
	public static int n_click =0;
	@Override
	public void onReceive(Context context, Intent intent) {

		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			final KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

			final int action = event.getAction();
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_HEADSETHOOK:
				if (action == KeyEvent.ACTION_DOWN) {
					Log.d("sds", "button reciever....");
					n_click++;

					// Counts presses within 500 ms: 1 play/pause, 2 next, 3 previous
					Handler handler = new Handler();
					Runnable r = new Runnable() {

						public void run() {
							if(n_click ==1)
								MainPage.playOrPauseSong();
							if(n_click==2)
								MainPage.playNextSong(1);
							if(n_click==3)
								MainPage.playPreviousSong(1);

							n_click = 0;
						}

					};                                     

					// Only the first press schedules the check. Four or more presses in the window
					// run no command and just reset the count.
					if(n_click ==1)
						handler.postDelayed(r, 500);


				}
				break;                  

			default:
				break;
			}

			// Stops lower-priority receivers from also handling the button; abortBroadcast applies
			// only to ordered broadcasts.
			if (isOrderedBroadcast()) 
				abortBroadcast();
		}

	}


}
