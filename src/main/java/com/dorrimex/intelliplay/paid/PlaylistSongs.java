/*
 * Shows the songs of one playlist, chosen by the "position" extra, and lets the user play, search,
 * remove or clear them. On create, a background task scans MainPage.allSongsList, asks
 * PlaylistDatabase whether each path belongs to the playlist, and then fills the list view.
 * Tapping a row hands tempplaylist to the player as MainPage.currentPlaySource and sends the
 * service the song's index. Preferences keys "PlayingFrom" and "PlayingFromId" record which list
 * is playing, and removal and clearing check them. A status broadcast receiver is registered in
 * onResume and unregistered in onPause, and it keeps the mini player in step with the service.
 */
package com.dorrimex.intelliplay.paid;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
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

import com.dorrimex.intelliplay.paid.contextmenu.ActionItem;
import com.dorrimex.intelliplay.paid.contextmenu.QuickAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class PlaylistSongs extends Activity implements AdapterView.OnItemLongClickListener {
	/**
	 * Playlist id from the "position" extra: the database key for this playlist, the value saved
	 * as "PlayingFromId", and the extra passed to the add-songs screen.
	 */
	String currentPlayId;
	Utilities time;
	private AlbumArtLoader imageLoader;
	private ListView playlistsongs;
	boolean listclicked;
	private TextView list_songtitle, list_album;
	private ImageView list_albumart, list_play;
	private CustomAdapter songsListadapter;
	private TextView listtitle;
	/**
	 * All songs of this playlist, filled by PlaylistSongsLoader. After a tap,
	 * MainPage.currentPlaySource points at this same list object, so removals here reach the play
	 * source as well.
	 */
	ArrayList<SongsDetails> tempplaylist;
	private QuickAction mQuickAction;
	private PlaylistDatabase playlistdb;
	/**
	 * Holds only the one long-pressed song; the quick-action handlers read index 0, and "Add to"
	 * passes the whole list.
	 */
	private ArrayList<SongsDetails> selectedSong;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private MusicDeleteManager delete_manager;
	private BroadcastReceiver mReceiver;
	private IntentFilter intentFilter;
	private String playingFrom;
	private android.app.ProgressDialog pDialog;
	/**
	 * Songs matching the current query; while searching, the adapter shows this list, so click and
	 * long-press positions index it rather than tempplaylist.
	 */
	private ArrayList<SongsDetails> searchresult;
	private SearchView searchbox;
	private LinearLayout background;
	private ImageView listclear;
	private Intent intent;
	/**
	 * Set by the layout listener when the search view expands and cleared in onClose; it decides
	 * which list a row position refers to and whether remove buttons get wired.
	 */
	private boolean inSearchMode=false;
	@Override
	public void onBackPressed() {
		// While searching, back collapses the search view instead of leaving the screen.
		if(inSearchMode){
			searchbox.setIconified(true);
		}else{
		super.onBackPressed();
		overridePendingTransition(R.animator.slide_in_back, R.animator.slide_out_back);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If onCreate skipped setup because MainPage.maincontext was null, imageLoader is still
		// null; the resulting exception is caught here.
		try {
			MainPage.removeFromActivityStack();
			// Clear image cache on destroy
			AnimateFirstDisplayListener.displayedImages.clear();
			imageLoader.clearMemoryCache();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without the main page's static state, nothing on this screen can work, so it closes.
		if (MainPage.maincontext == null)
			finish();
		else {
			try {
				// The adapter stays null until the loader's onPostExecute runs.
				if(songsListadapter!=null){
				songsListadapter.notifyDataSetChanged();}
				updateMiniplayer();
				if (MainPage.currentPlaySource.size() != 0) {
					list_play.setEnabled(true);
				}
			} catch (Exception e) {
				// Any failure in the mini-player refresh, such as an index past the end of the
				// play source, leaves the play button disabled.
				Log.d("", "" + e);
				list_play.setEnabled(false);
			}
			// Registered on every resume and unregistered in onPause, so status updates arrive
			// only while this screen is in front.
			registerReceiver(mReceiver, intentFilter);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mReceiver != null)
			unregisterReceiver(mReceiver);

	}

	/**
	 * Only builds the filter and receiver; registerReceiver in onResume needs both, so this must
	 * run in onCreate before the first resume.
	 */
	private void registerStatusReciever() {

		intentFilter = new IntentFilter("com.dorrimex.intelliplay.STATUS");

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// "error" resets the icon, refreshes the mini player and disables play; "pause"
				// only swaps the icon; any other status refreshes the whole mini player.
				String play_status = intent.getStringExtra("play_status");
				if (play_status.equals("error")) {
					list_play.setImageResource(R.drawable.play_button_selector);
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
	
	/**
	 * Confirmation dialog that deletes every row of this playlist, empties the local list and
	 * shows the add button.
	 */
	public void clearList(View v){
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_clear_songslist);
		dialog.setTitle("Clear Play List");
		// Not cancelable, so only the two buttons close it.
		dialog.setCancelable(false);
		dialog.findViewById(R.id.clear_list_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		dialog.findViewById(R.id.clear_list_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PlaylistDatabase playlist = new PlaylistDatabase(PlaylistSongs.this);
				String index = getIntent().getExtras().getString("position");
				String playingFromId=sharedPreferences.getString("PlayingFromId","-1");
				String playingFrom = sharedPreferences.getString("PlayingFrom", "SongsList");
				// When this playlist is the recorded play source, the play source is reset before
				// the rows go, because tempplaylist may be the same list object the player reads.
				if(playingFrom.equals("PlaylistSongs")&&playingFromId.equals(index)){
					// if music loaded from same playlist .reset the service currently
					Log.d("","playing this plylst");
					MusicDeleteManager delete=new MusicDeleteManager(getApplicationContext(), null);
					delete.resetPlaySource();
					
				}				
				playlist.deletePlaylistSongs(index);
				tempplaylist.clear();
				songsListadapter.notifyDataSetChanged();
				dialog.dismiss();
				showAddButton();
				
				
			}
		});
		dialog.show();
		
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The whole setup is skipped when the main page is gone; onResume then finishes the
		// activity.
		if (MainPage.maincontext != null) {
			setContentView(R.layout.songs_list);
			MainPage.addToActivityStack(this);
			background = (LinearLayout) findViewById(R.id.list_songslistlayout);
			new BackgroundManager(getApplicationContext(), background)
					.execute();
			initSmallController();
			// The launching intent must carry the "position" extra here and "playlistName" (read
			// in managaeSearch); a missing extras bundle throws.
			currentPlayId = getIntent().getExtras().getString("position");
			mQuickAction = new QuickAction(this);
			delete_manager = new MusicDeleteManager(getApplicationContext(),
					null);
			selectedSong = new ArrayList<SongsDetails>();
			imageLoader = new AlbumArtLoader();
			sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			delete_manager = new MusicDeleteManager(getApplicationContext(),
					null);
			editor = sharedPreferences.edit();
			findViewById(R.id.songslist_back).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							onBackPressed();

						}
					});

			time = new Utilities();
			Log.d("playlistsongs", "position got  " + currentPlayId);
			tempplaylist = new ArrayList<SongsDetails>();
			playlistdb = new PlaylistDatabase(this);

			playlistsongs = (ListView) findViewById(R.id.folder_songslistview);
			// Runs asynchronously, and the adapter is set only when it finishes.
			new PlaylistSongsLoader().execute();
			
			playlistsongs
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> a, View v,
								int pos, long id) {
							// In search mode, pos indexes searchresult, so it is mapped back to
							// tempplaylist, the list handed to the player. Example: results [C]
							// with C third in the playlist turns pos 0 into 2.
							if (inSearchMode)
								pos = tempplaylist.indexOf(searchresult
										.get(pos));
							MainPage.currentPlaySource = tempplaylist;
							// Records this playlist as the play source; removeMusic and clearList
							// compare against these keys.
							editor.putString("PlayingFrom", "PlaylistSongs");
							editor.putString("PlayingFromId", currentPlayId);
							editor.commit();
							// If the service handler exists, the index goes as a message with what
							// 0; otherwise the service is started with the index as its "position"
							// extra.
							if (MusicPlayerService.mMyServiceHandler != null) {
								Message msg = new Message();
								msg.what = 0;
								msg.obj = pos;
								MusicPlayerService.mMyServiceHandler.sendMessage(msg);

							} else {
								intent = new Intent(
										getApplicationContext(),
										com.dorrimex.intelliplay.paid.MusicPlayerService.class);
								intent.putExtra("position", pos);
								startService(intent);

							}
						}
					});
			mQuickAction
					.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

						@Override
						public void onItemClick(int pos) {
							MusicOptionsManager options = new MusicOptionsManager(
									PlaylistSongs.this);
							// Positions 0 to 3 follow the order in which addMenuItems adds Share,
							// Add to, Ringtone and Details.
							if (pos == 0) {
								try {
									options.shareMusic(selectedSong.get(0)
											.getPath(), selectedSong.get(0)
											.getTitle());

								} catch (Exception e) {
									Toast.makeText(getApplicationContext(),
											"Cannot share the file",
											Toast.LENGTH_SHORT).show();
								}
							} else if (pos == 1) {
								PlaylistDatabase playlist = new PlaylistDatabase(
										PlaylistSongs.this);
								ArrayList<HashMap<String, String>> datasource = playlist
										.getAllPlaylist();
								options.addToPlaylist(playlist, datasource
										, selectedSong);

							} else if (pos == 2) {
								try {
									options.setRingtone(selectedSong.get(0));
								} catch (Exception e) {
									Toast.makeText(getApplicationContext(),
											"Cannot Set as Ringtone",
											Toast.LENGTH_SHORT).show();
								}
							} else if (pos == 3) {
								try {
									options.showMusicDetails(selectedSong
											.get(0));

								} catch (Exception e) {

								}
							}
						}
					});
			addMenuItems();
			playlistsongs.setOnItemLongClickListener(this);
			registerForContextMenu(playlistsongs);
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

	/**
	 * Sends the service a message with what 1 and obj 1; nothing happens if the handler is absent.
	 */
	public void listPlayNext(View v) {
		if (MusicPlayerService.mMyServiceHandler != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = 1;
			MusicPlayerService.mMyServiceHandler.sendMessage(msg);
		}

	}

	/**
	 * Toggles the static player directly. On resume, the current song is removed from recentlist
	 * and appended, so it appears once at the end. Example: [A,B,C] while playing A becomes
	 * [B,C,A].
	 */
	public void listPlayOrPause(View v) {
		if (MusicPlayerService.mMyServiceHandler != null) {
			if (MusicPlayerService.mp.isPlaying()) {
				MusicPlayerService.isplaying = false;
				list_play.setImageResource(R.drawable.play_button_selector);
				MusicPlayerService.mp.pause();
			} else {
				MusicPlayerService.isplaying = true;
				list_play.setImageResource(R.drawable.pause_button_selector);
				MusicPlayerService.mp.start();
				MainPage.recentlist.remove(MainPage.currentPlaySource
						.get(MusicPlayerService.position));
				MainPage.recentlist.add(MainPage.recentlist.size(),
						MainPage.currentPlaySource
								.get(MusicPlayerService.position));
			}

		}
	}

	/**
	 * An empty play source shows placeholder text and a disabled play button. Otherwise the song
	 * at MusicPlayerService.position fills the title, album and icon, and AlbumArtUpdater loads
	 * art into the thumbnail and background asynchronously. Callers catch the exceptions it may
	 * throw.
	 */
	private void updateMiniplayer() throws Exception {
		Log.d("", "mini player updtng enter ,............");
		if (MainPage.currentPlaySource.size() == 0) {

			list_songtitle.setText("Oneclick Scan to add songs");
			list_album.setText("IntelliPlay");
			list_play.setImageResource(R.drawable.play_button_selector);
			list_play.setEnabled(false);
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.music);
			list_albumart.setImageBitmap(bitmap);
		} else if (MainPage.currentPlaySource.size() >= MusicPlayerService.position) {
			SongsDetails sng = MainPage.currentPlaySource
					.get(MusicPlayerService.position);
			list_play.setEnabled(true);
			list_songtitle.setText(sng.getTitle());
			list_album.setText(sng.getAlbum());
			Log.d("", "mini player updtng done,............");
			if (MusicPlayerService.isplaying) {
				list_play
						.setImageResource(R.drawable.pause_button_selector);
			} else {
				list_play.setImageResource(R.drawable.play_button_selector);
			}
			new com.dorrimex.intelliplay.paid.AlbumArtUpdater(
					getApplicationContext(), background, list_albumart)
					.execute();

		}

	}

	/**
	 * Shows the empty-playlist message and a button that opens PlaylistSongsAdd for this playlist
	 * with request code 1; onActivityResult handles the reply.
	 */
	protected void showAddButton() {
		Button add_songs = (Button) findViewById(R.id.add_button);
		TextView message=(TextView) findViewById(R.id.emptysongstext);
		message.setText("Empty Playlist");		
		message.setVisibility(View.VISIBLE);
		add_songs.setVisibility(View.VISIBLE);
		
		add_songs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						PlaylistSongsAdd.class);
				intent.putExtra("position", currentPlayId);
				Log.d("playlist", "adding at " + currentPlayId);
				startActivityForResult(intent, 1);

			}
		});
		
	}

	/**
	 * The insertion order fixes the positions the quick-action listener switches on.
	 */
	private void addMenuItems() {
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
	 * Refuses while this playlist is the recorded play source. Otherwise it deletes the row by
	 * path and playlist id and drops index pos from tempplaylist. The adapter is notified in both
	 * cases.
	 */
	private void removeMusic(int pos, SongsDetails sng) {
		PlaylistDatabase playlist = new PlaylistDatabase(this);
		String playingFromId = sharedPreferences.getString("PlayingFromId",
				"-1");
		playingFrom = sharedPreferences.getString("PlayingFrom", "SongsList");
		if (playingFrom.equals("PlaylistSongs")
				&& playingFromId.equals(currentPlayId)) {
			Toast.makeText(getApplicationContext(),
					"Can't Delete,Playlist Currently Playing",
					Toast.LENGTH_SHORT).show();
		} else {
			playlist.deletePlaylistSongs(sng.getPath(), currentPlayId);
			tempplaylist.remove(pos);
		}
		songsListadapter.notifyDataSetChanged();
	
	}

	/**
	 * Sets the title from the "playlistName" extra, wires the search view, and colours its text
	 * field white.
	 */
	private void managaeSearch() {
		listtitle = (TextView) findViewById(R.id.list_songtitle);
		listtitle.setText(getIntent().getExtras().getString("playlistName"));
		listclear = (ImageView) findViewById(R.id.playlist_clear);
		searchbox = (SearchView) findViewById(R.id.search_list_box);
		
		// The child indices 0, 2, 1, 0 follow the platform SearchView's own view tree; if that
		// tree differs, these casts fail.
		LinearLayout searchBar = (LinearLayout) searchbox.getChildAt(0);
		LinearLayout searchEditFrame = (LinearLayout) searchBar.getChildAt(2);
		LinearLayout searchPlate = (LinearLayout) searchEditFrame.getChildAt(1);
		AutoCompleteTextView autoComplete = (AutoCompleteTextView) searchPlate
				.getChildAt(0);
		autoComplete.setTextColor(Color.WHITE);
		
		searchresult = new ArrayList<SongsDetails>();
		// SearchBoxListerner
		searchbox.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {
				Log.d("","clod");
				listclear.setVisibility(View.VISIBLE);
				listtitle.setVisibility(View.VISIBLE);
				inSearchMode=false;
				songsListadapter = new CustomAdapter(tempplaylist,
						PlaylistSongs.this);
				playlistsongs.setAdapter(songsListadapter);
				songsListadapter.notifyDataSetChanged();
				return false;
			}
		});

		final SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {
				// Each keystroke empties the list view and starts a fresh search task whose result
				// replaces it.
				playlistsongs.setAdapter(null);
				String query = newText.trim().toLowerCase(Locale.getDefault());
				new doMySearch().execute(query);
				return true;

			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}
		};

		// Expansion is detected through layout changes. The inSearchMode check makes the block run
		// once per expansion, since layout passes repeat.
		View.OnLayoutChangeListener searchExpandHandler = new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				SearchView searchView = (SearchView) v;
				if (searchView.isIconfiedByDefault() && !searchView.isIconified()&&(!inSearchMode)) {
					Log.d("","one time click..........");
					listclear.setVisibility(View.INVISIBLE);
					listtitle.setVisibility(View.INVISIBLE);
					inSearchMode=true;
					playlistsongs.setAdapter(null);
					// attach text change listener when not iconified by default and the search field is not iconified
					searchbox.setOnQueryTextListener(queryTextListener);
				}
			}
		};

		searchbox.addOnLayoutChangeListener(searchExpandHandler);

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int pos,
			long id) {
		// Cleared first so the quick action always acts on just this song, taken from whichever
		// list is on screen.
		selectedSong.clear();
		if (inSearchMode)
			selectedSong.add(searchresult.get(pos));
		else
			selectedSong.add(tempplaylist.get(pos));
		mQuickAction.show(v);
		mQuickAction.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
		// Returning true consumes the long press, so lifting the finger does not also play the song.
		return true;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result from the add screen closes this one, so opening the playlist again reloads
		// it through onCreate.
		if(resultCode==RESULT_OK){
			Toast.makeText(getApplicationContext(), "Songs Added To Playlist",
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	/**
	 * onPreExecute empties tempplaylist and shows a horizontal progress dialog, doInBackground
	 * collects member songs, and onPostExecute attaches the adapter.
	 */
	class PlaylistSongsLoader extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			tempplaylist.clear();
			pDialog = new ProgressDialog(PlaylistSongs.this);
			pDialog.setMessage("Opening Playlist...");
			pDialog.setIndeterminate(false);
			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			long counter = 0;
			int length = MainPage.allSongsList.size();
			pDialog.setMax(length);
			for (SongsDetails song : MainPage.allSongsList) {
				counter++;
				if (playlistdb.isPlaylistSong(song.getPath(), currentPlayId)) {
					// Added off the UI thread; no adapter reads tempplaylist until onPostExecute
					// sets one.
					tempplaylist.add(song);
					// The expression equals counter, the number of songs scanned so far, measured
					// against a maximum of length. Example: a match at the 3rd of 200 songs
					// reports 3 of 200. Progress is published only on matches.
					publishProgress((int) ((length * counter) / length));

				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			pDialog.setProgress(values[0]);

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			songsListadapter = new CustomAdapter(tempplaylist,
					PlaylistSongs.this);
			playlistsongs.setAdapter(songsListadapter);
			// No matching songs means an empty playlist, so the add button appears.
			if (tempplaylist.size() == 0) {
				showAddButton();
			}
			pDialog.dismiss();
		}
	}

	/**
	 * Case-insensitive substring match of each title against the already lower-cased query.
	 * Example: "love" matches "Lovely Day". An empty query matches nothing, so cleared text shows
	 * an empty list.
	 */
	class doMySearch extends AsyncTask<String, Void, Void> {
		// Filled off the UI thread: searchresult, which the shown list reads, changes on it only.
		private final ArrayList<SongsDetails> found = new ArrayList<SongsDetails>();

		@Override
		protected Void doInBackground(String... query) {
			for (int i = 0; i < tempplaylist.size(); i++) {
				if (tempplaylist.get(i).getTitle()
						.toLowerCase(Locale.getDefault()).contains(query[0])
						&& (!query[0].equals(""))) {
					found.add(tempplaylist.get(i));
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The shared list is replaced on the UI thread and then shown through a new adapter.
			searchresult.clear();
			searchresult.addAll(found);
			songsListadapter = new CustomAdapter(searchresult,
					PlaylistSongs.this);
			playlistsongs.setAdapter(songsListadapter);
			songsListadapter.notifyDataSetChanged();

		}

	}
	
	/**
	 * Wraps the given list without copying it, so changes made to that list show after
	 * notifyDataSetChanged.
	 */
	public class CustomAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		Context c;
		private ArrayList<SongsDetails> data;

		CustomAdapter(ArrayList<SongsDetails> data, Context c) {
			this.data = data;
			this.c = c;
			inflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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

			// Row ids are just positions, so they shift when a song is removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are recycled: a passed-in view is reused and only its contents are rewritten.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.playlist_songs_frame,
						null);
			ImageView remove = (ImageView) convertView
					.findViewById(R.id.playlistremove);
			TextView title = (TextView) convertView
					.findViewById(R.id.folder_listsongstitle);
			TextView album = (TextView) convertView
					.findViewById(R.id.folder_listsongalbum);
			TextView duration = (TextView) convertView
					.findViewById(R.id.folder_listsongduration);
			final SongsDetails sng = data.get(position);
			title.setText(sng.getTitle());
			album.setText(sng.getAlbum());
			duration.setText(""
					+ time.milliSecondsToTimer(sng.getDuration()));
			// Art is looked up by the song's album id under the media store album-art URI.
			imageLoader.displayAlbumArt("content://media/external/audio/albumart"
					+"/"+ sng.getAlbumid(), (ImageView) convertView.findViewById(R.id.folder_songs_albumart));
			// Remove is wired only when the list shows tempplaylist, because removeMusic treats
			// position as an index into it.
			if (!inSearchMode)
				remove.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						removeMusic(position, sng);
						// After removing the last song, the empty-playlist message and add button
						// appear.
						if (tempplaylist.size() == 0) {
							showAddButton();
						}
					}
				});
			return convertView;
		}

	}

}
