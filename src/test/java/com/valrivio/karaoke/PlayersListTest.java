package com.valrivio.karaoke;

import static com.valrivio.karaoke.Screen.adminLogin;
import static com.valrivio.karaoke.Screen.click;
import static com.valrivio.karaoke.Screen.dialogMessage;
import static com.valrivio.karaoke.Screen.launch;
import static com.valrivio.karaoke.Screen.openAdmin;
import static com.valrivio.karaoke.Screen.players;
import static com.valrivio.karaoke.Screen.waitForMessage;
import static com.valrivio.karaoke.Screen.preferences;
import static com.valrivio.karaoke.Screen.press;
import static com.valrivio.karaoke.Screen.setOnline;
import static com.valrivio.karaoke.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.valrivio.admin.SHA1;
import com.valrivio.database.Database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 14 and 18: the players list, kept by the bar backend, and the admin refresh. */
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
		View add = activity.findViewById(R.id.remove_player);
		press((View) add.getParent(), "ADD");
		ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.custom);
		Screen.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(3, players(activity).size());
		press((View) add.getParent(), "ADD");
		EditText name = (EditText) ((android.view.ViewGroup) ShadowAlertDialog.getLatestAlertDialog()
				.findViewById(android.R.id.custom)).getChildAt(0);
		name.setText("KARAOKE-BAR");
		Screen.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("--NONE--", "KARAOKE-BAR", "KARAOKE-MAIN", "KARAOKE-ROOM1"), players(activity));
		Spinner spinner = (Spinner) activity.findViewById(R.id.name_spinner);
		assertEquals("KARAOKE-BAR", spinner.getSelectedItem());
		Screen.idle();
		assertEquals("KARAOKE-BAR", preferences().getString("last_used_name", null));
		assertEquals("KARAOKE-BAR", BluetoothManager.getPlayerName());

		spinner.setSelection(2);
		Screen.idle();
		click(activity, R.id.remove_player);
		Screen.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("--NONE--", "KARAOKE-BAR", "KARAOKE-ROOM1"), players(activity));
		assertEquals(0, spinner.getSelectedItemPosition());

		// Refresh reloads the bar from the backend, which kept the new list (job 18).
		press((View) add.getParent().getParent(), "REFRESH");
		waitFor("the reopened admin", () -> activity.findViewById(R.id.name_spinner) != spinner
				&& activity.findViewById(R.id.name_spinner) != null);
		assertEquals(Arrays.asList("--NONE--", "KARAOKE-BAR", "KARAOKE-ROOM1"), players(activity));
	}
}
