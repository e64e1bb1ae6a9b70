/*
 * Lists every song in MainPage.allSongsList with a checkbox so the user can tick songs for the
 * playlist whose id arrives in the "position" intent extra. Ticks are kept in the shared
 * checkBoxState array, indexed by list position, which both the checkbox listener and the
 * row-click handler update. The add button starts PlaylistSongsAddder, which writes the path of
 * each ticked song into PlaylistDatabase and then finishes the activity with RESULT_OK. A receiver
 * for the STATUS broadcast refreshes the background art; it is registered in onResume and
 * unregistered in onPause. If MainPage.maincontext is null, onCreate builds nothing and onResume
 * finishes the activity.
 */
package com.dorrimex.intelliplay.paid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class PlaylistSongsAdd extends Activity implements OnItemClickListener {
    private ListView sngList;
    private CustomAdapter songsListadapter;
    private AlbumArtLoader imageLoader;
    /**
     * One flag per entry of MainPage.allSongsList at the same index; the array is created in the
     * CustomAdapter constructor, so it exists only after onCreate has built the adapter.
     */
    public boolean[] checkBoxState;
    private LinearLayout background;
    PlaylistDatabase playlistsongs;
    /**
     * Passed unchanged to insertPlaylistSongs for every ticked song.
     */
    private String playlistId;
    private BroadcastReceiver mReceiver;
    private IntentFilter intentFilter;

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
        super.onResume();
        // When onCreate skipped setup, mReceiver and intentFilter were never created, so the
        // activity closes instead of registering.
        if (MainPage.maincontext == null) {
            finish();
        } else {
            //registers the broadcast reciever again
            registerReceiver(mReceiver, intentFilter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers the case where onCreate skipped setup and no receiver was created.
        if (mReceiver != null)
            unregisterReceiver(mReceiver);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MainPage.maincontext != null) {
            setContentView(R.layout.playlist_songs_add);
            MainPage.addToActivityStack(this);
            imageLoader = new AlbumArtLoader();

            background = (LinearLayout) findViewById(R.id.list_songslistlayout);
            new BackgroundManager(getApplicationContext(), background)
                    .execute();
            playlistsongs = new PlaylistDatabase(this);
            playlistId = getIntent().getExtras().getString("position");
            Log.d("playlist", "got playlist songs add item at " + playlistId);

            findViewById(R.id.playlistsongsaddback).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });

            ImageView addSongs = (ImageView) findViewById(R.id.addPlaylistSongs);
            sngList = (ListView) findViewById(R.id.playlistsongsListview);

            // The adapter holds the same list that PlaylistSongsAddder indexes later, so the
            // position of a checkbox and the index of its song path always match.
            songsListadapter = new CustomAdapter(MainPage.allSongsList, this);
            sngList.setAdapter(songsListadapter);

            sngList.setOnItemClickListener(this);

            addSongs.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PlaylistSongsAddder().execute();
                }
            });
            // This only creates the receiver; onResume, which runs after onCreate, does the
            // registering.
            registerStatusReciever();
        }
    }

    private void registerStatusReciever() {
        intentFilter = new IntentFilter("com.dorrimex.intelliplay.STATUS");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                new AlbumArtUpdater(getApplicationContext(), background, null)
                        .execute();

            }
        };
    }

    public class CustomAdapter extends BaseAdapter {
        private ArrayList<SongsDetails> data;
        Context c;

        CustomAdapter(ArrayList<SongsDetails> data, Context c) {
            this.data = data;
            this.c = c;
            // The array length is fixed here from the list size at construction, so every position
            // used later must be below that size.
            checkBoxState = new boolean[data.size()];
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, and a reused row still shows the old checkbox tick, so the tick
            // is reset from checkBoxState below.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) c
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.play_list_songs_add_frame, null);
            }
            ImageView image = (ImageView) v.findViewById(R.id.playlistSongsAlbumart);
            TextView title = (TextView) v.findViewById(R.id.playlistSongsTitle);
            TextView album = (TextView) v.findViewById(R.id.playlistSongsAlbum);
            CheckBox checkbox = (CheckBox) v
                    .findViewById(R.id.playlistSongsCheckbox);
            checkbox.setChecked(checkBoxState[position]);
            // A new listener is set on every bind so that it captures this row's current position
            // rather than the position of the row the view was first made for.
            checkbox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("", "clicked");
                    if (((CheckBox) v).isChecked()) {
                        checkBoxState[position] = true;
                    } else {
                        checkBoxState[position] = false;
                    }
                }
            });
            SongsDetails sng = data.get(position);
            title.setText(sng.getTitle());
            album.setText(sng.getAlbum());
            imageLoader.displayAlbumArt("content://media/external/audio/albumart/"
                    + sng.getAlbumid(), image);
            return v;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // A tap on the row flips the stored flag from the checkbox's current state and then pushes
        // it back to the box, so the view and the array stay in step. For example, tapping
        // unticked row 3 sets checkBoxState[3] to true and ticks its box.
        CheckBox checkbox = (CheckBox) v
                .findViewById(R.id.playlistSongsCheckbox);
        if (checkbox.isChecked()) {
            checkBoxState[position] = false;
        } else {
            checkBoxState[position] = true;
        }
        checkbox.setChecked(checkBoxState[position]);
    }

    /*
        Adds ticked songs to the playlist
     */
    class PlaylistSongsAddder extends AsyncTask<Void, Integer, Void> {
        /**
         * The dialog is not cancelable, which blocks the screen until onPostExecute dismisses it.
         */
        private ProgressDialog pDialog;

        protected void onPreExecute() {
            pDialog = new ProgressDialog(PlaylistSongsAdd.this);
            pDialog.setMessage("Adding Songs. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setCancelable(false);
            pDialog.show();

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The loop scans every flag, and for each true index i it inserts the path of
            // MainPage.allSongsList.get(i). If nothing is ticked, the loop inserts nothing and the
            // activity still finishes.
            int length = checkBoxState.length;
            pDialog.setMax(length);
            for (int i = 0; i < length; i++) {
                if (checkBoxState[i]) {
                    playlistsongs.insertPlaylistSongs(playlistId,
                            MainPage.allSongsList.get(i).getPath());
                    publishProgress(i * length / length);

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
            // The caller receives RESULT_OK with an empty intent, and then this activity closes.
            pDialog.dismiss();
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();
            super.onPostExecute(result);
        }
    }

}
