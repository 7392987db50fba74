/*
 * Opens the admin screen, then changes the bar's player list on the backend through direct HTTP
 * calls, as another tablet would. Pressing REFRESH should rebuild the admin screen, and its
 * spinner should show the new list.
 */
package com.valrivio.karaoke;

import static com.valrivio.karaoke.Screen.openAdmin;
import static com.valrivio.karaoke.Screen.players;
import static com.valrivio.karaoke.Screen.press;
import static com.valrivio.karaoke.Screen.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.valrivio.admin.SHA1;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Refresh reloads the bar from the backend and reopens admin. */
@RunWith(RobolectricTestRunner.class)
public class RefreshAdminTest {

	@Before
	public void startBackend() {
		Screen.backend();
	}

	/** Another of the bar's tablets calling the backend. */
	static JSONObject post(String call, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(
				System.getProperty("backend.url") + call).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	@Test
	public void refreshShowsTheListTheBackendNowHolds() throws Exception {
		MainActivity activity = openAdmin("test", "test");
		View spinner = activity.findViewById(R.id.name_spinner);
		// The password goes out hashed by SHA1.getHash, and the token from get_token authorizes
		// set_players_list.
		String token = post("get_token", "login=test&password=" + SHA1.getHash("test")).getString("token");
		// The list is newline-separated and URL-encoded to fit in the form body.
		post("set_players_list", "token=" + token + "&bt_list=" + URLEncoder.encode("STAGE\nLOUNGE", "UTF-8"));

		press(activity.findViewById(R.id.up_db).getRootView(), "REFRESH");
		// A spinner that is new and not null shows the admin screen was built again, not just left
		// open.
		waitFor("the reopened admin", () -> activity.findViewById(R.id.name_spinner) != spinner
				&& activity.findViewById(R.id.name_spinner) != null);
		// The names come back sorted after --NONE--, so LOUNGE comes before STAGE.
		assertEquals(Arrays.asList("--NONE--", "LOUNGE", "STAGE"), players(activity));
	}
}
