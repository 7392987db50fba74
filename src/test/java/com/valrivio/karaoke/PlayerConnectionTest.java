/*
 * Walks the staff's Bluetooth flow from launch: a reconnect prompt while Bluetooth is off,
 * connecting to a chosen player, disconnecting, reconnecting, and the error dialog after the
 * player drops the link. Two player names and a last-used name are saved in preferences before the
 * activity is built. The KaraokePlayer fake answers discovery and can break the connection from
 * its side. Screen's waitFor idles the main looper between checks, so replies from other threads
 * reach the views.
 */
package com.valrivio.karaoke;

import static com.valrivio.karaoke.Screen.click;
import static com.valrivio.karaoke.Screen.connect;
import static com.valrivio.karaoke.Screen.dialogMessage;
import static com.valrivio.karaoke.Screen.launch;
import static com.valrivio.karaoke.Screen.preferences;
import static com.valrivio.karaoke.Screen.text;
import static com.valrivio.karaoke.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import player.KaraokePlayer;

/** Connecting to the bar's player from the admin screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayerConnectionTest {

	@Test
	public void connectDisconnectAndReconnectAfterADrop() throws Exception {
		preferences().edit().putString("bt_names", "KARAOKE-MAIN\nKARAOKE-ROOM1")
				.putString("last_used_name", "KARAOKE-MAIN").commit();
		MainActivity activity = launch();
		BluetoothManager.close();
		// Bluetooth off at launch: "Try to reconnect" asks once to turn it on. It comes on a second
		// later, which also ends a search that would ask without end.
		new Thread(() -> {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		}).start();
		Screen.answer(DialogInterface.BUTTON_POSITIVE);
		ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
		// Exactly one enable request: the started-activities queue holds that intent and then
		// nothing more.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, application.getNextStartedActivity().getAction());
		assertNull(application.getNextStartedActivity());

		// connect picks KARAOKE-ROOM1 in the admin spinner instead of the stored KARAOKE-MAIN, so
		// the saved last-used name must change to it.
		KaraokePlayer player = connect(activity, "KARAOKE-ROOM1");
		assertTrue(BluetoothManager.isConnected());
		assertEquals("KARAOKE-ROOM1", preferences().getString("last_used_name", null));
		assertEquals("Disconnect", text(activity, R.id.btn_connection));
		assertFalse(activity.findViewById(R.id.name_spinner).isEnabled());

		click(activity, R.id.btn_connection);
		assertEquals("Not connected", text(activity, R.id.conn_status));
		assertFalse(BluetoothManager.isConnected());

		// The second connect goes straight to discovery, so the player is told to answer directly
		// instead of through Screen.connect.
		click(activity, R.id.btn_connection);
		assertTrue(player.answerDiscovery(activity));
		waitFor("the second connection", BluetoothManager::isConnected);
		// drop() breaks the link from the player's side; the error dialog is matched only on its
		// opening sentence.
		player.drop();
		waitFor("the Bluetooth error", () -> String.valueOf(dialogMessage()).startsWith(
				"An error occurred with the bluetooth connection."));
		assertEquals("Not connected", text(activity, R.id.conn_status));

		// Accepting the error dialog starts a new search for the player last connected, ROOM1
		// rather than MAIN.
		Screen.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Searching for KARAOKE-ROOM1...", Screen.progressMessage());
	}
}
