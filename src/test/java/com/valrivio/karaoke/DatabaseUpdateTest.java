/*
 * Checks the database update from the admin screen: offline it is refused, a missing file shows
 * the update error, and the bar's own link installs a database whose songs and per-language counts
 * then replace the old ones.
 */
package com.valrivio.karaoke;

import static com.valrivio.karaoke.Screen.click;
import static com.valrivio.karaoke.Screen.dialogMessage;
import static com.valrivio.karaoke.Screen.openAdmin;
import static com.valrivio.karaoke.Screen.waitForMessage;
import static com.valrivio.karaoke.Screen.setOnline;
import static com.valrivio.karaoke.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.valrivio.database.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Updating the song database from the bar's link. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpdateTest {

	@Before
	public void startBackend() {
		Screen.backend();
	}

	@Test
	public void updateTheSongDatabaseFromTheBarsLink() {
		MainActivity activity = openAdmin("test", "test");
		EditText link = (EditText) activity.findViewById(R.id.db_url);
		// The field is filled in with the bar's update link, which the test keeps to restore
		// later.
		assertTrue(link.getText().toString().endsWith("/files/test/update.zip"));
		String good = link.getText().toString();

		setOnline(false);
		click(activity, R.id.up_db);
		assertEquals("You need to be connected to the internet.", dialogMessage());
		setOnline(true);
		// Same server with another file name, so only the missing file causes the error.
		link.setText(good.replace("update.zip", "missing.zip"));
		click(activity, R.id.up_db);
		waitFor("the update error", () -> String.valueOf(dialogMessage()).startsWith(
				"Some error ocurred during update. Possible causes:"));

		link.setText(good);
		click(activity, R.id.up_db);
		waitForMessage("Update sucessfully installed!");
		// SONGS_NAME_LIMIT is refilled when the new file opens: two JAPANESE songs (code 2), none
		// for SPANISH (code 13, so null).
		assertEquals(Integer.valueOf(2), Database.SONGS_NAME_LIMIT[2]);
		assertNull(Database.SONGS_NAME_LIMIT[13]);
		View languages = activity.findViewById(R.id.languages);
		// Language labels with no songs are hidden, so SPANISH is GONE while JAPANESE stays
		// VISIBLE.
		assertEquals(View.GONE, SearchTest.label(languages, "SPANISH").getVisibility());
		assertEquals(View.VISIBLE, SearchTest.label(languages, "JAPANESE").getVisibility());
		// Both getSong overloads read the new file: 2002 by string id, 1001 by number with its
		// image.
		assertEquals("Lemon", MainActivity.songDataSource.getSong("2002").getTitle());
		assertEquals("1001.png", MainActivity.songDataSource.getSong(1001).getImage());
	}
}
