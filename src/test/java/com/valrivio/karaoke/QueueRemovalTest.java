/*
 * Reserves three songs with the player connected and waits until the song screen lists the two not
 * playing. It then removes the second one through its popup and checks both the app's list and the
 * player's queue.
 */
package com.valrivio.karaoke;

import static com.valrivio.karaoke.Screen.click;
import static com.valrivio.karaoke.Screen.press;
import static com.valrivio.karaoke.Screen.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import player.KaraokePlayer;

/** A queued song's popup removes it from the player's queue. */
@RunWith(RobolectricTestRunner.class)
public class QueueRemovalTest {

	@Test
	public void removeSendsTheSongsPosition() {
		KaraokePlayer player = Screen.launchConnected();
		MainActivity activity = MainActivity.getInstance();
		Screen.reserve(activity, "1001", "1004", "1006");
		click(activity, R.id.bottom_song);
		// 1001 is playing, so the list holds only 1004 and 1006. Idling afterwards lets the list
		// lay out its rows before one is clicked.
		waitFor("the queue list", () -> DragSortListView.getSongIds(MainActivity.QUEUE_LIST)
				.equals(Arrays.asList(1004L, 1006L)));
		Screen.idle();

		((ListView) activity.findViewById(R.id.drag_list)).getChildAt(1).performClick();
		press(Screen.popup(), "REMOVE FROM QUEUE");
		assertEquals(Arrays.asList(1004L), DragSortListView.getSongIds(MainActivity.QUEUE_LIST));
		// The player's queue still starts with the playing song 1001, so removing 1006 leaves 1001
		// and 1004.
		waitFor("the player's queue", () -> player.queue().equals(Arrays.asList("1001", "1004")));
	}
}
