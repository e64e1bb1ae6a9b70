/*
 * Shows the play queue, MainPage.currentPlaySource, as a list, and lets the user play, favourite,
 * share, add to a playlist, delete, set as ringtone or inspect a song. It works on static state
 * shared with MainPage and MusicPlayerService: the song lists, the favourites map, the playing
 * position and the service's message handler. A tap sends the position to the service. A long
 * press records the song and opens a quick-action menu whose item index picks the action. Deleting
 * or unfavouriting updates the shared lists, the service position and the saved files. Without
 * MainPage.maincontext nothing is set up and onResume finishes the activity.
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
import android.content.SharedPreferences.Editor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dorrimex.intelliplay.paid.contextmenu.ActionItem;
import com.dorrimex.intelliplay.paid.contextmenu.QuickAction;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class CurrentPlaylistSongs extends Activity implements
		OnItemLongClickListener {
	/**
	 * Playlists loaded from PlaylistDatabase when the user picks Add to.
	 */
	ArrayList<HashMap<String, String>> datasource;
	ListView sngList;
	private LayoutInflater inflater;
	private SharedPreferences sharedPreferences;
	private Utilities time;
	public static Intent intent;
	private CustomAdapter songsListadapter;
	public static Handler SonglistHandler = null;
	AlbumArtLoader imageLoader;
	DisplayImageOptions display_options;
	private IntentFilter intentFilter;
	private BroadcastReceiver mReceiver;
	AlbumArtUpdater albumartupdater;
	private LinearLayout background;
	private Editor editor;
	/**
	 * Row index of the last long-pressed song, used by delete when playing from SongsList or
	 * Favorites.
	 */
	private int selectSongPosition;
	AdapterView.AdapterContextMenuInfo info;
	/**
	 * Holds at most one song, the last long-pressed one, and every quick action reads it at index
	 * 0.
	 */
	ArrayList<SongsDetails> selectedSong;
	ActionItem menu, addAction = new ActionItem();
	private QuickAction mQuickAction;
	MusicOptionsManager options;
	/**
	 * Last value read from the PlayingFrom preference, which tells which list the queue came from;
	 * it defaults to SongsList.
	 */
	String playingFrom = null;
	FavoriteLoader loader = null;
	private Animation favoriteAimation;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the reverse slide animation when leaving.
		overridePendingTransition(R.animator.slide_in_back,
				R.animator.slide_out_back);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Exceptions are ignored because onCreate may have skipped setup, which leaves imageLoader
		// null when MainPage.maincontext was null.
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
		// An activity opened without MainPage running was not set up in onCreate, so it closes
		// here.
		if (MainPage.maincontext == null) {
			finish();
		} else {
			// Reapplies the background on every resume so that a theme changed elsewhere shows up.
			// The receiver registered here is unregistered in onPause.
			new BackgroundManager(getApplicationContext(), background)
					.execute();
			registerReceiver(mReceiver, intentFilter);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// mReceiver is null when onCreate skipped setup.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no MainPage context nothing is set up, and onResume then finishes the activity.
		if (MainPage.maincontext == null) {

		} else {
			setContentView(R.layout.current_songs_list);
			MainPage.addToActivityStack(this);
			setTitle("Now Playing (" + MainPage.currentPlaySource.size() + ")");
			favoriteAimation = AnimationUtils.loadAnimation(this,
					R.animator.heart_animation);
			imageLoader = new AlbumArtLoader();
			selectedSong = new ArrayList<SongsDetails>();
			sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			editor = sharedPreferences.edit();
			mQuickAction = new QuickAction(this);
			time = new Utilities();
			sngList = (ListView) findViewById(R.id.folder_songslistview);
			// Create Custom Adapter for Listview
			songsListadapter = new CustomAdapter(
					MainPage.currentPlaySource, this);
			sngList.setAdapter(songsListadapter);
			// Scrolls to the song the service is at, but only when the queue has songs.
			if (MainPage.currentPlaySource.size() != 0) {
				try {
					sngList.setSelection(MusicPlayerService.position);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			background = (LinearLayout) findViewById(R.id.list_songslistlayout);
			intent = new Intent(getApplicationContext(),
					MusicPlayerService.class);
			new BackgroundManager(getApplicationContext(), background)
					.execute();
			options = new MusicOptionsManager(this);
			// set Item click listner
			sngList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> listview, View view,
						int position, long id) {
					// If the service is running, its handler gets message 0 carrying the tapped
					// position. Otherwise the service is started with the position in the position
					// extra.
					if (MusicPlayerService.mMyServiceHandler != null) {

						Message msg = new Message();
						msg.what = 0;
						msg.obj = position;
						MusicPlayerService.mMyServiceHandler.sendMessage(msg);
					} else {
						intent = new Intent(getApplicationContext(),
								MusicPlayerService.class);
						intent.putExtra("position", position);
						startService(intent);
					}

				}
			});

			mQuickAction
					.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

						@Override
						public void onItemClick(int pos) {

							// Indexes follow the order in which addMenuItems adds the items: 0
							// Share, 1 Add to, 2 Delete, 3 Ringtone, 4 Details.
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
										CurrentPlaylistSongs.this);
								datasource = playlist.getAllPlaylist();
								options.addToPlaylist(playlist, datasource,
										selectedSong);
							} else if (pos == 2) {

								try {
									removeMusic();
								} catch (Exception e) {

								}
							} else if (pos == 3) {
								try {
									options.setRingtone(selectedSong.get(0));
								} catch (Exception e) {
									Toast.makeText(getApplicationContext(),
											"Cannot Set as Ringtone",
											Toast.LENGTH_SHORT).show();
								}
							} else if (pos == 4) {

								try {
									options.showMusicDetails(selectedSong
											.get(0));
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

	private void removeMusic() {

		// The dialog is not cancelable, so only its cancel or OK button closes it. OK removes the
		// long-pressed song from the shared lists and can also delete the file.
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


		View cancel = dialog
				.findViewById(R.id.delete_song_cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		View ok = dialog.findViewById(R.id.delete_song_ok);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				MusicDeleteManager delete_manager = new MusicDeleteManager(
						getApplicationContext(),
						selectedSong.get(0));
				// Both indexes are taken before anything is removed, because a removal shifts
				// later elements. indexOf compares songs with SongsDetails.equals.
				int playsource_index = MainPage.currentPlaySource
						.indexOf(selectedSong.get(0));
				int allsongsIndex = MainPage.allSongsList
						.indexOf(selectedSong.get(0));
				if (allsongsIndex != -1) {
					MainPage.allSongsList.remove(allsongsIndex);
				}

				delete_manager.updateArtist();
				delete_manager.updateAlbum();
				delete_manager.updatePlaylist();
				delete_manager
						.updateRecentList(selectedSong.get(0));
				playingFrom = sharedPreferences.getString(
						"PlayingFrom", "SongsList");
				// When the queue is the favourites list, the song leaves the favourites map, and
				// updateFavoriteList drops its row and adjusts the playing position.
				if (playingFrom.equals("Favorites")) {
					MainPage.favoriteList
							.remove(CurrentPlaylistSongs.this.selectedSong
									.get(0).getPath());
					updateFavoriteList(
							CurrentPlaylistSongs.this.selectedSong.get(0),
							CurrentPlaylistSongs.this.selectSongPosition);
					new FavoriteSerializer(CurrentPlaylistSongs.this)
							.execute();
				} else {
					// In other modes the song is also taken out of favourites if it is one there,
					// and the favourites file is rewritten.
					int index = MainPage.currentFavorites
							.indexOf(CurrentPlaylistSongs.this.selectedSong
									.get(0));
					if (index != -1) { // delete from favlist if it is in there
						MainPage.favoriteList
								.remove(selectedSong.get(0)
										.getPath());
						MainPage.currentFavorites.remove(index);
						new FavoriteSerializer(
								getApplicationContext()).execute();
					}
					// From SongsList the row position is used. From any other source the song is
					// removed only if the queue holds it, at the index found before removal.
					if (playingFrom.equals("SongsList")) {
						MainPage.currentPlaySource
								.remove(selectedSong.get(0));
						delete_manager
								.updateSongsList(selectSongPosition);
					} else if (playsource_index != -1) {
						MainPage.currentPlaySource
								.remove(selectedSong.get(0));
						delete_manager
								.updateSongsList(playsource_index);
					}
				}
				// With the checkbox ticked, the MediaStore entry is deleted by song id and then
				// the file itself. A failure shows a toast, but the list changes stay.
				if (delete_sdcard.isChecked()) {
					try {
						File file = new File(selectedSong.get(0)
								.getPath());
						getContentResolver()
								.delete(Uri.parse("content://media/external/audio/media/"
										+ selectedSong.get(0).getId()),
										null, null);
						file.delete();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),
								"Cannot delete the file ",
								Toast.LENGTH_SHORT).show();
						Log.d("", "" + e);
					}
				}
				// Whatever the mode, the changed all-songs list is saved and the list and title
				// are refreshed.
				new AllSongsSerializer(getApplicationContext())
						.execute();
				songsListadapter.notifyDataSetChanged();
				setTitle("Now Playing ("
						+ MainPage.currentPlaySource.size() + ")");
				dialog.dismiss();
			}
		});

		dialog.show();
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT); // will give desired dialogsize
	
		
	}

	private void registerStatusReciever() {
		// Each STATUS broadcast reloads the album art behind the list through AlbumArtUpdater. The
		// receiver is only created here and is registered in onResume.
		intentFilter = new IntentFilter(
				"com.dorrimex.intelliplay.STATUS");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				new AlbumArtUpdater(getApplicationContext(), background, null)
						.execute();
			}
		};

	}

	/**
	 * Items must be added in the order the quick-action click handler expects by index.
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

	/**
	 * Removes the row at index from currentFavorites and keeps MusicPlayerService.position on the
	 * right song. If the removed song was playing and songs remain, position steps back and the
	 * service is told to go to the next song, which lands on the song that moved into index: with
	 * position 3 and index 3, position becomes 2 and next gives 3. A song playing after the
	 * removed one moves up by one, so with index 2 a position of 5 becomes 4.
	 */
	private void updateFavoriteList(SongsDetails selectedSong, int index) {
		MainPage.currentFavorites.remove(index);
		songsListadapter.notifyDataSetChanged();
		setTitle("Now Playing (" + MainPage.currentPlaySource.size() + ")");
		if (MusicPlayerService.position == index
				&& MainPage.currentFavorites.size() != 0) {
			MusicPlayerService.position--;
			playNextSong();
		}
		if (MusicPlayerService.position > index) {
			MusicPlayerService.position--;
		}
		// The queue now refers to the same list object as currentFavorites. Once that list is
		// empty, playback falls back to all songs.
		MainPage.currentPlaySource = MainPage.currentFavorites;
		if (MainPage.currentPlaySource.size() == 0) {
			Toast.makeText(this, "Favorite Empty", Toast.LENGTH_SHORT).show();
			resetPlaySource();
		}
	}

	/**
	 * Sends message 1 with value 1 to the service when it is running, and does nothing otherwise.
	 */
	private void playNextSong() {
		if (MusicPlayerService.mMyServiceHandler != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = 1;
			MusicPlayerService.mMyServiceHandler.sendMessage(msg);
		}
	
	}

	/**
	 * Switches the queue to all songs at position 0 and loads the player with its first track, or
	 * with the default notification sound if the library is empty. Player errors are ignored.
	 * PlayingFrom is set to SongsList so that later screens agree, and the activity closes.
	 */
	private void resetPlaySource() {

		MainPage.currentPlaySource = MainPage.allSongsList;
		try {
			MusicPlayerService.position = 0;
			MusicPlayerService.mp.reset();
			if (MainPage.currentPlaySource.size() == 0) {
				MusicPlayerService.mp
						.setDataSource(
								getApplicationContext(),
								RingtoneManager
										.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			} else {
				MusicPlayerService.mp
						.setDataSource(MainPage.allSongsList.get(0)
								.getPath());
			}
			MusicPlayerService.mp
					.prepare();
		} catch (Exception exception) {
		}
		Editor editor = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).edit();
		editor.putString("PlayingFrom", "SongsList");
		editor.commit();
		MusicPlayerService.isplaying = false;

		finish();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> listView, View v, int pos,
			long id) {

		// Clearing first keeps the tapped song at index 0 for the quick actions.
		selectedSong.clear();
		selectedSong.add(MainPage.currentPlaySource.get(pos));
		selectSongPosition = pos;
		mQuickAction.show(v);
		mQuickAction.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
		// Returning true consumes the long press, so lifting the finger does not also play the song.
		return true;
	}

	/**
	 * Adapter over the list object passed in. Removals from that same list appear after
	 * notifyDataSetChanged, but reassigning MainPage.currentPlaySource later does not change what
	 * the adapter shows.
	 */
	public class CustomAdapter extends BaseAdapter {
		private ArrayList<SongsDetails> data;
		Context context;

		CustomAdapter(ArrayList<SongsDetails> data, Context context) {
			this.data = data;
			this.context = context;
			// Sets the activity's inflater field, which getView uses.
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int index) {
			return data.get(index);
		}

		@Override
		public long getItemId(int index) {
			// Ids are just the positions.
			return index;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// A ViewHolder is made only when a new row is inflated. Recycled rows keep the holder
			// stored in their tag.
			if (view == null) {
				view = inflater.inflate(R.layout.songs_list_frame, null);
				final ViewHolder viewHolder = new ViewHolder();
				viewHolder.favoriteImage = ((ImageView) view
						.findViewById(R.id.songslistfavorite));
				view.setTag(viewHolder);
			}
			final ViewHolder viewHolder = (ViewHolder) view.getTag();
			final ImageView favorite = (ImageView) view
					.findViewById(R.id.songslistfavorite);
			TextView title = (TextView) view
					.findViewById(R.id.folder_listsongstitle);
			TextView album = (TextView) view
					.findViewById(R.id.folder_listsongalbum);
			TextView duration = (TextView) view
					.findViewById(R.id.folder_listsongduration);
			final SongsDetails sng = data.get(position);
			title.setText(sng.getTitle());
			album.setText(sng.getAlbum());
			duration.setText(""
					+ time.milliSecondsToTimer(sng.getDuration()));
			// FavoriteLoader sets the heart asynchronously. Album art is loaded from the
			// MediaStore album art URI for the song's album id.
			new FavoriteLoader(sng.getPath()).execute(viewHolder);
			imageLoader.displayAlbumArt("content://media/external/audio/albumart/"
					+ sng.getAlbumid(), (ImageView) view.findViewById(R.id.folder_songs_albumart));
			favorite.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					favorite.startAnimation(favoriteAimation);
					// Toggles whether the song's path is in favoriteList and sets the heart image
					// to match.
					if (MainPage.favoriteList.containsKey(sng.getPath())) {
						favorite.setImageResource(R.drawable.heartwhite);
						MainPage.favoriteList.remove(sng.getPath());
					} else {
						favorite.setImageResource(R.drawable.heartred);
						MainPage.favoriteList.put(sng.getPath(), sng);
					}
					playingFrom = sharedPreferences.getString("PlayingFrom",
							"SongsList");
					// In Favorites mode, updateFavoriteList drops the row at this position from
					// the queue. Otherwise currentFavorites is rebuilt from the map's values and
					// sorted by SongsDetails ordering. In both cases the favourites file is saved.
					if (playingFrom.equals("Favorites")) {

						updateFavoriteList(sng, position);
						new FavoriteSerializer(CurrentPlaylistSongs.this)
								.execute();
					} else {
						MainPage.currentFavorites = new ArrayList<SongsDetails>(
								MainPage.favoriteList.values());
						Collections.sort(MainPage.currentFavorites);
						new FavoriteSerializer(context).execute();
					}
				}
			});
			return view;
		}
	}

}
