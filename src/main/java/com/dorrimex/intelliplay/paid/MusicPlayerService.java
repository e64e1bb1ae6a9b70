/*
 * Plays songs from MainPage.currentPlaySource through one static MediaPlayer, attaches Equalizer
 * and PresetReverb effects to its audio session, and reports status by broadcast. onStartCommand
 * picks a position, probes for effects with checkEqualizer, restores saved effect settings only if
 * that probe succeeded, prepares the song, and starts MyThread, whose static handler then takes
 * play, next, previous, album, artist and sleep-timer messages. The static fields position, mp and
 * isplaying are read and written by both the main thread and that handler thread. On completion,
 * playback advances by playMode. onDestroy saves the band levels to equalizer.bin and releases the
 * player and effects.
 */
package com.dorrimex.intelliplay.paid;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class MusicPlayerService extends Service implements
		MediaPlayer.OnCompletionListener {
	/**
	 * Index into MainPage.currentPlaySource of the current song, persisted under "position".
	 */
	public static int position;
	public static MediaPlayer mp;
	public static boolean isplaying;
	/**
	 * As handled in playNextSong: 1 stops at the end of the list, 2 wraps around, 3 repeats the
	 * same song, 4 picks at random, and any other value restarts at index 0.
	 */
	public static int playMode;
	public boolean isShuffle = false;
	public boolean isRepeat = false;
	/**
	 * Bound to MyThread's looper, so it stays null until that thread has run; onDestroy quits the
	 * looper and clears it.
	 */
	public static Handler mMyServiceHandler = null;
	private Intent status_intent;
	/**
	 * Starts at 0, so the first list whose hash differs is serialized.
	 */
	private int lastHashcode = 0;
	private CountDownTimer countDownTimer;
	private MyThread myThread;
	private Handler toastHandler;
	SharedPreferences sharedPreferences;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		toastHandler = new Handler();
		// One reused toast that informActivity shows on "error" and cancels after a second.
		toastError = Toast.makeText(getApplicationContext(),
				"Cannot play the song", Toast.LENGTH_SHORT);
		status_intent = new Intent();
		// Each informActivity call reuses this intent and overwrites its "play_status" extra.
		status_intent.setAction("com.dorrimex.intelliplay.STATUS");
		mp = new MediaPlayer();
		mp.setOnCompletionListener(this);
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		playMode = sharedPreferences.getInt("PlayMode", 1);

	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	public static Equalizer mEqualizer = null;
	public static PresetReverb reverb = null;
	public static boolean EqualizerEnable;
	public static ArrayList<Short> band;
	public static Intent fromIntent;
	public static boolean errorEqualizer;
	static short currentPreset;

	/**
	 * Falls back to 0 when nothing has been saved.
	 */
	private int loadSavedPosition() {
		return sharedPreferences.getInt("position", 0);
	}

	private void savePosition(String key, int value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	// Prepares a song (or the default notification sound) to find out whether effects can be attached
	private void checkEqualizer() {
		Context context = getApplicationContext();
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		sharedPreferences.edit();
		try {
			// A second start command replaces the effects of the first.
			if (mEqualizer != null)
				mEqualizer.release();
			if (reverb != null)
				reverb.release();
			mp.reset();
			// With an empty list, the default notification sound is loaded so that an audio
			// session still exists for the effects.
			if (MainPage.currentPlaySource.size() == 0) {
				mp.setDataSource(context, RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			} else {
				mp.setDataSource(MainPage.currentPlaySource.get(position)
						.getPath());
			}
			mp.prepare();
			mEqualizer = new Equalizer(0, mp.getAudioSessionId());
			reverb = new PresetReverb(0, mp.getAudioSessionId());
			errorEqualizer = false;
		} catch (Exception e) {
			mEqualizer = null;
			reverb = null;
			errorEqualizer = true;
			Toast.makeText(getApplicationContext(), "Equalizer Not Available",
					Toast.LENGTH_LONG).show();
			SharedPreferences.Editor editor1 = sharedPreferences.edit();
			editor1.putInt("currentPreset", 0);
			editor1.putBoolean("EqualizerEnable", false);
			editor1.commit();
			currentPreset = 0;

		}
	}

	@SuppressLint({ "NewApi", "UseValueOf" })
	private void loadEqualizer() {

		currentPreset = (short) sharedPreferences
				.getInt("currentPreset", 0);
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(
					new File(getBaseContext().getExternalFilesDir(null)
							.getPath() + "/equalizer.bin")));
			Log.d("band", "total equalizer band==="
					+ mEqualizer.getNumberOfBands());
			// Reads the list that onDestroy wrote; a missing or unreadable file throws into the
			// catch, which turns the equalizer off in preferences.
			band = (ArrayList<Short>) in.readObject();
			// An empty saved list is filled with the device's current band levels.
			if (band.size() == 0) {
				for (short i = 0; i < mEqualizer.getNumberOfBands(); i++) {
					band.add(mEqualizer.getBandLevel(i));
				}
			}
			EqualizerEnable = sharedPreferences.getBoolean("EqualizerEnable",
					false);
			if (EqualizerEnable) {
				mEqualizer.setEnabled(true);
				// Iterates over the saved list's size, not the device's band count.
				for (short i = 0; i < band.size(); i++) {
					Log.d("", "" + band.get(i));
					mEqualizer.setBandLevel(i, band.get(i));
				}
				// Reverb preference values 0 to 6 select a preset; any other value leaves the
				// reverb as it is.
				int preset = sharedPreferences.getInt("reverb", 0);
				switch (preset) {
				case 0:
					reverb.setPreset(PresetReverb.PRESET_NONE);
					reverb.setEnabled(false);
					break;
				case 1:
					reverb.setPreset(PresetReverb.PRESET_SMALLROOM);
					reverb.setEnabled(true);
					break;
				case 2:
					reverb.setPreset(PresetReverb.PRESET_MEDIUMROOM);
					reverb.setEnabled(true);
					break;
				case 3:
					reverb.setPreset(PresetReverb.PRESET_LARGEROOM);
					reverb.setEnabled(true);
					break;
				case 4:
					reverb.setPreset(PresetReverb.PRESET_MEDIUMHALL);
					reverb.setEnabled(true);
					break;
				case 5:
					reverb.setPreset(PresetReverb.PRESET_LARGEHALL);
					reverb.setEnabled(true);
					break;
				case 6:
					reverb.setPreset(PresetReverb.PRESET_PLATE);
					reverb.setEnabled(true);
					break;
				}
			}
			in.close();
			Log.d("", "band seccesfull  = " + band);
		} catch (Exception e) {
			try {
				if (in != null)
					in.close();
			} catch (Exception e1) {
			}
			errorEqualizer = true;
			SharedPreferences sharedPreferences1 = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = sharedPreferences1.edit();
			editor.putInt("currentPreset", 0);
			editor.putBoolean("EqualizerEnable", false);
			editor.commit();
			currentPreset = 0;
			Log.d("band", "no equalizer  band " + e);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d("equalizer", "loading onstart");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (MainPage.allSongsList == null)
			Log.d("equalizer", "all songs list null");
		fromIntent = intent;
		// The intent's "position" extra takes precedence over the last saved position.
		position = intent.getIntExtra("position", loadSavedPosition());
		// Cleared on every start; loadEqualizer replaces it from equalizer.bin.
		band = new ArrayList<Short>();
		checkEqualizer();
		Log.d("equalizer", "loading to go equal");
		if (!errorEqualizer)
			loadEqualizer();
		savePosition("position", position);
		try {
			// "display" prepares the song without starting it.
			playSong(position, "display");
			informActivity("ok");
		} catch (Exception e) {
			informActivity("error");
		}
		// Only one handler thread is created per service instance.
		if (myThread == null) {
			myThread = new MyThread();
			myThread.start();
		}
		try {
			// mMyServiceHandler is created asynchronously on MyThread, so it may still be null
			// right after start; this sleep blocks the calling thread for one second before
			// returning.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.d("", "MyService destroyed..");
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Resets the "sleepmode" preference to "0".
		editor.putString("sleepmode", "0");
		editor.commit();
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mMyServiceHandler != null) {
			// Quitting the looper ends Looper.loop() in MyThread.run, which lets the thread
			// finish.
			mMyServiceHandler.getLooper().quit();
			mMyServiceHandler = null;
		}
		mp.release();
		isplaying = false;
		try {
			ObjectOutputStream out = new ObjectOutputStream(
					new FileOutputStream(new File(getBaseContext()
							.getExternalFilesDir(null).getPath()
							+ "/equalizer.bin")));
			// Whatever band holds is written, even if empty; write errors are ignored.
			out.writeObject(band);
			out.flush();
			out.close();
		} catch (Exception e) {

		}
		// The same editor is reused after its first commit.
		editor.putInt("currentPreset", currentPreset);
		editor.commit();
		if (reverb != null) {
			reverb.setEnabled(false);
			reverb.release();
		}
		if (mEqualizer != null) {
			mEqualizer.setEnabled(false);
			mEqualizer.release();
		}
		Log.d("service", "service destroyed....");
		super.onDestroy();

	}

	/**
	 * Runs a looper so that control messages are handled one at a time off the main thread.
	 */
	class MyThread extends Thread {
		@SuppressWarnings("unused")
		private static final String INNER_TAG = "MyThread";

		@Override
		public void run() {

			setName("MyThread");

			Looper.prepare();
			mMyServiceHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					// msg.what codes: 0 plays the index in obj, 1 goes to the next song, 2 to the
					// previous one, 3 plays from an album, 4 from an artist, 5 starts the sleep
					// timer with obj minutes, and 6 cancels it.
					switch (msg.what) {
					case 0:
						try {
							position = Integer.parseInt(msg.obj.toString());
							playSong(position, "play");
						} catch (Exception e) {
							mp.reset();
							informActivity("error");
						}
						break;
					case 1:
						try {
							// Keeps the current state: if playing, the next song starts; otherwise
							// it is only prepared.
							if (isplaying) {
								// obj is the operateMode; 1 always wraps to the next index, while
								// other values apply the playMode rules.
								playNextSong("play", (Integer) msg.obj);
							} else {
								playNextSong("display", (Integer) msg.obj);
							}

						} catch (Exception e) {
							mp.reset();
							informActivity("error");
						}
						break;
					case 2:
						try {
							if (isplaying) {
								playPreviousSong("play", (Integer) msg.obj);
							} else {
								playPreviousSong("display", (Integer) msg.obj);
							}
						} catch (Exception e) {
							mp.reset();
							informActivity("error");
						}
						break;
					case 3:
						// album[0] is the key into MainPage.album and album[1] is the index as a
						// string.
						String album[] = (String[]) msg.obj;
						MainPage.currentPlaySource = MainPage.album
								.get(album[0]);
						try {
							position = Integer.parseInt(album[1]);
							playSong(position, "play");
						} catch (Exception e) {
							mp.reset();
							informActivity("error");
						}
						break;
					case 4:
						String artist[] = (String[]) msg.obj;
						MainPage.currentPlaySource = MainPage.artist
								.get(artist[0]);
						try {
							position = Integer.parseInt(artist[1]);
							playSong(position, "play");
						} catch (Exception e) {
							mp.reset();
							informActivity("error");
						}
						break;
					case 5:
						if (countDownTimer != null)
							countDownTimer.cancel();
						// For example, obj "15" gives 15*1000*60 = 900000 ms, ticking every 60000
						// ms.
						countDownTimer = new MyCountDownTimer(
								(Integer.parseInt(msg.obj.toString())) * 1000 * 60,
								1000 * 60, getApplicationContext());
						countDownTimer.start();
						Toast.makeText(
								getApplicationContext(),
								"Sleep after "
										+ Integer.parseInt(msg.obj.toString())
										+ " min", Toast.LENGTH_SHORT).show();
						break;
					case 6:
						if (countDownTimer != null)
							countDownTimer.cancel();
						break;
					}
				}
			};
			Looper.loop();
		}
	}

	/**
	 * Saves the position, then resets and prepares synchronously; in "play" mode it also records
	 * the song as recent and starts it. It throws on a bad index or an unplayable file, and
	 * callers catch that and broadcast "error".
	 */
	private void playSong(int pos, String mode) throws Exception {

		position = pos;
		savePosition("position", pos);
		mp.reset();
		mp.setDataSource(MainPage.currentPlaySource.get(position).getPath());
		mp.prepare();
		if (mode.equals("play")) {
			// Remove-then-add moves an existing entry to the end without duplicating it; at 21
			// entries the oldest, at index 0, is dropped.
			MainPage.recentlist.remove(MainPage.currentPlaySource.get(position));
			MainPage.recentlist.add(MainPage.recentlist.size(),
					MainPage.currentPlaySource.get(position));
			if (MainPage.recentlist.size() > 20) {
				MainPage.recentlist.remove(0);
			}
			mp.start();
			isplaying = true;
		}

		// A changed hash means a different list, which CurrentListSerializer then saves.
		int currentHash = MainPage.currentPlaySource.hashCode();

		if (lastHashcode != currentHash) {
			lastHashcode = currentHash;
			new CurrentListSerializer(getApplicationContext()).execute();
		}

		informActivity("ok");
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		try {
			// operateMode 0 makes the playMode rules apply.
			playNextSong("play", 0);
			informActivity("ok");
			informActivity("ok");
		} catch (Exception e) {
			informActivity("error");
			informActivity("error");
		}
	}

	private void playNextSong(String displaymode, int operateMode)
			throws Exception {
		if (MusicPlayerService.playMode == 4) {
			// Math.random()*size truncates to 0..size-1; for example, size 5 and 0.83 give 4. The
			// same song can come up again.
			int next = (int) (Math.random() * MainPage.currentPlaySource.size());
			playSong(next, displaymode);
		} else {
			if (operateMode == 1) {

				// A manual skip wraps from the last index to 0 whatever the playMode.
				if (position < (MainPage.currentPlaySource.size() - 1)) {
					position = position + 1;
				} else {
					position = 0;
				}

			} else {
				switch (MusicPlayerService.playMode) {
				case 1:
					if (position < (MainPage.currentPlaySource.size() - 1)) {
						position = position + 1;
					} else {
						// In mode 1 at the end of the list, it rewinds to 0, marks playback paused
						// and only prepares the first song.
						position = 0;
						isplaying = false;
						informActivity("pause");
						displaymode = "display";
					}
					break;
				case 2:
					if (position < (MainPage.currentPlaySource.size() - 1)) {
						position = position + 1;
					} else {
						position = 0;
					}
					break;
				case 3:

					// Position is unchanged, so the same song is replayed.
					break;
				default:
					position = 0;
					break;
				}
			}
			playSong(position, displaymode);
		}
	}

	/**
	 * Every call broadcasts; "error" also shows the toast for one second.
	 */
	private void informActivity(String status) {
		if (status.equals("error")) {
			toastError.show();
			toastHandler.postDelayed(new Runnable() {
				public void run() {
					toastError.cancel();
				}
			}, 1000);
		}
		status_intent.putExtra("play_status", status);
		sendBroadcast(status_intent);
	}

	private void playPreviousSong(String displaymode, int operateMode)
			throws Exception {

		try {
			// More than 10000 ms into a song, "previous" restarts the same song. If
			// getCurrentPosition throws, that is ignored and the previous-song logic runs.
			if (mp.getCurrentPosition() > 10000) {
				playSong(position, displaymode);
				return;
			}
		} catch (Exception e) {

		}
		if (MusicPlayerService.playMode == 4) {
			int next = (int) (Math.random() * MainPage.currentPlaySource.size());
			playSong(next, displaymode);
		} else {
			if (position > 0) {
				position = position - 1;
				playSong(position, displaymode);
			} else {
				// From index 0 it wraps to the last one; for example, size 8 gives 7.
				position = MainPage.currentPlaySource.size() - 1;
				playSong(position, displaymode);
			}
		}
	}

	private Toast toastError;

	public class MyCountDownTimer extends CountDownTimer {
		Context c;

		public MyCountDownTimer(long millisInFuture, long countDownInterval,
				Context c) {
			super(millisInFuture, countDownInterval);
			this.c = c;
		}

		@Override
		public void onFinish() {
			Toast.makeText(getApplicationContext(), "Sleeping..",
					Toast.LENGTH_LONG).show();
			AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			soundVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
			// With a maximum volume of 15, steps is 16.
			final int steps = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + 1;
			final Handler h = new Handler();
			// Fades the player out step by step, then exits the app
			Runnable decreaseVol = new Runnable() {
				@Override
				public void run() {
					// Only the player's volume changes, not the stream volume. With steps 16 and
					// soundVolume 10, log1 = log 6 / log 16 ≈ 0.646, so the volume is 0.354; at
					// soundVolume 1 it is about 0.023. A step runs every 200 ms until soundVolume
					// reaches 0, and if the stream volume starts at 0 the app exits after one
					// step.
					float log1 = (float) (Math.log(steps - (soundVolume)) / Math
							.log(steps));
					mp.setVolume(1 - log1, 1 - log1);
					soundVolume--;

					if (soundVolume <= 0) {
						MainPage.exitApp(null);
					} else {
						h.postDelayed(this, 200);
					}
				}
			};
			h.post(decreaseVol);
		}

		/**
		 * Counts down from the stream volume read in onFinish.
		 */
		private int soundVolume;

		@Override
		public void onTick(long millisUntilFinished) {

			// Only logs, once per minute with the interval that case 5 sets.
			Log.d("clock", "ticking......");

		}
	}
}
