/*
 * Shows a searchable list of the folders that hold the device's audio tracks, with a small player
 * bar below it. onCreate starts SongsPathLoader, which reads track paths from the MediaStore off
 * the UI thread. It keeps the parent folders of tracks longer than 5000 ms, stores them sorted in
 * songspath, and then binds a CustomAdapter. Tapping a row opens FolderListSongs with that
 * folder's full path. Once the SearchView expands, each query change runs doMySearch over
 * songspath, and closing the box brings back the full list. The player bar reads the static state
 * of MusicPlayerService and MainPage, and is refreshed in onResume and by status broadcasts while
 * the activity is resumed.
 */
package com.dorrimex.intelliplay.paid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SearchView.OnCloseListener;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeSet;

public class Folder extends Activity {
	/**
	 * Sorted folder paths written by SongsPathLoader; it stays null until that task finishes, and
	 * both the search task and the close listener read it.
	 */
	ArrayList<String> songspath;
	private ListView sngList;
	private LinearLayout background;
	private CustomAdapter songsListadapter;
	private TextView listtitle;
	private SearchView searchbox;
	/**
	 * A single list that backs the adapter while searching; doMySearch empties and refills it on
	 * the UI thread.
	 */
	private ArrayList<String> searchresult;
	/**
	 * Set true by the layout-change handler when the search box expands and false by the close
	 * listener; it decides what back does.
	 */
	private boolean inSearchMode = false;
	// MusicPlayer controller
	private TextView list_songtitle;
	private TextView list_album;
	private ImageView list_albumart;
	private ImageView list_play;
	private IntentFilter intentFilter;
	private BroadcastReceiver mReceiver;

	@Override
	public void onBackPressed() {
		// While searching, back collapses the search box instead of leaving the activity.
		if (inSearchMode) {
			searchbox.setIconified(true);
		} else
			super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With no MainPage context, onCreate skipped all setup, so the activity closes here before
		// it touches any views.
		if (MainPage.maincontext == null) {
			finish();
		} else {
			// updateMiniplayer may throw; any failure leaves the play button disabled.
			try {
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
			// Registered here and unregistered in onPause, so status broadcasts update the bar
			// only while the activity is in the foreground.
			registerReceiver(mReceiver, intentFilter);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		try {
			// Undoes the addToActivityStack call from onCreate; any exception is ignored.
			MainPage.removeFromActivityStack();
		} catch (Exception e) {

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	public void Backpress(View v) {
		onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All setup depends on MainPage's context; without it the views and receiver stay unset,
		// and onResume finishes the activity.
		if (MainPage.maincontext != null) {
			setContentView(R.layout.folder_list);
			MainPage.addToActivityStack(this);
			initSmallController();
			background = (LinearLayout) findViewById(R.id.folderlistbackground);

			new BackgroundManager(this.getApplicationContext(), background)
					.execute();
			sngList = (ListView) findViewById(R.id.folder_songs_list);
			sngList.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					// getView splits each path into parent and name, so they are joined again
					// here; a row showing "/sdcard" and "Music" sends "/sdcard/Music" as the
					// "path" extra.
					TextView path = (TextView) v.findViewById(R.id.folder_path);
					TextView folder = (TextView) v
							.findViewById(R.id.folder_name);

					Intent in = new Intent(Folder.this, FolderListSongs.class);
					in.putExtra("path", path.getText() + File.separator
							+ folder.getText());

					startActivity(in);
					overridePendingTransition(R.animator.slide_in_next,
							R.animator.slide_out_next);

				}
			});

			// Started after sngList is found, because the task's onPostExecute sets the adapter on
			// it.
			new SongsPathLoader().execute();

			// Must run before onResume, whose registerReceiver call uses the filter and receiver
			// built here.
			registerStatusReciever();
			managaeSearch();// managing the search for the list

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
		// Posts the message only when the service handler exists; otherwise the tap does nothing.
		if (MusicPlayerService.mMyServiceHandler != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = 1;
			MusicPlayerService.mMyServiceHandler.sendMessage(msg);
		}
	}

	public void listPlayOrPause(View v) {
		if (MusicPlayerService.mMyServiceHandler != null) {
			// Drives the service's player and isplaying flag directly and switches the icon to
			// match.
			if (MusicPlayerService.mp.isPlaying()) {
				MusicPlayerService.isplaying = false;
				list_play.setImageResource(R.drawable.play_button_selector);
				MusicPlayerService.mp.pause();
			} else {
				MusicPlayerService.isplaying = true;
				list_play.setImageResource(R.drawable.pause_button_selector);
				MusicPlayerService.mp.start();
				// Removing and then appending the current song keeps one entry for it in
				// recentlist, placed last as the most recent.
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
	 * Callers catch anything this throws. An empty queue shows placeholder text and art and
	 * disables play; otherwise it shows the song at MusicPlayerService.position and loads its art
	 * through AlbumArtUpdater.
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
			list_play.setEnabled(true);
			list_songtitle.setText(sng.getTitle());
			list_album.setText(sng.getAlbum());
			// The icon follows the service's flag, so the bar matches playback after returning
			// from elsewhere.
			if (MusicPlayerService.isplaying) {
				list_play.setImageResource(R.drawable.pause_button_selector);
			} else {
				list_play.setImageResource(R.drawable.play_button_selector);
			}

			new AlbumArtUpdater(this.getApplicationContext(), background,
					list_albumart).execute();

		}

	}

	private void registerStatusReciever() {
		// Listens for the "com.dorrimex.intelliplay.STATUS" action and reads its "play_status"
		// extra. "error" resets the bar, "pause" changes only the icon, and any other value
		// redraws the whole bar.
		intentFilter = new IntentFilter("com.dorrimex.intelliplay.STATUS");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String play_status = intent.getStringExtra("play_status");

				if (play_status.equals("error")) {
					list_play
							.setImageResource(R.drawable.play_button_selector);
					if (MainPage.currentPlaySource.size() != 0) {
						try {
							updateMiniplayer();
						} catch (Exception e) {

						}
						// Comes after updateMiniplayer because that call re-enables play for a
						// non-empty queue.
						list_play.setEnabled(false);
					}
				} else if (play_status.equals("pause")) {
					list_play
							.setImageResource(R.drawable.play_button_selector);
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
	 * Adapts a list of full folder paths, using the list position as the item id.
	 */
	public class CustomAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<String> data;
		Context c;

		CustomAdapter(ArrayList<String> songspath, Context c) {
			// Holds the caller's list itself, so later changes to that list are what the adapter
			// shows.
			data = songspath;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.folder_list_row,
						parent, false);

			}

			TextView folderName = (TextView) convertView
					.findViewById(R.id.folder_name);
			TextView folderPath = (TextView) convertView
					.findViewById(R.id.folder_path);
			String path = data.get(position);
			// Splits at the last separator: "/storage/emulated/0/Music" shows
			// "/storage/emulated/0" as the path and "Music" as the name.
			folderPath.setText(path.substring(0, path.lastIndexOf(File.separator)));
			Log.d("", path);
			path = path.substring(path.lastIndexOf(File.separator) + 1,
					path.length());
			folderName.setText(path);

			return convertView;
		}
	}

	/**
	 * Shows a progress dialog that can't be cancelled while the folders load, and closes it once
	 * the adapter is set.
	 */
	class SongsPathLoader extends AsyncTask<Void, Integer, Void> {
		private ProgressDialog pDialog;

		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Folder.this);
			pDialog.setMessage("Opening Folder...");
			pDialog.setIndeterminate(false);
			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The TreeSet removes duplicate folders and keeps them in lexicographic order.
			TreeSet<String> paths = new TreeSet<String>();
			// Compared only with the row just before, so only back-to-back repeats of a path are
			// skipped.
			String previous = "";
			String[] proj = { MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.DURATION };

			Cursor pathcursor = Folder.this.getApplicationContext()
					.getContentResolver()
					.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj,
							null, null, null);
			// The dialog's maximum is the number of rows, and progress is reported per row.
			int length = pathcursor.getCount();
			pDialog.setMax(length);
			int i = 0;
			for (pathcursor.moveToFirst(); !pathcursor.isAfterLast(); pathcursor
					.moveToNext()) {
				i++;

				String path = pathcursor.getString(0);
				if (!previous.equals(path)) { // skip a repeated path
					// only songs longer than 5 seconds
					if (pathcursor.getInt(1) > 5000) {
						// Keeps the parent directory: "/sdcard/Music/a.mp3" adds "/sdcard/Music".
						paths.add(path.substring(0, path.lastIndexOf("/")));

						// The expression gives back i, so with i=3 and length=10 it is 30/10 = 3.
						publishProgress((i * length) / length);
					}

				}
				previous = path;

			}
			pathcursor.close();

			// Written on the worker thread and read in onPostExecute, which runs after
			// doInBackground returns.
			songspath = new ArrayList<String>(paths);

			return null;
		}

		protected void onProgressUpdate(Integer... values) {
			pDialog.setProgress(values[0]);

		}

		protected void onPostExecute(Void result) {

			songsListadapter = new CustomAdapter(songspath, Folder.this);
			sngList.setAdapter(songsListadapter);
			pDialog.dismiss();
			super.onPostExecute(result);
		}

	}

	private void managaeSearch() {
		// managing the search for the list
		listtitle = (TextView) findViewById(R.id.rootpagetitle);

		searchbox = (SearchView) findViewById(R.id.search_list_box);

		// Walks the SearchView's inner layouts by child index to reach its text field and make the
		// text white, so it relies on that exact view tree.
		LinearLayout searchBar = (LinearLayout) searchbox.getChildAt(0);
		LinearLayout searchEditFrame = (LinearLayout) searchBar.getChildAt(2);
		LinearLayout searchPlate = (LinearLayout) searchEditFrame.getChildAt(1);
		AutoCompleteTextView searchtext = (AutoCompleteTextView) searchPlate
				.getChildAt(0);
		searchtext.setTextColor(Color.WHITE);
		searchresult = new ArrayList<String>();

		// Returning false lets the SearchView's default close behaviour run once the full list and
		// title are back.
		searchbox.setOnCloseListener(new OnCloseListener() {

			public boolean onClose() {
				Log.d("", "clod");
				listtitle.setVisibility(View.VISIBLE);
				inSearchMode = false;
				songsListadapter = new CustomAdapter(songspath,
						Folder.this);
				sngList.setAdapter(songsListadapter);
				songsListadapter.notifyDataSetChanged();
				return false;
			}

		});
		OnQueryTextListener queryTextListener = new OnQueryTextListener() {
			public boolean onQueryTextChange(String newText) {

				// Blank text starts no search, so the list keeps what it shows. The full list comes
				// back only when the box closes.
				if (!newText.trim().equals("")) {
					// The list is cleared while the search runs; the lower-cased query matches the
					// lower-cased folder names in doMySearch.
					sngList.setAdapter(null);
					String query = newText.trim().toLowerCase(
							Locale.getDefault());
					new doMySearch().execute(query);

				}
				return true;
			}

			public boolean onQueryTextSubmit(String query) {

				// Submitting is consumed and does nothing, since results already follow each
				// keystroke.
				return true;
			}

		};
		OnLayoutChangeListener searchExpandHandler = new OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				SearchView searchView = (SearchView) v;
				// The query listener is attached only on the first layout pass after expanding;
				// the !inSearchMode check stops this body from running again until the box closes.
				if (searchView.isIconfiedByDefault()) {
					if (!searchView.isIconified() && !inSearchMode) {
						Log.d("", "one time click..........");
						listtitle.setVisibility(View.INVISIBLE);
						inSearchMode = true;
						sngList.setAdapter(null);
						searchbox.setOnQueryTextListener(queryTextListener);

					}
				}

			}

		};
		searchbox.addOnLayoutChangeListener(searchExpandHandler);

	}

	/**
	 * Matches the query against the lower-cased last part of each path; for example, "mus" matches
	 * "/sdcard/Music" because "music" contains it.
	 */
	class doMySearch extends AsyncTask<String, Void, Void> {
		// Filled off the UI thread: searchresult, which the shown list reads, changes on it only.
		private final ArrayList<String> found = new ArrayList<String>();

		@Override
		protected Void doInBackground(String... query) {
			for (String path : songspath) {

				String foldername = path.toLowerCase(Locale.getDefault())
						.substring(path.lastIndexOf(File.separator) + 1,
								path.length());

				if (foldername.contains(query[0])) {
					// An empty query would match every folder, so nothing is added.
					if (!query[0].equals("")) {

						found.add(path);
					}
				}

			}
			return null;
		}

		protected void onPostExecute(Void result) {
			// Replaces the shared result list on the UI thread and binds a new adapter to it.
			searchresult.clear();
			searchresult.addAll(found);
			songsListadapter = new CustomAdapter(searchresult,
					Folder.this);
			sngList.setAdapter(songsListadapter);
			songsListadapter.notifyDataSetChanged();

		};
	}
}
