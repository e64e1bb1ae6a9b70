/*
 * Shows the playlists stored in PlaylistDatabase and lets the user open one, create, rename or
 * delete a playlist, delete them all, or filter the list by name, next to a mini player bar that
 * mirrors the music service. Every change re-reads the whole list from the database into
 * datasourceValue, stores its size under "totalplaylist" in the default SharedPreferences, and
 * binds a new CustomAdapter to the list view. A long press records the row's playlist id and name
 * in fields that the context menu handlers read afterwards, so those two steps must happen in that
 * order. Playback status broadcasts reach a receiver that is built in onCreate, registered in
 * onResume and removed in onPause. The search box swaps between the full list and results from a
 * background filter task.
 */
package com.dorrimex.intelliplay.paid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class Playlist extends Activity implements OnClickListener, OnItemLongClickListener
{
	/**
	 * Full list of playlists as maps with keys "playlistid" and "name", replaced from the database
	 * after each change. Search filters this list, and closing the search binds it again.
	 */
	public	ArrayList<HashMap<String, String>> 	datasourceValue;
	public	ArrayList<String> 					datasourceKey;
	private ListView 							playlistview;
	/**
	 * Shared by the add and rename dialogs; onClick reads whichever dialog was opened last.
	 */
	private Dialog 								dialog;
	private String								playlistname;
	/**
	 * Text id of the last clicked or long-pressed row; the context menu handlers pass it to the
	 * database and to other screens.
	 */
	public	String 								playlistId;
	PlaylistDatabase							playlist;
	SharedPreferences							sharedPreferences;
	CustomAdapter								songsListadapter;
    private	LinearLayout 						background;
	private	BroadcastReceiver					mReceiver;
	private	IntentFilter						intentFilter;
	/**
	 * True from the moment the search box expands until its close listener runs; onResume and
	 * onBackPressed use it to collapse the search first.
	 */
	private	boolean								inSearchMode = false;
	private	SearchView 							searchbox;
	private	TextView							list_songtitle;
	private	ImageView							list_albumart;
	private	TextView							list_album;
	private	ImageView							 list_play;
	private	TextView 							listtitle;
	private	ImageView							listclear;
	private	ImageView							listadd;
	ListView									listView;
	private ArrayList<HashMap<String, String>>	searchresult;
	
	
	/**
	 * Removes this screen from MainPage's activity stack, which onCreate joined; any exception
	 * from the removal is ignored so destruction still completes.
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		try
		{
			MainPage.removeFromActivityStack();
		}catch(Exception e)	{}
	}
	
	
	/**
	 * Without MainPage.maincontext, onCreate returned before building the screen, so the activity
	 * closes at once. Otherwise it refreshes the mini player, disables play if that refresh threw,
	 * collapses a search left open, and listens for playback status until onPause.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if(MainPage.maincontext == null)
			finish();
		else
		{
			try
			{
				updateMiniplayer();
				if(MainPage.currentPlaySource.size() != 0)
					list_play.setEnabled(true);
			}
			catch(Exception e)
			{
				list_play.setEnabled(false);
			}
			
			if(inSearchMode)
			{
				// If the box holds text, the first call only clears it and the second collapses
				// the view. Collapsing runs the close listener, which restores the full list and
				// the header buttons.
				searchbox.setIconified(true);
				searchbox.setIconified(true);
			}
			registerReceiver(mReceiver,intentFilter);
		}
	}
	
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// mReceiver stays null when onCreate returned early, and in that case onResume finished
		// the activity without registering anything.
		if (mReceiver != null)
		{
			unregisterReceiver(mReceiver);
        }
	}
	
	
	/**
	 * Builds the receiver for the status broadcast action. On "error" it resets the icon,
	 * refreshes the bar and then disables play. On "pause" it only swaps the icon. Any other
	 * status refreshes the whole bar from the service's current song and playing flag, ignoring
	 * exceptions from the refresh.
	 */
	private void registerStatusReciever()
	{
		intentFilter = new IntentFilter("com.dorrimex.intelliplay.STATUS");
        
		mReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String play_status = intent.getStringExtra("play_status");
				
				if(play_status.equals("error"))
				{
					list_play.setImageResource(R.drawable.play_button_selector);
					
					if(MainPage.currentPlaySource.size() != 0)
					{
						try		{	updateMiniplayer();		}
						catch(Exception e){}
						// This must come after updateMiniplayer, which would otherwise leave the
						// button enabled for a non-empty source.
						list_play.setEnabled(false);
					}
				}
				else if(play_status.equals("pause"))
				{
					list_play.setImageResource(R.drawable.play_button_selector);
				}
				else
				{
					try		{	updateMiniplayer();		}
					catch(Exception e){}
				}
			}
		};
	}
	
	
	/**
	 * While searching, back collapses the search box instead of leaving; if text has been typed,
	 * that first press only clears it.
	 */
	@Override
	public void onBackPressed()
	{
		if(inSearchMode)
			searchbox.setIconified(true);
		else
			super.onBackPressed();
	}
	
	
	/**
	 * Asks for confirmation in a dialog that back or an outside touch cannot dismiss, so only its
	 * Cancel and OK buttons close it.
	 */
	public void clearList(View v)
	{
		final Dialog dialog = new Dialog(this);
        
		dialog.setContentView(R.layout.dialog_clear_songslist);
		dialog.setTitle("Delete All Play Lists");
		dialog.setCancelable(false);
        
		dialog.findViewById(R.id.clear_list_cancel).setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
					}
				});
        
		dialog.findViewById(R.id.clear_list_ok).setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Every playlist is about to be deleted, so if playback comes from any
						// playlist the play source is reset first; the default "SongsList" covers
						// a missing preference.
						if(sharedPreferences.getString("PlayingFrom","SongsList").equals("PlaylistSongs"))
						{
							//for stopping music
							Log.d("","playing this plylst");
							
							MusicDeleteManager delete=new MusicDeleteManager(getApplicationContext(),null);
							delete.resetPlaySource();
						}
						
						// Re-reading after the delete, instead of clearing the list in memory,
						// keeps the shown rows and the stored count in step with the database.
						playlist.deleteAllPlaylists();
						
						datasourceValue = playlist.getAllPlaylist();
						
						SharedPreferences.Editor editor = sharedPreferences.edit();
			        	editor.putInt("totalplaylist",datasourceValue.size());
			        	editor.commit();
			        	
			        	
			        	songsListadapter = new CustomAdapter(datasourceValue,Playlist.this);
			    		playlistview.setAdapter(songsListadapter);
			    		
			    		dialog.dismiss();
					}
				});
        
		dialog.show();
	}
	
	
	/**
	 * Stops before setting any layout when MainPage has no context, and onResume then finishes the
	 * activity. initSmallController must run before anything touches list_play, and
	 * registerStatusReciever must run before the first onResume registers the receiver.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if(MainPage.maincontext == null)
			return;
		
		setContentView(R.layout.play_list);
		MainPage.addToActivityStack(this);
		
        background=(LinearLayout)findViewById(R.id.playlistbackground);
		new BackgroundManager(getApplicationContext(),background).execute();
		
        initSmallController();
		
		findViewById(R.id.playlistback).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		
		// The stored count is rewritten on each creation, so it matches the database at startup.
		playlist = new PlaylistDatabase(this);
		datasourceValue = playlist.getAllPlaylist();
		
		sharedPreferences=PreferenceManager.getDefaultSharedPreferences(this);
		
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("totalplaylist",datasourceValue.size());
        editor.commit();
        
        
        playlistview=(ListView)findViewById(R.id.playlist_listview);
        playlistview.setOnItemLongClickListener(this);
        playlistview.setOnItemClickListener(new OnItemClickListener()
        {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
    		{
    			// playlistId holds the playlist id text from the row's hidden id TextView, not the
    			// list index. PlaylistSongs and PlaylistSongsAdd receive that id under
    			// "position".
    			playlistId = ((TextView)view.findViewById(R.id.playlistid)).getText().toString();
    			Log.d("playlist", "clicked playlist item at "+playlistId);
    			Intent intent = new Intent(getApplicationContext(),PlaylistSongs.class);
    			intent.putExtra("position", playlistId);
    			intent.putExtra("playlistName", ((TextView)view.findViewById(R.id.playlistname)).getText());
    			startActivity(intent);
    			overridePendingTransition(R.animator.slide_in_next,R.animator.slide_out_next);
    		}
    	});
        
        // With no playlists no adapter is set, and the list stays empty until an add, a clear or a
        // search binds one.
        if(datasourceValue.size()!=0)
        {
	        Log.d("",""+datasourceValue);
	        songsListadapter = new CustomAdapter(datasourceValue,this);
			playlistview.setAdapter(songsListadapter);
			
        }
		
		registerForContextMenu(playlistview);
		
		
		findViewById(R.id.playlistaddbtn).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The new dialog replaces the shared dialog field, which onClick reads to find the
				// name box and to dismiss the dialog; both its OK and Cancel buttons route to this
				// activity's onClick.
				dialog = new Dialog(Playlist.this);
		    	dialog.setContentView(R.layout.playlist_list_alert);
		    	dialog.findViewById(R.id.button_cancel).setOnClickListener(Playlist.this);
		    	dialog.findViewById(R.id.button_ok).setOnClickListener(Playlist.this);
		    	dialog.setTitle("Playlist Name");
		    	dialog.show();
		    	dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
			}
		});
		
		registerStatusReciever();
		
		managaeSearch();
	}


	/**
	 * Looks up the mini player views once; the status receiver, updateMiniplayer and
	 * listPlayOrPause all need these fields to be set.
	 */
	private void initSmallController()
	{
		list_songtitle = (TextView) findViewById(R.id.list_title);
        list_albumart = (ImageView) findViewById(R.id.list_albumart);
        list_album = (TextView) findViewById(R.id.list_album);
        list_play = (ImageView) findViewById(R.id.list_play);	
	}
	

	/**
	 * Brings an existing MusicPlayer to the front instead of stacking a new one, and slides it up
	 * over this screen.
	 */
	public void showMusicPlayer(View v)
	{
		Intent intent = new Intent(getApplicationContext(),MusicPlayer.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up,R.anim.no_animaion);
	}
	
	
	/**
	 * Posts only when the service's handler exists; MusicPlayerService interprets message code 1
	 * with payload 1.
	 */
	public void listPlayNext(View v)
	{
		if(MusicPlayerService.mMyServiceHandler!=null)
		{
			Message msg=new Message();
	        msg.what=1;//next
	        msg.obj=1;
	        MusicPlayerService.mMyServiceHandler.sendMessage(msg);
		}
	}
	
	
	/**
	 * Toggles the service's player directly, keeping MusicPlayerService.isplaying and the button
	 * icon in step with it.
	 */
	public void listPlayOrPause(View v)
	{
		if(MusicPlayerService.mMyServiceHandler!=null)
		{
			if(MusicPlayerService.mp.isPlaying())
		    {
				MusicPlayerService.isplaying = false;
				list_play.setImageResource(R.drawable.play_button_selector);
				
				MusicPlayerService.mp.pause();
		    }
			else
		    {
				MusicPlayerService.isplaying = true;
				list_play.setImageResource(R.drawable.pause_button_selector);
				
		        MusicPlayerService.mp.start();
		        
		        // Moves the current song to the end of MainPage.recentlist, so resuming counts as
		        // the latest play: with [A, B, C] and B current, the list becomes [A, C, B]. A
		        // song that is not in the list yet is simply appended.
		        MainPage.recentlist.remove(MainPage.currentPlaySource.get(MusicPlayerService.position));
				MainPage.recentlist.add(MainPage.recentlist.size(),MainPage.currentPlaySource.get(MusicPlayerService.position));
		    }
		}
	}
	
	

	/**
	 * Fills the mini player from MainPage.currentPlaySource at MusicPlayerService.position. An
	 * empty source shows a scan prompt and a default picture and disables play. Exceptions go to
	 * the caller: onResume then disables the play button, and the status receiver ignores them.
	 */
	private void updateMiniplayer()	throws Exception
	{
		if(MainPage.currentPlaySource.size() == 0)
		{
			list_songtitle.setText("Oneclick Scan to add songs");
			list_album.setText("IntelliPlay");
			list_play.setImageResource(R.drawable.play_button_selector);
			list_play.setEnabled(false);
			Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.music);
			list_albumart.setImageBitmap(bitmap);
		}
		else if(MainPage.currentPlaySource.size()>=MusicPlayerService.position)
		{
			final SongsDetails sng = MainPage.currentPlaySource.get(MusicPlayerService.position);
			list_play.setEnabled(true);
			list_songtitle.setText(sng.getTitle());
			list_album.setText(sng.getAlbum());
			
			if(MusicPlayerService.isplaying)
				list_play.setImageResource(R.drawable.pause_button_selector);
			else
				list_play.setImageResource(R.drawable.play_button_selector);
			
			// AlbumArtUpdater gets both the page background and the thumbnail view and runs as a
			// separate task.
			new AlbumArtUpdater(getApplicationContext(),background,list_albumart).execute();
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}


	/**
	 * Handles the add dialog's buttons, reading the text box from the shared dialog field; the
	 * rename dialog also routes its Cancel button here.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.button_ok:
			{	
				String text = ((EditText)dialog.findViewById(R.id.edit_box)).getText().toString().trim();
				
				CharSequence[] playlistnames = playlist.getAllPlaylistName();
				
				// The duplicate check runs before the empty check and compares the trimmed text
				// with equals, so " Rock " is refused when "Rock" exists. Either refusal leaves
				// the dialog open for another try.
				for (int i = 0; i < playlistnames.length;i++)
				{
					if(playlistnames[i].equals(text))
					{
						Toast.makeText(this,"Playlist Already Exist",Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				
				if(text == null || text.compareTo("") == 0)
				{
					Toast.makeText(this,"Invalid Playlist Name",Toast.LENGTH_SHORT).show();
					break;
				}
				
				playlist.insertPlaylist(text);
				
				dialog.dismiss();
				
				datasourceValue = playlist.getAllPlaylist();
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt("totalplaylist",datasourceValue.size());
				editor.commit();
				
				songsListadapter = new CustomAdapter(datasourceValue,this);
				playlistview.setAdapter(songsListadapter);
				
				break;
			}
	        
			case R.id.button_cancel:
			{
				dialog.dismiss();
				
				break;
			}
			
			default:
				break;
      }
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id)
	{
		// A long click only records the row's playlist id and name for the context menu handlers
		// that read playlistId and playlistname. It returns false so the press goes on to open the
		// context menu registered on this list.
		playlistId = ((TextView)v.findViewById(R.id.playlistid)).getText().toString();
		playlistname = ((TextView)v.findViewById(R.id.playlistname)).getText().toString();
		return false;
	}
	
	
	/**
	 * Inflates the same menu for every long-pressed row; the playlist it acts on comes from the
	 * fields that onItemLongClick just filled.
	 */
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo)
	{
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.playlist_menu, menu);
    }


	/**
	 * Returns true for the three handled items and passes any other item to the superclass.
	 */
	@Override
    public boolean onContextItemSelected(MenuItem item)
	{
        switch (item.getItemId())
        {
            case R.id.add:
            {
            	Intent intent = new Intent(getApplicationContext(),PlaylistSongsAdd.class);
            	intent.putExtra("position", playlistId);
            	Log.d("playlist", "adding at "+playlistId);
    			startActivity(intent);
    			
            	break;
            }
            case R.id.rename:
            {
            	// Reuses the shared dialog field so the activity's onClick can dismiss it on
            	// Cancel; only the OK button gets the listener below.
            	dialog = new Dialog(Playlist.this);
		    	dialog.setContentView(R.layout.playlist_list_alert);
		    	dialog.findViewById(R.id.button_cancel).setOnClickListener(this);
		    	
		    	// The box starts with the current name, which the long press captured.
		    	final EditText entry = (EditText)dialog.findViewById(R.id.edit_box);
		    	entry.setText(playlistname);
		    	entry.setFocusable(true);
		    	entry.setSelected(true);
		    	
		    	dialog.findViewById(R.id.button_ok).setOnClickListener(new OnClickListener()
		    	{
					@Override
					public void onClick(View v)
					{
						switch (v.getId())
						{
							case R.id.button_ok:
							{
								// A new PlaylistDatabase on the application context is used here,
								// hiding the activity's field of the same name.
								PlaylistDatabase playlist = new PlaylistDatabase(getApplicationContext());
								String text = entry.getText().toString().trim();
								
								// An unchanged name closes the dialog without a database write.
								// This check comes first so the duplicate check below does not
								// reject the playlist's own name.
								if(text.equals(playlistname))
								{
									dialog.dismiss();
									break;
								}
								
								CharSequence[] playlistnames = playlist.getAllPlaylistName();
								
								for (int i = 0; i < playlistnames.length;i++)
								{
									if(playlistnames[i].equals(text))
									{
										Toast.makeText(Playlist.this,"Playlist Already Exist",Toast.LENGTH_SHORT).show();
										return;
									}
								}
								
								if(text == null || text.compareTo("") == 0)
								{
									Toast.makeText(Playlist.this,"Invalid Playlist Name",Toast.LENGTH_SHORT).show();
									break;
								}
								
								playlist.renamePlaylist(playlistId,text);
								dialog.dismiss();
								
								// Renaming keeps the number of playlists the same, so unlike add
								// and delete it does not rewrite "totalplaylist".
								datasourceValue = playlist.getAllPlaylist();
								
								songsListadapter = new CustomAdapter(datasourceValue,Playlist.this);
								playlistview.setAdapter(songsListadapter);
								break;
							}
					        
							case R.id.button_cancel:
							{
								dialog.dismiss();
								break;
							}
							
							default:
								break;
					    }
					}
		    	});
		    	dialog.setTitle("Rename Playlist");
            	dialog.show();
            	dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
            	break;
            }
            case R.id.delete:
            {
            	// Asks before removing; No only closes the alert.
            	new AlertDialog.Builder(this)
        		.setTitle("Remove Playlist")
        		.setMessage("Confirm to Remove")
        		.setIcon(android.R.drawable.ic_dialog_alert)
        		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
        		{
        			@Override
        			public void onClick(DialogInterface dialog,int whichButton)
        			{
        				// Playback is reset only when it comes from a playlist and that playlist
        				// is the one being deleted; "-1" is used when no id is stored.
        				String playingFromId=sharedPreferences.getString("PlayingFromId","-1");
        	        	
        	        	if(sharedPreferences.getString("PlayingFrom","SongsList").equals("PlaylistSongs") && playingFromId.equals(playlistId))
        				{
        					//for stopping music
        					Log.d("","playing this plylst");
        					
        					MusicDeleteManager delete=new MusicDeleteManager(getApplicationContext(),null);
        					delete.resetPlaySource();
        				}
        				
        				
        				playlist.deletePlaylist(playlistId);
        				
        				datasourceValue = playlist.getAllPlaylist();
        				
        				SharedPreferences.Editor editor = sharedPreferences.edit();
        	        	editor.putInt("totalplaylist",datasourceValue.size());
        	        	editor.commit();
        	        	
        	        	songsListadapter = new CustomAdapter(datasourceValue,Playlist.this);
        	            playlistview.setAdapter(songsListadapter);
        	            
        			}
        		}).setNegativeButton(android.R.string.no, null).show();
            	
            	break;
            }
            default:
            	return super.onContextItemSelected(item);
        }
        return true;
    }
	
	
	
	/**
	 * Binds a list of playlist maps, read through the keys "name" and "playlistid", to
	 * play_list_frame rows. It keeps the list it is given as its data, and row ids are just
	 * positions.
	 */
	@SuppressLint("InflateParams")
	public class CustomAdapter extends BaseAdapter
	{
		private ArrayList<HashMap<String, String>> data;
		private LayoutInflater inflater=null;

		Context c;

		CustomAdapter(ArrayList<HashMap<String, String>> datasourceValue,Context c)
		{
			data = datasourceValue;
			this.c=c;
			inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			return data.size();
		}

		@Override
		public Object getItem(int position)
		{
			return data.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent)
		{
			View row=convertView;

			// Only a newly inflated row gets a PlaylistHolder; recycled rows keep theirs in the
			// tag, while the text views are looked up again on every bind.
			if(convertView == null)
			{
				row = inflater.inflate(R.layout.play_list_frame,null);

				PlaylistHolder viewHolder=new PlaylistHolder();

				viewHolder.background=(RelativeLayout)row.findViewById(R.id.playlist_color);
				viewHolder.context=c;
				row.setTag(viewHolder);
			}

			final PlaylistHolder viewHolder = (PlaylistHolder) row.getTag();
			
			TextView value;
			TextView key;
			TextView alphabet;
			
			value = (TextView) row.findViewById(R.id.playlistname);
			key = (TextView) row.findViewById(R.id.playlistid);
			alphabet = (TextView) row.findViewById(R.id.playlist_alphabet);
			
			HashMap<String, String> playlistentry = data.get(position);
			Log.d("adp","adpater filling...");
			
			String name= playlistentry.get("name");

			key.setText(playlistentry.get("playlistid"));
			value.setText(name);
			
			// The first letter of the name, upper-cased in the device locale, labels the row, so
			// "rock" shows R. This reads index 0, so each row needs a non-empty name.
			char alpha = name.toUpperCase(Locale.getDefault()).charAt(0);
			
			alphabet.setText(""+alpha);
			
			// A new PlaylistLoader task starts on every bind, including when recycled rows are
			// bound again, with the letter and the row's holder.
			new PlaylistLoader(alpha).execute(viewHolder);
			
			return row;
		}
	}
	
	
	/**
	 * Wires the search box. Expanding it hides the header controls and empties the list, typing
	 * runs a background filter over datasourceValue, and closing it restores the full list.
	 */
	private void managaeSearch()
	{
		listtitle=(TextView)findViewById(R.id.list_songtitle);
		listclear=(ImageView)findViewById(R.id.playlist_clear);
		listadd=(ImageView)findViewById(R.id.playlistaddbtn);
		searchbox = (SearchView)findViewById(R.id.search_list_box);
		
		// Walks SearchView's child views by index (bar, edit frame, plate, text field) to colour
		// the typed text white; the casts depend on that exact nesting.
		LinearLayout searchBar = (LinearLayout)searchbox.getChildAt(0);
		LinearLayout searchEditFrame = (LinearLayout)searchBar.getChildAt(2);
		LinearLayout searchPlate = (LinearLayout)searchEditFrame.getChildAt(1);
		AutoCompleteTextView autoComplete = (AutoCompleteTextView)searchPlate.getChildAt(0);
		autoComplete.setTextColor(Color.WHITE);
		
		searchresult=new ArrayList<HashMap<String, String>>();
		
		// Returning false lets SearchView carry on with its default close, which collapses the
		// box.
		searchbox.setOnCloseListener(new SearchView.OnCloseListener()
	    {
	        @Override
	        public boolean onClose()
	        {
	        	Log.d("","datasrs==="+datasourceValue.size());
	        	
	        	listclear.setVisibility(View.VISIBLE);
				listtitle.setVisibility(View.VISIBLE);
				listadd.setVisibility(View.VISIBLE);
				
	        	inSearchMode=false;
	        	
				// Binding datasourceValue again drops the search results and shows every playlist.
				songsListadapter = new CustomAdapter(datasourceValue,Playlist.this);
				playlistview.setAdapter(songsListadapter);
				
	            return false;
	        }
	    });
		
		
		final SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextChange(String newText)
			{
				// Blank or whitespace-only text starts no search and leaves whatever is shown.
				// Other text is trimmed and lower-cased, so "  Rock" searches for "rock".
				if(!newText.trim().equals(""))
				{
					// The list is emptied at once so old rows do not show while the task runs.
					playlistview.setAdapter(null);
					
					String query = newText.trim().toLowerCase(Locale.getDefault());
					new doMySearch().execute(query);
				}
				
		        return true;
			}
			
			// Submitting does nothing more, since results already follow each keystroke.
			@Override
			public boolean onQueryTextSubmit(String query)
			{
		        return true;
			}
		};
		
		
		
		// Fires on every layout pass. The inSearchMode guard makes the setup below run once per
		// opening, and the query listener is attached only from then on.
		View.OnLayoutChangeListener searchExpandHandler= new View.OnLayoutChangeListener()
		{
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,int oldLeft, int oldTop, int oldRight, int oldBottom)
			{
				SearchView searchView = (SearchView) v;

				if (searchView.isIconfiedByDefault() && !searchView.isIconified() && !inSearchMode)
				{
					// search launched
					Log.d("","one time click..........");
					listclear.setVisibility(View.INVISIBLE);
					listtitle.setVisibility(View.INVISIBLE);
					listadd.setVisibility(View.INVISIBLE);
					
					inSearchMode=true;
					playlistview.setAdapter(null);
					searchbox.setOnQueryTextListener(queryTextListener);
				}
			}
		};
		
		searchbox.addOnLayoutChangeListener(searchExpandHandler);
	}
	
	
	/**
	 * Filters by case-insensitive substring of the name, so the query "ock" matches "Rock" and
	 * "Shock Jams". Matching happens in doInBackground, and the result reaches the list only in
	 * onPostExecute on the UI thread.
	 */
	class doMySearch extends AsyncTask<String, Void, Void>
	{
		// Filled off the UI thread: searchresult, which the shown list reads, changes on it only.
		private final ArrayList<HashMap<String, String>> found = new ArrayList<HashMap<String, String>>();
		@Override
		protected Void doInBackground(String... query)
		{
			// searchresult is a single list reused by every search, refilled in onPostExecute
			// with what this finds in the full datasourceValue.
			
			for(int i=0;i<datasourceValue.size();i++)
			{
				if(datasourceValue.get(i).get("name").toLowerCase(Locale.getDefault()).contains(query[0]) && !query[0].equals(""))
				{
					found.add(datasourceValue.get(i));
				}
			}
			
			return null;
		}
		
		
		@Override
		protected void onPostExecute(Void result)
		{
			searchresult.clear();
			searchresult.addAll(found);
			// resending the search result to the adaptor
			songsListadapter = new CustomAdapter(searchresult,Playlist.this);
			playlistview.setAdapter(songsListadapter);
		}
	}
	
}
