/*
 * Shows the songs of one album, picked by the "albumname" intent extra as a key into
 * MainPage.album, under its cover art and a blurred copy, with a mini player bar. onCreate builds
 * everything only when MainPage.maincontext is set. onResume refreshes the list and bar and
 * registers a player status receiver, which onPause removes. Tapping a row hands the album and
 * index to MusicPlayerService, and a long press opens a four-item QuickAction on that song.
 * Opening the SearchView enters search mode: each keystroke runs a background title filter whose
 * results replace the list's adapter.
 */
package com.dorrimex.intelliplay.paid;

import android.annotation.SuppressLint;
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
import android.view.Menu;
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

import com.dorrimex.intelliplay.paid.blureffect.Blur;
import com.dorrimex.intelliplay.paid.contextmenu.ActionItem;
import com.dorrimex.intelliplay.paid.contextmenu.QuickAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

/**
 * Listens for its own long presses and for the end of the two slide animations that hide and show
 * the cover art while searching.
 */
public class AlbumListSongs extends Activity implements AdapterView.OnItemLongClickListener,Animation.AnimationListener{
    private ListView albumlistview;
    Context context;
    private QuickAction mQuickAction;
    /**
     * Holds the one song a long press picked; the QuickAction handlers read only index 0, so it is
     * cleared before each fill.
     */
    ArrayList<SongsDetails> selectedSong;
    private MusicDeleteManager delete_manager;
    private Animation animslidein,animslideout;
    private Animation favoriteAimation;
    private SharedPreferences sharedPreferences;
    private BroadcastReceiver mReceiver;
    private IntentFilter intentFilter;
    /**
     * Mirror of the "PlayingFrom" preference; row taps write "AlbumListSongs" to both, and the
     * favorite toggle re-reads the preference before using it.
     */
    String playingFrom = null;
    private TextView list_songtitle;
    private ImageView list_albumart,list_control,list_next,list_play;
    private TextView list_album;
    private LayoutInflater inflater;
    private LinearLayout background,holder,listholder;
    /**
     * Shared by onCreate and the runnables it posts; each step overwrites it, ending with the
     * blurred image shown in the background view.
     */
    private Bitmap bitmap;
    private TextView listtitle;
    private SearchView searchbox;
    /**
     * Songs matching the current query; filled only in doMySearch.onPostExecute and read by row
     * taps and long presses while inSearchMode is true.
     */
    private ArrayList<SongsDetails> searchresult;
    /**
     * True from the SearchView's first expansion until it closes; decides whether a list position
     * indexes searchresult or the full album.
     */
    private boolean inSearchMode = false;
    String albumname;
    Utilities time;
    boolean[] favoritelist;
    /**
     * Replaced, not refilled, whenever the list switches between the full album and search
     * results.
     */
    private CustomAdapter albumadapter;
    ArrayList<HashMap<String, String>> datasource;
    PlaylistDatabase playlist;
    MusicOptionsManager options;
    AlbumArtLoader imageLoader;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // Undoes MainPage.addToActivityStack from onCreate; any exception is swallowed so
            // teardown still completes.
            MainPage.removeFromActivityStack();
        }catch(Exception e){}
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Without MainPage.maincontext onCreate set nothing up, so the activity just closes.
        if(MainPage.maincontext==null){
            this.finish();
        }
        else{
            try {
                // The album may have left MainPage.album while the screen was away; finish() only
                // requests closing, so the lines below still run, and any exception they throw
                // lands in the catch, which disables the play button.
                if(!MainPage.album.containsKey(albumname))
                    this.finish();
                albumadapter.notifyDataSetChanged();
                updateMiniplayer();
                // Play is enabled here only when a queue exists; updateMiniplayer itself disables
                // it for an empty queue.
                if(MainPage.currentPlaySource.size()!=0)
                    list_play.setEnabled(true);
            } catch (Exception e) {
                list_play.setEnabled(false);
            }
            // Registered here and removed in onPause, so status broadcasts reach this screen only
            // while it is in front.
            registerReceiver(mReceiver, intentFilter);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();  
        // mReceiver stays null when onCreate skipped setup, and then nothing was registered.
        if(mReceiver!=null)
            unregisterReceiver(mReceiver);
    }
    /**
     * Builds, but does not register, the receiver for "com.dorrimex.intelliplay.STATUS"
     * broadcasts, keyed on the "play_status" extra: "exit" closes the screen, "error" shows the
     * play icon and, when a queue exists, refreshes the bar and disables play, "pause" shows the
     * play icon, and any other value re-enables play and refreshes the bar.
     */
    private void registerStatusReciever(){
        intentFilter = new IntentFilter("com.dorrimex.intelliplay.STATUS");
        mReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                String play_status = intent.getStringExtra("play_status");
                if(play_status.equals("exit")){
                    finish();
                }else if(play_status.equals("error")){
                    list_play.setImageResource(R.drawable.play_button_selector);
                    if (MainPage.currentPlaySource.size() != 0) {
                        try {
                            updateMiniplayer();
                        } catch (Exception e) {}
                        list_play.setEnabled(false);
                    }             
                }
                else if(play_status.equals("pause")){
                    list_play.setImageResource(R.drawable.play_button_selector);
                }else
                {
                    list_play.setEnabled(true);
                    try {
                        updateMiniplayer();
                    } catch (Exception e) {}
                }
            }
        };
    }
    @Override
    public void onBackPressed() {
        if (inSearchMode) {
            searchbox.setIconified(true);// This closes the SearchView
        } else {
            // Leaving the screen drops the shown-image record and the art loader's memory cache
            // before the reverse slide transition runs.
            AnimateFirstDisplayListener.displayedImages.clear();
            imageLoader.clearMemoryCache();
            super.onBackPressed();
            overridePendingTransition(R.animator.slide_in_back,R.animator.slide_out_back);
        }
    }
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup is skipped when MainPage.maincontext is null; onResume then finishes the
        // activity.
        if(MainPage.maincontext!=null)
        {
            setContentView(R.layout.album_list_songs);
            // Paired with MainPage.removeFromActivityStack in onDestroy.
            MainPage.addToActivityStack(this);
            initSmallController();
            background = (LinearLayout)findViewById(R.id.albumlistsongsbackground);
            new BackgroundManager(getApplicationContext(),background).execute();
            imageLoader = new AlbumArtLoader();
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            delete_manager = new MusicDeleteManager(getApplicationContext(), null);
            favoriteAimation = AnimationUtils.loadAnimation(this, R.animator.heart_animation);
            playingFrom = sharedPreferences.getString("PlayingFrom", "SongsList");
            context = getApplicationContext();
            options = new MusicOptionsManager(this);
            selectedSong = new ArrayList<SongsDetails>();
            mQuickAction = new QuickAction(this);
            holder = (LinearLayout)findViewById(R.id.albumart_holder);
            animslideout = AnimationUtils.loadAnimation(getApplicationContext(), R.animator.slideout);
            animslidein = AnimationUtils.loadAnimation(getApplicationContext(), R.animator.slidein);
            // Both slide animations report to onAnimationEnd, which resizes the list once the
            // cover art has slid out or back in.
            animslideout.setAnimationListener(this);
            animslidein.setAnimationListener(this);
            
            findViewById(R.id.albumlistsongsback).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();    
                }
            });
            
            time = new Utilities();
            // The extras must carry the album key; it indexes MainPage.album everywhere on this
            // screen.
            albumname = getIntent().getExtras().getString("albumname");
            albumlistview = (ListView)findViewById(R.id.albumlistsongs);
            final ImageView albumcoverart = (ImageView) findViewById(R.id.albumcoverart);
            final ImageView albumcoverartblur = (ImageView) findViewById(R.id.albumcoverartblur);
            try {
                
                Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                Uri album = ContentUris.withAppendedId(sArtworkUri, MainPage.album.get(albumname).get(0).getAlbumid());
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), album);
                albumcoverart.setImageBitmap(bitmap);
                // Posting defers the blur until the view is laid out, so getWidth and getHeight
                // give its real size for scaling before Blur.fastblur.
                albumcoverartblur.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            bitmap = Bitmap.createScaledBitmap(bitmap, albumcoverartblur.getWidth(), albumcoverartblur.getHeight(), false);
                        } catch (Exception e) {
                            albumcoverart.setImageResource(R.drawable.noalbum);
                            bitmap = BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.noalbum);
                        }
                        bitmap = Blur.fastblur(AlbumListSongs.this, bitmap, 12);
                        albumcoverartblur.setImageBitmap(bitmap);
                    }
                });
            
            } catch (Exception exception) {
                // When the art cannot be loaded, the sharp view shows noalbum at once and the
                // blurred view gets a scaled, blurred noalbum after layout.
                exception.printStackTrace();
                albumcoverart.setImageResource(R.drawable.noalbum);
                albumcoverartblur.post(new Runnable() {

                    @Override
                    public void run() {
                                bitmap = BitmapFactory.decodeResource(context.getResources(),
                                        R.drawable.noalbum);
                                bitmap = Bitmap.createScaledBitmap(bitmap, albumcoverartblur.getWidth(), albumcoverartblur.getHeight(), false);
                                bitmap = Blur.fastblur(AlbumListSongs.this, bitmap, 12);
                                albumcoverartblur.setImageBitmap(bitmap);
                    }
                });

            }
            
            // The adapter keeps the list it is given rather than a copy, so notifyDataSetChanged
            // in onResume redraws from that same list.
            albumadapter = new CustomAdapter(MainPage.album.get(albumname), this);
            albumlistview.setAdapter(albumadapter);
            favoritelist = new boolean[MainPage.album.get(albumname).size()];
            albumlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                    if(inSearchMode){
                        // Search positions index searchresult, so they are mapped back to the full
                        // album; e.g. a single match at album index 4 turns position 0 into 4. The
                        // results hold the album's own song objects, so indexOf finds them.
                        position = MainPage.album.get(albumname).indexOf(searchresult.get(position));
                    }
                    SharedPreferences.Editor editor = PreferenceManager
                            .getDefaultSharedPreferences(getApplicationContext()).edit();
                    editor.putString("PlayingFrom", "AlbumListSongs");
                    // commit writes synchronously, so the new play source is stored before the
                    // service is told to play.
                    editor.commit();
                    playingFrom = "AlbumListSongs";
                    // A running service gets message 3 with the album name and the position as a
                    // string; otherwise the service is started with the same data as extras.
                    if (MusicPlayerService.mMyServiceHandler != null) {
                        Message msg = new Message();
                        msg.what = 3;//for trackselect
                        String[] album = { albumname, position + "" };
                        msg.obj = album;
                        MusicPlayerService.mMyServiceHandler.sendMessage(msg);
                    } else {
                        // The service starting now plays this album from the tapped song.
                        MainPage.currentPlaySource = MainPage.album.get(albumname);
                        Intent intent = new Intent(getApplicationContext(),
                                MusicPlayerService.class);
                        intent.putExtra("albumname", albumname);
                        intent.putExtra("position", position);
                        startService(intent);
                    }
                        
                }
            });
            // Indexes follow the order addMenuItems adds items: 0 share, 1 add to playlist, 2
            // ringtone, 3 details; each acts on the single song in selectedSong.
            mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    if(pos==0){
                        //share the music file
                        try {
                            options.shareMusic(selectedSong.get(0).getPath(), selectedSong.get(0).getTitle());
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "Cannot share the file", Toast.LENGTH_SHORT).show();
                        }
                    }else if(pos==1){
                        // PlaylistDatabase is opened and all playlists are read each time this
                        // item is chosen, then both go with the selected song to
                        // MusicOptionsManager.
                        playlist = new PlaylistDatabase(AlbumListSongs.this);
                        datasource = playlist.getAllPlaylist();
                        options.addToPlaylist(playlist, datasource, selectedSong);
                    }else if(pos==2){
                        try {
                            options.setRingtone(selectedSong.get(0));
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "Cannot Set as Ringtone", Toast.LENGTH_SHORT).show();
                        }
                    }else if(pos==3){
                        try {
                            options.showMusicDetails(selectedSong.get(0));
                        } catch (Exception e) {}
                    }
                }
            });
            albumlistview.setOnItemLongClickListener(this);
            registerForContextMenu(albumlistview);
            // Fills the QuickAction whose item indexes the listener above relies on.
            addMenuItems();
            registerStatusReciever();
            managaeSearch();
        }
    }
    /**
     * Looks up the mini player bar's views, which updateMiniplayer, the play toggle and the status
     * receiver all use.
     */
    private void initSmallController() {
        list_songtitle = (TextView) findViewById(R.id.list_title);
        list_albumart = (ImageView) findViewById(R.id.list_albumart);
        list_album = (TextView) findViewById(R.id.list_album);
        list_control = (ImageView) findViewById(R.id.list_control);
        list_next = (ImageView) findViewById(R.id.list_next);
        list_play = (ImageView) findViewById(R.id.list_play);
    }
    /**
     * Brings an existing MusicPlayer to the front instead of stacking a new one, sliding it up.
     */
    public void showMusicPlayer(View v) {
        Intent intent = new Intent(getApplicationContext(), MusicPlayer.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.no_animaion);
    }
    
    public void listPlayNext(View v) {
        // Sends nothing unless MusicPlayerService.mMyServiceHandler is set.
        if (MusicPlayerService.mMyServiceHandler != null) {// play next song
            Message msg = new Message();
            msg.what = 1;
            msg.obj = 1;// next
            MusicPlayerService.mMyServiceHandler.sendMessage(msg);
        }
    }
    /**
     * Sets the shared isplaying flag and the button icon along with the pause or start call, so
     * updateMiniplayer later draws the same state. On resuming, the current song moves to the end
     * of MainPage.recentlist: remove drops its first earlier entry and add appends it, e.g. [A, B,
     * C] with B playing becomes [A, C, B].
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
                MainPage.recentlist.remove(MainPage.currentPlaySource.get(MusicPlayerService.position));
                MainPage.recentlist.add(MainPage.recentlist.size(),
                        MainPage.currentPlaySource.get(MusicPlayerService.position));
            }
        }
    }
    /**
     * Redraws the bar from MainPage.currentPlaySource and MusicPlayerService.position: an empty
     * queue shows placeholder text, default art and a disabled play button; otherwise it shows the
     * current song's title and album with a play or pause icon matching isplaying. Callers wrap it
     * in try/catch because reading the current song can throw.
     */
    private void updateMiniplayer() throws Exception {
        if (MainPage.currentPlaySource.size() == 0) {
            list_songtitle.setText("Oneclick Scan to add songs");
            list_album.setText("IntelliPlay");
            list_play.setImageResource(R.drawable.play_button_selector);
            list_play.setEnabled(false);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.music);
            list_albumart.setImageBitmap(bitmap);
        } else if (MainPage.currentPlaySource.size() >= MusicPlayerService.position) {
            SongsDetails sng = MainPage.currentPlaySource.get(MusicPlayerService.position);
            list_songtitle.setText(sng.getTitle());
            list_album.setText(sng.getAlbum());
            if (MusicPlayerService.isplaying) {
                list_play.setImageResource(R.drawable.pause_button_selector);
            } else {
                list_play.setImageResource(R.drawable.play_button_selector);
            }
                // AlbumArtUpdater receives both the screen background and the bar's art view.
                new AlbumArtUpdater(getApplicationContext(),background,list_albumart).execute();
        }
    }
    /**
     * Adds the four actions in the order the QuickAction listener's index checks assume;
     * reordering them changes which action each index runs.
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
    @Override
    public boolean onItemLongClick(AdapterView<?> listView, View v,int pos, long column) {
        // Clearing first keeps exactly one song here, taken at pos from whichever list is shown.
        selectedSong.clear();
        if(inSearchMode){
            selectedSong.add(searchresult.get(pos));
        }else
            selectedSong.add(MainPage.album.get(albumname).get(pos));
        mQuickAction.show(v);
        mQuickAction.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
        // Returning true consumes the long press, so lifting the finger does not also play the song.
        return true;
    }
    /**
     * Binds SongsDetails rows from whatever list it is given, the full album or search results,
     * using the activity's inflater, time, imageLoader and animation fields.
     */
    public class CustomAdapter extends BaseAdapter {

        private ArrayList<SongsDetails> data;
        Context c;

        CustomAdapter(ArrayList<SongsDetails> album, Context c) {
            data = album;
            this.c = c;
            // Sets the activity's inflater field, which getView uses to build rows.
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
            // Ids are just positions, so they shift when the list is swapped for search results.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row gets a ViewHolder for its heart icon; recycled rows reuse the stored tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.songs_list_frame, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.favoriteImage = (ImageView)convertView.findViewById(R.id.songslistfavorite);
                convertView.setTag(viewHolder);
            }
            final ViewHolder viewHolder = (ViewHolder)convertView.getTag();
            final ImageView favorite = (ImageView) convertView.findViewById(R.id.songslistfavorite);
            TextView title = (TextView) convertView
                    .findViewById(R.id.folder_listsongstitle);
            TextView album = (TextView) convertView.findViewById(R.id.folder_listsongalbum);
            TextView duration = (TextView) convertView.findViewById(R.id.folder_listsongduration);
            
            final SongsDetails sng = data.get(position);
            title.setText(sng.getTitle());
            album.setText(sng.getAlbum());
            duration.setText(time.milliSecondsToTimer((sng.getDuration())) + "");
            // A new FavoriteLoader runs on every bind, given the song path and the row's holder.
            new FavoriteLoader(sng.getPath()).execute(viewHolder);
            
            // Row art is looked up by the song's album id under the media store album art URI.
            imageLoader.displayAlbumArt("content://media/external/audio/albumart/" + sng.getAlbumid(),
                    (ImageView) convertView.findViewById(R.id.folder_songs_albumart));
            // Favorites can be toggled only in the full album list; rows built while searching get
            // no click listener.
            if(!inSearchMode){

                favorite.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        
                        favorite.startAnimation(favoriteAimation);
                        // Membership is keyed by file path: a present path is removed and the
                        // heart turns white, an absent one is added and turns red.
                        if (MainPage.favoriteList.containsKey(sng.getPath())) {
                            favorite.setImageResource(R.drawable.heartwhite);
                            MainPage.favoriteList.remove(sng.getPath());
                         
                        }else{
                            favorite.setImageResource(R.drawable.heartred);
                            MainPage.favoriteList.put(sng.getPath(), sng);
                        }
                        // The preference is re-read because playback may have changed source since
                        // onCreate; the rebuilt list below is sorted by SongsDetails' natural
                        // order.
                        playingFrom = sharedPreferences.getString(
                                "PlayingFrom", "SongsList");
                        if (playingFrom.equals("Favorites")
                                && MainPage.currentFavorites.size() != 0) {
                            // if user is in playing from favorites this action
                            // will update the list frame
                            delete_manager.updateFavoriteList(sng);
                        } else {
                            // To update the favorites
                            MainPage.currentFavorites = new ArrayList<>(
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
    
    /*
     * ListView search implementation
     */
    @SuppressLint("NewApi")
    private void managaeSearch(){
        // Sets the title to the album name, then wires the SearchView: a layout listener detects
        // expansion, and onClose restores the full list.
        listtitle = (TextView)findViewById(R.id.albumlistsongstitle);
        listtitle.setText(albumname);
        listholder = (LinearLayout)findViewById(R.id.listview_holder);
        searchbox = (SearchView) findViewById(R.id.search_list_box);
        
        // The query field is reached by walking the SearchView's child views by position (bar,
        // edit frame, plate, text field) to set its text white, so this depends on the platform's
        // own SearchView layout.
        LinearLayout searchBar = (LinearLayout) searchbox.getChildAt(0);
        LinearLayout searchEditFrame = (LinearLayout) searchBar.getChildAt(2);
        LinearLayout searchPlate = (LinearLayout) searchEditFrame.getChildAt(1);
        AutoCompleteTextView autoComplete = (AutoCompleteTextView) searchPlate.getChildAt(0);

        autoComplete.setTextColor(Color.WHITE);

        searchresult=new ArrayList<SongsDetails>();

        
        // Closing slides the cover art back, leaves search mode and installs a fresh adapter over
        // the full album; returning false lets the SearchView also run its own close handling.
        searchbox.setOnCloseListener(new SearchView.OnCloseListener() {

            
            public boolean onClose() {
                Log.d("", "clod");
                holder.setVisibility(View.VISIBLE);
                holder.startAnimation(animslidein);
                listtitle.setVisibility(View.VISIBLE);
                inSearchMode = false;
                albumadapter = new CustomAdapter(MainPage.album.get(albumname), AlbumListSongs.this);
                albumlistview.setAdapter(albumadapter);
                albumadapter.notifyDataSetChanged();
               
              
              return false;
            }
          });
                
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // The list empties at once and refills when the background search finishes; the
                // query is trimmed and lowercased, e.g. "  Love " becomes "love", to match
                // lowercased titles.
                albumlistview.setAdapter(null);
                String query = newText.trim().toLowerCase(Locale.getDefault());
                new doMySearch().execute(query);
                return true;
            }
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting adds nothing because the list already follows each keystroke.
                return true;
                
            }
        };
        View.OnLayoutChangeListener searchExpandHandler = new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                SearchView sv = (SearchView) v;
                // isIconfiedByDefault with !isIconified means the field has just expanded; the
                // !inSearchMode check makes this run once per opening, since layout changes
                // repeat.
                if (sv.isIconfiedByDefault() && !sv.isIconified() && !inSearchMode) {
                  Log.d("", "one time click..........");
                    // This SearchView was closed and has just been
                    // opened
                  holder.startAnimation(animslideout);
                  listtitle.setVisibility(View.INVISIBLE);
                  inSearchMode = true;
                  albumlistview.setAdapter(null);
                  // The query listener is attached only here, so typing filters only after search
                  // mode has begun.
                  searchbox.setOnQueryTextListener(queryTextListener);
                    
                }
            }
        };
        searchbox.addOnLayoutChangeListener(searchExpandHandler);
    
    }
    /**
     * Filters the album by title: doInBackground collects matches into found, and onPostExecute on
     * the UI thread copies them into searchresult and shows them with a new adapter.
     */
    class doMySearch extends AsyncTask<String, Void, Void> {
        // Filled off the UI thread: searchresult, which the shown list reads, changes on it only.
        private final ArrayList<SongsDetails> found = new ArrayList<SongsDetails>();
        
        protected Void doInBackground(String... query) {
                    
                    for(int i=0;i<MainPage.album.get(albumname).size();i++){
                            // A song matches when its lowercased title contains the query, e.g.
                            // "love" matches "Lovely Day"; an empty query matches nothing, so a
                            // cleared field shows an empty list.
                            if(MainPage.album.get(albumname).get(i).getTitle().toLowerCase(Locale.getDefault()).contains(query[0])){
                            if(!query[0].equals("")){
                                    found.add(MainPage.album.get(albumname).get(i));
                            }
                            
                            }   
                    }
                    return null;
                                
                }

                
                protected void onPostExecute(Void result)
                {
                        // Updating searchresult here, on the UI thread, keeps it in step with the
                        // adapter that row taps and long presses index into.
                        searchresult.clear();
                        searchresult.addAll(found);
                        albumadapter = new CustomAdapter(searchresult,AlbumListSongs.this);
                    albumlistview.setAdapter(albumadapter);
                        albumadapter.notifyDataSetChanged();
                         
                        
                }
        
}

    @Override
    public void onAnimationEnd(Animation animation) {
        // Once the cover art has slid out it leaves the layout and the list gets weight 93; after
        // it slides back the title shows and the weight returns to 58.
        if (animation == animslideout) {
            holder.setVisibility(View.GONE);
        
            listholder.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 93.0f));
        }
        if(animation==animslidein){
            listtitle.setVisibility(View.VISIBLE);
            listholder.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 58.0f));

        }
    }
    @Override
    public void onAnimationRepeat(Animation animation) {
        
    }
    @Override
    public void onAnimationStart(Animation animation) {
        
    }

}
