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
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import player.KaraokePlayer;

/** Job 15: connecting to the bar's player from the admin screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayerConnectionTest {

	@Test
	public void connectDisconnectAndReconnectAfterADrop() throws Exception {
		preferences().edit().putString("bt_names", "KARAOKE-MAIN\nKARAOKE-ROOM1").commit();
		MainActivity activity = launch();
		KaraokePlayer player = connect(activity, "KARAOKE-ROOM1");
		assertTrue(BluetoothManager.isConnected());
		assertEquals("KARAOKE-ROOM1", preferences().getString("last_used_name", null));
		assertEquals("Disconnect", text(activity, R.id.btn_connection));
		assertFalse(activity.findViewById(R.id.name_spinner).isEnabled());

		click(activity, R.id.btn_connection);
		assertEquals("Not connected", text(activity, R.id.conn_status));
		assertFalse(BluetoothManager.isConnected());

		click(activity, R.id.btn_connection);
		assertTrue(player.answerDiscovery(activity));
		waitFor("the second connection", BluetoothManager::isConnected);
		player.drop();
		waitFor("the Bluetooth error", () -> String.valueOf(dialogMessage()).startsWith(
				"An error occurred with the bluetooth connection."));
		assertEquals("Not connected", text(activity, R.id.conn_status));

		Screen.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Searching for KARAOKE-ROOM1...", Screen.progressMessage());
	}
}
