package com.dorrimex.intelliplay.paid;

/**
 * One row of the search results. type is 0 for a heading, 1 for a song, 2 for an album and 3
 * for an artist; path is set for songs only.
 */
public class SearchDetails {

	private String title;
	private String albumOrCount;
	private String path;
	private int type;
	private long albumid;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAlbumOrCount() {
		return albumOrCount;
	}

	public void setAlbumOrCount(String albumOrCount) {
		this.albumOrCount = albumOrCount;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getAlbumid() {
		return albumid;
	}

	public void setAlbumid(long albumid) {
		this.albumid = albumid;
	}
}
