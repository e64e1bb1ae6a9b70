/*
 * Shows every song in the shared MainPage.allSongsList as a list, with a mini player bar, a search
 * box, a long-press action popup and a favorite heart on each row. Tapping a row makes
 * allSongsList the current play source and saves "SongsList" under the PlayingFrom preference. It
 * then either sends message 0 with the position to the running service's handler or starts
 * MusicPlayerService with a position extra. Playback and list state live in MainPage and
 * MusicPlayerService statics, not here. While searching, the adapter shows a filtered list, so
 * list positions must be mapped back to allSongsList before use.
 */
package com.dorrimex.intelliplay.paid;

import android.annotation.SuppressLint;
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dorrimex.intelliplay.paid.contextmenu.ActionItem;
import com.dorrimex.intelliplay.paid.contextmenu.QuickAction;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

public class SongsList extends Activity implements AdapterView.OnItemLongClickListener,
		OnSongsLoadCompleted {

	/* Database objects */
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	public static Handler SonglistHandler = null;

	/* Data source object for allsongslist */
	private CustomAdapter songsListadapter;
	/* playlists offered by the "Add to" option */
	ArrayList<HashMap<String, String>> datasource;
	/* Visible view objects */
	ListView sngList;

	DisplayImageOptions display_options;
	/* selected song for options menu */
	ArrayList<SongsDetails> selectedSong;

	/* stores the selected song position */
	private int selectSongPosition;
	/* favorite select list */
	boolean[] favoritelist;
	private TextView list_songtitle, list_album;
	private ImageView list_play,list_albumart;
	private Animation favoriteAimation;
	/**
	 * Status receiver built in registerStatusReciever, registered in onResume and unregistered in
	 * onPause, so it only updates the mini player while this screen is in front.
	 */
	private BroadcastReceiver mReceiver;
	private IntentFilter intentFilter;
	/**
	 * Built with no song and used for list-wide work such as clearAllLists and updateFavoriteList;
	 * removeMusic creates its own instance for the chosen song.
	 */
	private MusicDeleteManager delete_manager;

	private LayoutInflater inflater;
	private Utilities time;
	/* Album art loader threads */
	AlbumArtLoader imageLoader;
	AlbumArtUpdater albumartupdater;
	/* Service intent */
	public static Intent intent;

	/* Context Menu Objects */
	MusicOptionsManager options;
	ActionItem addAction = new ActionItem();
	AdapterView.AdapterContextMenuInfo info;
	ActionItem menu;
	/* Track the current using source */
	String playingFrom = null;

	/* Animation and background */
	private LinearLayout background;
	FavoriteLoader loader = null;
	private QuickAction mQuickAction;
	/**
	 * Index of the now-playing song in allSongsList, used only to scroll the list in onCreate;
	 * indexOf gives -1 when the song is not in it.
	 */
	private int index; 
	private TextView listtitle;
	private ImageView listclear;
	private SearchView searchbox;
	/**
	 * Songs matching the current query; in search mode the adapter reads this list, so tapped and
	 * long-pressed positions index into it, not into allSongsList.
	 */
	private ArrayList<SongsDetails> searchresult;
	@Override
	public void onBackPressed(){
		 // While a search is open, Back collapses the search box instead of leaving the activity.
		 if(inSearchMode){
			searchbox.setIconified(true); 
		}
		else 
			super.onBackPressed();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each cleanup step can throw, for example when onCreate skipped setup and imageLoader is
		// null; the empty catch lets destroy finish anyway.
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
		// Mirrors the onCreate guard: with no main context none of the views, adapter or receiver
		// were built, so the activity just finishes.
		if (MainPage.maincontext == null)
			finish();
		else {
			try {
				
				if (MainPage.allSongsList.size() != 0) {
				}
				else showAddButton();
				// Redraws rows so list edits and favorite changes made on other screens show up.
				songsListadapter.notifyDataSetChanged(); 
				updateMiniplayer();
				if (MainPage.currentPlaySource.size() != 0)
					list_play.setEnabled(true); 
				
			} catch (Exception e) {
				// Any failure above, such as an out-of-range service position inside
				// updateMiniplayer, leaves the play button disabled.
				list_play.setEnabled(false);  
			}
			registerReceiver(mReceiver, intentFilter);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// mReceiver is null when onCreate skipped setup, and unregistering a receiver that was
		// never created would throw.
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// All setup depends on MainPage state; when it is missing nothing is built here and
		// onResume finishes the activity.
		if (MainPage.maincontext != null) {
			setContentView(R.layout.songs_list);
			initSmallController();
			managaeSearch();
			MainPage.addToActivityStack(this);
			favoriteAimation = AnimationUtils.loadAnimation(this,
					R.animator.heart_animation);

			imageLoader = new AlbumArtLoader();

			selectedSong = new ArrayList<SongsDetails>();
			delete_manager = new MusicDeleteManager(
					getApplicationContext(), null);
			favoritelist = new boolean[MainPage.allSongsList.size()];

			/* Databse objects */
			sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			editor = sharedPreferences.edit();
			mQuickAction = new QuickAction(this);
			// showAddButton touches list_play, so it has to run after initSmallController has
			// looked that view up.
			if(MainPage.allSongsList.size()==0)
				showAddButton();

			findViewById(R.id.songslist_back).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onBackPressed();
						}
					});
			time = new Utilities();

			sngList = (ListView) findViewById(R.id.folder_songslistview);


			// The adapter holds the shared list itself, so removals made elsewhere show after
			// notifyDataSetChanged.
			songsListadapter = new CustomAdapter(MainPage.allSongsList, this);
			sngList.setAdapter(songsListadapter);
			if (MainPage.allSongsList.size() != 0) {
				try {
					// The service position indexes currentPlaySource, which may be another list,
					// so the song is mapped into allSongsList with indexOf. An empty play source
					// throws here, and the exception is only logged.
					SongsDetails nowPlaying = MainPage.currentPlaySource
							.get(MusicPlayerService.position);
					index = MainPage.allSongsList
							.indexOf(nowPlaying);
					sngList.setSelection(index);
				} catch (Exception e) {
					e.printStackTrace();

				}

			}


			background = (LinearLayout) findViewById(R.id.list_songslistlayout);
			/* Service intent */
			intent = new Intent(getApplicationContext(), MusicPlayerService.class);

			new BackgroundManager(getApplicationContext(), background)
					.execute();

			options = new MusicOptionsManager(this);

			sngList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> a, View v, int position, long id) {
					// In search mode the position indexes searchresult, and it is mapped so it is
					// valid in the play source set below. For example, tapping the second hit
					// (position 1), which is song 40 of allSongsList, sends 40.
					if (inSearchMode) {
						position = MainPage.allSongsList.indexOf(searchresult
								.get(position));
					}
					// Assigns the same list object, not a copy, so later removals from
					// allSongsList also change the play source.
					MainPage.currentPlaySource = MainPage.allSongsList;
					editor.putString("PlayingFrom", "SongsList");
					editor.commit();
					// A non-null handler means the service is already running, so the position
					// goes to it as message 0; otherwise the service is started with the position
					// as an extra.
					if (MusicPlayerService.mMyServiceHandler != null) {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = position;
						MusicPlayerService.mMyServiceHandler
								.sendMessage(msg);
					} else {
						intent = new Intent(getApplicationContext(),
								MusicPlayerService.class);
						intent.putExtra("position", position);
						startService(intent);
					}

				}

			});
			mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

				@Override
				public void onItemClick(int pos) {
					// The positions follow the order of addActionItem calls in addMenuItems: 0
					// Share, 1 Add to, 2 Delete, 3 Ringtone, 4 Details. Changing that order means
					// changing this chain too.
					if (pos == 0) {
						try {
							options.shareMusic(selectedSong.get(0)
									.getPath(), selectedSong.get(0).getTitle());
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(),
									"Cannot share the file", Toast.LENGTH_SHORT)
									.show();
						}

					} else if (pos == 1) {
						PlaylistDatabase database = new PlaylistDatabase(
								SongsList.this); 
						// Playlists are read fresh from the database on each use, so new playlists
						// appear.
						datasource = database.getAllPlaylist();
						options.addToPlaylist(database, datasource,
								selectedSong);

					} else if (pos == 2) {
						try {
							// This only opens the confirmation dialog; the deletion runs when its
							// OK button is pressed.
							removeMusic();
						} catch (Exception e) {
						}
					} else if (pos == 3) {
						try {
							options.setRingtone(selectedSong.get(0));
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(),
									"Cannot Set as Ringtone", Toast.LENGTH_SHORT)
									.show();
						}
					} else if (pos == 4) {
						try {
							options.showMusicDetails(selectedSong.get(0));
						} catch (Exception e) {
						}
					}
				}
			});
			addMenuItems();
			sngList.setOnItemLongClickListener(this);
			registerForContextMenu(sngList);
			registerStatusReciever(); 
 		}

	}

	private void initSmallController() {
		list_songtitle = (TextView)findViewById(R.id.list_title);
		list_albumart = (ImageView)findViewById(R.id.list_albumart);
		list_album = (TextView)findViewById(R.id.list_album);
		list_play = (ImageView)findViewById(R.id.list_play);
	}

	/**
	 * Opens the full player; REORDER_TO_FRONT brings an existing player activity forward instead
	 * of stacking a new one.
	 */
	public void showMusicPlayer(View v){
		Intent intent = new Intent(getApplicationContext(),MusicPlayer.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.no_animaion);
	}
	/**
	 * Sends message 1 with argument 1 to the service; when the service is not running the tap does
	 * nothing.
	 */
	public void listPlayNext(View v){
		if(MusicPlayerService.mMyServiceHandler!=null){
			Message msg = new Message();
			msg.what = 1;
			msg.obj =1;
			MusicPlayerService.mMyServiceHandler.sendMessage(msg);
		}	
	}
	public void listPlayOrPause(View v){
		if(MusicPlayerService.mMyServiceHandler!=null){
			// Toggles the shared MediaPlayer directly and sets the service's isplaying flag, so
			// other screens that read that flag see the same state.
			if (MusicPlayerService.mp.isPlaying()) {
				MusicPlayerService.isplaying = false;
				list_play.setImageResource(R.drawable.play_button_selector);
				MusicPlayerService.mp.pause();
			}
			else {
				MusicPlayerService.isplaying = true;
				list_play.setImageResource(R.drawable.pause_button_selector);
				MusicPlayerService.mp.start();
				// Removing the song first and then appending it makes it appear once, as the
				// newest entry of the recent list.
				MainPage.recentlist
				.remove(MainPage.currentPlaySource
						.get(MusicPlayerService.position));
				MainPage.recentlist
				.add(MainPage.recentlist.size(),
						MainPage.currentPlaySource
						.get(MusicPlayerService.position));
			}
		}
	}
	/**
	 * Callers catch the declared exception. An empty play source shows a placeholder and disables
	 * play; otherwise the current song's title, album, play or pause icon and album art are shown.
	 */
	private void updateMiniplayer() throws Exception {
		if(MainPage.currentPlaySource.size()==0){
			list_songtitle.setText("Oneclick Scan to add songs");
			list_album.setText("IntelliPlay");
			list_play.setImageResource(R.drawable.play_button_selector);
			list_play.setEnabled(false);
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.music);
			list_albumart.setImageBitmap(bitmap);
		}
		
		else if(MainPage.currentPlaySource.size()>= MusicPlayerService.position){
			// get throws when the service position is outside the play source; every caller
			// catches that.
			SongsDetails sng = MainPage.currentPlaySource.get(MusicPlayerService.position);
			list_play.setEnabled(true);
			list_songtitle.setText(sng.getTitle());
			list_album.setText(sng.getAlbum());
			if(MusicPlayerService.isplaying)
				list_play.setImageResource(R.drawable.pause_button_selector);
			else list_play.setImageResource(R.drawable.play_button_selector);
			new AlbumArtUpdater(getApplicationContext(), background, list_albumart).execute();
		}
	}
 
	/*************************** managaeSearch ********************************/
	private boolean inSearchMode =false;
	/**
	 * Reaches the search text field through fixed child indexes (child 0, then 2, then 1, then 0)
	 * to make its text white. This depends on the SearchView's internal layout matching those
	 * indexes.
	 */
	private void managaeSearch() {
		listtitle =(TextView) findViewById(R.id.list_songtitle);
		listclear = (ImageView) findViewById(R.id.playlist_clear);
		searchbox = (SearchView) findViewById(R.id.search_list_box);
		LinearLayout searchPlate = (LinearLayout)((LinearLayout) ((LinearLayout) searchbox.getChildAt(0))
				.getChildAt(2)).getChildAt(1);
		AutoCompleteTextView searchEditTextView = (AutoCompleteTextView) searchPlate.getChildAt(0);
		searchEditTextView.setTextColor(Color.WHITE);
		searchresult = new ArrayList<SongsDetails>(); 
		// Restores the title and clear icon and puts back an adapter over the full list; returning
		// false lets SearchView also do its default close handling.
		searchbox.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				Log.d("", "clod");
				listclear.setVisibility(View.VISIBLE);
				listtitle.setVisibility(View.VISIBLE);
				inSearchMode=false;
				songsListadapter = new CustomAdapter(MainPage.allSongsList, SongsList.this);
				sngList.setAdapter(songsListadapter);
				songsListadapter.notifyDataSetChanged();
				return false;
			}
		});
		
		SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				// Empties the list at once so old rows don't stay on screen while the background
				// search runs.
				sngList.setAdapter(null);
				
				// Lowercased with the default locale, the same way doMySearch lowercases titles,
				// so matching ignores case.
				final String query = newText.trim()
						.toLowerCase(Locale.getDefault());
				new doMySearch().execute(query);
				return true;
			}
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Matching already happens on every text change, so submitting does nothing more.
				return true;
			}
		};
		// Expansion is detected from layout passes. The inSearchMode check makes the switch into
		// search mode, including attaching the query listener, happen once per expansion rather
		// than on every layout.
		View.OnLayoutChangeListener searchExpandHandler = new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				SearchView mSearchView = (android.widget.SearchView) v;
				if (mSearchView.isIconfiedByDefault()) {
					if (!mSearchView.isIconified()) {
						if (!inSearchMode) {
							Log.d("", "one time click..........");
							listclear.setVisibility(View.INVISIBLE);
							listtitle.setVisibility(View.INVISIBLE);
							inSearchMode = true;
							sngList.setAdapter(null);
							searchbox.setOnQueryTextListener(queryTextListener);
						}
					}
				}
			}
		};
		searchbox.addOnLayoutChangeListener(searchExpandHandler);
	}
	public void clearList(View v){
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_clear_songslist);
		dialog.setTitle("Clear Songs List");
		// Not cancelable, so only the Cancel or OK button closes the dialog.
		dialog.setCancelable(false);
		dialog.findViewById(R.id.clear_list_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.clear_list_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The manager clears the stored lists; the adapter is then redrawn and the
						// empty-state button shown.
						delete_manager.clearAllLists();
						songsListadapter.notifyDataSetChanged();
						dialog.dismiss();
						showAddButton();
					}
				});
		dialog.show();

	}
	private void registerStatusReciever() {
		intentFilter = new IntentFilter("com.dorrimex.intelliplay.STATUS");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// "error" resets the icon and, when a source exists, refreshes the mini player but
				// keeps play disabled; "pause" only swaps the icon; any other value refreshes the
				// mini player.
				String play_status = intent.getStringExtra("play_status");  
				if (play_status.equals("error")) {
					list_play.setImageResource(R.drawable.play_button_selector);
					if(MainPage.currentPlaySource.size()==0){
					 }
					else {
						try {
							updateMiniplayer();
						} catch (Exception e) {
						}
						// updateMiniplayer enables the button, so this must come after it to leave
						// play disabled.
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
	 * The insertion order here sets the position numbers that the popup's click listener in
	 * onCreate checks.
	 */
	private void addMenuItems() {
		ActionItem share = new ActionItem();
		share.setTitle("Share");
		share.setIcon(getResources().getDrawable(R.drawable.ic_share));
		ActionItem addto = new ActionItem();

		addto.setTitle("Add to");
		addto.setIcon(getResources().getDrawable(R.drawable.ic_addto));
		ActionItem delete = new ActionItem();

		delete.setTitle("Delete");
		delete.setIcon(getResources().getDrawable(R.drawable.ic_delete));
		ActionItem ringtone = new ActionItem();

		ringtone.setTitle("Ringtone");
		ringtone.setIcon(getResources().getDrawable(R.drawable.ic_ringtone));
		ActionItem details = new ActionItem();

		details.setTitle("Details");
		details.setIcon(getResources().getDrawable(R.drawable.ic_details));

		mQuickAction.addActionItem(share);
		mQuickAction.addActionItem(addto);
		mQuickAction.addActionItem(delete);
		mQuickAction.addActionItem(ringtone);
		mQuickAction.addActionItem(details);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> listView, View v, int pos,
			long column) {
		// selectedSong always holds just the one long-pressed song, which the popup actions read
		// as item 0.
		selectedSong.clear(); 
		if(inSearchMode) {
			selectedSong.add(searchresult.get(pos));
			/* map the search result position to its position in the songs list */
			pos = MainPage.allSongsList.indexOf(searchresult.get(pos));
		}
		else {
			selectedSong.add(MainPage.allSongsList.get(pos));
		}
		// Always an allSongsList index, even in search mode, because removeMusic removes from
		// allSongsList by it.
		selectSongPosition = pos;
		mQuickAction.show(v);
		mQuickAction.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
		// Returning true consumes the long press, so lifting the finger does not also play the song.
		return true;
	}

	/**
	 * All edits happen in the OK handler; cancelling leaves every list untouched.
	 */
	private void removeMusic() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_delete_song);
		dialog.setTitle("Delete Song");
		dialog.setCancelable(false);
		TextView message = (TextView) dialog
				.findViewById(R.id.delete_song_message);
		message.setText("Confirm to delete "
				+ selectedSong.get(0).getTitle());
		final CheckBox delete_sdcard = (CheckBox) dialog
				.findViewById(R.id.skip);

		dialog.findViewById(R.id.delete_song_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.delete_song_ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						/*
						 * Delete Music from the database and list
						 */
						MusicDeleteManager delete_manager = new MusicDeleteManager(
								getApplicationContext(), selectedSong.get(0));
						// Read before the removal below, because currentPlaySource may be the same
						// object as allSongsList and would shift.
						int playsource_index = MainPage.currentPlaySource
								.indexOf(selectedSong.get(0));
						// When the play source is the same object (assigned on a row tap), this
						// also removes the song from it.
						MainPage.allSongsList.remove(selectSongPosition);
						// Keeps the shown search results in step with the full list.
						if (inSearchMode)
							searchresult.remove(selectedSong.get(0));

						delete_manager.updateArtist();
						delete_manager.updateAlbum();
						delete_manager.updatePlaylist(); 
						delete_manager.updateRecentList(selectedSong.get(0));
						// PlayingFrom decides which list and which index the manager's favorite or
						// songs-list update receives.
						playingFrom = sharedPreferences.getString(
								"PlayingFrom", "SongsList");
						/* update the favorite list */
						if (playingFrom.equals("Favorites") && MainPage.currentFavorites
								.contains(selectedSong.get(0))) {
							MainPage.favoriteList
									.remove(selectedSong.get(0).getPath());
							delete_manager.updateFavoriteList(selectedSong
									.get(0));
						}

						else {
							// Outside favorites playback the song is only dropped from the
							// in-memory favorites, which are then saved again.
							int index = MainPage.currentFavorites
									.indexOf(selectedSong.get(0));
							if (index != -1) {
								MainPage.favoriteList.remove(selectedSong
										.get(0).getPath());
								MainPage.currentFavorites.remove(index);
								new FavoriteSerializer(getApplicationContext())
										.execute();
							}
							// When the play source is the same list, the song is already gone and
							// remove(Object) does nothing; selectSongPosition is the index it used
							// to have.
							if (playingFrom.equals("SongsList")) {
								MainPage.currentPlaySource
										.remove(selectedSong.get(0));
								delete_manager
										.updateSongsList(selectSongPosition);
							}

							else {
								// For other sources, the song's old index in the play source is
								// passed only when the song was in it.
								if (playsource_index != -1) {
									MainPage.currentPlaySource
											.remove(selectedSong.get(0));
									delete_manager
											.updateSongsList(playsource_index);
								}
							}
						}

						// The file is only deleted when the checkbox is ticked: first the media
						// store row by song id, then the file itself; any exception just shows a
						// toast.
						if (delete_sdcard.isChecked()) {
							/* delete the file from the sd card */
							try {
								File file = new File(selectedSong.get(0)
										.getPath());
								getContentResolver()
										.delete(Uri
												.parse("content://media/external/audio/media/"
														+ selectedSong.get(0)
																.getId()), null,
												null);
								file.delete();
							} catch (Exception e) {
								Toast.makeText(getApplicationContext(),
										"Cannot delete the file ",
										Toast.LENGTH_SHORT).show();
								Log.d("", "" + e);
							}
						}
						/* serilaize the allsongslist and update the ui */
						new AllSongsSerializer(getApplicationContext())
								.execute();
						songsListadapter.notifyDataSetChanged();
						if(MainPage.allSongsList.size()==0)
							showAddButton();
						dialog.dismiss();
					}
				});
		dialog.show();
		// Makes the shown dialog as wide as the screen and as tall as its content.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	protected void showAddButton() {
		Button add_songs = (Button)findViewById(R.id.add_button);
		TextView message = (TextView)findViewById(R.id.emptysongstext);
		message.setText("Empty SongsList");
		message.setVisibility(View.VISIBLE);
		add_songs.setVisibility(View.VISIBLE);
		// Play stays enabled when another play source still has songs.
		if(MainPage.currentPlaySource.size()==0)
			  list_play.setEnabled(false);
		add_songs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loader gets this activity, which implements OnSongsLoadCompleted.
				new SongsLoader(SongsList.this).execute();
			}
		});
	}
	@Override
	public void onScanCompleted() {
		  songsListadapter.notifyDataSetChanged();
		  Button add_songs = (Button)findViewById(R.id.add_button);
		  TextView message = (TextView)findViewById(R.id.emptysongstext);
		  message.setVisibility(View.INVISIBLE);
		  add_songs.setVisibility(View.INVISIBLE);
		  try {
			updateMiniplayer();
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Shows whichever list it was given, either allSongsList or searchresult; getItemId returns
	 * the position itself.
	 */
	public class CustomAdapter extends BaseAdapter{ 
		private ArrayList<SongsDetails> data ; 
		Context c;
		CustomAdapter(ArrayList<SongsDetails> data,Context c) {
			this.data = data;
			this.c = c;
			// Sets the activity's shared inflater field, which getView uses.
			inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// The holder only caches the heart image; the other row views are looked up on every
			// bind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.songs_list_frame, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.favoriteImage = (ImageView)convertView.findViewById(R.id.songslistfavorite);
				convertView.setTag(viewHolder); 
			}
			ViewHolder viewHolder = (ViewHolder)convertView.getTag();
			 final ImageView favorite = (ImageView) convertView
					.findViewById(R.id.songslistfavorite);
			
			TextView title =(TextView) convertView.findViewById(R.id.folder_listsongstitle);
			TextView album = (TextView) convertView.findViewById(R.id.folder_listsongalbum);
			TextView duration = (TextView) convertView.findViewById(R.id.folder_listsongduration);

			final SongsDetails sng = data.get(position);
			title.setText(sng.getTitle());
			album.setText(sng.getAlbum());
			duration.setText(""
					+ time.milliSecondsToTimer(sng.getDuration()));
			 // A FavoriteLoader is started for this row's path and holder on every bind, including
			 // rebinds of recycled rows.
			 new FavoriteLoader(sng.getPath()).execute(viewHolder);

			// The album art URI is the media store album-art path followed by the song's album id.
			imageLoader
					.displayAlbumArt(
							"content://media/external/audio/albumart/"
									+ sng.getAlbumid(),
							(ImageView) convertView
									.findViewById(R.id.folder_songs_albumart));
			// Hearts can only be toggled outside search mode.
			if(!inSearchMode){
				favorite.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						favorite.startAnimation(favoriteAimation);

						/* Already a favorite song */
						if (MainPage.favoriteList.containsKey(sng.getPath())) {

							favorite.setImageResource(R.drawable.heartwhite);
							MainPage.favoriteList.remove(sng.getPath());

						}

						/* Non favorite song */ 
						else {
							favorite.setImageResource(R.drawable.heartred);
							MainPage.favoriteList.put(sng.getPath(), sng);
						}
						playingFrom = sharedPreferences.getString(
								"PlayingFrom", "SongsList");
						// During favorites playback with favorites present, the manager updates
						// the list; otherwise currentFavorites is rebuilt sorted from the map
						// values and saved.
						if(playingFrom.equals("Favorites")&&MainPage.currentFavorites.size()!=0)
							delete_manager.updateFavoriteList(MainPage.allSongsList
									.get(position));
						else {
						MainPage.currentFavorites = new ArrayList<SongsDetails>(
								MainPage.favoriteList.values());
						Collections.sort(MainPage.currentFavorites);
						new FavoriteSerializer(c).execute();
						}
							}
				});
			}
		
			return convertView;
		}
	  
	}

	/**
	 * Matches titles by case-insensitive substring in a linear scan. An empty query would match
	 * every title through contains(""), but the check below leaves the result empty instead. For
	 * example, "love" matches "Lovely Day".
	 */
	class doMySearch extends AsyncTask<String, Void, String> {
		// Filled off the UI thread: searchresult, which the shown list reads, changes on it only.
		private final ArrayList<SongsDetails> found = new ArrayList<SongsDetails>();

		protected String doInBackground(final String... query) {
			for (int i = 0; i < MainPage.allSongsList.size(); i++) {
				if (MainPage.allSongsList.get(i).getTitle()
						.toLowerCase(Locale.getDefault()).contains(query[0])) {
					if (!query[0].equals(""))
						found.add(MainPage.allSongsList.get(i));
				}
			}
			return "s";
		}

		/**
		 * Runs on the UI thread, replaces the shown results with this search's matches and
		 * installs a new adapter over them.
		 */
		protected void onPostExecute(String result) {
				searchresult.clear();
				searchresult.addAll(found);
			
				songsListadapter = new CustomAdapter(searchresult,
						SongsList.this);
				sngList.setAdapter(songsListadapter);
				songsListadapter.notifyDataSetChanged();

		}

	}

}
