package com.valrivio.karaoke;

import static com.valrivio.karaoke.Screen.background;
import static com.valrivio.karaoke.Screen.click;
import static com.valrivio.karaoke.Screen.connect;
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

/** Jobs 3 and 4: the remote's buttons and sliders drive the player. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {

	static void expect(KaraokePlayer player, String state) {
		waitFor(state, () -> player.state().contains(state));
	}

	@Test
	public void buttonsAndSlidersReachThePlayer() {
		preferences().edit().putString("bt_names", "KARAOKE-MAIN").commit();
		MainActivity activity = launch();
		click(activity, R.id.play);
		assertEquals("No player selected.\nPlease contact the staff.", dialogMessage());

		KaraokePlayer player = connect(activity, "KARAOKE-MAIN");
		click(activity, R.id.settings);
		waitFor("the player's pitch", () -> background(activity, R.id.pitch) == R.drawable.slider_5);
		Screen.reserve(activity, "1001");
		expect(player, "playing:true");
		waitFor("the play state", () -> activity.findViewById(R.id.play).isSelected());

		click(activity, R.id.play);
		expect(player, "playing:false");
		assertFalse(activity.findViewById(R.id.play).isSelected());
		assertFalse(Screen.visible(activity, R.id.pause_label));
		waitFor("progress", () -> !player.state().contains("progress:0;"));
		click(activity, R.id.repeat);
		expect(player, "progress:0;");
		click(activity, R.id.vocal);
		expect(player, "vocal:false");
		click(activity, R.id.mute);
		expect(player, "volume:0;");
		assertTrue(activity.findViewById(R.id.mute).isSelected());

		click(activity, R.id.vol_up);
		assertEquals(R.drawable.slider_5, background(activity, R.id.volume));
		click(activity, R.id.mute);
		expect(player, "volume:50;");
		click(activity, R.id.pitch_down);
		expect(player, "pitch:-1;");
		assertEquals(R.drawable.slider_4, background(activity, R.id.pitch));
		click(activity, R.id.tempo_up);
		click(activity, R.id.tempo_up);
		expect(player, "tempo:4;");
		assertEquals(R.drawable.slider_7, background(activity, R.id.tempo));

		click(activity, R.id.play);
		expect(player, "playing:true");
		click(activity, R.id.stop);
		expect(player, "playing:false");
		assertFalse(activity.findViewById(R.id.play).isSelected());
		click(activity, R.id.next);
		waitFor("the queue to end", () -> player.queue().isEmpty());
	}
}
