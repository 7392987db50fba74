package com.mobeta.android.dslv;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrivio.database.Song;
import com.valrivio.database.SongDataSource;
import com.valrivio.karaoke.R;

import java.util.ArrayList;

/**
 * A list of songs. Its adapter_number attribute picks one of four shared lists (queue,
 * favourites, song results, artist results), which the static methods change.
 */
public class DragSortListView extends ListView {

	/**
	 * A layout's position here is its list number, the value used by adapter_number and by every
	 * static method's list argument.
	 */
	private static final int[] ROW_LAYOUTS = { R.layout.queue_list, R.layout.favorite_list,
			R.layout.search_list, R.layout.artist_list };

	/**
	 * There is one adapter per list, shared by every view of that number. A change made through
	 * the static methods therefore shows in all of them.
	 */
	private static final SongAdapter[] ADAPTERS = new SongAdapter[ROW_LAYOUTS.length];
	static {
		for (int i = 0; i < ADAPTERS.length; i++)
			ADAPTERS[i] = new SongAdapter(ROW_LAYOUTS[i]);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DragSortListView);
		int list = a.getInt(R.styleable.DragSortListView_adapter_number, 0);
		a.recycle();
		// A missing attribute gives list 0. A value outside 0..3 throws
		// ArrayIndexOutOfBoundsException.
		setAdapter(ADAPTERS[list]);
	}

	/** Empties every list. */
	public static void init(Context context) {
		for (SongAdapter adapter : ADAPTERS)
			adapter.set(new ArrayList<Song>());
	}

	/** Replaces the list with the songs of the given ids, in their order. */
	public static void refresh(SongDataSource source, ArrayList<Long> ids, int list) {
		ArrayList<Song> songs = new ArrayList<Song>();
		for (long id : ids)
			songs.add(source.getSong(id));
		// getSong returns an id-0 placeholder for an id the database lacks, so getSongIds then
		// reports 0 for that row.
		ADAPTERS[list].set(songs);
	}

	public static void clearSongs(int list) {
		ADAPTERS[list].set(new ArrayList<Song>());
	}

	/** Appends the song, or puts it first when priority is set. */
	public static void addSong(Song song, int list, boolean priority) {
		// Index 0 puts the song first. Index size() appends it.
		ADAPTERS[list].songs.add(priority ? 0 : ADAPTERS[list].songs.size(), song);
		ADAPTERS[list].notifyDataSetChanged();
	}

	public static void removeSong(Song song, int list) {
		// Song does not override equals, so this removes only this same object, not another Song
		// with the same id.
		ADAPTERS[list].songs.remove(song);
		ADAPTERS[list].notifyDataSetChanged();
	}

	public static ArrayList<Long> getSongIds(int list) {
		ArrayList<Long> ids = new ArrayList<Long>();
		for (Song song : ADAPTERS[list].songs)
			ids.add(song.getId());
		return ids;
	}

	public void scrollToBeggining() {
		setSelection(0);
	}

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private static class SongAdapter extends BaseAdapter {
		private final int rowLayout;
		private ArrayList<Song> songs = new ArrayList<Song>();

		SongAdapter(int rowLayout) {
			this.rowLayout = rowLayout;
		}

		/**
		 * The adapter keeps the caller's list itself rather than a copy.
		 */
		void set(ArrayList<Song> songs) {
			this.songs = songs;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return songs.size();
		}

		@Override
		public Song getItem(int position) {
			return songs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the row position, so it changes whenever a row is added or removed above
			// it.
			return position;
		}

		/** Rows are inflated with the list's own context, so their onClick reaches the activity. */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row layout's root must be a TextView, or this cast throws.
			TextView row = (TextView) (convertView != null ? convertView : LayoutInflater.from(
					parent.getContext()).inflate(rowLayout, parent, false));
			row.setText(songs.get(position).toString());
			return row;
		}
	}
}
