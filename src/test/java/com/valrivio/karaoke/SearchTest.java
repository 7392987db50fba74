package com.valrivio.karaoke;

import static com.valrivio.karaoke.Screen.click;
import static com.valrivio.karaoke.Screen.launch;
import static com.valrivio.karaoke.Screen.press;
import static com.valrivio.karaoke.Screen.text;
import static com.valrivio.karaoke.Screen.visible;
import static com.valrivio.karaoke.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.SearchView;

import com.valrivio.database.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Searching the bundled song database from the search overlay. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/** Taps the search button's word; the soft keyboard that a tablet then shows resizes the layout once more. */
	static void openSearch(MainActivity activity) {
		View searchView = activity.findViewById(R.id.searchView);
		Screen.press((View) searchView.getParent(), "SEARCH");
		searchView.layout(searchView.getLeft(), searchView.getTop(), searchView.getRight(),
				searchView.getBottom() - 1);
		waitFor("the search overlay", () -> visible(activity, R.id.search));
	}

	static void type(MainActivity activity, String query, String result) {
		((SearchView) activity.findViewById(R.id.searchView)).setQuery(query, false);
		waitFor(result, () -> text(activity, R.id.result).equals(result));
	}

	static String row(MainActivity activity, int list, int position) {
		return ((ListView) activity.findViewById(list)).getAdapter().getItem(position).toString();
	}

	/** The row as the list shows it. */
	static View rowView(MainActivity activity, int list, int position) {
		return ((ListView) activity.findViewById(list)).getChildAt(position);
	}

	@Test
	public void typedTextListsSongsAndArtists() {
		MainActivity activity = launch();
		openSearch(activity);
		type(activity, "love", "3 SONGS MATCH YOUR SEARCH CRITERIA");
		InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.showSoftInput(activity.findViewById(R.id.searchView), 0);
		click(activity, R.id.keyboard);
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
		assertEquals("1012 - Crazy in Love - Beyonce", row(activity, R.id.search_list, 0));
		assertEquals("1011 - Love Story - Taylor Swift", row(activity, R.id.search_list, 2));
		rowView(activity, R.id.search_list, 0).performClick();
		press(Screen.popup(), "CANCEL");
		assertNull(Screen.popup());

		click(activity, R.id.sb_artist);
		waitFor("no artists", () -> text(activity, R.id.result).equals("NO ARTISTS MATCH YOUR SEARCH CRITERIA"));
		type(activity, "que", "1 ARTIST MATCH YOUR SEARCH CRITERIA");
		assertTrue(visible(activity, R.id.artist_list));
		assertEquals("Queen (3)", row(activity, R.id.artist_list, 0));
		rowView(activity, R.id.artist_list, 0).performClick();
		waitFor("the artist's songs", () -> text(activity, R.id.result).equals("3 SONGS FROM Queen "));
		assertTrue(visible(activity, R.id.search_list));

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor("the overlay to close", () -> !visible(activity, R.id.search));
	}

	/** The search screen's label of that text. */
	static View label(View view, String text) {
		return Screen.views(view, label -> label instanceof CustomTextView
				&& ((CustomTextView) label).getText().toString().equals(text)).get(0);
	}

	@Test
	public void languageGenresAndDecadesNarrowTheRecentSongs() {
		MainActivity activity = launch();
		openSearch(activity);
		View search = activity.findViewById(R.id.search);
		click(activity, R.id.sb_date);
		type(activity, "", "10 SONGS MATCH YOUR SEARCH CRITERIA");
		assertEquals("1012 - Crazy in Love - Beyonce", row(activity, R.id.search_list, 0));

		label(search, "ROCK").performClick();
		label(search, "70'S").performClick();
		waitFor("70's rock", () -> text(activity, R.id.result).startsWith("3 SONGS"));
		assertEquals("1003 - Don't Stop Me Now - Queen", row(activity, R.id.search_list, 0));
		label(search, "70'S").performClick();
		waitFor("all rock", () -> text(activity, R.id.result).startsWith("4 SONGS"));
		label(search, "ROCK").performClick();

		label(search, "SPANISH").performClick();
		waitFor("Spanish songs", () -> text(activity, R.id.result).startsWith("2 SONGS"));
		assertFalse(label(search, "ENGLISH").isSelected());
		type(activity, "zzz", "NO SONGS MATCH YOUR SEARCH CRITERIA");

		// The choices are kept for the next visit: leave them as the app starts.
		label(search, "ENGLISH").performClick();
		click(activity, R.id.sb_title);
	}

	@Test
	public void whereClauseAndLabelCodes() {
		assertEquals("title LIKE ?", Database.getWhereClause("x", -2, "", true));
		assertEquals("artist LIKE ? AND language = 13", Database.getWhereClause("x", 13, "", false));
		assertEquals("title LIKE ? AND language = 0 AND (genres LIKE '% 15%')",
				Database.getWhereClause("x", 0, "(genres LIKE '% 15%')", true));
		assertEquals(0, Database.getLanguage("ENGLISH"));
		assertEquals(14, Database.getLanguage("PORTUGUESE"));
		assertEquals(-1, Database.getLanguage("ROCK"));
		assertEquals(14, Database.getGenre("R&B"));
		assertEquals(91, Database.getGenre("70'S"));
		assertEquals(-1, Database.getGenre("ENGLISH"));
	}
}
