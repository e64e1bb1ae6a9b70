/*
 * Offers per-song actions: adding songs to existing or newly named playlists, setting a song as
 * the ringtone, showing its metadata, and sharing the file. addToPlaylist builds a multi-choice
 * dialog whose checked-state array is shared with PlaylistAdder. On OK, or on a valid new name,
 * PlaylistAdder inserts rows into the playlist database on a background thread behind a progress
 * dialog. It then refreshes the playlist-count preference and the static all-songs list used by
 * playback. The context passed at construction backs every dialog, toast, preference lookup and
 * content resolver call.
 */
package com.dorrimex.intelliplay.paid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class MusicOptionsManager {
	/**
	 * Holds the playlist-name dialog built by the New button; its OK and Cancel listeners dismiss
	 * through this field, and each New click replaces it with a fresh dialog.
	 */
	Dialog dialog;
	Context context;

	MusicOptionsManager(Context context) {
		this.context = context;
	}
	// Shows the playlist picker and adds the selected songs to the chosen playlists
	Void addToPlaylist(final PlaylistDatabase playlist,
			final ArrayList<HashMap<String, String>> datasource,
			final ArrayList<SongsDetails> selectedSong) {
		CharSequence[] dialogList = null; // list of playlist names
		boolean[] checkedItems = null; // checked state of each playlist
		// With no datasource entries both arrays stay null, so the picker lists nothing and the OK
		// button is disabled after the dialog is shown.
		if (datasource.size() == 0) {
			dialogList = null;
			checkedItems = null;
		} else {
			dialogList = playlist.getAllPlaylistName();
			// Index i of this array is later read as playlist name i from getAllPlaylistName, so
			// datasource is taken to hold one entry per playlist name, in the same order.
			checkedItems = new boolean[datasource.size()];
		}
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle("Add to Playlist");
		// selections is the same array object as checkedItems, so the ticks recorded by the
		// multi-choice listener are exactly what PlaylistAdder reads when OK is pressed.
		final boolean[] selections = checkedItems;
		alert.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						new PlaylistAdder(playlist, datasource, selections,
								selectedSong, null).execute();
					}
				});
		alert.setNeutralButton("New", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int id) {
				dialog = new Dialog(context);
				dialog.setContentView(R.layout.playlist_list_alert);
				dialog.findViewById(R.id.button_cancel).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				dialog.findViewById(R.id.button_ok).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String text = ((EditText) dialog
										.findViewById(R.id.edit_box))
										.getText().toString().trim();
								// Names are compared exactly after trimming, so " Rock " matches
								// an existing "Rock" but "rock" does not.
								CharSequence[] playlistnames = playlist
										.getAllPlaylistName();
								for (int i = 0; i < playlistnames.length; i++) {
									if (playlistnames[i].equals(text)) {
										Toast.makeText(context,
												"Playlist Already Exist",
												Toast.LENGTH_SHORT).show();
										return;
									}
								}
								// trim never returns null here, so only an empty name is rejected;
								// input of only spaces trims to "" and shows the invalid-name
								// toast.
								if (text != null && text.compareTo("") != 0) {
									PlaylistDatabase playlistsongs = new PlaylistDatabase(
											context);
									// A null datasource and selections, plus a non-null name,
									// select PlaylistAdder's create-then-fill mode instead of the
									// add-to-selected mode.
									new PlaylistAdder(playlistsongs, null,
											null, selectedSong, text).execute();
									dialog.dismiss();
								} else {
									Toast.makeText(context,
											"Invalid Playlist Name",
											Toast.LENGTH_SHORT).show();
								}
							}
						});
				dialog.setTitle("Playlist Name");
				dialog.show();
				// The layout is set after show so the name dialog spans the full screen width.
				dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
			}
		});
		alert.setNegativeButton(android.R.string.cancel, null);
		alert.setMultiChoiceItems(dialogList, checkedItems,
				new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton,
							boolean isChecked) {
						selections[whichButton] = isChecked;
					}
				});
		AlertDialog dialog = alert.create();
		dialog.show();
		// Buttons are fetched after show because AlertDialog creates them only once it is shown;
		// styling runs the same way for all three.
		Button ok_button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		ok_button.setBackgroundResource(R.drawable.add_button_selector);
		ok_button.setTextAppearance(context, R.style.btnStyleOrange);
		Button neutral_button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		neutral_button.setBackgroundResource(R.drawable.add_button_selector);
		neutral_button.setTextAppearance(context, R.style.btnStyleOrange);
		Button negative_button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		negative_button.setBackgroundResource(R.drawable.add_button_selector);
		negative_button.setTextAppearance(context, R.style.btnStyleOrange);
		if (checkedItems == null) {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
		}
		return null;
	}

	/**
	 * Inserts the chosen songs into playlists off the UI thread, with a horizontal progress dialog
	 * shown before the work starts and dismissed when it ends. A null datasource means create the
	 * named playlist first; otherwise songs go into every ticked playlist.
	 */
	class PlaylistAdder extends AsyncTask<Void, Integer, Void> {
		PlaylistDatabase playlist;
		ArrayList<HashMap<String, String>> datasource;
		boolean[] selections;
		ArrayList<SongsDetails> selectedSong;
		private ProgressDialog pDialog;
		private String text;
		/**
		 * Counts inserts made so far; it drives progress and, in onPostExecute, confirms that at
		 * least one insert happened.
		 */
		int total = 0;

		public PlaylistAdder(PlaylistDatabase playlist,
				ArrayList<HashMap<String, String>> datasource,
				boolean[] selections, ArrayList<SongsDetails> selectedSong,
				String text) {
			this.playlist = playlist;
			this.datasource = datasource;
			this.selections = selections;
			this.selectedSong = selectedSong;
			this.text = text;
		}

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(context);
			pDialog.setMessage("Addding Songs...");
			pDialog.setIndeterminate(false);
			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setCancelable(false);
			pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Create mode: the new playlist row must be inserted before getPlaylistId can return
			// its id for the song inserts.
			if (datasource == null) {
				playlist.insertPlaylist(text);
				String playlistId = playlist.getPlaylistId(text);
				int length = selectedSong.size();
				pDialog.setMax(length);
				for (int j = 0; j < selectedSong.size(); j++) {
					playlist.insertPlaylistSongs(playlistId, selectedSong
							.get(j).getPath());
					total++;
					// total * length / length equals total, e.g. 2 * 3 / 3 = 2; the loop body
					// never runs when length is 0, so there is no division by zero.
					publishProgress(total * length / length);
				}
				return null;
			}
			CharSequence[] playlistNames = playlist.getAllPlaylistName();
			ArrayList<CharSequence> selectedPlaylists = new ArrayList<CharSequence>();
			int i = 0;
			// Collects the names of ticked playlists by position; for ticks [true, false, true]
			// over names [A, B, C], A and C are collected.
			for (i = 0; i < selections.length; i++) {
				if (selections[i]) {
					selectedPlaylists.add(playlistNames[i]);
				}
			}
			// Each song goes into each chosen playlist, so 2 playlists and 3 songs give a maximum
			// of 6, and progress then runs from 1 to 6.
			int length = selectedPlaylists.size() * selectedSong.size();
			pDialog.setMax(length);
			for (i = 0; i < selectedPlaylists.size(); i++) {
				String playlistId = playlist.getPlaylistId(selectedPlaylists
						.get(i));
				Log.d("playlist adder", "" + playlistId);
				for (int j = 0; j < selectedSong.size(); j++) {
					playlist.insertPlaylistSongs(playlistId, selectedSong
							.get(j).getPath());
					total++;
					publishProgress(total);
				}
			}
			return null;
		}

		protected void onProgressUpdate(Integer... values) {
			pDialog.setProgress(values[0]);
			super.onProgressUpdate(values);
		}

		protected void onPostExecute(Void result) {
			pDialog.dismiss();
			// The New path counts the playlists once the new one is inserted.
			if (datasource == null) {
				// update total playlist count pref
				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// The count is read after the background insert, so it includes the playlist just
				// created.
				editor.putInt("totalplaylist",
						playlist.getAllPlaylist().size());
				editor.commit();
			}
			// The all-songs list is only touched when exactly one song was added and the loop
			// inserted it at least once.
			if(selectedSong.size()==1&&total>=1){
			if(!MainPage.allSongsList.contains(selectedSong.get(0))){
				MainPage.allSongsList.add(selectedSong.get(0));
				// Sorting uses the natural ordering of SongsDetails, so the new song's index must
				// be looked up afresh afterwards.
				Collections.sort(MainPage.allSongsList);
					if(PreferenceManager.getDefaultSharedPreferences(context).getString("PlayingFrom", "SongsList").equals("SongsList")){
						// shift the playing position if the new song was inserted before it
						Log.d("", "updating all songs list");
						int newPosition=MainPage.allSongsList.indexOf(selectedSong.get(0));
						// Keeps the service pointing at the same track: if it plays index 5 and
						// the new song lands at index 3, position becomes 6, while a landing index
						// of 7 leaves it at 5.
						if(MusicPlayerService.position>=newPosition){
							MusicPlayerService.position++;
						}
					}
					// Persists the updated all-songs list in the background after the in-memory
					// change.
					new AllSongsSerializer(context).execute();
				Log.d("", "done allsongs adding");
			}
			}
			// Shown in both modes, after the progress dialog is gone.
			Toast.makeText(context, "Song Added to playlist", Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}
	}

	/**
	 * Adds a new MediaStore audio row for the song's file, flagged as a ringtone only, and makes
	 * its returned URI the default ringtone. Failures from the insert or the settings write
	 * propagate to the caller.
	 */
	void setRingtone(SongsDetails selectedSong) throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, selectedSong.getPath());
		values.put(MediaStore.MediaColumns.TITLE, selectedSong.getTitle());
		values.put(MediaStore.MediaColumns.SIZE, selectedSong.getSize());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		values.put(MediaStore.Audio.Media.ARTIST, selectedSong.getArtist());
		values.put(MediaStore.Audio.Media.DURATION, Long.valueOf(selectedSong.getDuration()));
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		// The content URI is chosen from the file path, so the row goes into the media table
		// matching the file's storage location.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(selectedSong
				.getPath());
		Uri newUri = context.getContentResolver().insert(uri, values);
		RingtoneManager.setActualDefaultRingtoneUri(context,
				RingtoneManager.TYPE_RINGTONE, newUri);
		Toast.makeText(context, "Set as ringtone", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Function used to display information of music file.
	 */
	void showMusicDetails(SongsDetails selectedsong) throws Exception {
		// Fills a fresh information dialog from the file's embedded metadata and from the
		// MediaStore row whose data column equals the song's path.
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.music_information);
		dialog.setTitle("Media Information");
		dialog.setCancelable(true);

		// Initializing widget
		TextView title = (TextView) dialog.findViewById(R.id.txt_title);
		TextView artist = (TextView) dialog.findViewById(R.id.txt_artist);
		TextView album = (TextView) dialog.findViewById(R.id.txt_album);
		TextView genre = (TextView) dialog.findViewById(R.id.txt_genre);
		TextView duration = (TextView) dialog.findViewById(R.id.txt_duration);
		TextView format = (TextView) dialog.findViewById(R.id.txt_file_format);
		TextView size = (TextView) dialog.findViewById(R.id.txt_file_length);
		TextView year = (TextView) dialog.findViewById(R.id.txt_year);
		TextView track = (TextView) dialog.findViewById(R.id.txt_track);
		TextView bitrate = (TextView) dialog.findViewById(R.id.txt_bitrate);
		TextView path = (TextView) dialog.findViewById(R.id.txt_file_path);
		Button cancel = (Button) dialog.findViewById(R.id.cancel_music_info);
		ImageView background = (ImageView) dialog.findViewById(R.id.infor_back);
		// Extract albumart
		AlbumArtLoader imageLoader = new AlbumArtLoader();
		// The album-art URI is built from the song's album id appended to the external album-art
		// path.
		imageLoader.displayAlbumArt(
				"content://media/external/audio/albumart/"
						+ selectedsong.getAlbumid(), background);

		// Operation to fetch metedata.
		Utilities time = new Utilities();
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		Cursor cursor = null;
		try {
			mmr.setDataSource(selectedsong.getPath());
			String value = mmr
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
			title.setText(value);
			value = mmr
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
			album.setText(value);
			value = mmr
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			artist.setText(value);
			value = mmr
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
			genre.setText(value);
			// Duration comes back as milliseconds text and is formatted by
			// Utilities.milliSecondsToTimer.
			long file_duration = Long
					.parseLong(mmr
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			duration.setText(time.milliSecondsToTimer(file_duration));
			value = mmr
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
			year.setText(value);
			value = mmr
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
			// The bitrate comes back in bits per second, so "320000" is shown as "320 Kbps" after
			// integer division.
			bitrate.setText(Integer.parseInt(value) / 1000 + " Kbps");
			value = mmr
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS);
			track.setText(value);
			// Operation to fetch information from content provider.
			cursor = context.getContentResolver().query(
					android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.MediaColumns.SIZE,
							MediaStore.MediaColumns.MIME_TYPE },
					MediaStore.MediaColumns.DATA + "=? ",
					new String[] { selectedsong.getPath() }, null);
			// Size, format and path are filled only when a matching row exists; otherwise those
			// fields keep their layout defaults.
			if (cursor != null && cursor.moveToFirst()) {
				long file_size = Long.parseLong(cursor.getString(0));
				size.setText(formatFileSize(file_size));
				// Strips the "audio/" prefix, so "audio/mpeg" is shown as "mpeg".
				format.setText(cursor.getString(1).replace("audio/", ""));
				path.setText(selectedsong.getPath());
			}
			cursor.close();
		} catch (Exception e) {
		} finally {
			// Any exception in the block leaves the remaining fields unset, and the dialog is
			// still shown afterwards; the retriever is released in every case.
			mmr.release();
			if (cursor != null)
				cursor.close();
		}
		// Button Listener
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Function to convert size of file in human readable form.
	 */
	public String formatFileSize(long size) {
		// Each unit is the previous one divided by 1024, and the largest unit whose value exceeds
		// 1 is used, with two decimal places.
		double bytes = size;
		double kilobytes = (size / 1024.0);
		double megabytes = ((size / 1024.0) / 1024.0);
		double gigabytes = (((size / 1024.0) / 1024.0) / 1024.0);
		double terabytes = (((size / 1024.0) / 1024.0) / 1024.0) / 1024.0;

		DecimalFormat dec = new DecimalFormat("0.00");

		String hrSize = "";
		// The comparisons are strict, so 1572864 bytes gives "1.50 MB", while exactly 1024 bytes
		// gives "1024.00 Bytes" because 1.0 is not greater than 1.
		if (terabytes > 1) {
			hrSize = dec.format(terabytes).concat(" TB");
		} else if (gigabytes > 1) {
			hrSize = dec.format(gigabytes).concat(" GB");
		} else if (megabytes > 1) {
			hrSize = dec.format(megabytes).concat(" MB");
		} else if (kilobytes > 1) {
			hrSize = dec.format(kilobytes).concat(" KB");
		} else {
			hrSize = dec.format(bytes).concat(" Bytes");
		}
		return hrSize;
	}

	/**
	 * Function to share the file.
	 */
	void shareMusic(String path, String title) throws Exception {
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("audio/*");
		share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + path));
		context.startActivity(Intent.createChooser(share, "Share" + title));
	}
}
