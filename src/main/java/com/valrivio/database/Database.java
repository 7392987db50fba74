package com.valrivio.database;

import java.util.Arrays;
import java.util.List;

/**
 * Codes of the search screen's language and genre labels, and the search's WHERE clause.
 */
public class Database {

	/** Language labels; a label's position is its code in the songs table. */
	private static final List<String> LANGUAGES = Arrays.asList("ENGLISH", "KOREAN",
			"JAPANESE", "CHINESE", "VIETNAMESE", "FILIPINO", "THAI", "FRENCH", "GERMAN",
			"RUSSIAN", "ITALIAN", "HEBREW", "HINDI", "SPANISH", "PORTUGUESE");

	/** Genre labels from code 10 on. */
	private static final List<String> GENRES = Arrays.asList("COUNTRY", "POP", "DANCE",
			"JAZZ", "R&B", "ROCK", "RAP", "BLUES", "METAL", "FOLK", "BROADWAY", "OST",
			"INTERNATIONAL", "CLASSIC", "OPERA", "NEW AGE", "LATIN", "CHRISTIAN", "CHILDREN",
			"MISC");

	/** Decade labels, in the order of DECADE_GENRES. */
	private static final List<String> DECADES = Arrays.asList("60'S", "70'S", "80'S", "90'S",
			"00'S", "10'S");

	/**
	 * These are the decade codes. "60'S" maps to 90, and "10'S" maps to 95.
	 */
	public static final int[] DECADE_GENRES = { 90, 91, 92, 93, 94, 95 };

	/**
	 * Songs of each language code in the open database, null for a language it lacks. Set by
	 * SongDataSource whenever it opens a database.
	 */
	public static Integer[] SONGS_NAME_LIMIT = new Integer[LANGUAGES.size()];

	public static int getLanguage(String text) {
		// An unknown label gives -1, which getWhereClause treats as no language.
		return LANGUAGES.indexOf(text);
	}

	public static int getGenre(String text) {
		int genre = GENRES.indexOf(text);
		// Genre codes are offset by 10. "POP" at index 1 gives 11, and "MISC" at index 19 gives
		// 29.
		if (genre >= 0)
			return genre + 10;
		int decade = DECADES.indexOf(text);
		// "80'S" gives 92. A label in neither list gives -1.
		return decade >= 0 ? DECADE_GENRES[decade] : -1;
	}

	/**
	 * The text test, with one parameter for the typed text (title for songs, artist for
	 * artists), then the language when one is selected and the genre clause when not empty.
	 */
	public static String getWhereClause(String query, int language, String genres,
			boolean songs) {
		String where = (songs ? "title" : "artist") + " LIKE ?";
		// The language is written into the clause as a number, so the typed text stays the only
		// bound parameter.
		if (language >= 0)
			where += " AND language = " + language;
		// genres is appended as given, as SQL text.
		if (genres != null && genres.length() > 0)
			where += " AND " + genres;
		return where;
	}
}
