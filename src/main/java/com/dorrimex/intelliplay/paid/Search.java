/*
 * Searches the songs, albums and artists held in MainPage's static collections as the user types,
 * and shows the matches under three section headers. Each text change starts a doMySearch task
 * that builds a fresh result list off the UI thread, then copies it into searchresult and
 * refreshes CustomAdapter, which reads that same list. Tapping a row either hands one song to
 * MusicPlayerService's handler or opens the album or artist screen. onCreate skips all setup when
 * MainPage.maincontext is null, and onResume then finishes the activity; the status receiver is
 * built in onCreate, registered in onResume and unregistered in onPause.
 */
package com.dorrimex.intelliplay.paid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

public class Search extends Activity {
	
	EditText searchbox;
	private LinearLayout background;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	Button clearsearch;
	/**
	 * Shared with CustomAdapter, whose constructor keeps this exact list, so clear and addAll on
	 * it plus notifyDataSetChanged are what change the screen.
	 */
	LinkedList<SearchDetails> searchresult;
	private ListView searchList;
	private CustomAdapter songsListadapter;
	Utilities time;
	private AlbumArtLoader imageLoader;
	private BroadcastReceiver mReceiver;
	private IntentFilter intentFilter;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If onCreate returned early, imageLoader was never assigned and clearMemoryCache throws;
		// the empty catch swallows that along with anything else here.
		try {
			MainPage.removeFromActivityStack();
			AnimateFirstDisplayListener.displayedImages.clear();
			imageLoader.clearMemoryCache();
		} catch (Exception e) {
			
		}
	}

	@Override
	protected void onResume() {
		 super.onResume();
		 // Covers the early return in onCreate: without layout, background or receiver there is
		 // nothing to resume, so the activity closes instead.
		 if(MainPage.maincontext == null)
			 finish();
		 else {
			 new BackgroundManager(getApplicationContext(),background).execute();
			 registerReceiver(mReceiver, intentFilter);
		 }
	 }

	 @Override
	 protected void onPause() {
		super.onPause();
		
		// mReceiver stays null when onCreate returned early, and then onResume registered nothing.
		if(mReceiver != null)
			unregisterReceiver(mReceiver);
	 }

	 /**
	  * Only builds the filter and receiver; registration is left to onResume and onPause, so
	  * status broadcasts are handled only while this screen is in the foreground, each one
	  * rerunning AlbumArtUpdater on the background view.
	  */
	 private void registerStatusReciever() {
			intentFilter = new IntentFilter("com.dorrimex.intelliplay.STATUS");
			mReceiver = new BroadcastReceiver() {
	            @Override
	            public void onReceive(Context context, Intent intent) {
	            	new AlbumArtUpdater(getApplicationContext(),background,null).execute();
	            }
	        };
		}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(MainPage.maincontext == null)
			return;
		setContentView(R.layout.search);
		MainPage.addToActivityStack(this);
		
		background = (LinearLayout)findViewById(R.id.searchbackground);
		
		// Runs here and again in onResume, so the background is applied on first show and
		// refreshed on every return.
		new BackgroundManager(getApplicationContext(),background).execute();
		
		findViewById(R.id.searchback).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Search.this.onBackPressed();
			}
		});
		
		searchresult = new LinkedList<SearchDetails>();
		time = new Utilities();
		imageLoader = new AlbumArtLoader();
	    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Search.this);
	    editor = sharedPreferences.edit();
		searchbox = (EditText)findViewById(R.id.searchbox);
		searchList = (ListView)findViewById(R.id.searchlist);
		clearsearch = (Button)findViewById(R.id.searchgo);
		// Passing searchresult itself, not a copy, is what lets the search task and the clear
		// button update the list.
		songsListadapter = new CustomAdapter(searchresult,Search.this);
		searchList.setAdapter(songsListadapter);
		
		
		clearsearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting empty text also fires afterTextChanged, which starts a search for "";
				// clearing here empties the list at once, then that task refills it with just the
				// three headers.
				searchbox.setText("");
				searchresult.clear();
				songsListadapter.notifyDataSetChanged();
			}
		});
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				int type = searchresult.get(position).getType();
				
				// 0: section header, 1: song, 2: album, 3: artist
				switch(type)
				{
				case 0:
					break;
				case 1:
					try {
						// A lookup object carrying only the path is used to find the full entry in
						// allSongsList; if the lookup or the later get fails, the exception is
						// printed and nothing plays.
						SongsDetails nowPlaying = new SongsDetails();
						nowPlaying.setPath(searchresult.get(position).getPath());
						int index = MainPage.allSongsList.indexOf(nowPlaying);
						ArrayList<SongsDetails> searchPlaySource = new ArrayList<SongsDetails>();
						searchPlaySource.add(MainPage.allSongsList.get(index));
						// The play source becomes a one-song list, then a message with what and
						// obj both 0 goes to the service handler and PlayingFrom is saved as
						// SearchList.
						MainPage.currentPlaySource = searchPlaySource;
						Message msg = new Message();
						msg.what = 0;
						msg.obj = 0;
						MusicPlayerService.mMyServiceHandler.sendMessage(msg);
						editor.putString("PlayingFrom", "SearchList");
						editor.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					break;
				case 2:
					// The name comes from the row's title view, which getView filled from the
					// item's title.
					String albumname = ((TextView)view.findViewById(R.id.albumlisttitle)).getText().toString();
					// Results may be older than the map, so the name is checked again before
					// opening the album screen.
					if(MainPage.album.containsKey(albumname))
					{
						Intent intent = new Intent(getApplicationContext(), AlbumListSongs.class);
						intent.putExtra("albumname", albumname);
						startActivity(intent);
						overridePendingTransition(R.animator.slide_in_next, R.animator.slide_out_next);
					}
					else
					{
						Toast.makeText(Search.this, "Album Empty", Toast.LENGTH_SHORT).show();
					}
					break;
				case 3:
					String artistname = ((TextView)view.findViewById(R.id.albumlisttitle)).getText().toString();
					if(MainPage.artist.containsKey(artistname))
					{
						Intent intent = new Intent(getApplicationContext(), ArtistListSongs.class);
						intent.putExtra("artistname", artistname);
						startActivity(intent);
						overridePendingTransition(R.animator.slide_in_next, R.animator.slide_out_next);
					}
					else
					{
						Toast.makeText(Search.this, "Artist Empty", Toast.LENGTH_SHORT).show();
					}
					break;
				}
					
			}
		});
		
		searchbox.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			} 
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String query = ""+searchbox.getText();
				// Each keystroke starts its own task and each rebuilds the whole list, so
				// whichever task finishes last decides what is shown.
				new doMySearch().execute(query);
				
			}
		});
		registerStatusReciever();
	}
	
	class doMySearch extends AsyncTask<String, Void, String>
	{
		// Filled off the UI thread: searchresult, which the shown list reads, changes on it only.
		private final LinkedList<SearchDetails> found = new LinkedList<SearchDetails>();

		@Override
		protected String doInBackground(String... query) {
			// names are compared in lower case, so the query must be too
			query[0] = query[0].toLowerCase(Locale.getDefault());
			
			// The three headers are always added, each followed by its matches; for the query "lo"
			// and a single song "Hello" the list becomes My Songs, Hello, Album, Artist.
			SearchDetails songseperator = new SearchDetails();
			songseperator.setTitle("My Songs");
			songseperator.setAlbumOrCount("");
			songseperator.setType(0);
			songseperator.setAlbumid(0);
			found.addLast(songseperator);
			
			for(SongsDetails song : MainPage.allSongsList)
			{
				// The empty-query test is needed because contains("") is true, which would
				// otherwise list every song, album and artist.
				if(song.getTitle().toLowerCase(Locale.getDefault()).contains(query[0]) && !query[0].equals(""))
				{
					SearchDetails result = new SearchDetails();
					result.setTitle(song.getTitle());
					result.setAlbumOrCount(song.getAlbum());
					result.setType(1);
					result.setAlbumid(song.getAlbumid());
					result.setPath(song.getPath());
					found.addLast(result);
				}
			}
			
			SearchDetails albumseperator = new SearchDetails();
			albumseperator.setTitle("Album");
			albumseperator.setAlbumOrCount("");
			albumseperator.setType(0);
			albumseperator.setAlbumid(0);
			found.addLast(albumseperator);
			
			for (Map.Entry<String, ArrayList<SongsDetails>> album : MainPage.album.entrySet()) {
			    if(album.getKey().toLowerCase(Locale.getDefault()).contains(query[0]) && !query[0].equals(""))
			    {
			    	SearchDetails result = new SearchDetails();
					result.setTitle(album.getKey());
					// For album and artist rows the second text is the size of the song list; the
					// art id is taken from its first song.
					result.setAlbumOrCount(""+album.getValue().size());
					result.setType(2);
					result.setAlbumid(album.getValue().get(0).getAlbumid());
					found.addLast(result);
			    }
			}
			SearchDetails artisteperator = new SearchDetails();
			artisteperator.setTitle("Artist");
			artisteperator.setAlbumOrCount("");
			artisteperator.setType(0);
			artisteperator.setAlbumid(0);
			found.addLast(artisteperator);
			
			for (Map.Entry<String, ArrayList<SongsDetails>> artist : MainPage.artist.entrySet()) {
			    if(artist.getKey().toLowerCase(Locale.getDefault()).contains(query[0]) && !query[0].equals(""))
			    {
			    	SearchDetails result = new SearchDetails();
					result.setTitle(artist.getKey());
					result.setAlbumOrCount(""+artist.getValue().size());
					result.setType(3);
					result.setAlbumid(artist.getValue().get(0).getAlbumid());
					found.addLast(result);
			    }
			}
			// The returned value is not used; onPostExecute moves found into the list and
			// refreshes it.
			return "s";
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Swapping on the UI thread means the adapter never sees a half-built list.
			searchresult.clear();
			searchresult.addAll(found);
			Log.d("size", ""+searchresult.size()); 
			songsListadapter.notifyDataSetChanged();
		}
		
	}

	public static class SearchHolder {
		public TextView title;
		public TextView album;
		public ImageView albumart;
	}

/**
 * getItem returns null, so callers read entries from searchresult directly, as the item click
 * listener does; getItemId is just the position.
 */
public class CustomAdapter extends BaseAdapter {

	Context c;
	private LinkedList<SearchDetails> data;

	CustomAdapter(LinkedList<SearchDetails> searchresult,Context c) {
		this.data = searchresult;
		this.c = c;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}
	

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is never reused.
		LayoutInflater inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = null;
		int type = data.get(position).getType();
		// Song, album and artist rows share the album row layout; type 0 and any other value get
		// the header layout, which shows only the title.
		if(type == 1 | type == 2 | type == 3)
		{
			rowView = inflater.inflate(R.layout.album_list_frame, parent, false);
			TextView title = (TextView) rowView
					.findViewById(R.id.albumlisttitle);
			TextView album = (TextView) rowView
					.findViewById(R.id.albumlisttotal);
			ImageView albumart = (ImageView) rowView.findViewById(R.id.albumlistalbumart);
			title.setText(data.get(position).getTitle());
			album.setText(data.get(position).getAlbumOrCount());
			// The art URI appends the item's album id to the media store album-art path; header
			// rows never reach this, so their id of 0 is not used.
			imageLoader.displayAlbumArt("content://media/external/audio/albumart/"+ data.get(position).getAlbumid() , albumart);
		}
		else 
		{
			rowView = inflater.inflate(R.layout.search_seperator, parent, false);
			TextView title = (TextView) rowView
					.findViewById(R.id.textSeparatorTitle);
			title.setText(data.get(position).getTitle());
		}
		return rowView;
	}
}
}
