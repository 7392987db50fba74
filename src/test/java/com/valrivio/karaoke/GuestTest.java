/*
 * Walks a guest session: My Songs needs a sign-in and, offline, an internet connection, and the
 * refused click leaves the remote tab selected. A first sign-in shows name, gender, a welcome and
 * the blank avatar; a second guest joins the users strip and clicking the first entry switches
 * back. Signing out falls back to the remaining guest, the last sign-out leaves no users and
 * returns to the remote tab, and signing the first guest in again greets them back with today's
 * date.
 */
package com.valrivio.karaoke;

import static com.valrivio.karaoke.Screen.click;
import static com.valrivio.karaoke.Screen.dialogMessage;
import static com.valrivio.karaoke.Screen.launch;
import static com.valrivio.karaoke.Screen.press;
import static com.valrivio.karaoke.Screen.setOnline;
import static com.valrivio.karaoke.Screen.signIn;
import static com.valrivio.karaoke.Screen.text;
import static com.valrivio.karaoke.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.valrivio.facebook.UsersManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Guests sign in, see My Songs, switch and sign out. */
@RunWith(RobolectricTestRunner.class)
public class GuestTest {

	@Test
	public void guestsSignInSwitchAndSignOut() {
		Screen.backend();
		MainActivity activity = launch();
		click(activity, R.id.bottom_songs);
		assertEquals("You need to be signed in to manage your favorites.", dialogMessage());
		setOnline(false);
		// The remote tab is chosen first, so the check below shows the refused My Songs click
		// keeps it selected.
		click(activity, R.id.bottom_remote);
		click(activity, R.id.bottom_songs);
		assertEquals("You need to be connected to the internet.", dialogMessage());
		assertTrue(activity.findViewById(R.id.bottom_remote).isSelected());
		setOnline(true);

		signIn(activity, "100", "Ana Lima", "female", "");
		click(activity, R.id.bottom_songs);
		assertEquals("Ana Lima", text(activity, R.id.user_name));
		assertEquals("female", text(activity, R.id.user_info));
		assertEquals("WELCOME!!", text(activity, R.id.welcome));
		// A first visit has no last-access text.
		assertEquals("", text(activity, R.id.last_access));
		// No image is set for a guest without a picture; the blank-user drawable is the view's
		// background instead.
		assertNull(((ImageView) activity.findViewById(R.id.avatar)).getDrawable());
		assertEquals(R.drawable.facebook_blank_user_large, Screen.background(activity, R.id.avatar));

		signIn(activity, "200", "Bruno Costa", "male", "");
		ViewGroup users = (ViewGroup) activity.findViewById(R.id.users);
		assertEquals(2, users.getChildCount());
		assertEquals("Bruno Costa", text(activity, R.id.user_name));
		((ViewGroup) users.getChildAt(0)).getChildAt(0).performClick();
		Screen.idle();
		assertEquals("Ana Lima", text(activity, R.id.user_name));

		press(activity.findViewById(R.id.logout), "SIGN OUT");
		// Signing out the active guest makes the remaining one active.
		assertEquals("Bruno Costa", text(activity, R.id.user_name));
		assertEquals(1, users.getChildCount());
		press(activity.findViewById(R.id.logout), "SIGN OUT");
		assertFalse(UsersManager.hasUsers());
		assertTrue(activity.findViewById(R.id.bottom_remote).isSelected());

		signIn(activity, "100", "Ana Lima", "female", "");
		click(activity, R.id.bottom_songs);
		// The last visit is formatted dd/MM/yy with a trailing space; the visit recorded earlier
		// in this test is today.
		String today = new SimpleDateFormat("dd/MM/yy").format(new Date());
		// The greeting changes later than the sign-in, so the test polls for it.
		waitFor("welcome back", () -> text(activity, R.id.welcome).equals("WELCOME BACK!!"));
		assertEquals("YOUR LAST VISIT WAS " + today + " ", text(activity, R.id.last_access));
	}
}
