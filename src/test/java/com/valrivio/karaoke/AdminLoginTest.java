/*
 * Checks the admin login dialog: offline it fails straight away, online a wrong password fails
 * after a wait, and valid staff credentials open the admin screen and store the login with the
 * SHA-1 of the password. After that login, another account is refused as unauthorized.
 */
package com.valrivio.karaoke;

import static com.valrivio.karaoke.Screen.adminLogin;
import static com.valrivio.karaoke.Screen.click;
import static com.valrivio.karaoke.Screen.dialogMessage;
import static com.valrivio.karaoke.Screen.launch;
import static com.valrivio.karaoke.Screen.waitForMessage;
import static com.valrivio.karaoke.Screen.preferences;
import static com.valrivio.karaoke.Screen.setOnline;
import static com.valrivio.karaoke.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valrivio.admin.SHA1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The staff log in to the admin screen, offline and online. */
@RunWith(RobolectricTestRunner.class)
public class AdminLoginTest {

	@Before
	public void startBackend() {
		Screen.backend();
	}

	@Test
	public void adminLoginOfflineOnlineAndLeaving() {
		MainActivity activity = launch();
		setOnline(false);
		adminLogin(activity, "test", "wrong");
		// Offline, the message is read at once; online, the same failure comes later, so
		// waitForMessage polls for it.
		assertEquals("Login failed.", dialogMessage());
		setOnline(true);
		adminLogin(activity, "test", "wrong");
		waitForMessage("Login failed.");

		adminLogin(activity, "bar2", "secret");
		waitFor("the admin screen", () -> activity.findViewById(R.id.name_spinner) != null);
		assertEquals("bar2", preferences().getString("login", null));
		// Only the hash of the password is stored, so the check compares against SHA1.getHash, not
		// the plain text.
		assertEquals(SHA1.getHash("secret"), preferences().getString("pass", null));
		click(activity, R.id.settings);
		// The settings button leaves the admin screen, so its spinner is gone.
		assertNull(activity.findViewById(R.id.name_spinner));
		adminLogin(activity, "test", "test");
		// After bar2 has logged in on this device, test/test gets "Login unauthorized.", not the
		// wrong-password message.
		assertEquals("Login unauthorized.", dialogMessage());
	}
}
