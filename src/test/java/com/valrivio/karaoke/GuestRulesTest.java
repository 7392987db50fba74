package com.valrivio.karaoke;

import static com.valrivio.karaoke.Screen.click;
import static com.valrivio.karaoke.Screen.launch;
import static com.valrivio.karaoke.Screen.signIn;
import static com.valrivio.karaoke.Screen.text;
import static org.junit.Assert.assertEquals;

import com.valrivio.facebook.UsersManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The age and the "gender / age" line of My Songs, from the profile's birthday. */
@RunWith(RobolectricTestRunner.class)
public class GuestRulesTest {

	/** The birthday of someone who turns 30 the given number of days from today. */
	static String turns30In(int days) {
		// The days are added first and then 30 years are taken off. With days = -1 the birthday is
		// yesterday, 30 years ago, so the age is already 30.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		day.add(Calendar.YEAR, -30);
		// Birthdays are given in MM/dd/yyyy form.
		return new SimpleDateFormat("MM/dd/yyyy").format(day.getTime());
	}

	@Test
	public void ageCountsOnlyPastBirthdaysAndJoinsWithGender() {
		Screen.backend();
		MainActivity activity = launch();
		click(activity, R.id.bottom_songs);
		signIn(activity, "401", "Davi", "male", turns30In(-1));
		assertEquals("male / 30", text(activity, R.id.user_info));
		signIn(activity, "402", "Eva", "", turns30In(1));
		// A birthday that falls tomorrow still gives 29. With an empty gender the line shows the
		// age alone.
		assertEquals("29", text(activity, R.id.user_info));
		signIn(activity, "403", "Fabio", "male", "1990");
		// A year-only birthday gives no age, so only the gender is shown.
		assertEquals("male", text(activity, R.id.user_info));

		// A profile request that the service answers with an error closes the loading dialog.
		System.setProperty("signin.account", "{\"id\":\"404\",\"error\":{\"message\":\"expired\"}}");
		Screen.press(activity.findViewById(R.id.users_scroll_view).getRootView(), "SIGN IN");
		// After the error, no user is active and the loading dialog is gone.
		Screen.waitFor("the loading dialog to close", () -> UsersManager.getActiveUser().getId() == null
				&& Screen.progressMessage() == null);
	}
}
