/*
 * Searches for love with the player connected, queues two results through their popup and puts a
 * third ahead with PRIORITY QUEUE. It then checks the app's queue list and, by polling, the order
 * the player received over Bluetooth.
 */
package com.valrivio.karaoke;

import static com.valrivio.karaoke.Screen.press;
import static com.valrivio.karaoke.Screen.toast;
import static com.valrivio.karaoke.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import player.KaraokePlayer;

/** A search result's popup queues the song. */
@RunWith(RobolectricTestRunner.class)
public class QueueFromSearchTest {

	@Test
	public void queueAndPriorityFromTheResults() {
		KaraokePlayer player = Screen.launchConnected();
		MainActivity activity = MainActivity.getInstance();
		SearchTest.openSearch(activity);
		SearchTest.type(activity, "love", "3 SONGS MATCH YOUR SEARCH CRITERIA");
		ListView results = (ListView) activity.findViewById(R.id.search_list);

		// Clicking a result opens its popup; pressing QUEUE closes the popup and shows a toast
		// with the song's title.
		results.getChildAt(0).performClick();
		press(Screen.popup(), "QUEUE");
		assertNull(Screen.popup());
		assertEquals("SONG ADDED TO THE QUEUE:\nCRAZY IN LOVE", toast());
		results.getChildAt(2).performClick();
		press(Screen.popup(), "QUEUE");
		results.getChildAt(1).performClick();
		press(Screen.popup(), "PRIORITY QUEUE");
		// The app lists the priority song 1005 first. The player's queue begins with 1012 and has
		// 1005 ahead of 1011.
		assertEquals(Arrays.asList(1005L, 1012L, 1011L), DragSortListView.getSongIds(MainActivity.QUEUE_LIST));
		waitFor("the player's queue", () -> player.queue().equals(Arrays.asList("1012", "1005", "1011")));
	}
}
