package com.valrivio.karaoke;

import static com.valrivio.karaoke.Screen.click;
import static com.valrivio.karaoke.Screen.connect;
import static com.valrivio.karaoke.Screen.dial;
import static com.valrivio.karaoke.Screen.launch;
import static com.valrivio.karaoke.Screen.preferences;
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

/** Job 7: a queued song's popup removes it from the player's queue. */
@RunWith(RobolectricTestRunner.class)
public class QueueRemovalTest {

	@Test
	public void removeSendsTheSongsPosition() {
		preferences().edit().putString("bt_names", "KARAOKE-MAIN").commit();
		MainActivity activity = launch();
		KaraokePlayer player = connect(activity, "KARAOKE-MAIN");
		click(activity, R.id.settings);
		for (String number : new String[] { "1001", "1004", "1006" }) {
			dial(activity, number);
			click(activity, R.id.rsv);
		}
		click(activity, R.id.bottom_song);
		waitFor("the queue list", () -> DragSortListView.getSongIds(MainActivity.QUEUE_LIST)
				.equals(Arrays.asList(1004L, 1006L)));
		Screen.idle();

		((ListView) activity.findViewById(R.id.drag_list)).getChildAt(1).performClick();
		press(Screen.popup(), "REMOVE FROM QUEUE");
		assertEquals(Arrays.asList(1004L), DragSortListView.getSongIds(MainActivity.QUEUE_LIST));
		waitFor("the player's queue", () -> player.queue().equals(Arrays.asList("1001", "1004")));
	}
}
