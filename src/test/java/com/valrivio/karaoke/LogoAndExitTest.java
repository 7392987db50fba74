package com.valrivio.karaoke;

import static com.valrivio.karaoke.Screen.openAdmin;
import static com.valrivio.karaoke.Screen.waitForMessage;
import static com.valrivio.karaoke.Screen.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 17 and 19: the bar's logo, Wi-Fi settings, quit and closing admin. */
@RunWith(RobolectricTestRunner.class)
public class LogoAndExitTest {

	@Before
	public void startBackend() {
		Screen.backend();
	}

	@Test
	public void updateTheLogoAndLeaveAdmin() {
		MainActivity activity = openAdmin("test", "test");
		View admin = activity.findViewById(R.id.up_db).getRootView();
		press(admin, "UPDATE LOGO");
		waitForMessage("Update sucessfully installed!");
		assertTrue(activity.getFileStreamPath("logo.png").exists());
		activity.openMenu(MainActivity.HOME);
		Screen.idle();
		assertNotNull(((ImageView) activity.findViewById(R.id.logo)).getDrawable());

		activity.openMenu(MainActivity.ADMIN);
		Screen.idle();
		press(activity.findViewById(R.id.up_db).getRootView(), "WI-FI");
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		press(activity.findViewById(R.id.up_db).getRootView(), "QUIT");
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_LAUNCHER));
		press(activity.findViewById(R.id.up_db).getRootView(), "CLOSE");
		assertNull(activity.findViewById(R.id.up_db));
		assertNotNull(activity.findViewById(R.id.numpad_0));
	}
}
