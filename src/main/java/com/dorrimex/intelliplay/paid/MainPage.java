/*
 * Runs the app's home screen: it loads the saved song, recent, favorite, album and artist lists
 * from serialized files in the app's external files directory, shows their counts, and drives a
 * mini-player that sends play, pause, next and previous commands to MusicPlayerService. It also
 * wires optional hands-free controls (shake, proximity wave or table-hit gestures, and headset
 * media buttons) from shared preferences. These controls are turned off while a phone call rings
 * or is active and turned back on when the call ends. Most song collections and UI controls are
 * static fields, so other screens and the static playback helpers read and change the same lists
 * this activity fills in onCreate.
 */
package com.dorrimex.intelliplay.paid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;
import com.dorrimex.intelliplay.paid.help.SampleActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

public class MainPage extends Activity implements Animation.AnimationListener,SensorEventListener {


	private ViewHolder viewHolder;
	/**
	 * Source the current queue came from, read from the "PlayingFrom" preference; "Favorites"
	 * makes the queue share the favorites list object.
	 */
	private String playingFrom=null;
	private Intent intent;
	private SharedPreferences.Editor editor;
	SharedPreferences sharedPreferences;

	
	public static Context maincontext;
	Utilities time;
	private IntentFilter intentFilter;
	private BroadcastReceiver mReceiver;
	HeadsetStatusReciever headsetStatusReceiver=null;
	LinearLayout background;
	AlbumArtUpdater albumartupdater;
	/**
	 * True from a ringing or off-hook call state until the next idle state; the screen-off
	 * receiver and onDestroy check it to know whether gestures and the headset receiver are
	 * currently unregistered.
	 */
	private boolean inPhoneCall;
	private PhoneStateListener callStateListener;
	private BroadcastReceiver loackBroadcast;

	/**
	 * Weak references let finished screens be garbage collected while the list still holds them
	 * for exitApp.
	 */
	public static LinkedList<WeakReference<Activity>> activity_stack;
	
	public static MainPage main_instance = null;
	// ui elements
	ImageView mysongsgrid, favoritesgrid, foldergrid, artistgrid, albumgrid, playlistgrid, recentgrid, searchgrid,settingsgrid;
	FrameLayout miniplayer;
	public static ImageView miniplayerplay, miniplayerfav;
	ImageView miniplayernext, miniplayerback;
	TextView miniplayertitle, miniplayeralbum,totalsongs;
	public static ShakeDetector shakeDetector;
	public static WaveDetector waveDetector;
	public static TableHitDetector tableHitDetector;
	Animation animslideout, animslidein;
	private Animation heartAnimation;
	private Bitmap bitmap;
	static int n_click = 0;
	public static AudioManager buttonFilter;
	public static ComponentName remoteControlReceiver;
	/**
	 * Set only when a call interrupted playback, so the idle call state resumes just the playback
	 * it paused.
	 */
	protected boolean wasplaying;
	/**
	 * currentPlaySource is indexed by MusicPlayerService.position throughout this class, so that
	 * index must stay within its bounds whenever a song is shown or toggled.
	 */
	public static ArrayList<SongsDetails> currentPlaySource,recentlist, allSongsList,currentFavorites;
	public static TreeMap<String, ArrayList<SongsDetails>> album, artist;
	/**
	 * Favorites keyed by song path; currentFavorites is a sorted list copy of its values, rebuilt
	 * after changes.
	 */
	public static HashMap<String,SongsDetails> favoriteList;
	private SongsManager songslist;
	private MusicDeleteManager delete_manager;
	private SensorManager sensorManager;
	private Sensor Accelerometer;
	private Sensor Proximity;
	private TextView totalfavorites,totalplaylist;
	private TextView totalartists;
	private TextView totalalbums;
	SQLiteDatabase dataBase;
	ImageView miniplayeralbumart;

	/**
	 * Class names the list-file reader accepts besides primitive arrays and the app's own package.
	 */
	private static final Set<String> LIST_CLASSES = new HashSet<String>(Arrays.asList(
			"java.util.ArrayList", "java.util.HashMap", "java.util.TreeMap",
			"java.lang.String", "java.lang.Number", "java.lang.Integer", "java.lang.Long",
			"java.lang.Short", "java.lang.Byte", "java.lang.Float", "java.lang.Double",
			"java.lang.Boolean", "java.lang.Character", "java.lang.Enum"));

	/**
	 * Returns a stream whose resolveClass checks every class named in the file before it loads. A
	 * name passes when it is in LIST_CLASSES, starts with the app package, or is a two-character
	 * array descriptor: "[I" (int[]) has length 2 and passes, while "[Ljava.lang.String;" is
	 * longer and is rejected. Anything else throws InvalidClassException, which the callers' catch
	 * blocks absorb, so the target list keeps its earlier value.
	 */
	private static ObjectInputStream openListFile(File file) throws IOException {
		return new ObjectInputStream(new FileInputStream(file)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				boolean primitiveArray = name.length() == 2 && name.charAt(0) == '[';
				if (!primitiveArray && !LIST_CLASSES.contains(name)
						&& !name.startsWith("com.dorrimex.intelliplay.paid.")) {
					throw new InvalidClassException(name, "Unexpected class in list file");
				}
				return super.resolveClass(desc);
			}
		};
	}
	


	@Override
	protected void onResume() {
		super.onResume();
		Log.d("","on resume main page");

		// Counts come from the shared static collections, so changes made on other screens show up
		// whenever this screen returns to the front.
		totalsongs.setText(""+allSongsList.size());
		totalartists.setText(""+artist.size());
		totalalbums.setText(""+album.size());
		totalplaylist.setText(""+sharedPreferences.getInt("totalplaylist", 0));
		totalfavorites.setText(""+currentFavorites.size());
		
		// Any exception while refreshing the mini-player, for example from an index outside the
		// queue, leaves play and favorite disabled rather than stopping the activity.
		try{
		updateMiniplayer();
		if(currentPlaySource.size()!=0)
		{
			miniplayerplay.setEnabled(true);
			miniplayerfav.setEnabled(true);
		}}
		
		catch(Exception e )
		{
			miniplayerplay.setEnabled(false);
			miniplayerfav.setEnabled(false);
		}

		miniplayer.startAnimation(animslidein);
		// Paired with the unregister in onPause, so the status receiver only runs while this
		// screen is in the foreground.
		registerReceiver(mReceiver,intentFilter);
		


	}

	/**
	 * Adds or removes the media-button receiver to match the "enableHeadset" preference; it is
	 * called at startup and again when a call ends.
	 */
	private void checkHeadsetAndRegister()
	{
		
		if(sharedPreferences.getBoolean("enableHeadset", false))
		{
			buttonFilter.registerMediaButtonEventReceiver(remoteControlReceiver); 
		}
		// Unregister button press listener
		else
		{
			buttonFilter.unregisterMediaButtonEventReceiver(remoteControlReceiver);
		}
	}
	/**
	 * Keeps at most one gesture detector registered: "1" shake on the accelerometer, "2" wave on
	 * the proximity sensor, "3" table hit on the accelerometer, and each case first removes the
	 * other two. If registration returns false, the preference is reset to "-1" with gestures
	 * disabled, so the next call takes the else branch. The default "-1" matches no case and
	 * leaves the current registrations as they are.
	 */
	private void checkSensorAndRegister()
	{
		if(sharedPreferences.getBoolean("enableGesture", false))	{

			switch(Integer.parseInt(sharedPreferences.getString("selectSensor","-1")))
			{
			case 1:
				sensorManager.unregisterListener(waveDetector);
				sensorManager.unregisterListener(tableHitDetector);
				if(!sensorManager.registerListener(shakeDetector, Accelerometer, SensorManager.SENSOR_DELAY_UI))
				{
					Toast.makeText(maincontext, "Shake Gesture Not Available", Toast.LENGTH_SHORT).show();
					editor.putString("selectSensor", "-1");
					editor.putBoolean("enableGesture",false);
					editor.commit();

				}
				break;
			case 2:
				sensorManager.unregisterListener(shakeDetector);
				sensorManager.unregisterListener(tableHitDetector);
				if(!sensorManager.registerListener(waveDetector, Proximity, SensorManager.SENSOR_DELAY_UI))
				{
					Toast.makeText(maincontext, "Wave Gesture Not Available", Toast.LENGTH_SHORT).show();
					editor.putString("selectSensor", "-1");
					editor.putBoolean("enableGesture", false);
					editor.commit();
				}
				break;
			case 3:
				sensorManager.unregisterListener(waveDetector);
				sensorManager.unregisterListener(shakeDetector);
				if(!sensorManager.registerListener(tableHitDetector, Accelerometer,SensorManager.SENSOR_DELAY_UI))
				{
					Toast.makeText(maincontext, "Table Hit Gesture Not Available", Toast.LENGTH_SHORT).show();
					editor.putString("selectSensor", "-1");
					editor.putBoolean("enableGesture", false);
					editor.commit();
				}
				break;
			}
		}
		else
		{
			sensorManager.unregisterListener(shakeDetector);
			sensorManager.unregisterListener(waveDetector);
			sensorManager.unregisterListener(tableHitDetector);
		}
	}
	@Override
	protected void onPause() {
		Log.d("mainpage","mainpage pause");
		super.onPause();
		// Must match the registerReceiver in onResume; unregistering a receiver that is not
		// registered throws.
		unregisterReceiver(mReceiver);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("dds","on CREATE start..............");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);
		
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor=sharedPreferences.edit();
		// "first_use" defaults to true, so the help screen opens only on the first launch and the
		// flag is stored false right away.
		boolean isFirstLuanched=sharedPreferences.getBoolean("first_use", true);
	
			if(isFirstLuanched)
			{
				editor.putBoolean("first_use", false).commit();

				Intent intent=new Intent(getApplicationContext(),SampleActivity.class);
				startActivity(intent);
			}
		
		activity_stack = new LinkedList<WeakReference<Activity>>();
		// Views must be bound before the background task and the listeners below use them.
		initViews();

		new BackgroundManager(getApplicationContext(),background).execute();
		main_instance = this;
		maincontext = getApplicationContext();

		time = new Utilities();
		delete_manager = new MusicDeleteManager(getApplicationContext(), null);
		viewHolder = new ViewHolder();

		// Empty collections are created first so each one is still usable when its file is missing
		// or rejected below.
		album = new TreeMap<String, ArrayList<SongsDetails>>();
		artist = new TreeMap<String, ArrayList<SongsDetails>>();
		allSongsList = new ArrayList<SongsDetails>();

		songslist = new SongsManager();
		currentPlaySource = new ArrayList<SongsDetails>();
		recentlist = new ArrayList<SongsDetails>();

		buttonFilter = (AudioManager) getSystemService(AUDIO_SERVICE);

		remoteControlReceiver = new ComponentName(getPackageName(),HeadsetButton.class.getName());

		headsetStatusReceiver=new HeadsetStatusReciever();

		intent = new Intent(getApplicationContext(), MusicPlayerService.class);

		playingFrom=sharedPreferences.getString("PlayingFrom", "SongsList");

		sensorManager=(SensorManager) getSystemService(Context.SENSOR_SERVICE);

		Accelerometer=sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
		Proximity=sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		shakeDetector = new ShakeDetector(getApplicationContext());

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(

				getApplicationContext()).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)

				.build();

		ImageLoader.getInstance().init(config);
		
        L.disableLogging();

// Each list file is read in its own try block, so one unreadable file does not block the others; a
// failure leaves the empty list made above.
try (ObjectInputStream ois = openListFile(
					new File(getBaseContext().getExternalFilesDir(null).getPath() + "/songslist.bin"))) {
			songslist.putAllSongs((ArrayList<SongsDetails>)ois.readObject()); 
			allSongsList = songslist.getAllSongs();}
catch(Exception e){}

try (ObjectInputStream ois = openListFile(
					new File(getBaseContext().getExternalFilesDir(null).getPath() + "/recent.bin"))) {
			recentlist = (ArrayList<SongsDetails>) ois.readObject();
		} catch (Exception e) {}

		// Favorites load before the queue because a "Favorites" source makes currentPlaySource the
		// same list object as currentFavorites.
		try (ObjectInputStream ois = openListFile(
					new File(getBaseContext().getExternalFilesDir(null).getPath() + "/favorites.bin"))) {
			favoriteList = (HashMap<String, SongsDetails>) ois.readObject();
			currentFavorites=new ArrayList<SongsDetails>(favoriteList.values());
			Collections.sort(currentFavorites);
		} catch (Exception e) {
			
			favoriteList = new HashMap<String, SongsDetails>();
			currentFavorites = new ArrayList<SongsDetails>();
			
		}
		if(playingFrom.equals("Favorites"))
		{   currentPlaySource=currentFavorites;}
		else
		{
		try (ObjectInputStream ois = openListFile(
					new File(getBaseContext().getExternalFilesDir(null).getPath() + "/currentlist.bin"))) {
			currentPlaySource = (ArrayList<SongsDetails>) ois.readObject();
		} catch (Exception e) {
			Log.d("currentList", "Could not load current list"+e);
		}}

		LoadList();


		// Only the first shake in a count skips to the next song.
		shakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
			@Override
			public void onShake(int count) {
				Log.d("","shake firing.........");
				if(count==1)
				{playNextSong(1);}
			}

		});
		// The wave detector exists only when the device has a proximity sensor; it is built with
		// that sensor's maximum range.
		if(Proximity!=null)
		{
			waveDetector = new WaveDetector(Proximity.getMaximumRange(),getApplicationContext());
			// Command 1 moves to the next song and command 2 to the previous one; any other
			// command toggles play and pause, but only once the service handler exists. All wave
			// commands are ignored while the queue is empty.
			waveDetector.setOnWaveListener(new WaveDetector.OnWaveListener() {
				@Override
				public void onWave(long command) {
					Log.d("","wave firing.........");
					if(currentPlaySource.size()!=0){
						if(command==1)
						{playNextSong(1);}
						else if(command==2)
						{playPreviousSong(1);}
						else if(MusicPlayerService.mMyServiceHandler != null){
							playOrPauseSong();}
					}
				}

			});}

		tableHitDetector = new TableHitDetector(getApplicationContext());

		tableHitDetector.setOnHitListener(new TableHitDetector.OnHitListener() {

			@Override
			public void onHit(int count) {
				Log.d("","table firing.........");
				if(count==1)
				{playNextSong(1);}

			}
		});


		// Registered unconditionally here; checkHeadsetAndRegister at the end of onCreate then
		// removes it again if the headset preference is off.
		buttonFilter.registerMediaButtonEventReceiver(remoteControlReceiver);  

		IntentFilter statusFilter=new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetStatusReceiver, statusFilter);

		animslideout = AnimationUtils.loadAnimation(
				getApplicationContext(), R.animator.slideout);

		animslidein = AnimationUtils.loadAnimation(getApplicationContext(),
				R.animator.miniplayer_slidein);
		heartAnimation = AnimationUtils.loadAnimation(MainPage.this, R.animator.heart_animation);


		animslideout.setAnimationListener(this);
		animslidein.setAnimationListener(this);

		// FavoriteLoader receives this holder, so the heart icon it updates is the mini-player's
		// favorite button.
		viewHolder.favoriteImage = miniplayerfav;
		totalsongs.setText(""+songslist.getSize());
		totalfavorites.setText(""+currentFavorites.size()+"");

		miniplayernext.setEnabled(true);
		miniplayerback.setEnabled(true);

		// Starting the service lets it create MusicPlayerService.mMyServiceHandler, which every
		// playback helper checks before acting.
		startService(intent);

		registerStatusReciever();
		registerLockScreenReciever();

		// One listener serves every tile and mini-player button and branches on the view id.
		// Playback buttons act at once on the UI thread; any other id first starts the slide-out
		// animation and then runs the navigation thread.
		View.OnClickListener playerclick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final int id = v.getId();
				// Built on every click but started only in the default branch; the 100 ms sleep
				// lets the slide-out animation begin before the new screen opens, and the finally
				// block means the screen still opens if the sleep is interrupted.
				Thread thread = new Thread() {
					public void run() {
						try {
							sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						finally{
						switch (id) {

						case R.id.mysongsgrid:
							Intent songsListIntent = new Intent(getApplicationContext(),
									SongsList.class);
			     			// REORDER_TO_FRONT brings an existing instance of the screen forward
			     			// instead of stacking a new copy.
			     			songsListIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(songsListIntent);
							break;
						case R.id.favoritesgrid:
							Intent favoritesIntent = new Intent(getApplicationContext(),
									Favorites.class);
							favoritesIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(favoritesIntent);

							break;
						case R.id.foldergrid:
							Intent folderIntent = new Intent(getApplicationContext(),
									Folder.class);
							folderIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(folderIntent);

							break;
						case R.id.artistgrid:
							Intent artistListIntent = new Intent(getApplicationContext(),
									ArtistList.class);
							artistListIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(artistListIntent);

							break;
						case R.id.albumgrid:
							Intent albumListIntent = new Intent(getApplicationContext(),
									AlbumList.class);
							albumListIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(albumListIntent);

							break;
						case R.id.playlistgrid:
							Intent playlistIntent = new Intent(getApplicationContext(),
									Playlist.class);
							playlistIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(playlistIntent);

							break;
						case R.id.recentgrid:
							Intent recentIntent = new Intent(getApplicationContext(),
									Recent.class);
							recentIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(recentIntent);

							break;
						case R.id.searchgrid:
							Intent searchIntent = new Intent(getApplicationContext(),
									Search.class);
							searchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(searchIntent);

							break;
						case R.id.settingsgrid:
							Intent settingsIntent = new Intent(getApplicationContext(),
									Settings.class);
							settingsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(settingsIntent);
							break;
						case R.id.miniplayer:
							Intent musicPlayerIntent = new Intent(getApplicationContext(),
									MusicPlayer.class);
							musicPlayerIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(musicPlayerIntent);
							overridePendingTransition(R.anim.slide_in_up,
									R.anim.no_animaion);

							break;


						}}
						
					}
				};
		

				switch (id) {


				case R.id.miniplayerplay:
					playOrPauseSong();

					break;
				case R.id.miniplayernext:
					playNextSong(1);

					break;
				case R.id.miniplayerback:
					playPreviousSong(1);

					break;

				case R.id.miniplayerfav:
					miniplayerfav.startAnimation(heartAnimation);
					// Requires a non-empty queue with a valid position; onResume and the status
					// receiver keep this button disabled while the queue is empty.
					SongsDetails sng=currentPlaySource.get(MusicPlayerService.position);
					if(favoriteList.containsKey(sng.getPath()))
					{
						miniplayerfav.setImageResource(R.drawable.heartwhite);
					favoriteList.remove(sng.getPath());
					}
					else
					{
						miniplayerfav.setImageResource(R.drawable.heartred);						
						favoriteList.put(sng.getPath(), sng);
					}
				
					playingFrom=sharedPreferences.getString("PlayingFrom", "SongsList");
					// When playing from Favorites, the removal goes through delete_manager and the
					// count and mini-player are refreshed from currentFavorites afterwards;
					// otherwise currentFavorites is rebuilt from the map, sorted and written out
					// by FavoriteSerializer.
					if(playingFrom.equals("Favorites")&& currentFavorites.size()!=0)
					{
						delete_manager.updateFavoriteList(sng);
						if(currentFavorites.size()==0)
						{
							try {
								updateMiniplayer();
							} catch (Exception e) {

							}
						}
						totalfavorites.setText(""+currentFavorites.size());

					}
					else
					{
						currentFavorites=new ArrayList<SongsDetails>(favoriteList.values());
						Collections.sort(currentFavorites);


						new FavoriteSerializer(maincontext).execute();
						totalfavorites.setText(""+currentFavorites.size());
					}
					

					break;
				

				default:

					miniplayer.startAnimation(animslideout);


					thread.start();

					break;

				}

			}
		};

		mysongsgrid.setOnClickListener(playerclick);
		favoritesgrid.setOnClickListener(playerclick);
		foldergrid.setOnClickListener(playerclick);
		artistgrid.setOnClickListener(playerclick);
		albumgrid.setOnClickListener(playerclick);
		playlistgrid.setOnClickListener(playerclick);
		recentgrid.setOnClickListener(playerclick);
		searchgrid.setOnClickListener(playerclick);
		settingsgrid.setOnClickListener(playerclick);
		miniplayer.setOnClickListener(playerclick);
		miniplayerplay.setOnClickListener(playerclick);
		miniplayernext.setOnClickListener(playerclick);
		miniplayerback.setOnClickListener(playerclick);
		miniplayerfav.setOnClickListener(playerclick);
		// Registered once every field its first call-state callback uses is set.
		inPhoneCall=false;
		listenPhoneCall();
		checkSensorAndRegister();
		checkHeadsetAndRegister();

		Log.d("dds","on CREATE end..............");

		

	}

	/**
	 * Toggles the service's MediaPlayer and the play icon, but only after the service handler
	 * exists. Starting playback moves the current song to the end of the recent list: with recent
	 * [A, B, C] and B playing, remove gives [A, C] and the add gives [A, C, B], so a song never
	 * appears twice. The STATUS broadcast goes out in every case so open screens can update.
	 */
	protected static void playOrPauseSong() {
		Intent state_intent = new Intent();
		state_intent.setAction("com.dorrimex.intelliplay.STATUS");
		if (MusicPlayerService.mMyServiceHandler != null) {
			if (MusicPlayerService.mp.isPlaying()) {
				MusicPlayerService.isplaying = false;
				miniplayerplay.setImageResource(R.drawable.play_button_selector);
				MusicPlayerService.mp.pause();
				state_intent.putExtra("play_status", "pause");
			} else {
				MusicPlayerService.isplaying = true;
				miniplayerplay.setImageResource(R.drawable.pause_button_selector);
				MusicPlayerService.mp.start();
				// remove relies on SongsDetails equality, so it takes out whichever entry equals
				// the current song.
				recentlist.remove(currentPlaySource
						.get(MusicPlayerService.position));
				recentlist
						.add(recentlist.size(),
								currentPlaySource
										.get(MusicPlayerService.position));
				state_intent.putExtra("play_status", "play");
			}
		}
		maincontext.sendBroadcast(state_intent);
	}
	/**
	 * Call-state listener: a ringing or off-hook state pauses playback and removes gestures, media
	 * buttons and the headset receiver; the idle state restores them from preferences and resumes
	 * playback only if the call paused it.
	 */
	private void listenPhoneCall() {
		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));

		callStateListener = new PhoneStateListener() {
			public void onCallStateChanged(int state, String incomingNumber) {
				Intent state_intent = new Intent();
				state_intent.setAction("com.dorrimex.intelliplay.STATUS");
				if (state==TelephonyManager.CALL_STATE_RINGING || state==TelephonyManager.CALL_STATE_OFFHOOK) {

					inPhoneCall=true;
					sensorManager.unregisterListener(shakeDetector);
					sensorManager.unregisterListener(waveDetector);
					sensorManager.unregisterListener(tableHitDetector);
					buttonFilter.unregisterMediaButtonEventReceiver(remoteControlReceiver);
					Log.d("","call state ringing/hook....");
					if (MusicPlayerService.mMyServiceHandler != null) {
						if (MusicPlayerService.mp.isPlaying()) {
							MusicPlayerService.isplaying = false;
							wasplaying=true;
							MusicPlayerService.mp.pause();
							state_intent.putExtra("play_status", "pause");
							maincontext.sendBroadcast(state_intent);
						}
					}
					
					// Ringing and then off-hook both reach this branch, so the second unregister
					// finds nothing registered and its exception is swallowed.
					try{
					unregisterReceiver(headsetStatusReceiver);}
					catch(Exception e){}
				}
				// Android also reports the current state as soon as listen is called, so an idle
				// device reaches this branch once at startup.
				if(state==TelephonyManager.CALL_STATE_IDLE)
				{
					inPhoneCall=false;
					checkSensorAndRegister();
					checkHeadsetAndRegister();
					IntentFilter statusFilter=new IntentFilter(Intent.ACTION_HEADSET_PLUG);
					registerReceiver(headsetStatusReceiver, statusFilter);
					Log.d("","call state idle....");
					if (MusicPlayerService.mMyServiceHandler != null) {
						if (wasplaying) {
							wasplaying=false;
							MusicPlayerService.isplaying = true;
							miniplayerplay.setImageResource(R.drawable.pause_button_selector);
							MusicPlayerService.mp.start();
							state_intent.putExtra("play_status", "play");
							maincontext.sendBroadcast(state_intent);
						}
					}
				}
			}
		};
		telephonyManager.listen(callStateListener,PhoneStateListener.LISTEN_CALL_STATE); 
	}

	/**
	 * Both maps are read inside one outer try, so a failure on the album file also skips the
	 * artist file, and a map that is not read keeps the empty TreeMap from onCreate.
	 */
	private void LoadList() {
		try {
			try (ObjectInputStream ois = openListFile(
					new File(getBaseContext().getExternalFilesDir(null).getPath() + "/albumlist.bin"))) {
				album = (TreeMap<String, ArrayList<SongsDetails>>) ois.readObject();
			}

			try (ObjectInputStream ois1 = openListFile(
					new File(getBaseContext().getExternalFilesDir(null).getPath() + "/artistlist.bin"))) {
				artist = (TreeMap<String, ArrayList<SongsDetails>>) ois1.readObject();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Sends message code 2 with operateMode boxed in obj to the service handler; nothing is sent
	 * before the service has created its handler.
	 */
	protected static void playPreviousSong(int operateMode) {
		if (MusicPlayerService.mMyServiceHandler != null) {
			Message msg = new Message();
			msg.what = 2;
			msg.obj = operateMode;
			MusicPlayerService.mMyServiceHandler.sendMessage(msg);
		}
	}

	/**
	 * Same as playPreviousSong but with message code 1.
	 */
	protected static void playNextSong(int operateMode) {
		if (MusicPlayerService.mMyServiceHandler != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = operateMode;
			MusicPlayerService.mMyServiceHandler.sendMessage(msg);
		}
	}

	/**
	 * An empty queue shows placeholder text, the default art and the default background, and
	 * disables play and favorite. Otherwise it shows the song at MusicPlayerService.position,
	 * picks the icon from the service's isplaying flag, and starts async tasks for the heart state
	 * and album art. Callers wrap it in try blocks because it is declared to throw.
	 */
	private void updateMiniplayer() throws Exception {

		if(currentPlaySource.size()==0)
		{
			miniplayertitle.setText("Oneclick Scan to add songs");
			miniplayeralbum.setText("IntelliPlay");
			miniplayerplay.setImageResource(R.drawable.play_button_selector);
			miniplayerplay.setEnabled(false);
			miniplayerfav.setEnabled(false);
			
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.music);
		     miniplayeralbumart.setImageBitmap(bitmap);
		     new BackgroundManager(getApplicationContext(),background).execute();
		}
		else if(currentPlaySource.size() >= MusicPlayerService.position)
		{

		new FavoriteLoader(currentPlaySource.get(MusicPlayerService.position).getPath()).execute(viewHolder);
		SongsDetails sng=currentPlaySource.get(MusicPlayerService.position);
		miniplayertitle.setText(sng.getTitle());
		miniplayeralbum.setText(sng.getAlbum());
		Log.d("",MusicPlayerService.isplaying+"");
		if(MusicPlayerService.isplaying)
			miniplayerplay.setImageResource(R.drawable.pause_button_selector);
		else
			miniplayerplay.setImageResource(R.drawable.play_button_selector);
		
		new AlbumArtUpdater(maincontext,background,miniplayeralbumart).execute();



		}
	}

	/**
	 * Binds every view field from the main_menu layout; it must run after setContentView and
	 * before anything touches these fields.
	 */
	private void initViews() {
		mysongsgrid = (ImageView) findViewById(R.id.mysongsgrid);
		favoritesgrid = (ImageView) findViewById(R.id.favoritesgrid);
		foldergrid = (ImageView) findViewById(R.id.foldergrid);
		artistgrid = (ImageView) findViewById(R.id.artistgrid);
		albumgrid = (ImageView) findViewById(R.id.albumgrid);
		playlistgrid = (ImageView) findViewById(R.id.playlistgrid);
		recentgrid = (ImageView) findViewById(R.id.recentgrid);
		searchgrid = (ImageView) findViewById(R.id.searchgrid);
		settingsgrid = (ImageView) findViewById(R.id.settingsgrid);
		miniplayer = (FrameLayout) findViewById(R.id.miniplayer);
		miniplayerplay = (ImageView) findViewById(R.id.miniplayerplay);
		miniplayernext = (ImageView) findViewById(R.id.miniplayernext);
		miniplayerback = (ImageView) findViewById(R.id.miniplayerback);
		miniplayerfav = (ImageView) findViewById(R.id.miniplayerfav);
		miniplayertitle = (TextView) findViewById(R.id.miniplayertitle);
		miniplayeralbum = (TextView) findViewById(R.id.miniplayeralbum);
		miniplayeralbumart = (ImageView) findViewById(R.id.miniplayeralbumart);

		background = (LinearLayout)findViewById(R.id.grids);
		totalsongs=(TextView)findViewById(R.id.totalsongs);
		totalalbums=(TextView)findViewById(R.id.totalalbum);
		totalartists=(TextView)findViewById(R.id.totalartist);
		totalfavorites=(TextView)findViewById(R.id.totalfavorites);
		totalplaylist=(TextView)findViewById(R.id.totalplaylist);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("mainpage","mainpage exiting");
		// Stops the service through the intent MusicPlayerService keeps, not the local intent used
		// to start it.
		stopService(MusicPlayerService.fromIntent);
		sensorManager.unregisterListener(shakeDetector);
		sensorManager.unregisterListener(waveDetector);
		sensorManager.unregisterListener(tableHitDetector);
		buttonFilter.unregisterMediaButtonEventReceiver(remoteControlReceiver);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener,
				PhoneStateListener.LISTEN_NONE);
		unregisterReceiver(loackBroadcast);
		// During a call the call-state listener has already unregistered it.
		if(!inPhoneCall)
			unregisterReceiver(headsetStatusReceiver);

	// Writes the recent list back to the file onCreate reads; a write failure is ignored and the
	// file keeps its old contents.
	try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(
				new File(getBaseContext().getExternalFilesDir(null).getPath() + "/recent.bin"))))
	{
		oos.writeObject(recentlist);
		oos.flush();}

	catch (Exception e) {}

	}

	//handling the back button press event on main page which will send the application to background

	@Override
	public void onBackPressed() {
		
		// Opens the home screen instead of finishing, so this activity, its receivers and playback
		// keep running in the background.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}


	/**
	 * Follows headset plug broadcasts, where "state" 0 means unplugged and 1 means plugged.
	 * headsetConnected starts false and only changes on a transition, so repeated broadcasts with
	 * the same state do nothing. Unplugging pauses playback and removes the media-button receiver;
	 * plugging in adds it back only when "enableHeadset" is on.
	 */
	class HeadsetStatusReciever extends BroadcastReceiver{
		private boolean headsetConnected = false; //by default

		public HeadsetStatusReciever() {}

		@Override
		public void onReceive(Context context, Intent intent) {
		    if(intent.hasExtra("state")){
	        // Because the flag starts false, an unplug is acted on only after a plugged state has
	        // been seen.
	        if (headsetConnected && intent.getIntExtra("state", 0) == 0){
				        headsetConnected = false;
				        Log.d("sds","pause media player....");
				        //check the Media Player state
						if (MusicPlayerService.isplaying) {
							MusicPlayerService.mp.pause();
							MusicPlayerService.isplaying = false; 
							Intent state_intent = new Intent();
							state_intent.setAction("com.dorrimex.intelliplay.STATUS");
							state_intent.putExtra("play_status", "pause");
							sendBroadcast(state_intent);
						}

						//unregister button press listener
						buttonFilter.unregisterMediaButtonEventReceiver(remoteControlReceiver);

			}else if (!headsetConnected && intent.getIntExtra("state", 0) == 1){
				        headsetConnected = true; 
				        Log.d("sds","connected headset....");
						//register button press listener at app level next time when head set is connected
				        if(sharedPreferences.getBoolean("enableHeadset", false))
				        buttonFilter.registerMediaButtonEventReceiver(remoteControlReceiver);
	       }
				    }
	    }
	}
	/**
	 * On screen-off, and only when no call is active and the table-hit gesture ("3") is selected,
	 * removes and re-adds the table-hit detector 500 ms later. The Handler is made inside
	 * onReceive, which runs on the main thread, so the runnable also runs there.
	 */
	public void registerLockScreenReciever()
	{

		loackBroadcast = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

				    Runnable runnable = new Runnable() {
				        public void run() {
				            Log.i("", "Runnable executing.");
				            sensorManager.unregisterListener(tableHitDetector);
				            sensorManager.registerListener(tableHitDetector, Accelerometer, SensorManager.SENSOR_DELAY_UI);
				        }
				    };
				    
				    if(!inPhoneCall && sharedPreferences.getBoolean("enableGesture", false))
				    {
						if(Integer.parseInt(sharedPreferences.getString("selectSensor","-1"))==3)
						{
							// re-register the table hit detector after a short delay
	
							    new Handler().postDelayed(runnable, 500);					    
				}}


				}

			}

		};
		registerReceiver(loackBroadcast, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}
	/**
	 * Builds the STATUS filter and receiver without registering them; onResume and onPause handle
	 * registration. "exit" closes this screen, "error" and "pause" set the play icon, "error" with
	 * a non-empty queue also refreshes and then disables the controls, and any other status
	 * enables them and refreshes the mini-player.
	 */
	public void registerStatusReciever()
	{
		intentFilter=new IntentFilter("com.dorrimex.intelliplay.STATUS");

		mReceiver=new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				String play_status = intent.getStringExtra("play_status");

				if (play_status.equals("exit")) finish();
				else if(play_status.equals("error"))
				{
				miniplayerplay.setImageResource(R.drawable.play_button_selector);

					if(currentPlaySource.size()!=0){

						try {
							updateMiniplayer();
						} catch (Exception e) {

						}
				
				
					miniplayerplay.setEnabled(false);
					miniplayerfav.setEnabled(false);}
				}else if(play_status.equals("pause"))
					miniplayerplay.setImageResource(R.drawable.play_button_selector);
				else{
					miniplayerplay.setEnabled(true);
					miniplayerfav.setEnabled(true);

					try {
						updateMiniplayer();
					} catch (Exception e) {}
				}

			}};
	}
	/**
	 * Each screen pushes itself here; addLast and removeLast make the list work as a stack.
	 */
	public static void addToActivityStack(Activity act) {
		WeakReference<Activity> weakRefA = new WeakReference<Activity>(act);
		activity_stack.addLast(weakRefA);
	}

	/**
	 * Removes the most recently added entry; calling it on an empty list throws
	 * NoSuchElementException.
	 */
	public static void removeFromActivityStack() {
		activity_stack.removeLast();
	}

	/**
	 * Finishes every screen still alive on the stack except act (all of them when act is null),
	 * skips references already cleared, then empties the stack and finishes this main screen.
	 */
	public static void exitApp(Activity act) {

		Iterator<WeakReference<Activity>> taskIterator = activity_stack.iterator();
		while (taskIterator.hasNext()) {
			WeakReference<Activity> ref = taskIterator.next(); 
			if (ref != null && ref.get() != null) { 
				if(act == null)
					ref.get().finish();
				else if (!ref.get().equals(act))
					ref.get().finish();				
			}        
		}    
		activity_stack.clear();                      
		main_instance.finish();
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
	/**
	 * Only logs the first three values of an event; reading three indexes assumes a three-axis
	 * sensor such as the accelerometer.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		float x=event.values[0];
		float y=event.values[1];
		float z=event.values[2];

		Log.i("", "onSensorChanged()."+x+"  "+y+"  "+z);
	}

}
