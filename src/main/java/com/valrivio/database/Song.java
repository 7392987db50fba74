package com.valrivio.database;

/**
 * A song of the database, or an artist entry of an artist search (artist, artist id and how
 * many of the artist's songs matched).
 */
public class Song {
	/**
	 * Song has no equals or hashCode, so list lookups and removals compare by identity.
	 */
	private long id;
	private String title;
	private String artist;
	private long artistId;
	private String image;
	private int count;
	private boolean onDatabase;

	public Song(long id, String title, String artist, long artistId, String image) {
		this.id = id;
		this.title = title;
		this.artist = artist;
		this.artistId = artistId;
		this.image = image;
		this.onDatabase = true;
	}

	public Song(String artist, long artistId, int count) {
		this.artist = artist;
		this.artistId = artistId;
		this.count = count;
		this.onDatabase = true;
	}

	/** A number the database lacks. */
	public Song() {
		// This placeholder keeps id 0 and onDatabase false.
		title = "";
		artist = "";
		image = "";
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public long getArtistId() {
		return artistId;
	}

	public String getImage() {
		return image;
	}

	public int getCount() {
		return count;
	}

	public boolean isOnDatabase() {
		return onDatabase;
	}

	@Override
	public String toString() {
		// Artist entries have a null title, so they print as "artist (count)", for example "Queen
		// (3)".
		if (title == null)
			return artist + " (" + count + ")";
		return id + " - " + title + " - " + artist;
	}
}
