/*
 * Checks, against the local backend, that the admin screen's UPDATE LOGO button saves logo.png in
 * the app's files and that the home menu then shows an image in its logo view.
 */
package com.valrivio.karaoke;

import static com.valrivio.karaoke.Screen.openAdmin;
import static com.valrivio.karaoke.Screen.waitForMessage;
import static com.valrivio.karaoke.Screen.press;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bar's logo is downloaded and shown. */
@RunWith(RobolectricTestRunner.class)
public class LogoTest {

	@Before
	public void startBackend() {
		Screen.backend();
	}

	@Test
	public void updateLogoSavesAndShowsTheBarsLogo() {
		MainActivity activity = openAdmin("test", "test");
		press(activity.findViewById(R.id.up_db).getRootView(), "UPDATE LOGO");
		// The download finishes off the main thread, so waitForMessage polls the latest alert
		// dialog for this exact text, for ten seconds at most.
		waitForMessage("Update sucessfully installed!");
		assertTrue(activity.getFileStreamPath("logo.png").exists());
		activity.openMenu(MainActivity.HOME);
		// openMenu attaches the home layout later, from an AsyncTask, so the logo view is looked
		// up only once the menu area holds it.
		Screen.waitForMenu(activity);
		assertNotNull(((ImageView) activity.findViewById(R.id.logo)).getDrawable());
	}
}
