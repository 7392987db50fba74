/*
 * Checks the three admin buttons: WI-FI starts the Wi-Fi settings screen, QUIT starts a launcher
 * intent, and CLOSE goes back to the menu with the numpad.
 */
package com.valrivio.karaoke;

import static com.valrivio.karaoke.Screen.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Wi-Fi settings, quit to the launcher and closing admin. */
@RunWith(RobolectricTestRunner.class)
public class ExitAdminTest {

	@Test
	public void wifiQuitAndClose() {
		MainActivity activity = Screen.launch();
		Screen.openAdminOffline(activity);
		// press is given the admin screen's root view so the buttons are found within it.
		View admin = activity.findViewById(R.id.up_db).getRootView();
		press(admin, "WI-FI");
		// Robolectric records started intents instead of launching them; each
		// getNextStartedActivity takes the next one in order.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		press(admin, "QUIT");
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_LAUNCHER));
		press(admin, "CLOSE");
		Screen.waitForMenu(activity);
		// CLOSE removes the admin layout (no up_db) and shows the numpad again.
		assertNull(activity.findViewById(R.id.up_db));
		assertNotNull(activity.findViewById(R.id.numpad_0));
	}
}
