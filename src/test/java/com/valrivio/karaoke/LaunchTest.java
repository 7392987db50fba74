package com.valrivio.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchShowsRemote() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View volume = activity.findViewById(R.id.volume);
		assertTrue(volume != null);
		assertEquals("Bohemian Rhapsody", MainActivity.songDataSource.getSong("1001").getTitle());
		System.out.println("DIALOG " + ShadowAlertDialog.getLatestAlertDialog());
	}
}
