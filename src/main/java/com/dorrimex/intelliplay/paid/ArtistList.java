/*
 * Shows the artists held in MainPage.artist, a map from artist name to that artist's songs, as a
 * list with a mini player at the bottom. Views are built in onCreate only when
 * MainPage.maincontext is set, and onResume finishes the activity otherwise. The search box
 * switches the list between the full map and searchresult: expanding it enters search mode, each
 * non-blank text change runs doMySearch, and closing it restores the full map. A long press
 * records the artist so the context menu can play or add its songs. Playback status broadcasts
 * refresh the mini player while the activity is in the foreground.
 */
package com.dorrimex.intelliplay.paid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class ArtistList extends Activity implements AdapterView.OnItemLongClickListener,OnSongsLoadCompleted
{
	private LayoutInflater inflater;
	private ListView artistlistview;
	private CustomAdapter artistadapter;
	private LinearLayout background;
	private SearchView searchbox;
	private IntentFilter intentFilter;
	private BroadcastReceiver mReceiver;
	/**
	 * Fills row album art; its memory cache is cleared on back and on destroy.
	 */
	AlbumArtLoader imageLoader;
	/**
	 * Cleared and refilled when each background search finishes; the adapter then shows it.
	 */
	public static TreeMap<String,ArrayList<SongsDetails>> searchresult;
	
	private TextView list_songtitle;
	private ImageView list_albumart;
	private TextView list_album;
	private ImageView list_play;
	private String artistname;
	private TextView listtitle;
	/**
	 * True from the first expansion of the search box until its close listener runs; while set,
	 * back and onResume collapse the search instead of leaving.
	 */
	private boolean inSearchMode=false;
	/**
	 * Reused list holding the long-pressed artist's songs, which the "add to" menu item passes on;
	 * it is cleared before each fill.
	 */
	ArrayList<SongsDetails> selectedArtist;
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Cleanup is wrapped because imageLoader exists only when onCreate ran with maincontext
		// set; otherwise the null access is swallowed.
		try
		{
		MainPage.removeFromActivityStack();
		AnimateFirstDisplayListener.displayedImages.clear();
		imageLoader.clearMemoryCache();
		}
		catch(Exception e){}
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// A null maincontext means onCreate built no views, so nothing here could be refreshed.
		if(MainPage.maincontext==null)
		{
			finish();
		}
		else
		{
			try
			{
				if(MainPage.artist.size()==0)
					showAddButton();
				
				artistadapter.notifyDataSetChanged();
				updateMiniplayer();
				if(MainPage.currentPlaySource.size()!=0)
					list_play.setEnabled(true);
			}
			catch(Exception e)
			{
				// Any failure while refreshing leaves the play button disabled.
				list_play.setEnabled(false);
			}
			if(inSearchMode)
			{
				// The first call clears any query text and the second collapses the view and fires
				// the close listener, which puts back the full artist list.
				searchbox.setIconified(true);
				searchbox.setIconified(true);
			}
			// Paired with the unregister in onPause, so status updates are handled only while the
			// activity is visible.
			registerReceiver(mReceiver,intentFilter);
		}
	}
	@Override
	protected void onPause() 
	{
		super.onPause();
		if(mReceiver!=null)
		{
			unregisterReceiver(mReceiver);
		}
	}
	private void registerStatusReciever()
	{
		 //  Receiver for playback status broadcasts from the player service
	    intentFilter = new IntentFilter();
	    intentFilter.addAction("com.dorrimex.intelliplay.STATUS");
	    mReceiver = new BroadcastReceiver() 
		{
		   @Override
		   public void onReceive(Context context, Intent intent) 
		   {
			   // Expects the extra to be present; "error" resets the icon and, if a queue exists,
			   // refreshes and disables play; "pause" shows the play icon; any other value
			   // refreshes the mini player.
			   String play_status=intent.getStringExtra("play_status");
			   if(play_status.equals("error"))
			   {
				   list_play.setImageResource(R.drawable.play_button_selector);
				   if(MainPage.currentPlaySource.size()!=0)
				   {
					   try 
					   {
						   updateMiniplayer();
					   } catch (Exception e){}
					   list_play.setEnabled(false);
				   }
			   }
			   else if(play_status.equals("pause"))
				   list_play.setImageResource(R.drawable.play_button_selector);
			   else
			   {
				   try
				   {
					   updateMiniplayer();
				   }
				   catch(Exception e){}
			   }
		   }
		};    
	}
	@Override
	public void onBackPressed()
	{
		// Back first leaves search mode, and only a second press closes the activity.
		if(inSearchMode)
		{
			searchbox.setIconified(true);
		}
		else
		{
			AnimateFirstDisplayListener.displayedImages.clear();
			imageLoader.clearMemoryCache();
			super.onBackPressed();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(MainPage.maincontext!=null)
		{
			setContentView(R.layout.album_list);
			MainPage.addToActivityStack(this);
			initSmallController();
			background=(LinearLayout)findViewById(R.id.albumlistbackground);
			new BackgroundManager(getApplicationContext(), background).execute();
			imageLoader=new AlbumArtLoader();
			selectedArtist=new ArrayList<SongsDetails>();
			if(MainPage.artist.size()==0)
				showAddButton();
			findViewById(R.id.albumlistback).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					ArtistList.this.onBackPressed();
				}
			});
			
			artistlistview = (ListView) findViewById(R.id.album_listview);
			artistadapter  = new CustomAdapter(MainPage.artist,this);
			artistlistview.setAdapter(artistadapter);
			artistlistview.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id)
				{
					// The artist name comes from the row's title text and is handed to the songs
					// screen as the "artistname" extra.
					String artistname=((TextView)v.findViewById(R.id.albumlisttitle)).getText().toString();
					Intent intent=new Intent(getApplicationContext(),ArtistListSongs.class);
					intent.putExtra("artistname", artistname);
					startActivity(intent);
					overridePendingTransition(R.animator.slide_in_next, R.animator.slide_out_next);
				}
			});
			// onItemLongClick returns false, so the context menu registered below still opens
			// after the artist is recorded.
			artistlistview.setOnItemLongClickListener(this);
			
			registerForContextMenu(artistlistview);
			registerStatusReciever();
			managaeSearch();
		}
	}
	private void initSmallController()
	{
		list_songtitle=(TextView)findViewById(R.id.list_title);
		 list_albumart=(ImageView)findViewById(R.id.list_albumart);
		 list_album=(TextView)findViewById(R.id.list_album);
		 list_play=(ImageView)findViewById(R.id.list_play);
	}
	public void showMusicPlayer(View v)
	{
		Intent intent=new Intent(getApplicationContext(),MusicPlayer.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up,R.anim.no_animaion);
	}
	/**
	 * Asks the running service for action 1 with payload 1; it does nothing when the service
	 * handler is not yet set.
	 */
	public void listPlayNext(View v)
	{
		if(MusicPlayerService.mMyServiceHandler!=null)
		{
			Message msg=new Message();
			msg.what=1;
			msg.obj=1;
			MusicPlayerService.mMyServiceHandler.sendMessage(msg);
		}
	}
	/**
	 * Toggles the service's player directly. On start, the current song is removed from recentlist
	 * and appended, so it appears once and last; with recentlist [A,B,C] and B playing, the result
	 * is [A,C,B].
	 */
	public void listPlayOrPause(View v)
	{
		if(MusicPlayerService.mMyServiceHandler!=null)
		{
			if(MusicPlayerService.mp.isPlaying())
			{
				MusicPlayerService.isplaying=false;
				list_play.setImageResource(R.drawable.play_button_selector);
				MusicPlayerService.mp.pause();
			}
			else
			{
				MusicPlayerService.isplaying=true;
				list_play.setImageResource(R.drawable.pause_button_selector);
				MusicPlayerService.mp.start();
				MainPage.recentlist.remove(MainPage.currentPlaySource.get(MusicPlayerService.position));
				MainPage.recentlist.add(MainPage.recentlist.size(),MainPage.currentPlaySource.get(MusicPlayerService.position));
				
			}
		}
	}
	/**
	 * An empty queue shows placeholder text and disables play; otherwise the song at
	 * MusicPlayerService.position is shown. Callers catch the exceptions this can throw.
	 */
	private void updateMiniplayer() throws Exception
	{
		if(MainPage.currentPlaySource.size()==0)
		{
			list_songtitle.setText("Oneclick Scan to add songs");
			list_album.setText("IntelliPlay");
			list_play.setImageResource(R.drawable.play_button_selector);
			list_play.setEnabled(false);
			Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.music);
			list_albumart.setImageBitmap(bitmap);
		}
		else if(MainPage.currentPlaySource.size()>=MusicPlayerService.position)
		{
			new AlbumArtUpdater(getApplicationContext(), background, list_albumart).execute();
			SongsDetails sng=MainPage.currentPlaySource.get(MusicPlayerService.position);
			list_play.setEnabled(true);
			list_songtitle.setText(sng.getTitle());
			list_album.setText(sng.getAlbum());
			// The icon follows the service's isplaying flag: pause while playing, play otherwise.
			if(MusicPlayerService.isplaying)
				list_play.setImageResource(R.drawable.pause_button_selector);
			else
				list_play.setImageResource(R.drawable.play_button_selector);
		}
	}
	/**
	 * Reveals the empty-list message and a button that runs SongsLoader with this activity as its
	 * listener; onScanCompleted hides them again.
	 */
	protected void showAddButton()
	{
		Button addsongs=(Button)findViewById(R.id.add_songs_album);
		TextView message=(TextView)findViewById(R.id.emptysongstextAlbum);
		message.setText("Empty Artist List");
		message.setVisibility(View.VISIBLE);
		addsongs.setVisibility(View.VISIBLE);
		if(MainPage.currentPlaySource.size()==0)
			list_play.setEnabled(false);
		addsongs.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				new SongsLoader(ArtistList.this).execute();
			}
		});
	}
	private void managaeSearch()
	{
		listtitle=(TextView)findViewById(R.id.rootpagetitle);
		listtitle.setText("Artist");
		searchbox=(SearchView)findViewById(R.id.search_list_box);
		// Reaches the query text field through fixed child indexes of the SearchView to color it
		// white; a different internal layout would make these casts fail.
		LinearLayout searchBar = (LinearLayout) searchbox.getChildAt(0);
	    LinearLayout searchEditFrame = (LinearLayout) searchBar.getChildAt(2);
	    LinearLayout searchPlate = (LinearLayout) searchEditFrame.getChildAt(1);
	    AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchPlate.getChildAt(0);
	    searchTextView.setTextColor(Color.WHITE); 
	    // Created once here and then only cleared and refilled, so adapters built on it see the
	    // latest search.
	    searchresult=new TreeMap<String,ArrayList<SongsDetails>>();
		searchbox.setOnCloseListener(new SearchView.OnCloseListener() 
		{
			@Override
			public boolean onClose() 
			{
				Log.d("","clod");
				listtitle.setVisibility(View.VISIBLE);
				inSearchMode=false;
				artistadapter=new CustomAdapter(MainPage.artist, ArtistList.this);
				artistlistview.setAdapter(artistadapter);
				artistadapter.notifyDataSetChanged();
				return false;
			}
		});
		SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() 
		{
		      @Override
		      public boolean onQueryTextChange(String newText) 
		      {
		    	// A blank query leaves the list detached until non-blank text arrives.
		    	if(!newText.trim().equals(""))
		    	{
		    		artistlistview.setAdapter(null);
		        	// Lowercased with the default locale, the same way doMySearch lowercases
		        	// artist keys, so "Bea" becomes "bea" and matches "Beatles".
		        	String query=newText.trim().toLowerCase(Locale.getDefault());
		        	// Each keystroke starts its own task, and each one's result replaces the list
		        	// when it finishes.
		        	new doMySearch().execute(query);
		    	
		    	}
		        return true;
		      }
		      @Override
		      public boolean onQueryTextSubmit(String query) {
		        return true;
		      }
		    };
		    
		    // Expansion is detected through layout changes; inSearchMode makes only the first
		    // change of each search session act.
		    View.OnLayoutChangeListener searchExpandHandler = new View.OnLayoutChangeListener() 
			{
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) 
				{
					SearchView searchview= (SearchView)v;
					if(searchview.isIconfiedByDefault() && !searchview.isIconified())
					{
						if(!inSearchMode)
						{
							Log.d("","one time click..........");
							listtitle.setVisibility(View.INVISIBLE);
							inSearchMode=true;
							artistlistview.setAdapter(null);
							// The query listener is attached only once the box has been expanded.
							searchbox.setOnQueryTextListener(queryTextListener);
						}
					}
				}
			};   
			
			// Add to search view
			searchbox.addOnLayoutChangeListener(searchExpandHandler);
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v,int position, long id)
	{
		artistname=((TextView)v.findViewById(R.id.albumlisttitle)).getText().toString();
		selectedArtist.clear();
		// The lookup uses the row's displayed title as the map key, so that text must equal an
		// existing key.
		selectedArtist.addAll(MainPage.artist.get(artistname));
		return false;
	}
	/**
	 * If the service is already running, it is sent action 4 with the artist name and "0";
	 * otherwise the service is started with the name as an extra.
	 */
	private void playAllSongs()
	{
		if(MusicPlayerService.mMyServiceHandler!=null)
		{
			Message msg=new Message();
			msg.what=4;
			String[] artist={artistname,"0"};
			msg.obj=artist;
			MusicPlayerService.mMyServiceHandler.sendMessage(msg);
		}
		else
		{
			Intent intent=new Intent(getApplicationContext(),MusicPlayerService.class);
			intent.putExtra("artistname",artistname);
			startService(intent); 
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning true with no items inflated leaves the options menu empty.
		return true;
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu,View v,ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater menuinflater=getMenuInflater();
		menuinflater.inflate(R.menu.list_option_menu,menu);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Handled items return true; any other item goes to the default handling.
		boolean result=true;
		switch(item.getItemId())
		{
			case R.id.list_playall:
				try
				{
					playAllSongs();
				}
				catch(Exception e)
				{
					Toast.makeText(getApplicationContext(),"Cannot play the songs",Toast.LENGTH_SHORT).show();
				}
			break;
			case R.id.list_addto:
				// Uses selectedArtist, which the long press filled before the menu opened.
				PlaylistDatabase playlist=new PlaylistDatabase(this);
				ArrayList<HashMap<String,String>> datasource=playlist.getAllPlaylist();
				MusicOptionsManager options=new MusicOptionsManager(this);
				options.addToPlaylist(playlist, datasource,selectedArtist);
				break;
				
		
		default:
			result=super.onContextItemSelected(item);
		}
		return result;
	}
	/**
	 * Lists one row per map entry in key order, showing the first song's artist, the song count
	 * and album art; each list must hold at least one song.
	 */
	public class CustomAdapter extends BaseAdapter
	{
		private TreeMap<String,ArrayList<SongsDetails>> data;
		Context context;
		CustomAdapter(TreeMap<String,ArrayList<SongsDetails>> artist,Context ctx)
		{
			data=artist;
			context=ctx;
			// Sets the activity's inflater field, so each new adapter replaces the one used by
			// getView.
			inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() 
		{
			return data.size();
		}
		@Override
		public Object getItem(int position) 
		{
			return null;
		}
		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if(convertView==null)
			{
				convertView=inflater.inflate(R.layout.album_list_frame, null);
			}
			TextView title=(TextView)convertView.findViewById(R.id.albumlisttitle);
			TextView total=(TextView)convertView.findViewById(R.id.albumlisttotal);
			// The values are copied on every call so they can be indexed by row; with keys "Adele"
			// and "Beck", position 1 gives Beck's songs.
			ArrayList<ArrayList<SongsDetails>> artists=new ArrayList<ArrayList<SongsDetails>>(data.values());
			title.setText(artists.get(position).get(0).getArtist());
			total.setText(artists.get(position).size()+"");
			
			// The album art URI is built from the first song's album id.
			imageLoader.displayAlbumArt("content://media/external/audio/albumart/"+artists.get(position).get(0).getAlbumid(), (ImageView)convertView.findViewById(R.id.albumlistalbumart));
			return convertView;
		}
	}
	
	class doMySearch extends AsyncTask<String, Void, Void>
	{
		// Filled off the UI thread: searchresult, which the shown list reads, changes on it only.
		private final TreeMap<String, ArrayList<SongsDetails>> found = new TreeMap<String, ArrayList<SongsDetails>>();
		@Override
		protected Void doInBackground(String... query) 
		{
			// Runs off the UI thread; onPostExecute copies found into the shared result map and
			// shows it.
			for (Map.Entry<String, ArrayList<SongsDetails>> artist: MainPage.artist.entrySet())
			{
				 // Case-insensitive substring match on the artist key, so the query "eat" matches
				 // "Beatles".
				 if(artist.getKey().toLowerCase(Locale.getDefault()).contains(query[0]) && !query[0].equals(""))
	           	 {
					 found.put(artist.getKey(), artist.getValue());
	           	 }
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			// Runs on the UI thread: the shared map is cleared and refilled before a new adapter
			// over it is attached.
			searchresult.clear();
			searchresult.putAll(found);
			artistadapter=new CustomAdapter(searchresult, ArtistList.this);
			artistlistview.setAdapter(artistadapter);
			artistadapter.notifyDataSetChanged();
		}
		
		
		
	}
	/**
	 * Called when the song scan finishes: it hides the empty state and refreshes the list and the
	 * mini player.
	 */
	@Override
	public void onScanCompleted() 
	{
		Button addsongs=(Button)findViewById(R.id.add_songs_album);
		TextView message=(TextView)findViewById(R.id.emptysongstextAlbum);
		message.setVisibility(View.INVISIBLE);
		addsongs.setVisibility(View.INVISIBLE);
		artistadapter.notifyDataSetChanged();
		try
		{
			updateMiniplayer();
		}
		catch(Exception e){}
	}
}
