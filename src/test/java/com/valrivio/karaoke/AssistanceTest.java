/*
 * Checks the assistance button: with no player connected it only shows a contact-the-staff
 * message, and once a player is connected and the request is confirmed it shows the waiting
 * message and the player receives an assistance call.
 */
package com.valrivio.karaoke;

import static com.valrivio.karaoke.Screen.click;
import static com.valrivio.karaoke.Screen.connect;
import static com.valrivio.karaoke.Screen.dialogMessage;
import static com.valrivio.karaoke.Screen.launch;
import static com.valrivio.karaoke.Screen.preferences;
import static com.valrivio.karaoke.Screen.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import player.KaraokePlayer;

/** A guest asks the staff for assistance through the player. */
@RunWith(RobolectricTestRunner.class)
public class AssistanceTest {

	@Test
	public void yesSendsAssistance() {
		// A player name is stored before launch; the first message shows that a stored name alone
		// does not count as a selected player.
		preferences().edit().putString("bt_names", "KARAOKE-MAIN").commit();
		MainActivity activity = launch();
		click(activity, R.id.assistence);
		assertEquals("No player selected.\nPlease contact the staff.", dialogMessage());

		KaraokePlayer player = connect(activity, "KARAOKE-MAIN");
		click(activity, R.id.settings);
		click(activity, R.id.assistence);
		assertEquals("Do you want to request assistance?", dialogMessage());
		// Answers the confirmation with its Yes button.
		Screen.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("You have requested assistance.\nPlease wait for our team.", dialogMessage());
		// The call reaches the player later, so the test polls its state for assistance:1.
		waitFor("the player's call", () -> player.state().contains("assistance:1"));
	}
}
