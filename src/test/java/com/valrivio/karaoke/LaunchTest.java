/*
 * Checks startup and navigation: a remembered player name is restored and its failed connection
 * reported, the remote menu with numpad and volume slider comes first, and the bundled database
 * answers lookups. Bottom buttons switch menus, HOME leaves the menu in place and BACK returns to
 * the remote, and the cover flow adapter cycles through four menu layouts.
 */
package com.valrivio.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.valrivio.karaoke.Screen.launch;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.polidea.coverflow.CoverFlowAdapter;

/** Launch, menu navigation and the cover flow adapter. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchShowsRemoteWithSongsAndRestoredPlayer() {
		// The player name is saved in the activity's preferences before launch so the restore path
		// runs.
		RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
				.edit().putString("last_used_name", "KARAOKE-MAIN").commit();
		MainActivity activity = launch();
		assertEquals("KARAOKE-MAIN", BluetoothManager.getPlayerName());
		// The restored name is used for a connection that fails here, which shows this dialog.
		assertTrue(Screen.dialogMessage().startsWith("An error occurred with the bluetooth connection."));
		assertNotNull(activity.findViewById(R.id.numpad_7));
		// The volume control starts with the slider_4 background.
		assertEquals(R.drawable.slider_4, shadowOf(activity.findViewById(R.id.volume).getBackground())
				.getCreatedFromResId());
		assertEquals("Bohemian Rhapsody", MainActivity.songDataSource.getSong("1001").getTitle());
		// An id missing from the bundled database gives a Song with isOnDatabase false, not null.
		assertFalse(MainActivity.songDataSource.getSong("999").isOnDatabase());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.search).getVisibility());
	}

	@Test
	public void bottomButtonsOpenMenusAndBackReturns() {
		MainActivity activity = launch();
		Screen.click(activity, R.id.bottom_song);
		assertNotNull(activity.findViewById(R.id.progressbar));
		assertNull(activity.findViewById(R.id.numpad_7));

		// HOME does not leave the song menu: its progress bar is still there.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
		Screen.idle();
		assertNotNull(activity.findViewById(R.id.progressbar));

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Screen.waitForMenu(activity);
		assertNotNull(activity.findViewById(R.id.numpad_7));
		// BACK from a menu returns to the remote instead of finishing the activity.
		assertFalse(activity.isFinishing());

		Screen.click(activity, R.id.bottom_songs);
		assertNotNull(activity.findViewById(R.id.user_name));
		assertTrue(activity.findViewById(R.id.bottom_songs).isSelected());
	}

	@Test
	public void coverFlowCyclesOverTheFourLayouts() {
		MainActivity activity = launch();
		CoverFlowAdapter adapter = new CoverFlowAdapter(activity);
		FrameLayout parent = new FrameLayout(activity);
		// Positions 0 to 3 give the logo, progress bar, numpad and user-name layouts in that
		// order.
		assertNotNull(adapter.getView(0, null, parent).findViewById(R.id.logo));
		assertNotNull(adapter.getView(1, null, parent).findViewById(R.id.progressbar));
		assertNotNull(adapter.getView(2, null, parent).findViewById(R.id.numpad_7));
		assertNotNull(adapter.getView(3, null, parent).findViewById(R.id.user_name));
		// Position 5 wraps modulo 4 to the layout of position 1, and the view's id is that reduced
		// position.
		View wrapped = adapter.getView(5, null, parent);
		assertNotNull(wrapped.findViewById(R.id.progressbar));
		assertEquals(1, wrapped.getId());
		assertTrue(adapter.getItem(5).getWidth() > 0);
	}
}
