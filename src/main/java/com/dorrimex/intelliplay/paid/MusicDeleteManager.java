/*
 * Keeps the shared song collections held as static fields on MainPage, and the playback position
 * in MusicPlayerService, consistent when a song is deleted or the favorites change. Each update
 * method edits one collection, moves MusicPlayerService.position so it keeps pointing at the same
 * song, and starts the matching serializer to save the result. When a play source runs empty,
 * resetPlaySource falls back to the full songs list, reloads the player and broadcasts a status
 * change; both clear methods rely on it.
 */
package com.dorrimex.intelliplay.paid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

public class MusicDeleteManager {

	SongsDetails selectedSong;
	Context context;
	MusicDeleteManager(Context context,SongsDetails song)
	{
		this.context=context;
		this.selectedSong=song;
	}

	protected void updatePlaylist() {
		new PlaylistDatabase(context).deletePlaylistEntry(selectedSong.getPath());
	}
	protected void updateAlbum() {
	
			// The song leaves its album's list, and the album key is dropped once that list is
			// empty; nothing is saved when the album is not in the map.
			if(MainPage.album.containsKey(selectedSong.getAlbum()))
			{
				MainPage.album.get(selectedSong.getAlbum()).remove(selectedSong);
				if(MainPage.album.get(selectedSong.getAlbum()).size()==0)
				MainPage.album.remove(selectedSong.getAlbum());
				new AlbumSerializer(context).execute();
			}
			
		}
	protected void updateArtist() {
		
		if(MainPage.artist.containsKey(selectedSong.getArtist()))
		{
			MainPage.artist.get(selectedSong.getArtist()).remove(selectedSong);
			if(MainPage.artist.get(selectedSong.getArtist()).size()==0)
			MainPage.artist.remove(selectedSong.getArtist());
			new ArtistSerializer(context).execute();
		}
		
	    }
	/**
	 * index is the removed song's former place in the play source. Example: playing 3 and deleting
	 * 3 moves position to 2 and asks for the next song, so the song that slid into 3 plays;
	 * playing 5 and deleting 3 gives 4. After the first branch, position is index-1, so the second
	 * check cannot lower it again.
	 */
	protected void updateSongsList(int index)
	{
		
		if(MusicPlayerService.position==index&&MainPage.currentPlaySource.size()!=0)
			{
				MusicPlayerService.position--;
				playNextSong();
			}
		if(MusicPlayerService.position>index)
			MusicPlayerService.position--;
		
		if(MainPage.currentPlaySource.size()==0)
			resetPlaySource();
		
	}
	protected void updateFavoriteList(SongsDetails selectedSong) {

		
		// A song found here is leaving the favorites; one not found is joining, and the else
		// branch raises the position when the song lands at or before it, e.g. playing 2 with the
		// song inserted at 1 gives 3.
		int index=MainPage.currentFavorites.indexOf(selectedSong);
		if(index!=-1)
		{
		
			MainPage.currentFavorites.remove(index);
			if(MusicPlayerService.position==index&&MainPage.currentFavorites.size()!=0)
			{
				MusicPlayerService.position--;
				playNextSong();
				
			}
		
			if(MusicPlayerService.position>index)
				MusicPlayerService.position--;
		
			// The sorted list is rebuilt from favoriteList, so favoriteList must already hold the
			// change, and the play source is pointed at the new list.
			MainPage.currentFavorites	=	new ArrayList<SongsDetails>(MainPage.favoriteList.values());
			Collections.sort(MainPage.currentFavorites);
			MainPage.currentPlaySource=MainPage.currentFavorites;
			if(MainPage.currentPlaySource.size()==0)
			{
				Toast.makeText(context, "Favorite Empty", Toast.LENGTH_SHORT).show();
				resetPlaySource();
			}
			
		}
		else
		{
			MainPage.currentFavorites	=	new ArrayList<SongsDetails>(MainPage.favoriteList.values());
			Collections.sort(MainPage.currentFavorites);
			MainPage.currentPlaySource=MainPage.currentFavorites;
			int newIndex=MainPage.currentPlaySource.indexOf(selectedSong);
			if(MusicPlayerService.position>=newIndex)
				MusicPlayerService.position++;
		}
		new FavoriteSerializer(context).execute();
	}
	protected void playNextSong()
	{
		// While the handler is null nothing is sent, and a position already stepped back stays
		// that way.
		if(MusicPlayerService.mMyServiceHandler!=null)
		{
			Message msg=new Message();

			msg.what=1;
			msg.obj	=1;
			MusicPlayerService.mMyServiceHandler.sendMessage(msg);
		}
	}
	protected void resetPlaySource()
	{
		// Position 0 and the first library song are loaded, or the default notification sound when
		// the library is empty. An exception skips the rest of the player steps, but the
		// preferences and broadcast below still run.
		MainPage.currentPlaySource=MainPage.allSongsList;
		
		try {
			MusicPlayerService.position=0;
			MusicPlayerService.mp.reset();
			if(MainPage.currentPlaySource.size()==0)
				MusicPlayerService.mp.setDataSource(context,RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			else
				MusicPlayerService.mp.setDataSource(MainPage.allSongsList.get(0).getPath());
			MusicPlayerService.mp.prepare();
		} 
		catch (Exception e) {}
	
		SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("PlayingFrom", "SongsList");
		editor.putString("backgroundcolor", String.valueOf(Color.rgb(237, 12, 131)));
		editor.commit();
		MusicPlayerService.isplaying=false;
		Intent state_intent=new Intent();
		state_intent.setAction("com.dorrimex.intelliplay.STATUS");
		state_intent.putExtra("play_status", "ok");
		context.sendBroadcast(state_intent);
		
	}
	protected void clearAllLists() {
		// Clearing comes first, so resetPlaySource finds allSongsList empty and loads the
		// notification sound; each serializer then saves an empty collection.
		MainPage.allSongsList.clear();
		MainPage.favoriteList.clear();
		MainPage.album.clear();
		MainPage.artist.clear();
		MainPage.currentPlaySource.clear();
		MainPage.currentFavorites.clear();
		MainPage.recentlist.clear();
		new PlaylistDatabase(context).deleteAllPlaylistSongs();
		resetPlaySource();
		new AllSongsSerializer(context).execute();
		new FavoriteSerializer(context).execute();
		new AlbumSerializer(context).execute();
		new ArtistSerializer(context).execute();
		new CurrentListSerializer(context).execute();
		new RecentSerializer(context).execute();
	}
	protected void clearFavoriteList() {
		
		
		MainPage.favoriteList.clear();
		MainPage.currentFavorites.clear();
		SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(context);
		// The source defaults to SongsList when none is stored, so playback resets only when
		// favorites are the current source.
		String playingFrom=sp.getString("PlayingFrom","SongsList");
		if(playingFrom.equals("Favorites"))
		{
			resetPlaySource();
		}
		new FavoriteSerializer(context).execute();
		
	}
	public void  updateRecentList(SongsDetails songsDetails) {
		MainPage.recentlist.remove(songsDetails);
		
	}

}
