/*
 * Dials song numbers on the numpad with the player connected. rsv should add a known song at the
 * end and priority_reserve should put one first, in both the app's list and the player's queue. An
 * unknown number should show INVALID NUMBER, hide the number field for a while and add nothing.
 */
package com.valrivio.karaoke;

import static com.valrivio.karaoke.Screen.click;
import static com.valrivio.karaoke.Screen.dial;
import static com.valrivio.karaoke.Screen.text;
import static com.valrivio.karaoke.Screen.toast;
import static com.valrivio.karaoke.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mobeta.android.dslv.DragSortListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import player.KaraokePlayer;

/** Reserving a song by its number on the numpad. */
@RunWith(RobolectricTestRunner.class)
public class ReserveTest {

	@Test
	public void knownNumbersAreQueuedAndUnknownOnesRefused() {
		KaraokePlayer player = Screen.launchConnected();
		MainActivity activity = MainActivity.getInstance();

		dial(activity, "1001");
		click(activity, R.id.rsv);
		assertEquals("SONG ADDED TO THE QUEUE:\nBOHEMIAN RHAPSODY", toast());
		assertEquals("", text(activity, R.id.number));
		dial(activity, "1005");
		click(activity, R.id.rsv);
		dial(activity, "1002");
		click(activity, R.id.priority_reserve);
		// 1002 was priority-reserved, so it leads the app's list. The player's queue starts with
		// 1001, the song it is playing, then has 1002 ahead of 1005.
		assertEquals(Arrays.asList(1002L, 1001L, 1005L), DragSortListView.getSongIds(MainActivity.QUEUE_LIST));
		waitFor("the player's queue", () -> player.queue().equals(Arrays.asList("1001", "1002", "1005")));

		// 999 is not a known song, so the field is hidden while the warning shows and comes back
		// later. A priority_reserve after that is refused the same way.
		dial(activity, "999");
		click(activity, R.id.rsv);
		assertEquals("INVALID NUMBER", text(activity, R.id.invalid_number));
		assertFalse(Screen.visible(activity, R.id.number));
		waitFor("the number again", () -> Screen.visible(activity, R.id.number));
		click(activity, R.id.priority_reserve);
		assertEquals("INVALID NUMBER", text(activity, R.id.invalid_number));
		// Still three songs, so neither refused press reached the player.
		assertEquals(3, player.queue().size());
	}
}
