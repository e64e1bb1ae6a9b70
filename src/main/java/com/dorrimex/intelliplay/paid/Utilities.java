/*
 * Formats playback times and converts between a position and a 0 to 100 seek percentage, working
 * in whole seconds.
 */
package com.dorrimex.intelliplay.paid;

public class Utilities {
	
	/**
	 * Hours appear only when nonzero, and minutes are not padded: 3725000 ms gives "1:2:05" and
	 * 65000 ms gives "1:05".
	 */
	public  String milliSecondsToTimer(long milliSeconds){
		
		String finalTimerString = "";
		String secondsString = "";

		int hours = (int)( milliSeconds / (1000 * 60 * 60));
		int minutes = (int)(milliSeconds % (1000*60*60)) / (1000*60);
		int seconds = (int) ((milliSeconds % (1000*60*60)) % (1000*60) / 1000);

		if(hours > 0){
		  finalTimerString = hours + ":";
		}
		if(seconds < 10){
		  secondsString = "0" + seconds;
		}
		else{
		  secondsString = "" + seconds;	}
		finalTimerString = finalTimerString + minutes + ":" + secondsString;

		return finalTimerString;
		}


	public  int getProgressPercentage(long currentDuration, long totalDuration){
		Double percentage =(double) 0;

		// Both durations are truncated to whole seconds first: 30500 of 120000 ms becomes 30/120,
		// so the result is 25.
		long currentSeconds = (int) (currentDuration / 1000);
		long totalSeconds = (int) (totalDuration / 1000);

		percentage =(((double)currentSeconds)/totalSeconds)*100;

		return percentage.intValue();
		}


	public  int progressToTimer(int progress, int totalDuration) {
		int currentDuration = 0;
		totalDuration = totalDuration / 1000;
		// For progress 25 of 200500 ms: 200 s times 0.25 is 50 s, returned as 50000 ms.
		currentDuration = (int) ((((double)progress) / 100) * totalDuration); 
		// return current duration in milliseconds 
		return currentDuration * 1000;
		}
	}
