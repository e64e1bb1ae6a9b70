package com.dorrimex.intelliplay.paid;

import java.io.Serializable;

/**
 * One song, as read from the media store and written to the .bin list files. Only Strings and
 * primitives are held, so MainPage.openListFile lets the record through. Two records are equal
 * when their paths are equal; lists are sorted by title, ignoring case, then by path.
 */
public class SongsDetails implements Serializable, Comparable<SongsDetails> {

	private static final long serialVersionUID = 1L;

	private String id;
	private String path;
	private String title;
	private String size;
	private String artist;
	private String album;
	private String albumKey;
	private int duration;
	private long albumid;

	public SongsDetails() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public void setAlbumKey(String albumKey) {
		this.albumKey = albumKey;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public long getAlbumid() {
		return albumid;
	}

	public void setAlbumid(long albumid) {
		this.albumid = albumid;
	}

	/**
	 * Only the path is compared, so a record holding just a path finds the full song, and songs
	 * read back from different .bin files match the rescanned ones.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof SongsDetails))
			return false;
		String other = ((SongsDetails) o).path;
		return path == null ? other == null : path.equals(other);
	}

	@Override
	public int hashCode() {
		return path == null ? 0 : path.hashCode();
	}

	/**
	 * Title ignoring case first (a null title sorts first), then path, so equal titles always
	 * come out in the same order.
	 */
	@Override
	public int compareTo(SongsDetails another) {
		int result = compare(title, another.title, true);
		if (result != 0)
			return result;
		return compare(path, another.path, false);
	}

	private static int compare(String a, String b, boolean ignoreCase) {
		if (a == null)
			return b == null ? 0 : -1;
		if (b == null)
			return 1;
		return ignoreCase ? a.compareToIgnoreCase(b) : a.compareTo(b);
	}
}
