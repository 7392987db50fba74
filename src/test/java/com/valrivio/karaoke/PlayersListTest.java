/*
 * Logs in as admin against the local backend and edits the players list in the spinner. An ADD
 * with no name leaves the list unchanged. A named ADD puts the name in sorted order after --NONE--
 * and selects it. Removing the selected player moves the spinner back to --NONE--. The selection
 * is also saved as last_used_name and handed to BluetoothManager.
 */
package com.valrivio.karaoke;

import static com.valrivio.karaoke.Screen.click;
import static com.valrivio.karaoke.Screen.openAdmin;
import static com.valrivio.karaoke.Screen.players;
import static com.valrivio.karaoke.Screen.preferences;
import static com.valrivio.karaoke.Screen.press;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The players list, saved to the bar backend, and the chosen player. */
@RunWith(RobolectricTestRunner.class)
public class PlayersListTest {

	@Before
	public void startBackend() {
		Screen.backend();
	}

	@Test
	public void playersListAddRemoveAndChoose() {
		MainActivity activity = openAdmin("test", "test");
		assertEquals(Arrays.asList("--NONE--", "KARAOKE-MAIN", "KARAOKE-ROOM1"), players(activity));
		View admin = activity.findViewById(R.id.up_db).getRootView();
		press(admin, "ADD");
		// The dialog is confirmed with its field left empty, and the list stays at three entries.
		Screen.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(3, players(activity).size());
		// The second ADD types into the first child of the dialog's custom view, the name field,
		// before confirming.
		press(admin, "ADD");
		((EditText) ((ViewGroup) ShadowAlertDialog.getLatestAlertDialog()
				.findViewById(android.R.id.custom)).getChildAt(0)).setText("KARAOKE-BAR");
		Screen.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("--NONE--", "KARAOKE-BAR", "KARAOKE-MAIN", "KARAOKE-ROOM1"), players(activity));
		Spinner spinner = (Spinner) activity.findViewById(R.id.name_spinner);
		assertEquals("KARAOKE-BAR", spinner.getSelectedItem());
		// The selection is saved on a later main-looper pass, so the looper is idled before the
		// preference is read.
		Screen.idle();
		assertEquals("KARAOKE-BAR", preferences().getString("last_used_name", null));
		assertEquals("KARAOKE-BAR", BluetoothManager.getPlayerName());

		// Position 2 in the four-entry list is KARAOKE-MAIN, the player removed next.
		spinner.setSelection(2);
		Screen.idle();
		click(activity, R.id.remove_player);
		Screen.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("--NONE--", "KARAOKE-BAR", "KARAOKE-ROOM1"), players(activity));
		assertEquals(0, spinner.getSelectedItemPosition());
	}
}
