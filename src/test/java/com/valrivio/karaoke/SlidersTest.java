package com.valrivio.karaoke;

import static com.valrivio.karaoke.Screen.background;
import static com.valrivio.karaoke.Screen.click;
import static com.valrivio.karaoke.Screen.expect;
import static com.valrivio.karaoke.Screen.waitFor;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import player.KaraokePlayer;

/** Volume, pitch and tempo steps reach the player; volume is held while muted. */
@RunWith(RobolectricTestRunner.class)
public class SlidersTest {

	@Test
	public void stepsAreSentAndShown() {
		KaraokePlayer player = Screen.launchConnected();
		MainActivity activity = MainActivity.getInstance();
		waitFor("the player's pitch", () -> background(activity, R.id.pitch) == R.drawable.slider_5);
		click(activity, R.id.vol_up);
		expect(player, "volume:50;");
		click(activity, R.id.mute);
		expect(player, "volume:0;");
		click(activity, R.id.vol_up);
		assertEquals(R.drawable.slider_6, background(activity, R.id.volume));
		click(activity, R.id.mute);
		expect(player, "volume:60;");

		click(activity, R.id.pitch_down);
		expect(player, "pitch:-1;");
		assertEquals(R.drawable.slider_4, background(activity, R.id.pitch));
		click(activity, R.id.tempo_up);
		click(activity, R.id.tempo_up);
		expect(player, "tempo:4;");
		assertEquals(R.drawable.slider_7, background(activity, R.id.tempo));
	}
}
