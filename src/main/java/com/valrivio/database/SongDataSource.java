/*
 * Keeps one read-only SQLite connection to the song database file in the app's file directory,
 * first copying the bundled raw resource there when the file is absent. Every open also counts
 * songs per language code and publishes the counts in Database.SONGS_NAME_LIMIT, so importDatabase
 * refreshes those counts along with the connection. The song lookups bind the typed text as a
 * single LIKE parameter and build rows through the synchronized songs helper; the most recently
 * constructed instance is returned by getInstance.
 */
package com.valrivio.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrivio.karaoke.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The song database, karaoke.db in the app's files, opened read-only. The bundled copy in
 * res/raw is written there when the file is absent; an update overwrites it and calls
 * importDatabase.
 */
public class SongDataSource {
	private static final String DB_NAME = "karaoke.db";
	private static final String COLUMNS = "_id, title, artist, artist_id, image";
	private static SongDataSource instance;

	private final Context context;
	private SQLiteDatabase database;

	public SongDataSource(Context context) {
		this.context = context;
		// The copy is made only when the file is missing, so a database written later by an update
		// is kept on the next start.
		File file = context.getFileStreamPath(DB_NAME);
		if (!file.exists()) {
			try {
				InputStream in = context.getResources().openRawResource(R.raw.karaoke);
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int count;
				// A read returning -1 marks the end of the resource; each chunk of up to 4096
				// bytes is written as soon as it is read.
				while ((count = in.read(buffer)) != -1)
					out.write(buffer, 0, count);
				out.close();
				in.close();
			} catch (IOException e) {
				throw new IllegalStateException("Cannot copy the song database", e);
			}
		}
		open();
		// instance is set only after open succeeds, so getInstance returns null until a
		// constructor has finished without throwing.
		instance = this;
	}

	public static SongDataSource getInstance() {
		return instance;
	}

	private synchronized void open() {
		database = SQLiteDatabase.openDatabase(context.getFileStreamPath(DB_NAME).getPath(),
				null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		// Counts go into a new array that replaces SONGS_NAME_LIMIT whole at the end; a language
		// code with no rows stays null.
		Integer[] limits = new Integer[Database.SONGS_NAME_LIMIT.length];
		Cursor c = database.rawQuery(
				"SELECT language, COUNT(*) FROM songs GROUP BY language", null);
		while (c.moveToNext()) {
			int language = c.getInt(0);
			// Codes outside the 15 labels, such as 20, are skipped rather than overflowing the
			// array.
			if (language >= 0 && language < limits.length)
				limits[language] = c.getInt(1);
		}
		c.close();
		Database.SONGS_NAME_LIMIT = limits;
	}

	/** Reopens the database file that an update has just written. */
	public synchronized void importDatabase() {
		// The old connection is closed before open reads the new file; both steps hold the lock,
		// so no synchronized query runs between them.
		database.close();
		open();
	}

	public Song getSong(String id) {
		try {
			return getSong(Long.parseLong(id));
		} catch (NumberFormatException e) {
			// A non-numeric id such as "abc" gives the same empty Song, with isOnDatabase false,
			// as an id with no row.
			return new Song();
		}
	}

	public synchronized Song getSong(long id) {
		ArrayList<Song> songs = songs("SELECT " + COLUMNS + " FROM songs WHERE _id = ?",
				String.valueOf(id));
		return songs.isEmpty() ? new Song() : songs.get(0);
	}

	public ArrayList<Song> getSongs(String query, String whereClause) {
		// whereClause must hold exactly one ?, as Database.getWhereClause produces; it receives
		// %query%, so "love" matches any value containing love.
		return songs("SELECT " + COLUMNS + " FROM songs WHERE " + whereClause
				+ " ORDER BY title", "%" + query + "%");
	}

	/** Newest first. */
	public ArrayList<Song> getSongsByData(String query, String whereClause) {
		return songs("SELECT " + COLUMNS + " FROM songs WHERE " + whereClause
				+ " ORDER BY date DESC, title", "%" + query + "%");
	}

	public synchronized ArrayList<Song> getArtists(String query, String whereClause) {
		ArrayList<Song> artists = new ArrayList<Song>();
		// One entry per artist_id with its count of matches; the three-argument Song leaves title
		// null, so its toString prints "artist (count)".
		Cursor c = database.rawQuery("SELECT artist, artist_id, COUNT(*) FROM songs WHERE "
				+ whereClause + " GROUP BY artist_id ORDER BY artist",
				new String[] { "%" + query + "%" });
		while (c.moveToNext())
			artists.add(new Song(c.getString(0), c.getLong(1), c.getInt(2)));
		c.close();
		return artists;
	}

	/** At most count songs of the artist. */
	public ArrayList<Song> getArtistSongs(long artistId, int count) {
		// count is concatenated into LIMIT, so 5 gives LIMIT 5.
		return songs("SELECT " + COLUMNS + " FROM songs WHERE artist_id = ? ORDER BY title LIMIT "
				+ count, String.valueOf(artistId));
	}

	private synchronized ArrayList<Song> songs(String sql, String arg) {
		ArrayList<Song> songs = new ArrayList<Song>();
		// Callers' SQL must select the five COLUMNS in this order, because each row is read by
		// position 0 to 4.
		Cursor c = database.rawQuery(sql, new String[] { arg });
		while (c.moveToNext())
			songs.add(new Song(c.getLong(0), c.getString(1), c.getString(2), c.getLong(3),
					c.getString(4)));
		c.close();
		return songs;
	}
}
