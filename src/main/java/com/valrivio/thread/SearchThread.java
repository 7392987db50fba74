/*
 * Performs song and artist searches on a background thread and posts the results to the UI.
 * Callers put a query into a one-slot queue, replacing any query not yet taken. The run loop takes
 * it, asks SongDataSource for matching songs or artists, and builds a summary line. An
 * ExecuteInMainThread task then fills the matching list view on the main thread. Two kinds of
 * query exist: songs of one artist by id, or a text search filtered by language and genres for
 * song, artist or data search types.
 */
package com.valrivio.thread;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.valrivio.database.Database;
import com.valrivio.database.Song;
import com.valrivio.database.SongDataSource;
import com.valrivio.karaoke.MainActivity;
import com.valrivio.karaoke.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;

public class SearchThread extends Thread {
    private static final String TAG = SearchThread.class.getName();
    /**
     * Capacity one: only the newest pending query is kept.
     */
    private final ArrayBlockingQueue<Query> queries;
    /**
     * Caps both the number of rows added to the list and the count shown in the summary ("500+").
     */
    private final int RESULT_LIMIT = 500;

    private final SongDataSource songDataSource;
    private final TextView result;

    public SearchThread(SongDataSource songDataSource, TextView result) {
        this.queries = new ArrayBlockingQueue<Query>(1);
        this.songDataSource = songDataSource;
        this.result = result;
    }

    public void run() {
        while (true) {
            final Query q = getQuery();
            final int searchType = q.getType();
            final String query = q.getInput();
            final String resultText;
            final ArrayList<Song> songs;
            if (q.isArtistSongs()) {
                songs = songDataSource.getArtistSongs(q.getId(), q.getCount());
                // Produces, for example, "12 SONGS FROM <name> " or "1 SONG FROM <name> ".
                resultText = String.format("%s SONG%s FROM %s ", formatedSize(songs), pluralIfNeeded(songs), query);
            } else {
                // The last flag is false only for an artist search.
                String where_clause = Database.getWhereClause(query, q.getLanguage(), q.getGenres(), searchType != MainActivity.SEARCH_ARTIST_LIST);
                if (searchType == MainActivity.SEARCH_SONG_LIST) {
                    songs = songDataSource.getSongs(query, where_clause);
                    resultText = String.format("%s SONG%s MATCH YOUR SEARCH CRITERIA", formatedSize(songs), pluralIfNeeded(songs));
                } else if (searchType == MainActivity.SEARCH_ARTIST_LIST) {
                    songs = songDataSource.getArtists(query, where_clause);
                    resultText = String.format("%s ARTIST%s MATCH YOUR SEARCH CRITERIA", formatedSize(songs), pluralIfNeeded(songs));
                } else {
                    songs = songDataSource.getSongsByData(query, where_clause);
                    resultText = String.format("%s SONG%s MATCH YOUR SEARCH CRITERIA", formatedSize(songs), pluralIfNeeded(songs));
                }
            }

            Log.i(TAG, "Typed: " + query + " Results: " + songs.size());
            // onPostExecute runs on the main thread with the captured results, while this loop
            // already goes back to wait for the next query.
            new ExecuteInMainThread() {
                @Override
                protected void onPostExecute(Void re) {
                    result.setText(resultText);
                    DragSortListView artistList = (DragSortListView) MainActivity.getInstance().findViewById(R.id.artist_list);
                    DragSortListView songList = (DragSortListView) MainActivity.getInstance().findViewById(R.id.search_list);

                    // Artist results go to the artist list and every other type goes to the search
                    // list; the visible list is cleared before rows are added.
                    if (searchType == MainActivity.SEARCH_ARTIST_LIST) {
                        songList.setVisibility(View.INVISIBLE);
                        artistList.setVisibility(View.VISIBLE);
                        DragSortListView.clearSongs(MainActivity.SEARCH_ARTIST_LIST);
                    } else {
                        artistList.setVisibility(View.INVISIBLE);
                        songList.setVisibility(View.VISIBLE);
                        DragSortListView.clearSongs(MainActivity.SEARCH_SONG_LIST);
                    }
                    int count = 0;
                    for (Song s : songs) {
                        DragSortListView.addSong(s, searchType == MainActivity.SEARCH_ARTIST_LIST ? searchType : MainActivity.SEARCH_SONG_LIST, false);
                        count++;
                        // Stops after 500 rows, matching the "500+" shown when there are 500 or
                        // more results.
                        if (count == RESULT_LIMIT)
                            break;
                    }
                }
            }.execute();
        }
    }

    private String formatedSize(ArrayList<Song> songs) {
        // Examples: 0 gives "NO", 37 gives "37", and exactly 500 or more gives "500+".
        return songs.size() == 0 ? "NO" : songs.size() >= RESULT_LIMIT ? RESULT_LIMIT + "+" : String.valueOf(songs.size());
    }

    private String pluralIfNeeded(ArrayList<Song> songs) {
        // "S" for every count except exactly one, so zero reads "NO SONGS".
        return songs.size() != 1 ? "S" : "";
    }

    /**
     * Blocks until a query is available; returns null if interrupted while waiting.
     */
    private Query getQuery() {
        Query query = null;
        try {
            query = queries.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return query;
    }

    public void addQuery(String query, int language, String genres, int type) {
        try {
            // Clearing first discards any query not yet taken, so the put normally finds the slot
            // free and the search runs on the latest input.
            queries.clear();
            queries.put(new Query(query, language, genres, type));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void addQuery(String name, long id, int count) {
        try {
            queries.clear();
            queries.put(new Query(name, id, count));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fields not set by a constructor keep Java defaults: a text query has id 0, so isArtistSongs
     * is false, and an artist query has language 0 and null genres.
     */
    private class Query {
        String query;
        String genres;
        int language;
        int type;
        long id;
        int count;

        public Query(String query, int language, String genres, int type) {
            this.query = query;
            this.language = language;
            this.genres = genres;
            this.type = type;
        }

        public Query(String query, long id, int count) {
            this.query = query;
            this.id = id;
            this.count = count;
            this.type = MainActivity.SEARCH_ARTIST_SONGS;
        }

        public boolean isArtistSongs() {
            return id > 0;
        }

        public String getInput() {
            return query;
        }

        public String getGenres() {
            return genres;
        }

        public int getLanguage() {
            return language;
        }

        public int getType() {
            return type;
        }

        public long getId() {
            return id;
        }

        public int getCount() {
            return count;
        }
    }
}
