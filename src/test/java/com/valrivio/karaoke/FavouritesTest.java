/*
 * Checks a guest's favourites: a search result is added once and a second add is refused, a queued
 * song is added from the queue, a favourite is priority-queued to the player and another deleted,
 * and the list loads unchanged after signing out and back in.
 */
package com.valrivio.karaoke;

import static com.valrivio.karaoke.Screen.click;
import static com.valrivio.karaoke.Screen.press;
import static com.valrivio.karaoke.Screen.signIn;
import static com.valrivio.karaoke.Screen.toast;
import static com.valrivio.karaoke.Screen.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import player.KaraokePlayer;

/** A guest's favourites, kept by the bar backend, also from the queue's popup. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	/**
	 * Clicks a row to open its popup, then presses the popup button with that text; row counts
	 * visible child views, not adapter positions.
	 */
	static void pressRow(MainActivity activity, int list, int row, String button) {
		((ListView) activity.findViewById(list)).getChildAt(row).performClick();
		press(Screen.popup(), button);
	}

	@Test
	public void favouritesFromSearchAndQueueAreSavedDeletedAndQueued() {
		Screen.backend();
		KaraokePlayer player = Screen.launchConnected();
		MainActivity activity = MainActivity.getInstance();
		signIn(activity, "300", "Carla Dias", "female", "");

		SearchTest.openSearch(activity);
		// Typing "love" must give three matches; the first row is the one the toast names, CRAZY
		// IN LOVE.
		SearchTest.type(activity, "love", "3 SONGS MATCH YOUR SEARCH CRITERIA");
		pressRow(activity, R.id.search_list, 0, "ADD TO MY FAVORITES");
		assertEquals("SONG ADDED TO CARLA DIAS'S FAVORITES:\nCRAZY IN LOVE", toast());
		pressRow(activity, R.id.search_list, 0, "ADD TO MY FAVORITES");
		assertEquals("SONG WAS ALREADY ON CARLA DIAS'S FAVORITES.", toast());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Screen.waitForMenu(activity);

		// Reserves 1001 and 1004; the queue screen then lists 1004 alone once loaded.
		Screen.reserve(activity, "1001", "1004");
		click(activity, R.id.bottom_song);
		waitFor("the queue list", () -> DragSortListView.getSongIds(MainActivity.QUEUE_LIST)
				.equals(Arrays.asList(1004L)));
		pressRow(activity, R.id.drag_list, 0, "ADD TO MY FAVORITES");
		// The search favourite, 1012, stays first and the queue song 1004 comes after it.
		assertEquals(Arrays.asList(1012L, 1004L), DragSortListView.getSongIds(MainActivity.FAVORITE_LIST));

		click(activity, R.id.bottom_songs);
		// Row 1 is 1004; priority queueing gives the player's queue a second 1004 after the two
		// reserved songs.
		pressRow(activity, R.id.drag_list, 1, "PRIORITY QUEUE");
		waitFor("the priority song", () -> player.queue().equals(Arrays.asList("1001", "1004", "1004")));
		// Deleting row 0, song 1012, leaves 1004 alone.
		pressRow(activity, R.id.drag_list, 0, "DELETE FROM MY FAVORITES");
		assertEquals(Arrays.asList(1004L), DragSortListView.getSongIds(MainActivity.FAVORITE_LIST));

		press(activity.findViewById(R.id.logout), "SIGN OUT");
		signIn(activity, "300", "Carla Dias", "female", "");
		// Signing in again reloads the same list, showing the deletion was saved and not only
		// shown.
		assertEquals(Arrays.asList(1004L), DragSortListView.getSongIds(MainActivity.FAVORITE_LIST));
	}
}
