/*
 * Drives a full-screen player screen that mirrors playback state kept in static fields of
 * MusicPlayerService and MainPage, rather than owning a player itself. Play/pause and seeking act
 * on the service's MediaPlayer directly, while next and previous are sent as Messages with what 1
 * or 2 to the service handler. A receiver for the STATUS action, registered in onResume and
 * unregistered in onPause, refreshes labels, artwork and the progress ticker. The ticker
 * mUpdateTimeTask reposts itself on UIHandler until it is removed or a read fails. Swipes go
 * through a gesture detector and chained album-art animations.
 */
package com.dorrimex.intelliplay.paid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements the seek bar listener so the user can drag to a position, and the animation listener
 * so flipnext can chain into slidein.
 */
public class MusicPlayer extends Activity implements
		SeekBar.OnSeekBarChangeListener, Animation.AnimationListener {

	
	ImageView next, previous, play, songlist, share;
	ImageView favorite;
	ImageView albumart;
	TextView songtitle, albumtitle, currenttime, songduration;
	private TextView totaltime;
	private SeekBar songProgressBar;
	private TextView musiccount;	
	FrameLayout fl;
	private Animation flipnext, flipback, slideback, slidein;
	private GestureDetectorCompat gDetect;
	public static SeekBar progress;
	public static MediaPlayer mp;
	int position;
	public static Handler mUiHandler = null;
	ArrayList<SongsDetails> songslist;
	Animation heartAnimation;
	/**
	 * Created once in onCreate from sharedPreferences and reused by changePlayMode for each write.
	 */
	SharedPreferences.Editor editor;
	/**
	 * Carries the favorite ImageView to FavoriteLoader, which sets the heart icon for the current
	 * track.
	 */
	ViewHolder viewHolder;
	/**
	 * Helper for timer text and for converting between the 0 to 100 seek bar scale and
	 * milliseconds.
	 */
	Utilities time;
	
	
	
	/**
	 * Built by registerStatusReciever at the end of onCreate. It stays null when onCreate skipped
	 * setup, which is why onPause checks it.
	 */
	private BroadcastReceiver mReceiver;
	
	Handler musichandler = new Handler();
	

	
	/**
	 * Re-syncs the screen each time it becomes visible, since the track or play state may have
	 * changed while hidden. If MainPage.maincontext is null, onCreate skipped all setup, so the
	 * activity just finishes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(MainPage.maincontext==null)
			finish();
		else{
			// The icon resource is looked up by name, so stored mode 3 resolves to the drawable
			// named mode3. With no stored value, mode 1 is used.
			int mode = sharedPreferences.getInt("PlayMode", 1);
			Resources res = c.getResources();
			try{
			int id = res.getIdentifier("mode"+mode, "drawable", c.getPackageName());
			playMode.setImageResource(id);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// The ticker is restarted only if the service reports playing. If updateMusicplayer
			// throws, for example when indexing currentPlaySource fails, the screen falls back to
			// the disabled state.
			if(MainPage.currentPlaySource.size()!=0)
			{
				if(MusicPlayerService.isplaying)
					updateProgressBar();
				try{
					updateMusicplayer();
				}
				catch(Exception e)
				{
					disbleAllViews();
				}
			}
			else
			{
				disbleAllViews();
			}
			new BackgroundManager(getApplicationContext(), background).execute();
		// Paired with unregisterReceiver in onPause, so status broadcasts update views only while
		// this screen is in the foreground.
		registerReceiver(mReceiver, intentFilter);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Guards both calls so onPause does nothing to the receiver when onCreate never built it.
		if (mReceiver != null)
		{   
			UIHandler.removeCallbacks(mUpdateTimeTask);
			unregisterReceiver(mReceiver);
		}
		
	}
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();		
	    // Plays an upward slide-out on exit. The close swipe and the playerback button reuse this
	    // through onBackPressed.
	    overridePendingTransition(R.anim.no_animaion,R.anim.slide_out_up);		
	}
	
	/**
	 * Removes this activity from MainPage's stack, matching addToActivityStack in onCreate, and
	 * cancels the ticker. Any exception here is ignored.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {		
			MainPage.removeFromActivityStack();
			UIHandler.removeCallbacks(mUpdateTimeTask);		
		} catch (Exception e) {
			
		}
	}
	
	private IntentFilter intentFilter;
	/**
	 * Only builds the filter and receiver. Registration happens in onResume, so this must run
	 * before it, which onCreate ensures by calling it last.
	 */
	private void registerStatusReciever()
	{
		intentFilter = new IntentFilter("com.dorrimex.intelliplay.STATUS");
		mReceiver = new BroadcastReceiver() {
		
			@Override
			public void onReceive(Context context, Intent intent) {
	    		
	    		
	    		// Every broadcast on this action must carry a play_status extra, because equals is
	    		// called on it directly.
	    		String play_status =intent.getStringExtra("play_status");
	    	
	    		// On error the ticker stops, the labels are refreshed for the current track, and
	    		// then play and favorite are disabled. This only happens while the playlist is
	    		// non-empty.
	    		if(play_status.equals("error"))
	    		{
	    			UIHandler.removeCallbacks(mUpdateTimeTask);
	    			play.setImageResource(R.drawable.play_button_selector);
	    			if(MainPage.currentPlaySource.size()!=0){
	    				try{
	    				updateMusicplayer();
	    				}
	    				catch(Exception e)
	    				{
	    					disbleAllViews();
	    				}
	    			
	    			play.setEnabled(false);
	    			favorite.setEnabled(false);
	    			}
	    		}
	    		else if(play_status.equals("pause"))
	    		{
	    			UIHandler.removeCallbacks(mUpdateTimeTask);
	    			play.setImageResource(R.drawable.play_button_selector);
	    			
	    		}
	    		else if(play_status.equals("play"))
	    		{
	    			updateProgressBar();
	    			play.setImageResource(R.drawable.pause_button_selector);
	    			
	    		}
	    		else
	    		{
	    			play.setEnabled(true);
	    			favorite.setEnabled(true);
	    			share.setEnabled(true);
	    			updateProgressBar();
	    			try{
	    			updateMusicplayer();
	    			}
	    			catch(Exception e)
	    			{
	    				disbleAllViews();
	    			}
	    			
	    		}
			}
		};
	}
	
	/**
	 * Resets to an empty state with zeroed times and counter and a cleared bar. Next, previous and
	 * the song list button stay enabled.
	 */
	private void disbleAllViews()
	{
		totaltime.setText("00:00");
		currenttime.setText("00:00");
		musiccount.setText("0/0");
		share.setEnabled(false);
		play.setEnabled(false);
		albumart.setEnabled(false);
		favorite.setEnabled(false);
		songProgressBar.setProgress(0);
	}
	
	
	
	
	/**
	 * Fallback accent used for the theme 2 gradient when album art can't be loaded. It is also
	 * saved as the backgroundcolor preference.
	 */
	private int defaultColor = Color.rgb(237, 12, 131);
	/**
	 * Created during field initialisation, so it posts to the looper of the thread that builds the
	 * activity. mUpdateTimeTask runs here, which lets it touch views.
	 */
	private Handler UIHandler = new Handler();	
	
	
	
	/**
	 * All of its work runs in onPreExecute and onPostExecute on the UI thread. doInBackground
	 * returns immediately.
	 */
	class UpdatePlayer extends AsyncTask<Void, Void, Void> {

		Bitmap bitmap = null;
		private BitmapDrawable backgroundBimap;
		

		@Override
		protected void onPreExecute() {
			
				String path = sharedPreferences.getString("backgroundimage", null);				
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				Bitmap bm = BitmapFactory.decodeFile(path, options);
				backgroundBimap = new BitmapDrawable(getResources(), bm);
				Long albumId = MainPage.currentPlaySource.get(MusicPlayerService.position)
						.getAlbumid();
				Uri sArtworkUri = Uri
						.parse("content://media/external/audio/albumart");

				Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri,
						albumId);

				try {
					bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), albumArtUri);
					albumart.setImageBitmap(bitmap);
					// The theme preference is stored as a string and parsed here. Theme 1 shows
					// the user's chosen background image and clears backgroundcolor, theme 2
					// derives a colour from the art, and other values leave the background alone.
					switch (Integer.parseInt(sharedPreferences.getString(
							"theme", "1"))) {

					case 1:
						background.setBackgroundDrawable(backgroundBimap);
						SharedPreferences.Editor editor = PreferenceManager
                                .getDefaultSharedPreferences(getApplicationContext())
                                .edit().putString("backgroundcolor", null);
                                     editor.commit();
						break;
					case 2:
						new GetDominantColor(getApplicationContext(),
								background).execute(bitmap);
						break;

					default:
						break;
					}
				} catch (Exception e) {
					// When the art can't be read, the bundled music drawable is shown instead. For
					// theme 2, a black-to-defaultColor gradient replaces the dominant-colour
					// lookup.
					bitmap = BitmapFactory.decodeResource(
							MusicPlayer.this.getResources(),
							R.drawable.music);
					albumart.setImageBitmap(bitmap);

					switch (Integer.parseInt(sharedPreferences.getString(
							"theme", "1"))) {

					case 1:
						background.setBackgroundDrawable(backgroundBimap);
						SharedPreferences.Editor editor = PreferenceManager
                                .getDefaultSharedPreferences(getApplicationContext())
                                .edit().putString("backgroundcolor", null);
                                     editor.commit();
						break;
					case 2:
						SharedPreferences.Editor ed = sharedPreferences.edit();
			            ed.putString("backgroundcolor", String.valueOf(defaultColor));
			            ed.commit();
						GradientDrawable gd = new GradientDrawable(
								GradientDrawable.Orientation.TOP_BOTTOM,
								new int[] { Color.BLACK, defaultColor });
						background.setBackgroundDrawable(gd);
						break;

					default:
						break;
					}
				}
			

			

			
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// The heart is red when the current track's path is a key in MainPage.favoriteList.
			if (MainPage.favoriteList
                    .containsKey(MainPage.currentPlaySource.get(
                            MusicPlayerService.position).getPath())) {
                favorite.setImageResource(R.drawable.heartred);
            } else {
                favorite.setImageResource(R.drawable.heartwhite);
            }
			
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Default preferences. Holds PlayMode, theme, backgroundimage, backgroundcolor and
	 * PlayingFrom.
	 */
	private SharedPreferences sharedPreferences;
	private ImageView playMode;
	/**
	 * One toast is reused so that repeated taps replace its text rather than queue new toasts.
	 */
	private Toast toastMode;
	private Handler toastHandler;

	
	/**
	 * Advances the stored mode and the service's playMode together. For example, stored 2 becomes
	 * 3 with the mode3 icon and "Repeat One". Stored 4 writes 1, and mode is set to 0 so that
	 * every later use of mode+1 yields 1.
	 */
	public void changePlayMode(View v)
	{
		int mode = sharedPreferences.getInt("PlayMode", 1);
		// modes cycle 1..4 (sequence, repeat all, repeat one, shuffle)
		if(mode == 4)
		{
			editor.putInt("PlayMode", 1);
			mode = 0;
		}
		else{
			editor.putInt("PlayMode", mode+1);
		}
		editor.commit();
		// Set directly on the service's static field so the new mode takes effect without the
		// service rereading preferences.
		MusicPlayerService.playMode = mode+1;
		
		Resources res = c.getResources();
		try{
		int id = res.getIdentifier("mode"+(mode+1), "drawable", c.getPackageName());
		playMode.setImageResource(id);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		switch(mode+1)
		{
		case 1:
			toastMode.setText("Sequence");
			break;
		case 2:
			toastMode.setText("Repeat All");
			break;
		case 3:
			toastMode.setText("Repeat One"); 
			break;
		case 4:
			toastMode.setText("Shuffle");
			 break;
		}
		
		
		toastMode.show();
		// Cancels the toast after one second, cutting the short toast duration.
		toastHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				toastMode.cancel();
				
			}
		}, 1000);		
	
	}
	
	/**
	 * Layout whose background is themed by UpdatePlayer, AlbumArtUpdater and BackgroundManager.
	 */
	private LinearLayout background;
	Context c;

    /**
     * Setup runs only when MainPage.maincontext is set. Otherwise no layout or fields are
     * initialised, and onResume finishes the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if(MainPage.maincontext!=null){
            		setContentView(R.layout.music_player);
            		MainPage.addToActivityStack(this);            		
            		initViews();                          	
                	c = getApplicationContext();
                	toastHandler = new Handler();
                	toastMode = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
                	viewHolder =  new ViewHolder();                
                	viewHolder.favoriteImage = favorite;
                	delete_manager = new MusicDeleteManager(c, null);                 	
                	time = new Utilities();   
                	sharedPreferences = PreferenceManager
            				.getDefaultSharedPreferences(getApplicationContext());
                	editor = sharedPreferences.edit();
            	// Everything that updateMusicplayer and disbleAllViews use must already be
            	// assigned at this point: the views, viewHolder and time.
            	if(MainPage.currentPlaySource.size()!=0)
            	{           		 
            		try{
                		updateMusicplayer();
                	}
                	catch(Exception e)
    				{
    					disbleAllViews();
    				}
            	}
            	else
            	{
            		disbleAllViews();
            	}
                
                
    			
    			// The bar uses a 0 to 100 scale, which the ticker and onStopTrackingTouch convert
    			// through Utilities.
    			songProgressBar.setOnSeekBarChangeListener(this); 
    			songProgressBar.setProgress(0);	
    			songProgressBar.setMax(100);
    			
    			// The animations form two chains. A next swipe runs flipnext and then slidein via
    			// onAnimationEnd. A previous swipe runs slideback and then flipback via the
    			// listener below.
    			flipnext = AnimationUtils.loadAnimation(MusicPlayer.this,
    					R.animator.album_slideout);
    			flipnext.setAnimationListener(this);
    			
    			flipback=AnimationUtils.loadAnimation(MusicPlayer.this, R.animator.album_flipback);
    			flipback.setAnimationListener(this);
    			
    			slideback = AnimationUtils.loadAnimation(MusicPlayer.this,
    					R.animator.album_slidein);
    			slideback.setAnimationListener(new Animation.AnimationListener() {
    				
    				@Override
    				public void onAnimationStart(Animation animation) {
    					
    				}
    				
    				@Override
    				public void onAnimationRepeat(Animation animation) {
    					
    				}
    				
    				@Override
    				public void onAnimationEnd(Animation animation) {
    					albumart.startAnimation(flipback);
    					
    				}
    			});
    			
    			
    			
    			slidein = AnimationUtils.loadAnimation(MusicPlayer.this,
    					R.animator.slidein);
    			slidein.setAnimationListener(this);
    			gDetect = new GestureDetectorCompat(this, new GestureListener());
    			heartAnimation = AnimationUtils
    					.loadAnimation(MusicPlayer.this,
    							R.animator.heart_animation);

    			// One click listener serves all six player buttons and dispatches on the view id.
    			View.OnClickListener playerclick = new View.OnClickListener() {

    				

    				@Override
    				public void onClick(View v) {
    					switch (v.getId()) {
    					case R.id.musicplayernext:
    							playNextSong(1);
    						break;
    					case R.id.musicplayerback:
    							playPreviousSong(1);
    	    					break;
    					case R.id.musicplayerplay:
    						// Acts only when the service handler exists. The isplaying flag is set
    						// alongside the player call, and resuming restarts the ticker after
    						// 1000 ms.
    						if (MusicPlayerService.mMyServiceHandler != null) {
    							if (MusicPlayerService.mp.isPlaying()) {
    								MusicPlayerService.isplaying = false;
    								UIHandler.removeCallbacks(mUpdateTimeTask);
    								play.setImageResource(R.drawable.play_button_selector);
    								MusicPlayerService.mp.pause();
    								

    							} else {
    								MusicPlayerService.isplaying = true;
    								UIHandler.postDelayed(mUpdateTimeTask, 1000);
    								play.setImageResource(R.drawable.pause_button_selector);
    								MusicPlayerService.mp.start();
    								
    							}
    						}
    						break;
    					case R.id.musicplayerfavorite:
    							// Toggles the current track's path in favoriteList and flips the
    							// heart icon to match.
    							favorite.startAnimation(heartAnimation);
                                SongsDetails sng = MainPage.currentPlaySource
                                        .get(MusicPlayerService.position);
                                
                                if (MainPage.favoriteList
                                        .containsKey(sng.getPath())) {
                                    favorite.setImageResource(R.drawable.heartwhite);
                                    MainPage.favoriteList.remove(sng.getPath());
                                } else {
                                    favorite.setImageResource(R.drawable.heartred);
                                    MainPage.favoriteList.put(sng.getPath(), sng);                                   
                                }
                                
                                // When playing from Favorites with a non-empty list,
                                // delete_manager updates that list, and the player is refreshed if
                                // the list becomes empty (exceptions ignored). Otherwise
                                // currentFavorites is rebuilt sorted from favoriteList and saved
                                // by FavoriteSerializer.
                                if (sharedPreferences.getString("PlayingFrom",
                                        "SongsList").equals("Favorites") && MainPage.currentFavorites.size()!=0) {
                                    delete_manager.updateFavoriteList(sng);
                                    if(MainPage.currentFavorites.size()==0)
                                    {
                                    	try {
											updateMusicplayer();
										} catch (Exception e) {
											
										}
                                    }
                                }
                                  else{
                                  MainPage.currentFavorites = new ArrayList<SongsDetails>(
                                                  MainPage.favoriteList.values());
                                   				Collections.sort(MainPage.currentFavorites);
                                   				new FavoriteSerializer(c).execute();
    							}
                                
                    				break;
    					case R.id.musicplayershare:
    							// Any failure while sharing, including indexing the current track,
    							// ends in a short toast.
    							try {
									MusicOptionsManager options = new MusicOptionsManager(MusicPlayer.this);
									options.shareMusic(MainPage.currentPlaySource.get(MusicPlayerService.position).getPath(), MainPage.currentPlaySource.get(MusicPlayerService.position).getTitle());								
										} catch (Exception e) {
											Toast.makeText(getApplicationContext(), "Cannot share the file", Toast.LENGTH_SHORT).show();
										}							
    							break;
    					case R.id.musicplayersonglist:
    							Intent intent = new Intent(getApplicationContext(),
                                   CurrentPlaylistSongs.class);
   						  		startActivity(intent);
   						  		overridePendingTransition(R.animator.slide_in_next, R.animator.slide_out_next);
    						break;
    					}

    				}

    				

    			};

    			next.setOnClickListener(playerclick);
    			previous.setOnClickListener(playerclick);
    			play.setOnClickListener(playerclick);
    			favorite.setOnClickListener(playerclick);
    			songlist.setOnClickListener(playerclick);
    			share.setOnClickListener(playerclick);
    			
    			// Routed through onBackPressed so the close button gets the same exit animation.
    			findViewById(R.id.playerback).setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					onBackPressed();
    					
    				}
    			});
    			
    			registerStatusReciever();

            }
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gDetect.onTouchEvent(event);
		return super.onTouchEvent(event);

	}

	/**
	 * Each run reads duration and position from the service player, updates the current time and
	 * the bar, and reposts itself after 500 ms. An empty playlist returns without reposting, which
	 * ends the loop. Any exception, such as from a player that is unavailable, stops the loop and
	 * disables the views.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			Log.d("pro", "ticking.................");
			try {
				long totalDuration = MusicPlayerService.mp.getDuration();
				long currentDuration = MusicPlayerService.mp
						.getCurrentPosition();

				int progress = time.getProgressPercentage(currentDuration,
						totalDuration);

				if(MainPage.currentPlaySource.size()==0)
				{
					return;
				}
					
				// Displaying current time
				currenttime.setText(""
						+ time.milliSecondsToTimer(currentDuration));
				// Updating progress bar
				songProgressBar.setProgress(progress);
			} catch (Exception e) {
				UIHandler.removeCallbacks(mUpdateTimeTask);
				disbleAllViews();
				return;
			}

			UIHandler.postDelayed(this, 500);
		}
	};
	

	/**
	 * Removing before posting keeps at most one tick chain pending, so repeated calls never speed
	 * up the ticking. The first tick comes after 1000 ms.
	 */
	private void updateProgressBar() {
		
		UIHandler.removeCallbacks(mUpdateTimeTask);
		UIHandler.postDelayed(mUpdateTimeTask, 1000);
	}

	/**
	 * Sends what 2 with operateMode as obj to the service handler. The ticker and bar are cleared
	 * even when no handler exists and nothing is sent.
	 */
	private void playPreviousSong(int operateMode) {
		UIHandler.removeCallbacks(mUpdateTimeTask);
		songProgressBar.setProgress(0);
		if (MusicPlayerService.mMyServiceHandler != null) {
			Message msg = new Message();
			msg.what = 2;
			msg.obj = operateMode;
            MusicPlayerService.mMyServiceHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Same as playPreviousSong but with what 1. Every caller shown passes 1 as operateMode.
	 */
	private void playNextSong(int operateMode) {
		UIHandler.removeCallbacks(mUpdateTimeTask);
		songProgressBar.setProgress(0);
		if (MusicPlayerService.mMyServiceHandler != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = operateMode;
			MusicPlayerService.mMyServiceHandler.sendMessage(msg);
		}
	}

	/**
	 * Reads the track at MusicPlayerService.position. Any exception, such as an index out of
	 * range, propagates to callers, which mostly fall back to disbleAllViews. For example,
	 * position 0 of 12 tracks shows "1 / 12".
	 */
	private void updateMusicplayer() throws Exception {
					songtitle.setText(MainPage.currentPlaySource.get(
							MusicPlayerService.position).getTitle());
					albumtitle.setText(MainPage.currentPlaySource.get(
							MusicPlayerService.position).getAlbum());
					totaltime.setText(""
							+ time.milliSecondsToTimer(MainPage.currentPlaySource.get(
									MusicPlayerService.position).getDuration()));
					musiccount.setText(""+(MusicPlayerService.position+1)+" / "
							+MainPage.currentPlaySource.size());
                    // The heart icon is set asynchronously through viewHolder, and the art and
                    // background through AlbumArtUpdater.
                    new FavoriteLoader(
                            MainPage.currentPlaySource.get(
                                    MusicPlayerService.position)
                                    .getPath()).execute(viewHolder);
                    // The play icon follows the service's isplaying flag only when the service
                    // handler exists. Otherwise it is left unchanged.
                    if (MusicPlayerService.mMyServiceHandler != null) {
						if (MusicPlayerService.isplaying) {
							play.setImageResource(R.drawable.pause_button_selector);
						} else {
							play.setImageResource(R.drawable.play_button_selector);
						}
					} 
                    				
				new AlbumArtUpdater(getApplicationContext(),background,albumart)
										.execute();                		
	}
	
	/**
	 * Must run after setContentView, since every lookup is against the music_player layout.
	 */
	private void initViews() {
		
		fl = (FrameLayout) findViewById(R.id.FrameLayout1);
		songtitle = (TextView) findViewById(R.id.musicplayersongtitle);
		albumtitle = (TextView) findViewById(R.id.musicplayeralbumtitle);
		songProgressBar = (SeekBar) findViewById(R.id.musicplayerseekbar);
		next = (ImageView) findViewById(R.id.musicplayernext);
		previous = (ImageView) findViewById(R.id.musicplayerback);
		play = (ImageView) findViewById(R.id.musicplayerplay);
		currenttime = (TextView) findViewById(R.id.musicplayercurrentduration);
		totaltime = (TextView) findViewById(R.id.musicplayersongtotalduration);
		albumart = (ImageView) findViewById(R.id.musicplayeralbumart);
		favorite = (ImageView) findViewById(R.id.musicplayerfavorite);
		songlist = (ImageView) findViewById(R.id.musicplayersonglist);
		share = (ImageView) findViewById(R.id.musicplayershare);
		background = (LinearLayout) findViewById(R.id.musiccomponents);
		playMode = (ImageView) findViewById(R.id.music_play_mode);
		musiccount=(TextView)findViewById(R.id.music_count);
	}

	/**
	 * Left empty so that dragging doesn't seek on every move. The position is applied once, in
	 * onStopTrackingTouch.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromTouch) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Pauses the ticker so it doesn't move the thumb while the user is dragging.
		UIHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Converts the 0 to 100 progress to milliseconds of the current track, seeks, and restarts
		// the ticker. The service player is not touched when the playlist is empty.
		UIHandler.removeCallbacks(mUpdateTimeTask);
		if(MainPage.currentPlaySource.size()!=0)
		{
			int totalDuration = MusicPlayerService.mp.getDuration(); 			
		    int currentPosition = time.progressToTimer(seekBar.getProgress(), totalDuration);
		    
		    // forward or backward to certain seconds
		    MusicPlayerService.mp.seekTo(currentPosition);
		    // update timer progress again
		    updateProgressBar();
		}
		
	}

	private MusicDeleteManager delete_manager;

	/**
	 * A swipe counts only if it travels more than 20 pixels and moves faster than 100 pixels per
	 * second along its axis.
	 */
	public class GestureListener extends
			GestureDetector.SimpleOnGestureListener {

		private float flingMin = 20f;
		private float velocityMin = 100f;

		@Override
		public boolean onDown(MotionEvent event) {

			return true;

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			boolean next = false;
			boolean prev = false;
			boolean close = false;

			float diffY = e2.getY() - e1.getY();
			float diffX = e2.getX() - e1.getX();
			float absX = Math.abs(diffX);
			float absY = Math.abs(diffY);
			float abvX = Math.abs(velocityX);
			float abvY = Math.abs(velocityY);

			// Horizontal wins when horizontal travel exceeds vertical. For example, a drag from x
			// 300 to 100 with 10 of vertical travel at velocity -800 passes all three tests, and
			// diffX is -200, so it means next. Only a downward vertical swipe closes the screen.
			if (absX > absY && absX > flingMin && abvX > velocityMin) {

				if (diffX > 0) {
					prev = true;
				} else {
					next = true;
				}
			} else if (absY > flingMin && abvY > velocityMin && diffY > 0) {
				close = true;
			}

			if (next) {
				new FlipAnimation().execute("next");
			} else if (prev) {
				new FlipAnimation().execute("prev");
			} else if (close) {
				onBackPressed();
			}

			// Always handle the touch event

			return true;

		}

	}

	/**
	 * doInBackground just echoes its argument back. onPostExecute, on the UI thread, starts the
	 * animation and sends the track change. Any value other than "next" is treated as previous.
	 */
	public class FlipAnimation extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... option) {
			return option[0];
		}

		@Override
		protected void onPostExecute(String option) {
			if (option.equals("next")) {
				albumart.startAnimation(flipnext);
				playNextSong(1);
			} else {
				albumart.startAnimation(slideback);
				playPreviousSong(1);
			}
		}

	}

	@Override
	public void onAnimationEnd(Animation animation) {

		// Chains the slide-out into slidein. The slideback listener likewise chains into flipback.
		if (animation == flipnext) {
			albumart.startAnimation(slidein);
		}
		

	}

	/**
	 * No-op. Only the end of an animation matters to the chains.
	 */
	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	/**
	 * No-op, for the same reason as onAnimationRepeat.
	 */
	@Override
	public void onAnimationStart(Animation animation) {

	}

	

	

}
