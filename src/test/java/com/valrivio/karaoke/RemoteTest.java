/*
 * Checks that play is refused while no player is chosen. Then, connected to the fake KARAOKE-MAIN,
 * it checks that play, pause, repeat, vocal, mute, stop and next each change the state the player
 * reports, and that the play button's selected state follows. expect polls player.state() for a
 * substring.
 */
package com.valrivio.karaoke;

import static com.valrivio.karaoke.Screen.click;
import static com.valrivio.karaoke.Screen.connect;
import static com.valrivio.karaoke.Screen.expect;
import static com.valrivio.karaoke.Screen.dialogMessage;
import static com.valrivio.karaoke.Screen.launch;
import static com.valrivio.karaoke.Screen.preferences;
import static com.valrivio.karaoke.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import player.KaraokePlayer;

/** The remote's buttons drive the player. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {

	@Test
	public void buttonsReachThePlayerAndFollowIt() {
		preferences().edit().putString("bt_names", "KARAOKE-MAIN").commit();
		MainActivity activity = launch();
		// bt_names holds one player but none has been chosen, so play shows the staff message.
		click(activity, R.id.play);
		assertEquals("No player selected.\nPlease contact the staff.", dialogMessage());

		KaraokePlayer player = connect(activity, "KARAOKE-MAIN");
		// Clicking settings leaves the admin screen for the remote, as launchConnected does.
		click(activity, R.id.settings);
		Screen.reserve(activity, "1001");
		expect(player, "playing:true");
		waitFor("the play state", () -> activity.findViewById(R.id.play).isSelected());
		// Waiting for progress above zero gives the repeat check meaning, since progress:0 can
		// then come only from the repeat.
		waitFor("progress", () -> !player.state().contains("progress:0;"));

		click(activity, R.id.play);
		expect(player, "playing:false");
		assertFalse(activity.findViewById(R.id.play).isSelected());
		assertFalse(Screen.visible(activity, R.id.pause_label));
		click(activity, R.id.repeat);
		expect(player, "progress:0;");
		click(activity, R.id.vocal);
		expect(player, "vocal:false");
		click(activity, R.id.mute);
		expect(player, "volume:0;");
		assertTrue(activity.findViewById(R.id.mute).isSelected());
		// A second mute brings back the earlier volume, 40 here.
		click(activity, R.id.mute);
		expect(player, "volume:40;");

		click(activity, R.id.play);
		expect(player, "playing:true");
		click(activity, R.id.stop);
		expect(player, "playing:false");
		assertFalse(activity.findViewById(R.id.play).isSelected());
		// Only 1001 was queued, so next leaves the player's queue empty.
		click(activity, R.id.next);
		waitFor("the queue to end", () -> player.queue().isEmpty());
	}
}
