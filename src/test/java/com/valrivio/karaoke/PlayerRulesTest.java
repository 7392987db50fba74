/*
 * Checks the rules the remote relies on, with no player connected: how Cmd builders turn slider
 * steps into command data, how KaraokeCommand text survives being printed and parsed, how
 * refreshRemote and refreshList map a status string and a queue string onto sliders, buttons and
 * the queue list, and how the numpad and sliders stop at their ends. The last two tests launch
 * their own activity for the views.
 */
package com.valrivio.karaoke;

import static com.valrivio.karaoke.Screen.background;
import static com.valrivio.karaoke.Screen.click;
import static com.valrivio.karaoke.Screen.launch;
import static com.valrivio.karaoke.Screen.text;
import static com.valrivio.karaoke.Screen.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mobeta.android.dslv.DragSortListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules beneath the player jobs: commands, the player's status, numpad and sliders. */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {

	@Test
	public void commandsScaleValuesAndSurviveTheirText() {
		// Going by these expectations, volume is step times ten (5 gives 50), pitch is step minus
		// five (8 gives 3, 0 gives -5), and tempo is twice the step minus ten (7 gives 4, 0 gives
		// -10).
		assertEquals("50", Cmd.VOLUME(5).getCmdData());
		assertEquals("3", Cmd.PITCH(8).getCmdData());
		assertEquals("-5", Cmd.PITCH(0).getCmdData());
		assertEquals("4", Cmd.TEMPO(7).getCmdData());
		assertEquals("-10", Cmd.TEMPO(0).getCmdData());
		// A priority queue command carries option P and a plain one an empty option; the song id
		// may be passed as a long or a string.
		assertEquals("P", Cmd.QUEUE(1001L, true).getCmdOption());
		assertEquals("", Cmd.QUEUE("1001", false).getCmdOption());

		KaraokeCommand sent = Cmd.MOVE(2, 1);
		sent.setResponse(1);
		sent.setResponseData("volume:40;pitch:0");
		sent.setResponseMessage("1001:0;1002:1;");
		// Parsing toString() output gives back the same text, so the response code, data and
		// message survive the round trip.
		KaraokeCommand back = new KaraokeCommand(sent.toString());
		assertEquals("Key=move|Data=2|Opt=1|Res=1|RData=volume:40;pitch:0|RMsg=1001:0;1002:1;",
				back.toString());
		KaraokeCommand answer = new KaraokeCommand("Key=query|Data=all|Opt=|Res=0|RData=vocal:on|RMsg=1001:0;");
		assertEquals("vocal:on", answer.getResponseData());
		assertEquals("1001:0;", answer.getResponseMessage());
		// Empty fields parse to empty strings, while Res parses to an int.
		KaraokeCommand empty = new KaraokeCommand("Key=query|Data=all|Opt=|Res=1|RData=|RMsg=1001:0;");
		assertEquals("", empty.getCmdOption());
		assertEquals(1, empty.getResponse());
		assertEquals("", empty.getResponseData());
		assertEquals("1001:0;", empty.getResponseMessage());
	}

	@Test
	public void statusRefreshesSlidersButtonsAndQueue() {
		MainActivity activity = launch();
		// Each slider's drawable comes from its status value: volume 70 over ten gives slider_7,
		// pitch -2 plus five gives slider_3, tempo (4 + 10) / 2 gives slider_7. A paused player
		// and vocal off leave both buttons unselected.
		activity.refreshRemote("volume:70;pitch:-2;tempo:4;player:paused;vocal:off;song_progress:50");
		assertEquals(R.drawable.slider_7, background(activity, R.id.volume));
		assertEquals(R.drawable.slider_3, background(activity, R.id.pitch));
		assertEquals(R.drawable.slider_7, background(activity, R.id.tempo));
		assertFalse(activity.findViewById(R.id.play).isSelected());
		assertFalse(activity.findViewById(R.id.vocal).isSelected());
		activity.refreshRemote("volume:10;pitch:0;tempo:0");
		assertEquals(R.drawable.slider_7, background(activity, R.id.volume));

		// The queue string is id:position pairs. Position 0 becomes currentSongId, and the rest
		// fill the queue list in order.
		activity.refreshList("1001:0;1004:1;1006:2;");
		assertEquals("1001", MainActivity.currentSongId);
		assertEquals(Arrays.asList(1004L, 1006L), DragSortListView.getSongIds(MainActivity.QUEUE_LIST));
		activity.refreshList("");
		assertEquals("EMPTY QUEUE", toast());
		assertEquals("", MainActivity.title);
		assertEquals(0, DragSortListView.getSongIds(MainActivity.QUEUE_LIST).size());
	}

	@Test
	public void numpadKeepsSixDigitsAndSlidersStayWithinBounds() {
		MainActivity activity = launch();
		// The number field keeps only the last six digits, so 1234567 becomes 234567. A click on
		// clear removes the last digit, and a long click clears the whole field.
		Screen.dial(activity, "1234567");
		assertEquals("234567", text(activity, R.id.number));
		click(activity, R.id.clear);
		assertEquals("23456", text(activity, R.id.number));
		activity.findViewById(R.id.clear).performLongClick();
		assertEquals("", text(activity, R.id.number));

		// Eleven presses are more than the ten slider steps, so volume has to stop at slider_10
		// and pitch at slider_0.
		for (int i = 0; i < 11; i++)
			click(activity, R.id.vol_up);
		assertEquals(R.drawable.slider_10, background(activity, R.id.volume));
		for (int i = 0; i < 11; i++)
			click(activity, R.id.pitch_down);
		assertEquals(R.drawable.slider_0, background(activity, R.id.pitch));
	}
}
