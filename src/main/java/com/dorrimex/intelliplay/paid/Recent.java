/*
 * Shows the recently played songs newest first and lets the user play, search, share, favorite or
 * clear them. The list is a reversed copy of MainPage.recentlist held in temRecent, and it is
 * rebuilt in onCreate and on every onResume. A mini player bar mirrors MusicPlayerService's static
 * state, and a status broadcast receiver refreshes it while the screen is visible. A tap makes
 * temRecent the play source and sends the position to the service. Expanding the search view sets
 * inSearchMode, after which each keystroke runs doMySearch and shows its results from
 * searchresult.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dorrimex.intelliplay.paid.contextmenu.ActionItem;
import com.dorrimex.intelliplay.paid.contextmenu.QuickAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

public class Recent extends Activity implements AdapterView.OnItemLongClickListener {
	/**
	 * Intent aimed at MusicPlayerService; it is set in onCreate and replaced when a tap has to
	 * start the service.
	 */
	public static Intent intent;
	ListView sngList;
	private CustomAdapter songsListadapter;

	private Animation favoriteAimation;
	private IntentFilter intentFilter;
	private BroadcastReceiver mReceiver;

	private TextView list_songtitle;
	private ImageView list_albumart;
	private TextView list_album;
	private ImageView list_play;
	private LinearLayout background;

	private Utilities time;

	private MusicDeleteManager delete_manager;
	private QuickAction mQuickAction;

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	private SearchView searchbox;
	private TextView listtitle;
	private ImageView listclear;
	private ArrayList<SongsDetails> searchresult;

	private boolean inSearchMode = false;

	AlbumArtLoader imageLoader;

	DisplayImageOptions display_options;

	ArrayList<SongsDetails> recentlist;

	private LayoutInflater inflater;
	AdapterView.AdapterContextMenuInfo info;
	private ArrayList<SongsDetails> temRecent;
	private ArrayList<SongsDetails> selectedSong;

	private String playingFrom;

	public static Handler SonglistHandler = null;

	/**
	 * Pops this screen from MainPage's activity stack and empties the image caches; the catch lets
	 * teardown finish when onCreate skipped setup and imageLoader is still null.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		try {
			MainPage.removeFromActivityStack();

			AnimateFirstDisplayListener.displayedImages.clear();
			imageLoader.clearMemoryCache();

		} catch (Exception e) {
		}

	}

	@Override
	protected void onResume() {
		// Register mMessageReceiver to receive messages.

		super.onResume();
		// onCreate builds nothing when maincontext is null, so the screen closes itself here
		// instead of using unset views.
		if (MainPage.maincontext == null) {
			finish();
		} else {
			try {

				// The adapter is rebuilt on every resume so changes made to MainPage.recentlist
				// elsewhere show up; during a search the filtered results are kept instead.
				if (inSearchMode) {
					songsListadapter = new CustomAdapter(searchresult, this);
				} else {
					// Songs are appended to the end of recentlist, so reversing a copy puts the
					// newest first: [A, B, C] displays as C, B, A.
					temRecent = new ArrayList<SongsDetails>(
							MainPage.recentlist);
					Collections.reverse(temRecent);
					songsListadapter = new CustomAdapter(temRecent, this);
				}
				sngList.setAdapter(songsListadapter);

				updateMiniplayer();
				// Any exception from updateMiniplayer lands in the catch, which disables the play
				// button.
				if (MainPage.currentPlaySource.size() != 0) {

					list_play.setEnabled(true);

				}

			} catch (Exception e) {
				list_play.setEnabled(false);
			}

			// Registered on each resume and unregistered in onPause, so status updates only reach
			// the bar while it is visible.
			registerReceiver(mReceiver, intentFilter);
		}

	}

	@Override
	protected void onPause() {
		// Unregister since the activity is not visible
		super.onPause();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}

	}

	/**
	 * Builds the filter and receiver only; onResume does the registering.
	 */
	private void registerStatusReciever() {
		intentFilter = new IntentFilter("com.dorrimex.intelliplay.STATUS");

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// An "error" status resets the icon and, when a source exists, refreshes then
				// disables the button; "pause" only swaps the icon; any other status refreshes the
				// whole bar.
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

	@Override
	public void onBackPressed() {

		// While searching, back collapses the search view instead of leaving the screen.
		if (inSearchMode) {
			searchbox.setIconified(true);
		} else {
			super.onBackPressed();
			return;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (MainPage.maincontext == null) {
		} else {
			setContentView(R.layout.songs_list);
			MainPage.addToActivityStack(this);

			initSmallController();
			background = (LinearLayout) findViewById(R.id.list_songslistlayout);

			new BackgroundManager(
					getApplicationContext(), background).execute();

			imageLoader = new AlbumArtLoader();

			mQuickAction = new QuickAction(this);
			favoriteAimation = AnimationUtils.loadAnimation(this,
					R.animator.heart_animation);
			delete_manager = new MusicDeleteManager(getApplicationContext(),
					null);

			selectedSong = new ArrayList<SongsDetails>();

			findViewById(R.id.songslist_back).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							onBackPressed();
						}
					});
			time = new Utilities();
			sngList = (ListView) findViewById(R.id.folder_songslistview);
			preferences = PreferenceManager.getDefaultSharedPreferences(this);
			editor = preferences.edit();

			// Same newest-first copy as onResume; the play source and index mapping below rely on
			// this ordering.
			temRecent = new ArrayList<SongsDetails>(MainPage.recentlist);
			Collections.reverse(temRecent);
			songsListadapter = new CustomAdapter(temRecent, this);

			sngList.setAdapter(songsListadapter);
			this.intent = new Intent(this.getApplicationContext(),
					MusicPlayerService.class);

			sngList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> a, View v, int position,
						long id) {

					// In search mode the tapped position indexes searchresult, so it is mapped to
					// the song's index in temRecent, which becomes the play source: with temRecent
					// [D, C, B] and results [C], position 0 becomes 1.
					if (inSearchMode) {

						position = temRecent.indexOf(searchresult
								.get(position));
					}
					// The whole recent list becomes the play source, and "Recent" is stored as
					// PlayingFrom so clearList can tell when it is wiping the list being played.
					MainPage.currentPlaySource = temRecent;
					editor.putString("PlayingFrom", "Recent");
					editor.commit();
					// A running service gets message what=0 with the position; otherwise the
					// service is started with the position as an extra.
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

			// You can attach your quick actions to any widget. just make sure
			// to call show()
			// method with parameter of the attached widget
			mQuickAction
					.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
						@Override
						public void onItemClick(int pos) {

							MusicOptionsManager options = new MusicOptionsManager(
									Recent.this);
							// pos follows the order of addMenuItems: 0 Share, 1 Add to, 2
							// Ringtone, 3 Details; selectedSong holds the one song picked in
							// onItemLongClick.
							if (pos == 0) {

								try {
									options.shareMusic(
											selectedSong.get(0).getPath(),
											selectedSong.get(0).getTitle());
								} catch (Exception e) {
									Toast.makeText(getApplicationContext(),
											"Cannot share the file",
											Toast.LENGTH_SHORT).show();
								}
							} else if (pos == 1) {

								PlaylistDatabase playlist = new PlaylistDatabase(
										Recent.this);
								ArrayList<HashMap<String, String>> datasource = playlist
										.getAllPlaylist();
								options.addToPlaylist(playlist, datasource,
										selectedSong);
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

			sngList.setOnItemLongClickListener(this);

			registerForContextMenu(sngList);

			registerStatusReciever();
			manageSearch();
		}
	}

	private void initSmallController() {
		list_songtitle = (TextView) findViewById(R.id.list_title);
		list_albumart = (ImageView) findViewById(R.id.list_albumart);

		list_album = (TextView) findViewById(R.id.list_album);
		list_play = (ImageView) findViewById(R.id.list_play);

	}

	/**
	 * REORDER_TO_FRONT brings an existing player screen forward instead of stacking a new one.
	 */
	public void showMusicPlayer(View v) {

		Intent intent = new Intent(getApplicationContext(), MusicPlayer.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.no_animaion);
	}

	/**
	 * Sends what=1 with obj=1 to the service; nothing happens when the service is not running.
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
	 * Toggles the service's MediaPlayer directly and keeps MusicPlayerService.isplaying in step so
	 * updateMiniplayer shows the right icon.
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
				// On resume the current song is removed and re-added at the end, so it counts as
				// the most recent without a duplicate: [A, B, C] with B playing becomes [A, C, B].
				MainPage.recentlist
						.remove(MainPage.currentPlaySource
								.get(MusicPlayerService.position));

				MainPage.recentlist.add(MainPage.recentlist.size(),
						MainPage.currentPlaySource
								.get(MusicPlayerService.position));

			}

		}

	}

	/**
	 * Three cases: an empty source shows a placeholder with a disabled button, an in-range
	 * position shows that song, and a position past the end leaves the bar unchanged; callers
	 * catch what it throws.
	 */
	private void updateMiniplayer() throws Exception {
		if (MainPage.currentPlaySource.size() == 0) {
			list_songtitle.setText("Oneclick Scan to add songs");
			list_album.setText("IntelliPlay");
			list_play.setImageResource(R.drawable.play_button_selector);
			list_play.setEnabled(false);

			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.music);

			list_albumart.setImageBitmap(bitmap);

		} else if (MainPage.currentPlaySource.size() > MusicPlayerService.position) {

			SongsDetails sng = MainPage.currentPlaySource
					.get(MusicPlayerService.position);
			list_play.setEnabled(true);
			list_songtitle.setText(sng.getTitle());
			list_album.setText(sng.getAlbum());
			if (MusicPlayerService.isplaying) {
				list_play.setImageResource(R.drawable.pause_button_selector);
			} else {
				list_play.setImageResource(R.drawable.play_button_selector);
			}
			// Album art and the screen background are loaded off the UI thread.
			new AlbumArtUpdater(getApplicationContext(), background,
					list_albumart).execute();

		}

	}

	/**
	 * The order the items are added fixes the pos values the quick action listener switches on.
	 */
	private void addMenuItems() {

		ActionItem share = new ActionItem();

		share.setTitle("Share");
		share.setIcon(this.getResources().getDrawable(R.drawable.ic_share));

		ActionItem addto = new ActionItem();
		addto.setTitle("Add to");
		addto.setIcon(this.getResources().getDrawable(R.drawable.ic_addto));

		ActionItem ringtone = new ActionItem();
		ringtone.setTitle("Ringtone");
		ringtone.setIcon(this.getResources().getDrawable(R.drawable.ic_ringtone));

		ActionItem details = new ActionItem();
		details.setTitle("Details");
		details.setIcon(this.getResources().getDrawable(R.drawable.ic_details));

		// add action items into QuickAction
		mQuickAction.addActionItem(share);
		mQuickAction.addActionItem(addto);
		mQuickAction.addActionItem(ringtone);
		mQuickAction.addActionItem(details);
	}

	/**
	 * The dialog cannot be cancelled, so only its two buttons close it.
	 */
	public void clearList(View v) {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_clear_songslist);
		dialog.setTitle("Clear Recent List");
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

						// Both the displayed copy and the shared list are emptied; the play source
						// is also reset when playback came from this screen.
						temRecent.clear();
						MainPage.recentlist.clear();
						if (PreferenceManager
								.getDefaultSharedPreferences(Recent.this)
								.getString("PlayingFrom", "SongsList")
								.equals("Recent")) {
							new MusicDeleteManager(getApplicationContext(),
									null).resetPlaySource();
						}

						songsListadapter.notifyDataSetChanged();
						dialog.dismiss();
					}
				});

		dialog.show();

	}

	/**
	 * Reaches the SearchView's text field through fixed child indices to make its text white, so
	 * it depends on the platform's SearchView layout.
	 */
	private void manageSearch() {

		listtitle = ((TextView) findViewById(R.id.list_songtitle));
		listtitle.setText("Recently Played");

		listclear = (ImageView) findViewById(R.id.playlist_clear);

		searchbox = (SearchView) findViewById(R.id.search_list_box);
		LinearLayout searchBar = (LinearLayout) searchbox.getChildAt(0);

		LinearLayout searchEditFrame = (LinearLayout) searchBar.getChildAt(2);
		LinearLayout searchPlate = (LinearLayout) searchEditFrame.getChildAt(1);
		AutoCompleteTextView autoComplete = (AutoCompleteTextView) searchPlate
				.getChildAt(0);
		autoComplete.setTextColor(Color.WHITE);

		searchresult = new ArrayList<SongsDetails>();

		// Restores the title, the clear button and the full list; returning false lets SearchView
		// do its default collapse.
		searchbox.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {

				listclear.setVisibility(View.VISIBLE);
				listtitle.setVisibility(View.VISIBLE);

				inSearchMode = false;

				songsListadapter = new CustomAdapter(temRecent, Recent.this);
				sngList.setAdapter(songsListadapter);
				songsListadapter.notifyDataSetChanged();
				return false;
			}
		});
		// Attached only once the search view expands; the query is lowercased with the default
		// locale to match how doMySearch lowercases titles.
		final SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
			public boolean onQueryTextChange(String newText) {

				// The list is detached while the search runs; onPostExecute shows its results.
				sngList.setAdapter(null);
				String query = newText.trim().toLowerCase(Locale.getDefault());
				new doMySearch().execute(query);

				return true;
			}

			// Submitting does nothing extra, since results already follow each change of text.
			public boolean onQueryTextSubmit(String query) {

				return true;
			}
		};
		// Fires on layout changes and treats "iconified by default but now expanded" as the start
		// of a search; the inSearchMode check makes the setup run once per expansion.
		View.OnLayoutChangeListener searchExpandHandler = new View.OnLayoutChangeListener() {
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				SearchView searchView = (SearchView) v;
				if (searchView.isIconfiedByDefault()
						&& !searchView.isIconified() && !inSearchMode) {
					Log.d("", "one time click..........");
					listclear.setVisibility(View.INVISIBLE);
					listtitle.setVisibility(View.INVISIBLE);
					inSearchMode = true;

					// The list stays empty until the first query produces results.
					sngList.setAdapter(null);

					searchbox.setOnQueryTextListener(queryTextListener);
				}

			}
		};
		searchbox.addOnLayoutChangeListener(searchExpandHandler);

	}

	/**
	 * pos indexes whichever list is shown, so the song is read from searchresult or temRecent to
	 * match.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int pos,
			long id) {
		selectedSong.clear();
		if (inSearchMode) {

			selectedSong.add(searchresult.get(pos));
		} else {
			selectedSong.add(temRecent.get(pos));
		}
		mQuickAction.show(v);
		mQuickAction.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
		// Returning true consumes the long press, so lifting the finger does not also play the song.
		return true;
	}

	/**
	 * The adapter keeps the list reference it is given, so later changes to that list appear after
	 * notifyDataSetChanged; its constructor also sets the outer inflater.
	 */
	public class CustomAdapter extends BaseAdapter {
		Context c;
		private ArrayList<SongsDetails> data;

		CustomAdapter(ArrayList<SongsDetails> recentlist, Context c) {
			data = recentlist;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;

			// A ViewHolder is made only for a new row; recycled rows reuse the one in their tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.songs_list_frame, null);
				viewHolder = new ViewHolder();
				viewHolder.favoriteImage = (ImageView) convertView
						.findViewById(R.id.songslistfavorite);

				convertView.setTag(viewHolder);

			}
			viewHolder = (ViewHolder) convertView.getTag();

			final ImageView favorite = (ImageView) convertView
					.findViewById(R.id.songslistfavorite);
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

			// The heart image for this song's path is loaded asynchronously into the holder.
			new FavoriteLoader(sng.getPath()).execute(viewHolder);

			// Album art is read from the media store's album art URI for the song's album id.
			imageLoader.displayAlbumArt(
					"content://media/external/audio/albumart/"
							+ sng.getAlbumid(),
					(ImageView) convertView
							.findViewById(R.id.folder_songs_albumart));

			// Heart taps are handled only outside search mode.
			if (!inSearchMode) {
				favorite.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						favorite.startAnimation(favoriteAimation);
						// favoriteList is keyed by path, so a tap flips membership and the heart
						// image together.
						if (MainPage.favoriteList.containsKey(sng.getPath())) {
							favorite.setImageResource(R.drawable.heartwhite);
							MainPage.favoriteList.remove(sng.getPath());

						} else {
							favorite.setImageResource(R.drawable.heartred);
							MainPage.favoriteList.put(sng.getPath(), sng);

						}

						playingFrom = preferences.getString("PlayingFrom",
								"SongsList");

						// When favorites are the active source and not empty, the delete manager
						// updates them; otherwise currentFavorites is rebuilt sorted from the map
						// and saved in the background.
						if (playingFrom.equals("Favorites")
								&& MainPage.currentFavorites.size() != 0) {
							delete_manager.updateFavoriteList(sng);
						} else {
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
	 * Filters temRecent by title in the background and hands the matches to the list on the UI
	 * thread.
	 */
	class doMySearch extends AsyncTask<String, Void, Void> {
		// Filled off the UI thread: searchresult, which the shown list reads, changes on it only.
		private final ArrayList<SongsDetails> found = new ArrayList<SongsDetails>();

		@Override
		protected Void doInBackground(String... query) {

			// Matching is case-insensitive substring search; an empty query matches nothing, so
			// clearing the text shows an empty list.
			for (int i = 0; i < temRecent.size(); i++) {
				if (temRecent.get(i).getTitle()
						.toLowerCase(Locale.getDefault())
						.contains(query[0])
						&& (!query[0].equals(""))) {

					found.add(temRecent.get(i));
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// searchresult is refilled in place on the UI thread and shown through a fresh
			// adapter.
			searchresult.clear();
			searchresult.addAll(found);
			songsListadapter = new CustomAdapter(searchresult, Recent.this);
			sngList.setAdapter(songsListadapter);
			songsListadapter.notifyDataSetChanged();
		}

	}

}
