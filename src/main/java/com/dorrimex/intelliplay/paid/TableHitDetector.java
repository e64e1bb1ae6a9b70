/*
 * Turns sensor events into counted hit callbacks. A reading whose third value falls below a
 * threshold, chosen from the selectHitLevel preference, counts as a hit. Rapid hits are numbered
 * so the listener can tell single taps from repeated ones. Events are dropped until
 * setOnHitListener has been called.
 */
package com.dorrimex.intelliplay.paid;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.preference.PreferenceManager;

public class TableHitDetector implements SensorEventListener {
	
	    /**
	     * Static, so the value set by the most recently constructed detector applies to all
	     * instances.
	     */
	    public static float HIT_THRESHOLD =7.5f  ;
	    private static final int HIT_TIME = 500;
	    private static final int HIT_COUNT_RESET_TIME = 800;
	    private OnHitListener mListener;
	    private long mShakeTimestamp;
	    private int mShakeCount;

	    public TableHitDetector(Context context) {
	    	sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
	    	// Level 1 gives 8.0, level 2 (the default) gives 4.0 and level 3 gives 1.0; any other
	    	// number keeps the current value.
	    	switch(Integer.parseInt(sharedPreferences.getString("selectHitLevel", "2"))){
	    	case 1:
	    		HIT_THRESHOLD=8.0f;
	    		break;
	    	case 2:
	    		HIT_THRESHOLD=4.0f;
	    		break;
	    	case 3:
	    		HIT_THRESHOLD=1.0f;
	    		break;
	    	
	    	}

	    }

	    public void setOnHitListener(OnHitListener listener) {
	        mListener = listener;
	       
	    }

	    @Override
	    public void onAccuracyChanged(Sensor sensor, int accuracy) {

	    }

	    @Override
	    public void onSensorChanged(SensorEvent event) {
	        if (mListener != null) {
	            float z = event.values[2];

	            if (z < HIT_THRESHOLD) {
	                long now = System.currentTimeMillis();

	                if (mShakeTimestamp + HIT_TIME > now) {
	                    // ignore shake events too close to each other (500ms)
	                    return;
	                }

	                // Hits 500 to 800 ms apart build up the count, and a longer gap restarts it:
	                // hits at 0, 600 and 1200 ms give counts 1, 2 and 3, then one at 2100 ms gives
	                // 1. The timestamp starts at 0, so the first hit is always accepted with count
	                // 1.
	                if (mShakeTimestamp + HIT_COUNT_RESET_TIME < now) {
	                    mShakeCount = 0;
	                }

	                mShakeTimestamp = now;
	                mShakeCount++;
	               
	                mListener.onHit(mShakeCount);
	            }
	        }
	    }
	    private SharedPreferences sharedPreferences;
	    public static interface OnHitListener {
	        public void onHit(int count);
	    }

}
