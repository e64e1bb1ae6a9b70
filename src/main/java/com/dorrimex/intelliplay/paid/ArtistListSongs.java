/*
 * Shows the songs of one artist, taken from MainPage.artist under the "artistname" intent extra,
 * with a sharp and a blurred album cover, a mini player bar, a search box and a long-press action
 * menu. onCreate wires everything together. A tapped row either sends the running service handler
 * the artist name and position, or sets MainPage.currentPlaySource and starts MusicPlayerService.
 * Search mode swaps the list onto an adapter over searchresult, filled by a background task, and
 * maps tapped positions back into the artist's list. A status broadcast receiver is registered in
 * onResume and unregistered in onPause, and it keeps the mini player in step with playback.
 */
package com.dorrimex.intelliplay.paid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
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
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SearchView.OnCloseListener;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrimex.intelliplay.paid.blureffect.Blur;
import com.dorrimex.intelliplay.paid.contextmenu.ActionItem;
import com.dorrimex.intelliplay.paid.contextmenu.QuickAction;
import com.dorrimex.intelliplay.paid.contextmenu.QuickAction.OnActionItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

/**
 * Acts as the listener for the slide-out and slide-in of the album art holder, and for long
 * presses on list rows that open the quick-action menu.
 */
public class ArtistListSongs extends Activity implements
		AnimationListener, OnItemLongClickListener {

	private ListView artistlistview;
	private CustomAdapter artistadapter;
	private String artistname;
	/**
	 * Holds at most one song, cleared and refilled on each long press; every quick-action handler
	 * reads index 0.
	 */
	private ArrayList<SongsDetails> selectedSong;

	private LayoutInflater inflater;

	private Animation favoriteAimation;
	private Animation animslideout;
	private Animation animslidein;
	private LinearLayout holder;

	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private String playingFrom;
	private MusicDeleteManager delete_manager;

	private TextView list_songtitle;
	private TextView list_album;
	private ImageView list_albumart;
	private ImageView list_play;
	private ImageView list_control;

	private LinearLayout background; // background holding the album art

	AlbumArtLoader imageLoader; // custom album art loader
	MusicOptionsManager options; // custom class for share, add to
	// playlist, set ringtone and details
	private QuickAction mQuickAction;

	private TextView listtitle;
	private SearchView searchbox;
	/**
	 * Songs matching the current query; while in search mode the adapter shows this list, and
	 * click and long-click positions index into it.
	 */
	private ArrayList<SongsDetails> searchresult;
	/**
	 * Set when the search view expands and cleared when it closes; it decides which list a row
	 * position refers to and whether back collapses search or leaves.
	 */
	private boolean inSearchMode = false;
	private LinearLayout listholder;
	Utilities time;
	/**
	 * Shared by onCreate and the runnables it posts, and reassigned at each step (loaded, scaled,
	 * blurred), so each step works on the previous result.
	 */
	Bitmap bitmap;
	private BroadcastReceiver mReceiver;
	private IntentFilter intentFilter;

	/**
	 * Removes this activity from MainPage's stack and clears the image caches; exceptions are
	 * swallowed, e.g. when onCreate skipped setup and imageLoader is still null.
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

	/**
	 * Leaves when the app's main state is gone or the artist has left the map; finish() does not
	 * return, so the refresh below still runs and any exception from it disables the play button.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (MainPage.maincontext == null) {
			finish();
		} else {
			try {
				if (!MainPage.artist.containsKey(artistname))
					finish();
				artistadapter.notifyDataSetChanged();
				updateMiniplayer();

				// Play is only re-enabled when something is queued, matching updateMiniplayer,
				// which disables it for an empty source.
				if (MainPage.currentPlaySource.size() != 0)
					list_play.setEnabled(true);
			} catch (Exception e) {
				list_play.setEnabled(false);

			}

			// Paired with the unregister in onPause, so broadcasts are only received while this
			// screen is in front.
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
	 * Only builds the filter and receiver for the status broadcast; onResume does the registering,
	 * so this must run in onCreate first.
	 */
	private void registerStatusReciever() {
		intentFilter = new IntentFilter("com.dorrimex.intelliplay.STATUS");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// "error" shows the play icon, refreshes the bar and disables play if a queue
				// exists; "pause" only swaps the icon; any other status enables play and
				// refreshes, and updateMiniplayer then picks the icon from
				// MusicPlayerService.isplaying.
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
				} else if (play_status.equals("pause"))
					list_play
							.setImageResource(R.drawable.play_button_selector);
				else {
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
	 * While searching, back asks the search view to collapse instead of leaving the screen;
	 * otherwise caches are cleared and the reverse slide transition plays.
	 */
	@Override
	public void onBackPressed() {
		if (inSearchMode) {
			searchbox.setIconified(true);
		} else {
			AnimateFirstDisplayListener.displayedImages.clear();
			imageLoader.clearMemoryCache();
			super.onBackPressed();
			overridePendingTransition(R.animator.slide_in_back,
					R.animator.slide_out_back);
		}

	}

	/**
	 * All setup happens only when MainPage.maincontext exists; without it nothing is initialized
	 * and onResume finishes the activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MainPage.maincontext != null) {
			setContentView(R.layout.album_list_songs);
			MainPage.addToActivityStack(ArtistListSongs.this);

			initSmallController(); // for initilizing controll btns
			background = ((LinearLayout) findViewById(R.id.albumlistsongsbackground));

			BackgroundManager bg = new BackgroundManager(
					getApplicationContext(), background);// getting album bg in
															// different thread
			bg.execute();

			imageLoader = new AlbumArtLoader();

			mQuickAction = new QuickAction(this); // for showing the quick
													// actions
			options = new MusicOptionsManager(this); // custom class for share,
														// add to
			// playlist, set ringtone and details

			selectedSong = new ArrayList<SongsDetails>();
			favoriteAimation = AnimationUtils.loadAnimation(this,
					R.animator.heart_animation); // setting on animation
			sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(this);

			delete_manager = new MusicDeleteManager(getApplicationContext(),
					null); // for updating the favorite list

			editor = sharedPreferences.edit(); // for storing playing from
			// preference

			holder = (LinearLayout) findViewById(R.id.albumart_holder);

			animslideout = AnimationUtils.loadAnimation(
					getApplicationContext(), R.animator.slideout);
			animslidein = AnimationUtils.loadAnimation(getApplicationContext(),
					R.animator.slidein);
			// Both slide animations report to this activity, and onAnimationEnd tells them apart
			// by identity.
			animslideout.setAnimationListener(this);
			animslidein.setAnimationListener(this);

			(findViewById(R.id.albumlistsongsback))
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							ArtistListSongs.this.onBackPressed();
						}
					});

			time = new Utilities();
			// The extra must be present; this name keys MainPage.artist in every handler below.
			artistname = getIntent().getExtras().getString("artistname");
			((TextView) findViewById(R.id.albumlistsongstitle))
					.setText(artistname);
			artistlistview = (ListView) findViewById(R.id.albumlistsongs);

			// setting the background album art
			final ImageView albumcoverart = (ImageView) ArtistListSongs.this
					.findViewById(R.id.albumcoverart); //for sharp album cover
			final ImageView albumcoverartblur = (ImageView) ArtistListSongs.this
					.findViewById(R.id.albumcoverartblur);
			try {
				Uri sArtworkUri = Uri
						.parse("content://media/external/audio/albumart");
				Uri album = ContentUris.withAppendedId(sArtworkUri,
						MainPage.artist.get(artistname).get(0).getAlbumid()); // getting
																				// uri
																				// for
																				// albumArt
				bitmap = MediaStore.Images.Media.getBitmap(
						getContentResolver(), album); // getting bitmap from the
														// album art uri
				albumcoverart.setImageBitmap(bitmap); // setting sharp album cover
				// Posted so it runs after layout, when the blur view has a width and height to
				// scale to; if scaling throws, both covers fall back to the noalbum image, which
				// is then blurred unscaled.
				albumcoverartblur.post(new Runnable() {
					public void run() {
						try {
							bitmap = Bitmap.createScaledBitmap(bitmap, albumcoverartblur.getWidth(),
									albumcoverartblur.getHeight(), false); // scaling
																			// the
																			// bitmap
						} catch (Exception e) {
							albumcoverart.setImageResource(R.drawable.noalbum); //set default album art
							bitmap = BitmapFactory.decodeResource(getApplicationContext()
									.getResources(), R.drawable.noalbum);
						}
						bitmap = Blur.fastblur(ArtistListSongs.this, bitmap,
								12); //creating blur effect for blur cover
						albumcoverartblur.setImageBitmap(bitmap); //setting blur bitmap
					}
				});
			} catch (Exception exception) {
				// Reached when the first song's art can't be read; both covers show noalbum, and
				// the blurred copy is scaled to the view's size after layout.
				exception.printStackTrace();
				albumcoverart.setImageResource(R.drawable.noalbum);
				albumcoverartblur.post(new Runnable() {
					public void run() {
						bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),
								R.drawable.noalbum);
						bitmap = Bitmap.createScaledBitmap(bitmap, albumcoverartblur.getWidth(),
								albumcoverartblur.getHeight(), false);
						bitmap = Blur.fastblur(ArtistListSongs.this,
								bitmap, 12);
						albumcoverartblur.setImageBitmap(bitmap);
					}
				});
			}

			// Adapter over the artist's full list, the same list the click handlers index when not
			// searching.
			artistadapter = new CustomAdapter(
					MainPage.artist.get(artistname), ArtistListSongs.this);
			artistlistview.setAdapter(artistadapter);

			artistlistview.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position,
						long id) {

					// In search mode the position indexes searchresult, so indexOf maps it back: a
					// hit at search position 0 that is the artist's fifth song becomes 4.
					if (inSearchMode) {
						position = MainPage.artist.get(artistname)
								.indexOf(searchresult.get(position));
					}

					// Records which list is playing; the favorite toggle reads this preference to
					// choose how to refresh favorites.
					editor.putString("PlayingFrom", "ArtistListSongs");
					editor.commit();
					playingFrom = "ArtistListSongs";
					if (MusicPlayerService.mMyServiceHandler != null) {
						Message msg = new Message();
						msg.what = 4; // play from list
						// The service gets the artist name and the position as a string, e.g.
						// {name, "4"}.
						String[] artist = { artistname,
								position + "" };
						msg.obj = artist;
						MusicPlayerService.mMyServiceHandler.sendMessage(msg);
					} else {
						// With no service handler yet, the service is started on this artist's
						// songs at the tapped position.
						MainPage.currentPlaySource = MainPage.artist.get(artistname);
						Intent intent = new Intent(getApplicationContext(),
								MusicPlayerService.class);
						intent.putExtra("albumname", artistname);
						intent.putExtra("position", position);
						startService(intent);
					}

				}
			});

			// pos follows the order in which addMenuItems adds the items: 0 share, 1 add to, 2
			// ringtone, 3 details.
			mQuickAction
					.setOnActionItemClickListener(new OnActionItemClickListener() {
						@Override
						public void onItemClick(int pos) {

							// here we can filter which action item was clicked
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
										ArtistListSongs.this);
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
			artistlistview.setOnItemLongClickListener(this);
			registerForContextMenu(artistlistview);
			registerStatusReciever();
			managaeSearch();

		}
	}

	/**
	 * Looks up the mini player views, so it must run after setContentView.
	 */
	private void initSmallController() {
		list_songtitle = (TextView) findViewById(R.id.list_title); // for
		// initializing
		// smallcontroller
		list_albumart = (ImageView) findViewById(R.id.list_albumart);
		list_album = (TextView) findViewById(R.id.list_album);
		list_play = (ImageView) findViewById(R.id.list_play);
	}

	/**
	 * Takes a View so it can serve as a click handler; REORDER_TO_FRONT brings an existing player
	 * activity forward rather than starting another.
	 */
	public void showMusicPlayer(View v) {

		Intent intent = new Intent(getApplicationContext(), MusicPlayer.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.no_animaion);
	}

	/**
	 * Does nothing until the service has created its handler; message 1 with obj 1 asks the
	 * service for the next song.
	 */
	public void listPlayNext(View v) {
		if (MusicPlayerService.mMyServiceHandler != null) {
			Message msg = new Message();
			msg.what = 1; // play next
			msg.obj = 1;
			MusicPlayerService.mMyServiceHandler.sendMessage(msg); // sending
																	// play next
																	// param
		}
	}

	/**
	 * Drives the service's MediaPlayer directly and keeps MusicPlayerService.isplaying and the
	 * icon in step with it.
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
				// Removing and then appending moves the resumed song to the end of recentlist, so
				// it appears there once.
				MainPage.recentlist.remove(MainPage.currentPlaySource
						.get(MusicPlayerService.position));
				MainPage.recentlist.add(MainPage.recentlist.size(),
						MainPage.currentPlaySource
								.get(MusicPlayerService.position)); // moving
																	// song
																	// details
																	// to the
																	// last
																	// position
																	// in recent
																	// view
			}
		}
	}

	/**
	 * An empty queue shows placeholder text, the default icon and a disabled play button;
	 * otherwise the bar shows the song at MusicPlayerService.position. Callers catch its
	 * exceptions.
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
		} else if (MainPage.currentPlaySource.size() >= MusicPlayerService.position) {
			SongsDetails sng = MainPage.currentPlaySource
					.get(MusicPlayerService.position);
			list_songtitle.setText(sng.getTitle());
			list_album.setText(sng.getAlbum());

			if (MusicPlayerService.isplaying) // checking if already playing or
												// not
				list_play.setImageResource(R.drawable.pause_button_selector);
			else
				list_play.setImageResource(R.drawable.play_button_selector);

			// Loads the current song's art into the mini player and the screen background off the
			// UI thread.
			new AlbumArtUpdater(getApplicationContext(), background, list_albumart)
					.execute();
		}
	}

	/**
	 * The order of the addActionItem calls sets the indices the quick-action click handler tests.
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
	 * Reaches the search text field through SearchView's child views at fixed indices (0, 2, 1, 0)
	 * to make its text white, so it depends on that internal layout.
	 */
	private void managaeSearch() {
		listtitle = (TextView) findViewById(R.id.albumlistsongstitle);
		listtitle.setText(artistname);
		listholder = (LinearLayout) findViewById(R.id.listview_holder);
		searchbox = (SearchView) findViewById(R.id.search_list_box);
		LinearLayout searchBar = (LinearLayout) searchbox.getChildAt(0);
		LinearLayout searchEditFrame = (LinearLayout) searchBar.getChildAt(2);
		LinearLayout searchPlate = (LinearLayout) searchEditFrame.getChildAt(1);
		AutoCompleteTextView autoComplete = (AutoCompleteTextView) searchPlate
				.getChildAt(0);
		autoComplete.setTextColor(Color.WHITE);
		searchresult = new ArrayList<SongsDetails>();

		// Closing brings the art holder back with the slide-in, shows the title, leaves search
		// mode and rebuilds the adapter over the full artist list; returning false lets SearchView
		// do its own collapse too.
		searchbox.setOnCloseListener(new OnCloseListener() {
			public boolean onClose() {
				Log.d("", "clod");
				holder.setVisibility(View.VISIBLE);
				holder.startAnimation(animslidein);
				listtitle.setVisibility(View.VISIBLE);
				inSearchMode = false;
				artistadapter = new CustomAdapter(
						MainPage.artist.get(artistname), ArtistListSongs.this);
				artistlistview.setAdapter(artistadapter);
				artistadapter.notifyDataSetChanged();
				return false;
			}

		});
		// Each change empties the list and starts a new search with the text trimmed and
		// lower-cased in the default locale.
		OnQueryTextListener queryTextListener = new OnQueryTextListener() {

			public boolean onQueryTextChange(String newText) {
				artistlistview.setAdapter(null);
				String query = newText.trim().toLowerCase(Locale.getDefault());
				new doMySearch().execute(query);
				return true;
			}

			public boolean onQueryTextSubmit(String query) {
				return true;
			}
		};

		// Expansion is detected from layout changes: a view iconified by default that is no longer
		// iconified is open. The inSearchMode guard runs the setup once per opening, and the query
		// listener is only attached here.
		OnLayoutChangeListener searchExpandHandler = new OnLayoutChangeListener() {

			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {

				SearchView searchView = (SearchView) v;
				if (searchView.isIconfiedByDefault() && !searchView.isIconified()) {
					if (!inSearchMode) {
						Log.d("", "one time click..........");
						holder.startAnimation(animslideout);						
						listtitle.setVisibility(View.INVISIBLE);
						inSearchMode = true;
						artistlistview.setAdapter(null);
						searchbox.setOnQueryTextListener(queryTextListener);
					}
				}
			}
		};

		searchbox.addOnLayoutChangeListener(searchExpandHandler);
	}

	/**
	 * After slide-out the holder is gone and the list takes weight 93; after slide-in the title
	 * shows and the list goes back to weight 58.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == animslideout) {
			holder.setVisibility(View.GONE);
			LinearLayout.LayoutParams paramLayout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 93.0f);
			listholder.setLayoutParams(paramLayout);
		}
		if (animation == animslidein) {
			listtitle.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams paramLayout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 58.0f);
			listholder.setLayoutParams(paramLayout);
		}

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * Picks the song from the list that is showing, so the quick-action handlers act on the row
	 * that was pressed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {

		selectedSong.clear();
		if (inSearchMode) {
			selectedSong.add(searchresult.get(pos));
		} else {
			selectedSong.add(MainPage.artist.get(artistname).get(pos));
		}
		mQuickAction.show(v);
		// Returning true consumes the long press, so lifting the finger does not also play the song.
		mQuickAction.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
		return true;
	}

	/**
	 * Finds on a background thread the songs whose lower-cased title contains the query, then
	 * puts them in searchresult and shows them in a new adapter.
	 */
	class doMySearch extends AsyncTask<String, Void, Void> {
		// Filled off the UI thread: searchresult, which the shown list reads, changes on it only.
		private final ArrayList<SongsDetails> found = new ArrayList<SongsDetails>();

		/**
		 * Matches a substring of the lower-cased title, e.g. query "love" matches "Lovely Day"; an
		 * empty query matches nothing, so cleared text shows an empty list.
		 */
		@Override
		protected Void doInBackground(String... query) {
			for (int i = 0; i < MainPage.artist.get(artistname).size(); i++) {
				if (MainPage.artist.get(artistname).get(i).getTitle()
						.toLowerCase(Locale.getDefault()).contains(query[0])
						&& (!query[0].equals(""))) {
					found.add(MainPage.artist.get(artistname).get(i));
				}
			}
			return null;
		}

		/**
		 * Runs on the UI thread, so searchresult is only swapped here before a new adapter shows
		 * it.
		 */
		@Override
		protected void onPostExecute(Void result) {
			searchresult.clear();
			searchresult.addAll(found);
			artistadapter = new CustomAdapter(searchresult,
					ArtistListSongs.this);
			artistlistview.setAdapter(artistadapter);
			artistadapter.notifyDataSetChanged();
		}

	}

	/**
	 * getItem returns null and getItemId the position, so callers index the backing lists by
	 * position instead.
	 */
	public class CustomAdapter extends BaseAdapter {
		private ArrayList<SongsDetails> data;

		Context c;

		CustomAdapter(ArrayList<SongsDetails> songs, Context c) {
			this.data = songs;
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
			return null;
		}

		@Override
		public long getItemId(int pos) {

			return pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A holder is made once per inflated row and reused through the view tag; it holds
			// only the favorite image, which FavoriteLoader updates.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.songs_list_frame, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.favoriteImage = (ImageView) convertView
						.findViewById(R.id.songslistfavorite);
				convertView.setTag(viewHolder);
			}

			final ViewHolder viewHolder = (ViewHolder) convertView.getTag();

			final ImageView favorite = (ImageView) convertView
					.findViewById(R.id.songslistfavorite); // initializing favorite
															// button

			TextView title = (TextView) convertView
					.findViewById(R.id.folder_listsongstitle);

			TextView album = (TextView) convertView
					.findViewById(R.id.folder_listsongalbum);

			TextView duration = (TextView) convertView
					.findViewById(R.id.folder_listsongduration);

			final SongsDetails sng = data.get(position);

			title.setText(sng.getTitle());// setting title
			album.setText(sng.getAlbum()); // setting album
			duration.setText(time.milliSecondsToTimer(sng.getDuration())); // setting
																			// duration
			FavoriteLoader favoriteLoader = new FavoriteLoader(sng.getPath());
			favoriteLoader.execute(viewHolder);

			imageLoader.displayAlbumArt(
					"content://media/external/audio/albumart/"
							+ sng.getAlbumid(),
					(ImageView) convertView.findViewById(R.id.folder_songs_albumart)); // setting
																						// album
																						// art
			if (!inSearchMode) {
				// Rows bound during search get no new listener, so favorites are toggled from the
				// full list.
				favorite.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						favorite.startAnimation(favoriteAimation);
						// Keyed by file path: a song already in favoriteList gets a white heart
						// and is removed, otherwise a red heart and is added.
						if (MainPage.favoriteList.containsKey(sng.getPath())) {
							favorite.setImageResource(R.drawable.heartwhite);
							MainPage.favoriteList.remove(sng.getPath()); // removing
																			// from
																			// the
																			// favorite
						} else {
							favorite.setImageResource(R.drawable.heartred);
							MainPage.favoriteList.put(sng.getPath(), sng); // adding
																			// to
																			// favorite
						}

						// Defaults to "SongsList" when nothing has been recorded yet.
						playingFrom = sharedPreferences.getString(
								"PlayingFrom", "SongsList"); // if we already
						// playing from
						// favorite
						// playlist

						if (playingFrom.equals("Favorites")
								&& MainPage.currentFavorites.size() != 0) {
							// When favorites are playing and non-empty, delete_manager updates
							// that list; otherwise currentFavorites is rebuilt from the map,
							// sorted in SongsDetails' natural order, and saved in the background.
							delete_manager.updateFavoriteList(sng);
						} else {

							MainPage.currentFavorites = new ArrayList<SongsDetails>(
									MainPage.favoriteList.values());// getting
																	// the
																	// current
																	// favorite
																	// songs
							Collections.sort(MainPage.currentFavorites);
							FavoriteSerializer serializer = new FavoriteSerializer(
									c);
							serializer.execute();
						}
					}
				});
			}
			return convertView;

		}

	}

}
