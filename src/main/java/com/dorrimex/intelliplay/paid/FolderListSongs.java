/*
 * Lists the music files that sit directly in one folder, given in the "path" extra, and lets the
 * user play, search and act on them. onCreate builds the views and starts FolderSongsLoader, which
 * queries the media store off the UI thread, fills folderSongsList and then sets the
 * CustomAdapter. doMySearch filters that list into searchresult each time the search text changes.
 * A tap hands the whole folder list and a position to MusicPlayerService, and a long press opens a
 * QuickAction menu that works on selectedSong. A status broadcast receiver, registered in onResume
 * and unregistered in onPause, keeps the mini player in step, and the inSearchMode flag decides
 * whether list positions index searchresult or folderSongsList.
 */
package com.dorrimex.intelliplay.paid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

public class FolderListSongs extends Activity implements AdapterView.OnItemLongClickListener{

	/**
	 * Holds the folder's songs, sorted after loading. When a row is tapped it becomes
	 * MainPage.currentPlaySource, so the service plays from this same list.
	 */
	ArrayList<SongsDetails> folderSongsList;

	private ProgressDialog pDialog;
	private ListView sngList;
	private String path;

	private LinearLayout background;
	private TextView list_songtitle,list_album;
	private ImageView list_albumart,list_play;
	public static final int progress_bar_type = 0;
	/**
	 * Holds at most the one row last long-pressed; the QuickAction handlers read it as element 0.
	 */
	private ArrayList<SongsDetails> selectedSong;
	private BroadcastReceiver mReceiver;
	private QuickAction mQuickAction;
	MusicOptionsManager options;
	private CustomAdapter songsListadapter;
	Utilities time;
	/**
	 * Set from the first expansion of the search box until the box closes; while it is set, list
	 * positions refer to searchresult.
	 */
	private boolean inSearchMode = false;
	private AlbumArtLoader imageLoader;
	private SearchView searchbox;
	private ArrayList<SongsDetails> searchresult;
	private TextView listtitle;
	@Override
	public void onBackPressed()
	{ 
		// Closing the search box leaves search mode through the close listener instead of leaving
		// the screen.
		if(inSearchMode)
			searchbox.setIconified(true);
		else{
			super.onBackPressed();
			overridePendingTransition(R.animator.slide_in_back, R.animator.slide_out_back);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// onCreate skipped all setup in this case, so the screen closes itself.
		if(MainPage.maincontext==null)
		{
			finish();	
		}
		else
		{
			try{
				if(songsListadapter!=null)
				songsListadapter.notifyDataSetChanged();
				// If refreshing throws, the catch below disables the mini player's play button.
				updateMiniplayer();

				if(MainPage.currentPlaySource.size()!= 0)
					list_play.setEnabled(true);
			}catch(Exception e){
				list_play.setEnabled(false);
			}
			// Paired with the unregister in onPause, so status broadcasts reach this screen only
			// while it is in the foreground.
			registerReceiver(mReceiver,intentFilter);

		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try
		{
			MainPage.removeFromActivityStack();	
			AnimateFirstDisplayListener.displayedImages.clear();
			// If onCreate skipped setup, imageLoader is null and the exception is swallowed here.
			imageLoader.clearMemoryCache();
		} catch(Exception e){}
	}

	public void Backpress(View v)
	{
		onBackPressed();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// All setup is skipped when the main page context is gone; onResume then finishes the
		// activity.
		if(MainPage.maincontext!=null)
		{
		setContentView(R.layout.folder_list_songs);

		MainPage.addToActivityStack(this);
		
		initSmallController();

		background = (LinearLayout)findViewById(R.id.folder_songslistlayout);

		new BackgroundManager(getApplicationContext(),background).execute();

		time = new Utilities();
		mQuickAction = new QuickAction(this);
		options = new MusicOptionsManager(this);

		selectedSong = new ArrayList<SongsDetails>();

		folderSongsList = new ArrayList<SongsDetails>();
		imageLoader = new AlbumArtLoader();

		// The folder to list; managaeSearch also shows its last segment as the title.
		path = getIntent().getExtras().getString("path");

		sngList = (ListView)findViewById(R.id.folder_songslistview);
		// Runs on a background thread. folderSongsList stays empty until the loader finishes, and
		// the adapter is set only in its onPostExecute.
		new FolderSongsLoader().execute();

		sngList.setOnItemClickListener(new AdapterView.OnItemClickListener()

		{

			public void onItemClick(AdapterView<?> a, View v, int position, long id)
			{
			if(inSearchMode)
			{
					// Maps the position in the filtered list back to an index in the full folder
					// list, because the service is given folderSongsList. For example, if the
					// search shows only the 5th folder song, tap position 0 becomes 4.
					position = folderSongsList.indexOf(searchresult.get(position));	
			}
			// Replacing the shared play source here makes the position sent below index this
			// folder's list.
			MainPage.currentPlaySource = folderSongsList;
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
			editor.putString("PlayingFrom", "FolderList");
			editor.commit();

			// A running service gets message 0 with the position; otherwise the service is started
			// with the position as an extra.
			if(MusicPlayerService.mMyServiceHandler!=null)					
			{

				Message msg = new Message();
				msg.what=0;
					msg.obj=position;

				MusicPlayerService.mMyServiceHandler.sendMessage(msg);

			}				
			else
			{
				Intent intent = new Intent(getApplicationContext(), MusicPlayerService.class);
				intent.putExtra("position", position);
				startService(intent);
			}

			}
		});

		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener(){
			public void onItemClick(int pos)
			{
				// Positions follow the order in which addMenuItems adds the items: 0 Share, 1 Add
				// to, 2 Ringtone, 3 Details.
				if(pos==0){
					try{
						options.shareMusic(selectedSong.get(0).getPath(), selectedSong.get(0).getTitle());
					}catch(Exception e){
						Toast.makeText(getApplicationContext(), "Cannot share the file", Toast.LENGTH_SHORT).show();
					}
				}
				else if(pos==1)
				{
					PlaylistDatabase playlist = new PlaylistDatabase(FolderListSongs.this);
					ArrayList<HashMap<String, String>> datasource = playlist.getAllPlaylist();

					// Passes the whole selectedSong list, which holds only the long-pressed song.
					options.addToPlaylist(playlist, datasource,selectedSong);
				}
				else if(pos==2){
					try
					{
						options.setRingtone(selectedSong.get(0));
					}catch(Exception e) 
					   
					{
						Toast.makeText(getApplicationContext(), "Cannot Set as Ringtone", Toast.LENGTH_SHORT).show();
					}
				}
				else if(pos==3){	
					try{
						// Failures here are dropped without a message.
						options.showMusicDetails(selectedSong.get(0));			

					}catch(Exception e){}

				}
			}
		});
		// Must run after mQuickAction exists, since the listener above relies on the item order
		// set there.
		addMenuItems();
		sngList.setOnItemLongClickListener(this);
		registerForContextMenu(sngList);
		// Only builds the receiver and its filter; the registration happens in onResume, which
		// runs after onCreate.
		registerStatusReciever();		
		managaeSearch();
		}

	}
	
	private void initSmallController()
	{
		list_songtitle = (TextView)findViewById(R.id.list_title);
		list_albumart = (ImageView) findViewById(R.id.list_albumart);
		list_album = (TextView)findViewById(R.id.list_album);
		list_play = (ImageView)findViewById(R.id.list_play);
	}

	public void showMusicPlayer(View v)
	{
		Intent intent = new Intent(getApplicationContext(), MusicPlayer.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.no_animaion);
	}

	public void listPlayNext(View v)
	{
		if (MusicPlayerService.mMyServiceHandler != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = 1;
			MusicPlayerService.mMyServiceHandler.sendMessage(msg);
		}
	}

	public void listPlayOrPause(View v)
	{
		if (MusicPlayerService.mMyServiceHandler != null) {
			// With no service handler the button does nothing. Otherwise it toggles the shared
			// MediaPlayer directly and keeps the static isplaying flag and the icon in step with
			// it.
			if (MusicPlayerService.mp.isPlaying()) {
				MusicPlayerService.isplaying = false;

				list_play.setImageResource(R.drawable.play_button_selector);

				MusicPlayerService.mp.pause();

			} else {
				MusicPlayerService.isplaying = true;
				list_play.setImageResource(R.drawable.pause_button_selector);

				MusicPlayerService.mp.start();

				// Moves the current song to the end of the recent list; removing it first keeps it
				// from appearing twice.
				MainPage.recentlist.remove(MainPage.currentPlaySource.get(MusicPlayerService.position));
				MainPage.recentlist.add(MainPage.recentlist.size(),
						MainPage.currentPlaySource.get(MusicPlayerService.position));

			}
		}
	}

	/**
	 * Reads shared static player state, and every caller wraps it in a try/catch.
	 */
	private void updateMiniplayer() throws Exception {

		// With nothing queued, the mini player shows a placeholder and a disabled play button.
		if (MainPage.currentPlaySource.size() == 0) {

			list_songtitle.setText("Oneclick Scan to add songs");
			list_album.setText("IntelliPlay");
			list_play.setImageResource(R.drawable.play_button_selector);
			list_play.setEnabled(false);
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.music);
			list_albumart.setImageBitmap(bitmap);

		} else {
			// Skips the update when the service position is past the end of the current source,
			// for example position 7 with only 5 songs.
			if (MainPage.currentPlaySource.size() > MusicPlayerService.position) {
				SongsDetails sng = MainPage.currentPlaySource.get(MusicPlayerService.position);

				list_play.setEnabled(true);

				list_songtitle.setText(sng.getTitle());	
				list_album.setText(sng.getAlbum());

				if (MusicPlayerService.isplaying)
					list_play.setImageResource(R.drawable.pause_button_selector);

				else
					list_play.setImageResource(R.drawable.play_button_selector);


				// Album art loads asynchronously into the mini player's image and the screen
				// background.
				new AlbumArtUpdater(getApplicationContext(),background,list_albumart).execute();	
			}			
		}
	}
	/**
	 * The order of the addActionItem calls fixes the indexes that the QuickAction listener in
	 * onCreate switches on.
	 */
	private void addMenuItems()
	{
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
	private IntentFilter intentFilter;

	private void registerStatusReciever()
	{


		intentFilter = new IntentFilter("com.dorrimex.intelliplay.STATUS");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String play_status = intent.getStringExtra("play_status");
				// An "error" status resets the icon to play. When songs are queued, it refreshes
				// the mini player but then leaves play disabled.
				if (play_status.equals("error")) {
					list_play.setImageResource(R.drawable.play_button_selector);
					if (MainPage.currentPlaySource.size() != 0)
					{
						try {
							updateMiniplayer();
						} catch (Exception e) {
						}
						list_play.setEnabled(false);
					}




				} else if (play_status.equals("pause")) {
					list_play.setImageResource(R.drawable.play_button_selector);

				} else {

					// Any other status refreshes the whole mini player from shared state.
					try {
						updateMiniplayer();
					} catch (Exception e) {

					}

				}
			}
		};

	}


		private void managaeSearch()
		{  

			listtitle = (TextView)findViewById(R.id.folder_songtitle);
			// The title is the text after the last separator, so "/sdcard/Music/Rock" shows
			// "Rock".
			listtitle.setText(path.substring(path.lastIndexOf(File.separator)+1,path.length()));
			searchbox = (SearchView)findViewById(R.id.search_list_box);
			
			// Reaches into the SearchView's internal layout to colour its text field
			LinearLayout searchBar = (LinearLayout) searchbox.getChildAt(0);
			// The child indexes 0, 2 and 1, then 0, follow the platform SearchView's internal view
			// tree.
			LinearLayout searchEditFrame = (LinearLayout) searchBar.getChildAt(2);
			LinearLayout searchPlate = (LinearLayout) searchEditFrame.getChildAt(1);
			AutoCompleteTextView autoComplete = (AutoCompleteTextView) searchPlate.getChildAt(0);
			autoComplete.setTextColor(Color.WHITE);

			searchresult = new ArrayList<SongsDetails>();

			searchbox.setOnCloseListener(new SearchView.OnCloseListener() {
				@Override
				public boolean onClose() {

					Log.d("", "clod");
					listtitle.setVisibility(View.VISIBLE);
					inSearchMode = false;
					// Restores the full folder list with a fresh adapter, because search replaced
					// the adapter with one over searchresult.
					songsListadapter = new CustomAdapter(FolderListSongs.this,folderSongsList);
					sngList.setAdapter(songsListadapter);
					songsListadapter.notifyDataSetChanged();	
					// Returning false lets the SearchView go on with its default close behaviour.
					return false;
				}               
			});

			SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener()
			{
				@Override
				public boolean onQueryTextChange(String newText) {

					// The list stays empty while the search runs; doMySearch's onPostExecute puts
					// the new adapter in place.
					sngList.setAdapter(null);
					// Lowercasing with the same default locale used in doMySearch makes the match
					// case-insensitive, so "ROCK" matches "Rock Me".
					String query = newText.trim().toLowerCase(Locale.getDefault());
					new doMySearch().execute(query);

					return true;
				}

				@Override
				public boolean onQueryTextSubmit(String query)
				{
					// Submitting adds nothing, because results already follow each text change.
					return true;
				}
			};
			// Enters search mode the first time the search box is expanded
			searchbox.addOnLayoutChangeListener( 
					new View.OnLayoutChangeListener() {
						@Override
						public void onLayoutChange(View v,
								int left, int top, int right, int bottom,
								int oldLeft, int oldTop, int oldRight, int oldBottom) {
							SearchView search = (SearchView)v;

							// Layout changes fire repeatedly. The inSearchMode check makes this
							// block run once per expansion, and onClose resets the flag.
							if (search.isIconfiedByDefault() && !search.isIconified() && !inSearchMode) { 

								Log.d("", "one time click..........");
								listtitle.setVisibility(View.INVISIBLE);
								inSearchMode = true;
								sngList.setAdapter(null);
								// Typing has an effect only after this point, because the query
								// listener is attached only here.
								searchbox.setOnQueryTextListener(queryTextListener);
							}
						}
					}
					);

		}
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, int pos,long id)
		{
			// Cleared first so the list never holds more than the pressed song.
			selectedSong.clear();
			if(inSearchMode)
				selectedSong.add(searchresult.get(pos));
			else
				selectedSong.add(folderSongsList.get(pos));
			mQuickAction.show(v);
			mQuickAction.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
			// Returning true consumes the long press, so lifting the finger does not also play the song.
			return true;
		}

	class CustomAdapter extends BaseAdapter 
	{
		Context context;
		ArrayList<SongsDetails> song;

		public CustomAdapter(Context context, ArrayList<SongsDetails> items)
		{
			this.context = context;
			song = items;
		}
		@Override
		public int getCount()
		{
			return song.size();
		}
		@Override
		public Object getItem(int position) {
			return song.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handlers use positions, not ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater mInflater = (LayoutInflater)
					context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final ViewHolder holder;
			if (convertView == null) {
				// A row is inflated only when no recycled view is offered; recycled rows reuse the
				// ViewHolder stored as their tag and skip the lookups.
				convertView = mInflater.inflate(R.layout.folder_list_songs_row, null);
				holder = new ViewHolder();

				holder.songTitle = (TextView)convertView.findViewById(R.id.folder_listsongstitle);
				holder.SongAlbum =  (TextView)convertView.findViewById(R.id.folder_listsongalbum);
				holder.SongDuration = (TextView)convertView.findViewById(R.id.folder_listsongduration);
				holder.Songsalbumart = (ImageView)convertView.findViewById(R.id.folder_songs_albumart);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			SongsDetails currentSong = song.get(position);

			holder.songTitle.setText(currentSong.getTitle());
			holder.SongAlbum.setText(currentSong.getAlbum());
			// The duration is stored in milliseconds and formatted by Utilities.
			holder.SongDuration.setText(time.milliSecondsToTimer(currentSong.getDuration())+"");

			// The URI is the media store album-art base plus the album id, so album id 12 gives
			// ".../albumart/12".
			imageLoader.displayAlbumArt("content://media/external/audio/albumart/"+currentSong.getAlbumid(),
					holder.Songsalbumart);	   	

			return convertView;
		}
		private class ViewHolder {

			TextView songTitle,SongAlbum,SongDuration;
			ImageView Songsalbumart;

		}
	}
	/**
	 * Fills folderSongsList with the folder's songs behind a modal progress dialog, then hands the
	 * list to a new adapter.
	 */
	class FolderSongsLoader extends AsyncTask<Void, Integer, Void> {

		long total = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(FolderListSongs.this);
			pDialog.setMessage("Opening Folder...");
			pDialog.setIndeterminate(false);
			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// The dialog can't be cancelled; it stays until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {


			// The folder's direct entries are read only to find its subfolders.
			File[] files =  new File(path).listFiles();

			// Only songs directly inside this folder: subfolders are excluded
			StringBuilder sb = new StringBuilder();
			ArrayList<String> selectionArgs = new ArrayList<String>();
			// IS_MUSIC != 0 keeps rows the media store marks as music. DATA LIKE "path/%" keeps
			// files under the folder at any depth.
			sb.append(MediaStore.Audio.Media.IS_MUSIC +" != 0 AND " + MediaStore.Audio.Media.DATA + " LIKE ?");
			selectionArgs.add(path+"/%");

			for (File file : files) {
				if (file.isDirectory()) {
					// Each subfolder adds a NOT LIKE clause and an argument, in the same order as
					// the placeholders. For example, folder /m with subfolder /m/live gives DATA
					// LIKE "/m/%" AND DATA NOT LIKE "/m/live/%".
					sb.append(" AND " + MediaStore.Audio.Media.DATA + " NOT LIKE ?");
					selectionArgs.add(file.getAbsolutePath()+"/%");
				}
			}

			String previous=""; 
			String selection = sb.toString();
			Log.d("sdsds", selection);
			// The loop reads columns by index, so this order must stay: 0 id, 1 path, 2 title, 3
			// size, 4 artist, 5 album, 6 duration, 7 album id, 8 album key.
			String[] proj = { MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.SIZE,
					MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.ALBUM,
					MediaStore.Audio.Media.DURATION,
					MediaStore.Audio.Media.ALBUM_ID,
					MediaStore.Audio.Media.ALBUM_KEY
			};

			// Sorting by path puts rows with the same path next to each other, which the
			// previous-path check below relies on.
			Cursor cursor= getApplicationContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					proj,selection ,selectionArgs.toArray(new String[selectionArgs.size()]), MediaStore.Audio.Media.DATA+" ASC");

			int length = cursor.getCount();
			pDialog.setMax(length);

			int scanned=0;cursor.moveToFirst();


			while(!cursor.isAfterLast()) {

				scanned++;


				// Skips a row whose path equals the previous row's, and any track of 5000 ms or
				// less, such as a 4-second clip.
				if(!(previous.equals(cursor.getString(1))) && cursor.getInt(6)>5000)
				{
					SongsDetails newsong = new SongsDetails();	    		 

					newsong.setId(cursor.getString(0));
					newsong.setPath(cursor.getString(1));
					newsong.setTitle(cursor.getString(2));
					newsong.setSize(cursor.getString(3));
					// Appending "" turns a null artist, album or key into the text "null".
					newsong.setArtist(cursor.getString(4)+"");  	 
					newsong.setAlbum(cursor.getString(5)+"");
					newsong.setDuration(cursor.getInt(6));
					newsong.setAlbumid (cursor.getLong(7));
					newsong.setAlbumKey(cursor.getString(8)+"");

					folderSongsList.add(newsong);
					// total counts the kept songs, and progress is published only when a song is
					// kept.
					total++;publishProgress(scanned*length/length);
				}

				previous=cursor.getString(1);
				cursor.moveToNext();
			}
			cursor.close();

			// Sorting by SongsDetails' natural ordering replaces the path order from the query.
			Collections.sort(folderSongsList);

			return null;
		}

		protected void onProgressUpdate(Integer... x)
		{
			pDialog.setProgress(x[0]);
		}

		protected void onPostExecute(Void args)
		{	
			super.onPostExecute(args);
			// The list view is looked up again before the adapter is set, and the dialog is
			// dismissed after.
			sngList = (ListView)findViewById(R.id.folder_songslistview);
			songsListadapter = new CustomAdapter(FolderListSongs.this,folderSongsList);
			sngList.setAdapter(songsListadapter);

			pDialog.dismiss();

		}

	}



	/**
	 * Filters folderSongsList by a title substring for one query.
	 */
	class doMySearch extends AsyncTask<String,  Void,Void> {
		// Filled off the UI thread: searchresult, which the shown list reads, changes on it only.
		private final ArrayList<SongsDetails> found = new ArrayList<SongsDetails>();

		protected Void doInBackground(String... query) {
			// The search runs on a background thread. searchresult is refilled and the adapter
			// over it created only in onPostExecute.

			for (int i = 0; i < folderSongsList.size(); i++) {

				// An empty query matches nothing, so clearing the box shows an empty list rather
				// than every song.
				if (folderSongsList.get(i).getTitle().toLowerCase(Locale.getDefault()).contains(query[0])&&!query[0].equals(""))
				{ 	
					found.add(folderSongsList.get(i));
				}
			}
			return null;
		}

		protected void onPostExecute (Void result) {
			// The click handlers index this same list, so their positions match the rows just
			// shown.
			searchresult.clear();
			searchresult.addAll(found);

			songsListadapter = new CustomAdapter(FolderListSongs.this,searchresult);
			sngList.setAdapter(songsListadapter);
			songsListadapter.notifyDataSetChanged();

		}
	}
}
