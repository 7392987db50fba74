/*
 * Connects to the fake KARAOKE-MAIN player, reserves two songs, and follows the player's reports
 * back onto the song screen: the title and artist now playing, the songs still waiting, the
 * progress bar, and the toasts as next moves through the queue until it is empty.
 */
package com.valrivio.karaoke;

import static com.valrivio.karaoke.Screen.click;
import static com.valrivio.karaoke.Screen.text;
import static com.valrivio.karaoke.Screen.toast;
import static com.valrivio.karaoke.Screen.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.ProgressBar;

import com.mobeta.android.dslv.DragSortListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import player.KaraokePlayer;

/** The player's status comes back to the song screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayerStatusTest {

	@Test
	public void nowPlayingQueueAndProgressFollowThePlayer() {
		KaraokePlayer player = Screen.launchConnected();
		MainActivity activity = MainActivity.getInstance();
		Screen.reserve(activity, "1001", "1005");

		click(activity, R.id.bottom_song);
		// The title arrives from the player asynchronously, so it is polled for before the toast
		// and artist are checked.
		waitFor("now playing", () -> text(activity, R.id.title).equals("Bohemian Rhapsody"));
		assertEquals("NOW PLAYING: 1001 - BOHEMIAN RHAPSODY - QUEEN", toast());
		assertEquals("Queen", text(activity, R.id.artist));
		// 1001 is playing, so only 1005 is left in the queue list.
		assertEquals(Arrays.asList(1005L), DragSortListView.getSongIds(MainActivity.QUEUE_LIST));
		waitFor("progress", () -> ((ProgressBar) activity.findViewById(R.id.progressbar)).getProgress() > 0);

		// The next button is on the remote, so that tab is opened first. Pressing next on the last
		// song empties the queue.
		click(activity, R.id.bottom_remote);
		click(activity, R.id.next);
		waitFor("the next song", () -> toast().equals("NOW PLAYING: 1005 - LOVE ME TENDER - ELVIS PRESLEY"));
		click(activity, R.id.next);
		waitFor("the empty queue", () -> toast().equals("EMPTY QUEUE"));
		assertEquals(0, DragSortListView.getSongIds(MainActivity.QUEUE_LIST).size());
	}
}
