/*
 * Shows every album in MainPage.album (album name mapped to its songs), with a mini-player bar, a
 * search box and a long-press menu. Setup in onCreate runs only when MainPage.maincontext is set;
 * otherwise onResume closes the activity. Play-status broadcasts are received only between
 * onResume and onPause, and they refresh the mini player. Expanding the search view empties the
 * list and attaches the query listener, each text change runs doMySearch, whose result replaces
 * the adapter, and closing the search restores the full map. A long press records the album name
 * and its songs before the context menu acts on them.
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
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class AlbumList extends Activity implements OnItemLongClickListener,
		OnSongsLoadCompleted {

	private ListView albumlistview;
	private CustomAdapter albumadapter;
	private LayoutInflater inflater;
	/**
	 * Filtered map reused across searches; it backs the adapter while search results are shown.
	 */
	private TreeMap<String, ArrayList<SongsDetails>> searchresult;
	private TextView listtitle;

	private SearchView searchbox;
	/**
	 * Set on the first expansion of the search view and cleared on close; the back button and
	 * onResume check it.
	 */
	private boolean inSearchMode = false;

	private LinearLayout background;

	private ImageView list_albumart;

	private TextView list_songtitle;

	private TextView list_album;

	private ImageView list_play;
	ArrayList<HashMap<String, String>> datasource;
	/**
	 * Filled by onItemLongClick just before the context menu opens, then passed to the
	 * add-to-playlist option.
	 */
	ArrayList<SongsDetails> selectedAlbum;
	PlaylistDatabase playlist;
	private IntentFilter intentFilter;
	private BroadcastReceiver mReceiver;
	MusicOptionsManager options;
	private AlbumArtLoader imageLoader;
	/**
	 * Set by a long press and read by playAllSongs.
	 */
	String albumname;

	@Override
	protected void onResume() {

		super.onResume();
		// A null maincontext means onCreate skipped all setup, so the views are null and the
		// activity just closes.
		if (MainPage.maincontext == null) {
			this.finish();
		} else {
			// Any failure while refreshing disables the mini-player play button instead of
			// crashing the resume.
			try {
				if (MainPage.album.size() == 0) {
					showAddButton();
				}
				albumadapter.notifyDataSetChanged();
				updateMiniplayer();
				if (MainPage.currentPlaySource.size() != 0) {
					list_play.setEnabled(true);
				}
			} catch (Exception e) {
				list_play.setEnabled(false);
			}

			if (inSearchMode) {
				searchbox.setIconified(true);
				searchbox.setIconified(true);
			}

			// Paired with unregisterReceiver in onPause, so status updates arrive only while this
			// screen is in front.
			registerReceiver(mReceiver, intentFilter);
		}

	}

	@Override
	protected void onPause() {

		super.onPause();
		// mReceiver stays null when onCreate skipped setup, and then there is nothing to
		// unregister.
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
	}

	private void registerStatusReciever() {
		intentFilter = new IntentFilter(
				"com.dorrimex.intelliplay.STATUS");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// "exit" closes the activity, "error" resets and disables the play button, "pause"
				// shows the play icon, and any other status refreshes the mini player.
				String play_status = intent.getStringExtra("play_status");
				if (play_status.equals("exit")) {
					
					AlbumList.this.finish();
				} else if (play_status.equals("error")) {
					list_play
							.setImageResource(R.drawable.play_button_selector);
					if (MainPage.currentPlaySource.size() != 0) {
						try {
							updateMiniplayer();
						} catch (Exception e) {

						}
						list_play.setEnabled(false);
					}

				} else if (play_status.equals("pause")) {
					list_play.setImageResource(R.drawable.play_button_selector);
				} else {
					try {
						
						updateMiniplayer();
					} catch (Exception e) {
						
					}
				}
			}

		};

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		try {
			// Undoes the addToActivityStack call made in onCreate.
			MainPage.removeFromActivityStack();
		} catch (Exception e) {

		}

	}

	@Override
	public void onBackPressed() {
		// While searching, back collapses the search view instead of leaving the screen.
		if (inSearchMode) {
			searchbox.setIconified(true);
		} else {
			// Clears the record of images already faded in, together with the loader's memory
			// cache, before leaving.
			AnimateFirstDisplayListener.displayedImages.clear();
			imageLoader.clearMemoryCache();
			super.onBackPressed();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (MainPage.maincontext != null) {
			setContentView(R.layout.album_list);
			MainPage.addToActivityStack(this);
			initSmallController();
			imageLoader = new AlbumArtLoader();
			selectedAlbum = new ArrayList<SongsDetails>();
			options = new MusicOptionsManager(this);

			background = (LinearLayout) findViewById(R.id.albumlistbackground);
			new BackgroundManager(getApplicationContext(), background)
					.execute();

			// Back button
			findViewById(R.id.albumlistback).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AlbumList.this.onBackPressed();

						}
					});

			albumlistview = (ListView) findViewById(R.id.album_listview);
			
			// The adapter reads the shared MainPage.album map directly, so notifyDataSetChanged
			// picks up albums added by a scan.
			albumadapter = new CustomAdapter(MainPage.album,AlbumList.this);
			albumlistview.setAdapter(albumadapter);

			if (MainPage.album.size() == 0) {
				showAddButton();
			}

			albumlistview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					
					// The album name comes from the row's title view rather than the position, so
					// it is correct in the filtered search list too.
					String albumname = ((TextView) v.findViewById(R.id.albumlisttitle))
							.getText().toString();
					Intent intent = new Intent(getApplicationContext(),
							AlbumListSongs.class);
					intent.putExtra("albumname", albumname);
					
					startActivity(intent);
					
					overridePendingTransition(
							R.animator.slide_in_next,
							R.animator.slide_out_next);

				}
			});

			albumlistview.setOnItemLongClickListener(this);
			// The long-click handler runs first and returns false, so this context menu still
			// opens with selectedAlbum already filled.
			registerForContextMenu(albumlistview);

			registerStatusReciever();

			managaeSearch();
		}

	}

	private void initSmallController() {

		list_songtitle = (TextView) findViewById(R.id.list_title);
		list_albumart = (ImageView) findViewById(R.id.list_albumart);
		list_album = (TextView) findViewById(R.id.list_album);
		list_play = (ImageView) findViewById(R.id.list_play);

	}

	public void showMusicPlayer(View v) {
		Intent intent = new Intent(getApplicationContext(), MusicPlayer.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.no_animaion);
	}

	public void listPlayNext(View v) {
		// When the service is not running, the button does nothing.
		if (MusicPlayerService.mMyServiceHandler != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = 1;
			MusicPlayerService.mMyServiceHandler.sendMessage(msg);
		}
	}

	// play or pause function
	public void listPlayOrPause(View v) {
		if (MusicPlayerService.mMyServiceHandler != null) {

			// Toggles the service's MediaPlayer directly and keeps the shared isplaying flag in
			// step with it.
			if (MusicPlayerService.mp.isPlaying()) {
				MusicPlayerService.isplaying = false;
				list_play.setImageResource(R.drawable.play_button_selector);
				MusicPlayerService.mp.pause();
			} else {
				MusicPlayerService.isplaying = true;
				list_play.setImageResource(R.drawable.pause_button_selector);
				MusicPlayerService.mp.start();
				// Removes the first occurrence of the current song and appends it, so the most
				// recently played song ends up last.
				MainPage.recentlist.remove(MainPage.currentPlaySource
						.get(MusicPlayerService.position));
				MainPage.recentlist.add(MainPage.recentlist.size(),
						MainPage.currentPlaySource
								.get(MusicPlayerService.position));
			}
		}
	}

	/**
	 * Throws on inconsistent player state; every caller catches and ignores the exception.
	 */
	private void updateMiniplayer() throws Exception {
		// With nothing queued, placeholder text and art are shown and play is disabled.
		if (MainPage.currentPlaySource.size() == 0) {
			list_songtitle.setText("Oneclick Scan to add songs");
			list_album.setText("IntelliPlay");
			list_play.setImageResource(R.drawable.play_button_selector);
			list_play.setEnabled(false);
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.music);
			list_albumart.setImageBitmap(bitmap);
		} else if (MainPage.currentPlaySource.size() >= MusicPlayerService.position) {
			// Art and background load asynchronously, while the title, album and play icon are set
			// at once.
			new AlbumArtUpdater(getApplicationContext(), background,
					list_albumart).execute();
			SongsDetails sng = MainPage.currentPlaySource
					.get(MusicPlayerService.position);
			list_play.setEnabled(true);

			list_songtitle.setText((sng.getTitle()));
			list_album.setText(sng.getAlbum());
			if (MusicPlayerService.isplaying) {
				list_play
						.setImageResource(R.drawable.pause_button_selector);

			} else {
				list_play.setImageResource(R.drawable.play_button_selector);
			}
		}
	}

	protected void showAddButton() { // add some songs if there isn't any songs
										// in the library

		Button addsongs = (Button) findViewById(R.id.add_songs_album);
		TextView message = (TextView) findViewById(R.id.emptysongstextAlbum);
		message.setText("Empty Album List");
		message.setVisibility(View.VISIBLE);
		addsongs.setVisibility(View.VISIBLE);
		// Play stays enabled if songs are queued, even when the album list is empty.
		if (MainPage.currentPlaySource.size() == 0) {
			list_play.setEnabled(false);
		}
		addsongs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// AlbumList implements OnSongsLoadCompleted, and its onScanCompleted hides this
				// button again.
				new SongsLoader(AlbumList.this).execute();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> listView, View v, int pos,
			long id) {
		albumname = ((TextView) v.findViewById(R.id.albumlisttitle)).getText()
				.toString();
		selectedAlbum.clear();
		// The row title is the first song's album, which getView set, and this lookup expects it
		// to equal the map key.
		selectedAlbum.addAll(MainPage.album.get(albumname));
		// Returning false leaves the event unconsumed, so the context menu opens.
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_option_menu, menu);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		int item_id = item.getItemId();

		boolean result = true;
		switch (item_id) {
		case R.id.list_playall:
			try {
				playAllSongs();
			} catch (Exception e) {
				// Any failure while starting playback is reported with a toast.
				Toast.makeText(getApplicationContext(),
						"Cannot play the songs", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.list_addto:
			// The playlist list is read fresh each time, so newly created playlists appear.
			playlist = new PlaylistDatabase(this);
			datasource = playlist.getAllPlaylist();
			options.addToPlaylist(playlist, datasource, selectedAlbum);

			break;

		default:
			result = super.onContextItemSelected(item);
		}
		return result;

	}

	private void playAllSongs() {
		if (MusicPlayerService.mMyServiceHandler != null) {
			Message msg = new Message();
			msg.what = 3;
			// The album name and "0" are sent to the running service; when no handler exists, the
			// service is started with the album name as an extra instead.
			String[] album = new String[2];
			album[0] = albumname;
			album[1]="0";
			msg.obj = album;
			MusicPlayerService.mMyServiceHandler.sendMessage(msg);

		} else {
			Intent intent = new Intent(getApplicationContext(),
					MusicPlayerService.class);
			intent.putExtra("albumname", albumname);
			startService(intent);
		}

	}
	private void managaeSearch() {

		listtitle = (TextView) findViewById(R.id.rootpagetitle);
		listtitle.setText("Album");
		searchbox = (SearchView) findViewById(R.id.search_list_box);

		// changing text color

		LinearLayout searchBar = (LinearLayout) searchbox.getChildAt(0);
		// Walks the SearchView's internal children by fixed index to reach its text field; if that
		// layout differs, these casts fail.
		LinearLayout searchEditFrame = (LinearLayout) searchBar.getChildAt(2);
		LinearLayout searchPlate = (LinearLayout) searchEditFrame.getChildAt(1);
		AutoCompleteTextView autoComplete = (AutoCompleteTextView) searchPlate
				.getChildAt(0);
		autoComplete.setTextColor(Color.WHITE);
		searchresult = new TreeMap<String, ArrayList<SongsDetails>>();
		searchbox.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {
				Log.d("", "clod");
				listtitle.setVisibility(View.VISIBLE);
				inSearchMode = false;
				albumadapter = new CustomAdapter(MainPage.album,AlbumList.this);
				albumlistview.setAdapter(AlbumList.this.albumadapter);
				albumadapter.notifyDataSetChanged();
				return false;
			}
		});

		OnQueryTextListener queryTextListener = new OnQueryTextListener() {
			public boolean onQueryTextChange(String newText) {

				// Blank input keeps the current list; otherwise the query is trimmed and
				// lower-cased, so "  Abbey " becomes "abbey".
				if (!newText.trim().equals("")) {
					albumlistview.setAdapter(null);
					String query = newText.trim().toLowerCase(Locale.getDefault());
					new doMySearch().execute(query);
				}
				return true;
			}

			public boolean onQueryTextSubmit(String query) {

				return true;
			}
		};

		OnLayoutChangeListener searchExpandHandler = new OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View parentView, int left, int top,
					int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				SearchView searchView = (SearchView) parentView;
				// Layout changes fire often; the inSearchMode guard makes this setup run once per
				// expansion.
				if (searchView.isIconfiedByDefault() && !searchView.isIconified()) {
					if (!inSearchMode) { // one time click
						Log.d("", "one time click..........");
						listtitle.setVisibility(View.INVISIBLE);
						inSearchMode = true;
						albumlistview.setAdapter(null);
						searchbox.setOnQueryTextListener(queryTextListener);
					}
				}

			}

		};
		searchbox.addOnLayoutChangeListener(searchExpandHandler);
	}

	@Override
	public void onScanCompleted() {

		// After a scan, the empty-state message and button are hidden and the list and mini player
		// refresh.
		Button addsongs = (Button) findViewById(R.id.add_songs_album);
		TextView message = (TextView) findViewById(R.id.emptysongstextAlbum);
		message.setVisibility(View.INVISIBLE);
		addsongs.setVisibility(View.INVISIBLE);
		
		albumadapter.notifyDataSetChanged();
		try {
			updateMiniplayer();
		} catch (Exception e) {

		}
	}
	/**
	 * Rows map to map values by index, so they follow the TreeMap's sorted key order.
	 */
	public class CustomAdapter extends BaseAdapter {

		private TreeMap<String, ArrayList<SongsDetails>> data;
		Context context;

		CustomAdapter(TreeMap<String, ArrayList<SongsDetails>> album,Context c) {
			data = album;
			context = c;
			// Sets the activity's inflater field, which getView uses.
			inflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns no item; click handlers read the album name from the row views instead.
			return null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row is reused; only a new one is inflated.
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.album_list_frame, null);

			}

			TextView title = (TextView) convertView
					.findViewById(R.id.albumlisttitle);
			TextView total = (TextView) convertView
					.findViewById(R.id.albumlisttotal);

			// Copies the values on every call to index them by position; for example, position 2
			// is the third album in key order.
			final ArrayList<ArrayList<SongsDetails>> album = new ArrayList<ArrayList<SongsDetails>>(
					data.values());

			// Reads the first song, so each album list must hold at least one song.
			title.setText(album.get(position).get(0).getAlbum());
			total.setText(album.get(position).size() + "");
			// The art URI uses the first song's album id, for example .../albumart/42.
			imageLoader.displayAlbumArt("content://media/external/audio/albumart/"
					+album.get(position).get(0).getAlbumid(), (ImageView)convertView.findViewById(R.id.albumlistalbumart));
			
			
			return convertView;
		}

	}

	class doMySearch extends AsyncTask<String, Void, Void> {
		// Filled off the UI thread: searchresult, which the shown list reads, changes on it only.
		private final TreeMap<String, ArrayList<SongsDetails>> found = new TreeMap<String, ArrayList<SongsDetails>>();

		@Override
		protected Void doInBackground(String... query) {
			// One map is reused for every search: onPostExecute clears it, fills it from found and
			// hands it to a new adapter.

			for (Map.Entry<String, ArrayList<SongsDetails>> album : MainPage.album
					.entrySet()) {

				// Case-insensitive substring match; for example, "bey" matches the key "Abbey
				// Road".
				if (album.getKey().toLowerCase(Locale.getDefault()).contains(query[0])
						&& !query[0].equals("")) {
					// Stores the original song lists, not copies.
					found.put(album.getKey(), album.getValue());
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			searchresult.clear();
			searchresult.putAll(found);

			// A new adapter is built each time over the refilled searchresult map.
			albumadapter = new CustomAdapter(searchresult,AlbumList.this);

			albumlistview.setAdapter(albumadapter);

			albumadapter.notifyDataSetChanged();
			
		}

	}

}
