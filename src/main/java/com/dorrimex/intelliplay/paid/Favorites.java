/*
 * Shows the user's favorite songs as a list, with a mini player bar, a long-press action menu,
 * heart taps that remove a favorite, and a search box that filters the list on a background task.
 * Most state lives in shared static fields: MainPage holds the song lists and MusicPlayerService
 * holds the player, its position and its handler. The preference "PlayingFrom" records which list
 * drives playback, and it decides how a removal adjusts the playing position. onCreate builds the
 * screen only when MainPage.maincontext is set. onResume rebuilds the adapter and registers the
 * status receiver, and onPause unregisters it.
 */
package com.dorrimex.intelliplay.paid;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrimex.intelliplay.paid.contextmenu.ActionItem;
import com.dorrimex.intelliplay.paid.contextmenu.QuickAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements the long-click listener so that a long press on a row opens the quick action menu for
 * that song.
 */
public class Favorites extends Activity implements AdapterView.OnItemLongClickListener {

	
	private ListView fvrList;
	ArrayList<SongsDetails> songs;
	CustomAdapter songsListadapter;
	private ImageView heartbeat;
	private TextView emptymessage;
	private LayoutInflater inflater;
	
	private QuickAction mQuickAction;
	/**
	 * Holds at most one song, the one last long-pressed, and the quick action handlers read index
	 * 0 of it.
	 */
	ArrayList<SongsDetails> selectedSong;
	PlaylistDatabase playlist;
	ArrayList<HashMap<String,String>> datasource;
	MusicOptionsManager options;
	private Intent intent;
	private MusicDeleteManager delete_manager;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Cached copy of the "PlayingFrom" preference; removeMusic reads the preference again before
	 * relying on it.
	 */
	String playingFrom = null;
	AlbumArtLoader imageLoader;
	
	private ImageView list_play,list_albumart;
	private TextView list_songtitle,list_album;
	private BroadcastReceiver mReceiver;
	private IntentFilter intentFilter;
	
	private LinearLayout background;
	private SearchView searchbox;
	private ArrayList<SongsDetails> searchresult;
	private TextView listtitle;
	private ImageView listclear;
	
	private Animation favoriteAimation;
	Utilities time;
	/**
	 * Chooses the source list for rows: searchresult while true, MainPage.currentFavorites
	 * otherwise. Row positions are translated between the two lists based on this flag.
	 */
	private boolean inSearchMode=false;
	private int selectSongPosition;
	
	@Override
	public void onBackPressed(){
		// While the search box is open, Back collapses it instead of leaving the screen.
		if(inSearchMode ){
			
			searchbox.setIconified(true);
		}
		else{
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Errors are swallowed because onCreate may have skipped setup; imageLoader is then still
		// null.
		try{
			MainPage.removeFromActivityStack();
			AnimateFirstDisplayListener.displayedImages.clear();
			imageLoader.clearMemoryCache();
		}
		catch (Exception e) {
		}
	}
	protected void onResume() {
		
		super.onResume();
		// When maincontext is null, onCreate built nothing and the views are null, so the screen
		// closes itself.
		if(MainPage.maincontext==null)
			finish();
		
		else{
		 
			try{
				// Rebuilds the adapter from whichever list is currently shown, so changes made
				// while the screen was hidden appear.
				if(inSearchMode)
					songsListadapter=new CustomAdapter(searchresult,this);
				else
					songsListadapter=new CustomAdapter(MainPage.currentFavorites, this);
				fvrList.setAdapter(songsListadapter);
				if(MainPage.currentFavorites.size()==0){
					
					AnimateHeart();
				}
				else
					emptymessage.setVisibility(View.INVISIBLE);
				updateMiniplayer();
				// The play button is enabled only when there is something to play. Any exception
				// from updateMiniplayer lands in the catch block, which disables it.
				if(MainPage.currentPlaySource.size()!=0){
					
					list_play.setEnabled(true);
				}
			}
			catch(Exception e ){
				list_play.setEnabled(false);
			}
			// Registered here and unregistered in onPause, so status broadcasts update the mini
			// player only while the screen is visible.
			registerReceiver(mReceiver,intentFilter);
		}
		
		
		
		
	}
	@Override
	protected void onPause() {
		
		super.onPause();
		if(mReceiver!=null)unregisterReceiver(mReceiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// All setup depends on the shared MainPage state; without it nothing below runs.
		if(MainPage.maincontext != null){
		setContentView(R.layout.songs_list);
		MainPage.addToActivityStack(this);
		initSmallController();
		background=(LinearLayout)findViewById(R.id.list_songslistlayout);
		new BackgroundManager(getApplicationContext(), background).execute();
		favoriteAimation = AnimationUtils.loadAnimation(this,R.animator.heart_animation);
		selectedSong = new ArrayList<SongsDetails>();
		delete_manager = new MusicDeleteManager(getApplicationContext(), null);
		
		mQuickAction 	= new QuickAction(this);
		preferences=PreferenceManager.getDefaultSharedPreferences(this);
		editor = preferences.edit();
		// Defaults to "SongsList" when no source has been stored yet.
		playingFrom = preferences.getString("PlayingFrom", "SongsList");
		
		
		findViewById(R.id.songslist_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
		time = new Utilities();
		fvrList =(ListView)findViewById(R.id.folder_songslistview);
		heartbeat=(ImageView)findViewById(R.id.heartbeat);
		emptymessage=(TextView)findViewById(R.id.emptysongstext);
		imageLoader=new AlbumArtLoader();
		// Checks the set of favorite paths, not the song list built from it, to decide whether to
		// show the empty state.
		if(MainPage.favoriteList.size()==0){
			
			AnimateHeart();
		}
		
		
		songsListadapter = new CustomAdapter(MainPage.currentFavorites, this);
		fvrList.setAdapter(songsListadapter);
		// When playback comes from favorites, the service position is an index into this list, so
		// the list scrolls to the playing song.
		if(playingFrom.equals("Favorites"))
		fvrList.setSelection(MusicPlayerService.position);
		
		options = new MusicOptionsManager(this);
		fvrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
				
				// The service indexes the full favorites list, so a search row is mapped back to
				// it. For example, result row 0 holding a song stored at favorites index 3 sends
				// position 3.
				if(inSearchMode)
					position = MainPage.currentFavorites.indexOf(searchresult.get(position));
				
				// Points playback at the same list object as favorites and persists that choice,
				// which later removals use to keep the position in step.
				MainPage.currentPlaySource = MainPage.currentFavorites;
				editor.putString("PlayingFrom", "Favorites");
				editor.commit();
				playingFrom="Favorites";
				// A running service gets the position through its handler as message 0. Otherwise
				// the service is started with the position as an extra.
				if(MusicPlayerService.mMyServiceHandler!=null){
					Message msg = new Message();
					msg.what=0;
					msg.obj=position;
					MusicPlayerService.mMyServiceHandler.sendMessage(msg);
				}
				else{
					intent=new Intent(getApplicationContext(),MusicPlayerService.class);
					intent.putExtra("position", position);
					startService(intent);
				}
			}
		});
		
		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			
			@Override
			public void onItemClick(int pos) {
				
				// Indices follow the order in which addMenuItems adds the items: 0 Share, 1 Add
				// to, 2 Ringtone, 3 Details.
				if(pos == 0){
					try{
						options.shareMusic(selectedSong.get(0).getPath(),selectedSong.get(0).getTitle());
					}catch(Exception e){
						Toast.makeText(getApplicationContext(),"Cannot share the file", Toast.LENGTH_SHORT).show();
					}
				}
				else if(pos == 1){
					// Reads the playlists from the database each time, so playlists created since
					// the last use are offered.
					playlist = new PlaylistDatabase(Favorites.this);
					datasource =playlist.getAllPlaylist();
					options.addToPlaylist(playlist,datasource,selectedSong);
				}
				
				else if(pos == 2){
					
					try {
						
						options.setRingtone(selectedSong.get(0));
					
					}catch(Exception e){
						Toast.makeText(getApplicationContext(), "Cannot Set as Ringtone", Toast.LENGTH_SHORT).show();
					}
				}
				else if(pos == 3){
					
					try{
						options.showMusicDetails(selectedSong.get(0));
					}catch(Exception e){
						
					}
				}
				
			}
		});
		addMenuItems();
		fvrList.setOnItemLongClickListener(this);
		registerForContextMenu(fvrList);
		registerStatusReciever();
		managaeSearch();
	
		}
	}
	//-------------SERVICE RELATED CODES-------------------------
	
	private void initSmallController(){
		
		list_songtitle = (TextView)findViewById(R.id.list_title);
		list_albumart=(ImageView)findViewById(R.id.list_albumart);
		list_album=(TextView)findViewById(R.id.list_album);
		list_play = (ImageView)findViewById(R.id.list_play);
		
	}
	/**
	 * Layout click handler that opens the full player, reusing an existing player screen instead
	 * of stacking a new one.
	 */
	public void showMusicPlayer(View v){
		
		Intent intent = new Intent(getApplicationContext(), MusicPlayer.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.no_animaion);
		
	}
	/**
	 * Sends the service the same message that playNextSong sends; it does nothing when the service
	 * has no handler.
	 */
	public void listPlayNext(View v){
		
		if(MusicPlayerService.mMyServiceHandler!=null){
			
			Message msg = new Message();
			msg.what=1;
			msg.obj=1;
			MusicPlayerService.mMyServiceHandler.sendMessage(msg);
		}
		
	}
	/**
	 * Toggles the shared MediaPlayer directly and keeps the static isplaying flag and the button
	 * icon in step with it.
	 */
	public void listPlayOrPause(View v){
		
		if(MusicPlayerService.mMyServiceHandler!=null){
			
			if(MusicPlayerService.mp.isPlaying()){
				
				MusicPlayerService.isplaying=false;
				list_play.setImageResource(R.drawable.play_button_selector);
				MusicPlayerService.mp.pause();
			}
			else{
				MusicPlayerService.isplaying=true;
				list_play.setImageResource(R.drawable.pause_button_selector);
				MusicPlayerService.mp.start();
				// On resume, the current song is removed from recentlist and appended again, so it
				// ends up as the last entry.
				MainPage.recentlist.remove(MainPage.currentPlaySource.get(MusicPlayerService.position));
				MainPage.recentlist.add(MainPage.recentlist.size(), MainPage.currentPlaySource.get(MusicPlayerService.position));
			}
		}
		
	}
	
	/**
	 * With an empty play source it shows a placeholder and disables play. Otherwise it shows the
	 * song at the service position and loads its album art in the background. Callers catch the
	 * declared exception.
	 */
	private void updateMiniplayer() throws Exception{
		
		if(MainPage.currentPlaySource.size()==0){
			list_songtitle.setText("Oneclick Scan to add songs");
			list_album.setText("IntelliPlay");
			list_play.setImageResource(R.drawable.play_button_selector);
			list_play.setEnabled(false);
			Bitmap bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.music);
			list_albumart.setImageBitmap(bitmap);
			
		}
		else if(MainPage.currentPlaySource.size()>=MusicPlayerService.position)
		{
			SongsDetails sng= MainPage.currentPlaySource.get(MusicPlayerService.position);
			list_songtitle.setText(sng.getTitle());
			
			list_album.setText(sng.getAlbum());
			if(MusicPlayerService.isplaying)
				list_play.setImageResource(R.drawable.pause_button_selector);
			else
				list_play.setImageResource(R.drawable.play_button_selector);
			new AlbumArtUpdater(getApplicationContext(), background, list_albumart).execute();
		}
		
	}
	
	/**
	 * Removes the song's path from the favorite set, then removes it from the shown list.
	 * updateFavoriteList also keeps playback aligned when favorites are the play source. The
	 * result is saved by FavoriteSerializer.
	 */
	private void removeMusic(int pos,SongsDetails sng){
		
		MainPage.favoriteList.remove(sng.getPath());
		// Re-read because another screen may have changed the play source since this screen cached
		// it.
		playingFrom = preferences.getString("PlayingFrom", "SongsList");
		if (playingFrom.equals("Favorites"))
			updateFavoriteList(sng,pos);
		else {
			MainPage.currentFavorites.remove(pos);
			songsListadapter.notifyDataSetChanged();
		}
		
		if(MainPage.favoriteList.size()==0){
			
			AnimateHeart();
		}
		
		new FavoriteSerializer(this).execute();
		
	}
	/**
	 * The order of the addActionItem calls below defines the indices the quick action listener
	 * switches on.
	 */
	private void addMenuItems(){
		
		ActionItem share = new ActionItem();
		share.setTitle("Share");
		share.setIcon(getResources().getDrawable(R.drawable.ic_share));
		
		ActionItem addto = new ActionItem();
		addto.setTitle("Add to");
		addto.setIcon(getResources().getDrawable(R.drawable.ic_addto));
		
		ActionItem ringtone = new ActionItem();
		ringtone.setTitle("Ringtone");
		ringtone.setIcon(getResources().getDrawable(R.drawable.ic_ringtone));
		
		ActionItem details = new ActionItem();
		details.setTitle("Details");
		details.setIcon(getResources().getDrawable(R.drawable.ic_details));
		
		mQuickAction.addActionItem(share);
		mQuickAction.addActionItem(addto);
		mQuickAction.addActionItem(ringtone);
		mQuickAction.addActionItem(details);
	}
	/**
	 * Asks for confirmation in a dialog that cannot be cancelled by tapping outside; only OK
	 * clears the list.
	 */
	public void clearList(View v){
		
		final Dialog dialog=new Dialog(this);
		dialog.setContentView(R.layout.dialog_clear_songslist);
		dialog.setTitle("Clear Favorite List");
		dialog.setCancelable(false);
		
		dialog.findViewById(R.id.clear_list_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
			}
		});
		
		dialog.findViewById(R.id.clear_list_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// The clearing is done by MusicDeleteManager; this screen only refreshes the
				// adapter and shows the empty state.
				delete_manager.clearFavoriteList();
				songsListadapter.notifyDataSetChanged();
				dialog.dismiss();
				AnimateHeart();
			}
		});
		
		dialog.show();
		
		
	}
	
	/**
	 * Builds the receiver for the player status broadcast, keyed on the "play_status" extra:
	 * "error", "pause" or anything else. Registration is done in onResume.
	 */
	private void registerStatusReciever(){
		
		intentFilter = new IntentFilter("com.dorrimex.intelliplay.STATUS");
		mReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				
				String play_status = intent.getStringExtra("play_status");
				// On error the mini player is refreshed to the current song, but play stays
				// disabled.
				if(play_status.equals("error")){
					list_play.setImageResource(R.drawable.play_button_selector);
					if(MainPage.currentPlaySource.size()!=0){
						
						try {
							updateMiniplayer();
						} catch (Exception e) {
						}
						list_play.setEnabled(false);
					}
				}
				
				else if(play_status.equals("pause")){
					list_play.setImageResource(R.drawable.play_button_selector);
					
				}
				
				else {
					// Any other status, such as the "ok" sent by resetPlaySource, re-enables play
					// and refreshes the bar.
					list_play.setEnabled(true);
					try {
						updateMiniplayer();
					} catch (Exception e) {
					}
					
				}
			}
		};
		
	}
	/**
	 * Shows the empty-favorites message and starts the heart pulse animation.
	 */
	private void AnimateHeart(){
		
		
		emptymessage.setText("Empty Favorite");
		emptymessage.setVisibility(View.VISIBLE);
		Animation pulse = AnimationUtils.loadAnimation(this, R.animator.heartbeat);
		heartbeat.startAnimation(pulse);
		
		
	}
	
/**
 * Keeps the service position pointing at the same song after a removal. Example: playing index 5,
 * removing index 2 drops the position to 4.
 */
private void updateFavoriteList(SongsDetails selectedSong,int index) {
		
		
			MainPage.currentFavorites.remove(index);
			songsListadapter.notifyDataSetChanged();
			
			// Removing the playing song moves the position back one and asks the service to
			// advance, so the song that slid into the removed slot plays next. Example: playing 3
			// and removing 3 gives position 2; advancing then targets the former index 4.
			if(MusicPlayerService.position == index && MainPage.currentFavorites.size()!=0){
				
				MusicPlayerService.position--;
				playNextSong();
			}
			if(MusicPlayerService.position > index){
				
				MusicPlayerService.position--;
			}
			
			// The play source becomes the same list object as favorites, so later removals affect
			// both at once.
			MainPage.currentPlaySource = MainPage.currentFavorites;
			if(MainPage.currentPlaySource.size()== 0 ){
				
				Toast.makeText(this, "Favorite Empty", Toast.LENGTH_SHORT).show();
				resetPlaySource();
			}
			
		}
	
	
/**
 * Asks the service to advance through its handler; it does nothing when the service has no
 * handler.
 */
private void playNextSong(){
		
		if(MusicPlayerService.mMyServiceHandler!=null){
			
			Message msg = new Message();
			msg.what=1;
			msg.obj=1;
			MusicPlayerService.mMyServiceHandler.sendMessage(msg);
		}
	}
	/**
	 * Switches playback to the whole library and prepares its first song without starting it. When
	 * the library is empty it prepares the default notification sound. The "ok" broadcast makes
	 * the status receiver re-enable play and refresh the bar.
	 */
	private void resetPlaySource(){
		
		MainPage.currentPlaySource = MainPage.allSongsList;
		try {
			MusicPlayerService.position = 0;
			MusicPlayerService.mp.reset();
			if(MainPage.currentPlaySource.size() == 0)
			MusicPlayerService.mp.setDataSource(getApplicationContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			else
			MusicPlayerService.mp.setDataSource(MainPage.allSongsList.get(0).getPath());
			MusicPlayerService.mp.prepare();
		} catch (Exception e) {
		}
		// Persists "SongsList" so that later removals here no longer shift the service position.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		editor.putString("PlayingFrom", "SongsList");
		editor.commit();
		MusicPlayerService.isplaying = false;
		Intent state_intent = new Intent();
		state_intent.setAction("com.dorrimex.intelliplay.STATUS");
		state_intent.putExtra("play_status", "ok");
		sendBroadcast(state_intent);
	}
 
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int pos,
			long id) {
		selectedSong.clear();
		// While searching, pos indexes the search results, not the full favorites.
		if(inSearchMode)
			selectedSong.add(searchresult.get(pos));
		else
		   selectedSong.add(MainPage.currentFavorites.get(pos));
		
		selectSongPosition = pos;
		mQuickAction.show(v);
		mQuickAction.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
		
		// Returning true consumes the long press, so lifting the finger does not also play the song.
		return true;
	}
	private void managaeSearch(){
		listtitle=(TextView) findViewById(R.id.list_songtitle);
		listtitle.setText("Favorite");
		listclear=(ImageView) findViewById(R.id.playlist_clear);
		searchbox =(SearchView)findViewById(R.id.search_list_box);
		// Reach into the SearchView's internal layout to recolor its text field
		LinearLayout searchBar = (LinearLayout)searchbox.getChildAt(0);
		// The child indices follow the platform SearchView's internal layout; a different layout
		// would make these casts fail.
		LinearLayout searchEditFrame=(LinearLayout)searchBar.getChildAt(2);
	    LinearLayout searchPlate=(LinearLayout)searchEditFrame.getChildAt(1);
	   
	    
	    AutoCompleteTextView autoComplete = (AutoCompleteTextView) searchPlate.getChildAt(0);
	    autoComplete.setTextColor(Color.WHITE);
	  
		
		searchresult = new ArrayList<SongsDetails>();
		
    	// Restores the title, the clear button and the full favorites list. Returning false lets
    	// SearchView carry out its default close.
    	searchbox.setOnCloseListener(new SearchView.OnCloseListener() {
			
			@Override
			public boolean onClose() {
				listclear.setVisibility(View.VISIBLE);
				
		    	listtitle.setVisibility(View.VISIBLE);
		    	inSearchMode=false;
		    	
		    	songsListadapter = new CustomAdapter(MainPage.currentFavorites, Favorites.this);
		    	fvrList.setAdapter(songsListadapter);
		    	songsListadapter.notifyDataSetChanged();
		    	
				return false;
			}
		});
    	

	    final SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
	        public boolean onQueryTextChange(String newText) {
	        	
	        	// The list is detached while the search runs; onPostExecute shows its results.
	        	fvrList.setAdapter(null);
	        	// Trimmed and lowercased with the default locale to match the titles, which
	        	// doMySearch lowercases the same way.
	        	final String query = newText.trim().toLowerCase(Locale.getDefault());
	        	new doMySearch().execute(query);
	        return true;
	        }

	        public boolean onQueryTextSubmit(String query) {
	            return true;
	        }
	    };
	    // Runs on every layout pass of the search box. The inSearchMode check makes the
	    // enter-search setup run once per expansion.
	    View.OnLayoutChangeListener searchExpandHandler = new View.OnLayoutChangeListener() {

	        @Override
	        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
	            final SearchView searchView = (SearchView)v;
	            if (searchView.isIconfiedByDefault() && !searchView.isIconified() && !inSearchMode) {
	            	
	            	Log.d("", "one time click..........");
	            	listclear.setVisibility(View.INVISIBLE);
	            	listtitle.setVisibility(View.INVISIBLE);
	            	inSearchMode=true;
	            	fvrList.setAdapter(null);
	            	// The query listener is attached only after the box first expands, so typing
	            	// starts searches only in search mode.
	            	searchbox.setOnQueryTextListener(queryTextListener);
	            }
	        }
	    };
	    searchbox.addOnLayoutChangeListener(searchExpandHandler);
	}
/**
 * Adapter over whatever list it is given; building one also sets the activity's shared inflater
 * field.
 */
public class CustomAdapter extends BaseAdapter{
		
		private ArrayList<SongsDetails> data;
		Context context;
		
		
		CustomAdapter(ArrayList<SongsDetails> data,Context context){
			
			this.data=data;
			this.context = context;
			
			inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are plain positions, so an id is only meaningful for the list the adapter
			// was built with.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// Recycled rows keep their holder, but the views are still looked up on each call
			// below.
			if(convertView==null){
				
				convertView=inflater.inflate(R.layout.songs_list_frame,null);
				ViewHolder holder = new ViewHolder();
				holder.favoriteImage=(ImageView)convertView.findViewById(R.id.songslistfavorite);
				convertView.setTag(holder);
			}
			final ViewHolder holder = (ViewHolder)convertView.getTag();
			
			final ImageView favorite=(ImageView)convertView.findViewById(R.id.songslistfavorite);
			TextView title=(TextView)convertView.findViewById(R.id.folder_listsongstitle);
			final TextView album=(TextView)convertView.findViewById(R.id.folder_listsongalbum);
			final TextView duration = (TextView)convertView.findViewById(R.id.folder_listsongduration);
			final SongsDetails sng = data.get(position);
			title.setText(sng.getTitle());
			album.setText(sng.getAlbum());
			// Every row shows a filled heart because every song in this list is a favorite.
			favorite.setImageResource(R.drawable.heartred);
			duration.setText(time.milliSecondsToTimer(sng.getDuration())+"");
			// The album art URI is built from the song's album id; the loader fills the image
			// view.
			imageLoader.displayAlbumArt("content://media/external/audio/albumart/"+sng.getAlbumid(),(ImageView) convertView.findViewById(R.id.folder_songs_albumart));
		
			// Removal is wired only outside search mode, where position indexes currentFavorites
			// as removeMusic expects.
			if(!inSearchMode){
				favorite.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						favorite.startAnimation(favoriteAimation);
						removeMusic(position, sng);
						
						
						
						
					}
				});
			}
			
			
			return convertView;
		
		}
		

	}

	/**
	 * Filters favorites by title on a background thread and swaps in the results on the UI thread.
	 */
	class doMySearch extends AsyncTask<String, Void, Void>{
		// Filled off the UI thread: searchresult, which the shown list reads, changes on it only.
		private final ArrayList<SongsDetails> found = new ArrayList<SongsDetails>();

		@Override
		protected Void  doInBackground(String...query) {
		
			for(int i=0;i<MainPage.currentFavorites.size();i++){
				
			// Case-insensitive substring match on the title, for example "love" matches
			// "Lovesong". An empty query matches nothing, so clearing the box shows an empty list.
			if(MainPage.currentFavorites.get(i).getTitle().toLowerCase(Locale.getDefault()).contains(query[0]) && !query[0].equals(""))
				 	found.add(MainPage.currentFavorites.get(i));
			}
			return null;
		}
		@Override
        protected void onPostExecute(Void result) {
			// Runs on the UI thread, so the list the shown adapter reads is replaced here and
			// nowhere else.
			searchresult.clear();
			searchresult.addAll(found);
			
			songsListadapter = new CustomAdapter(searchresult, Favorites.this);
			fvrList.setAdapter(songsListadapter);
			songsListadapter.notifyDataSetChanged();
			
		}
	}
}
