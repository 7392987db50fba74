/*
 * Runs the karaoke remote's single screen. A bottom bar of MenuButtons swaps layouts from LAYOUTS
 * into the menu area, and a SearchView overlay feeds queries to a background SearchThread. Button
 * handlers turn taps into Cmd commands through BluetoothManager.send and change local state only
 * when that call returns true. refreshList, refreshRemote and refreshProgress parse status text
 * separated by ':' and ';' into shared static fields and the visible views. onCreate must run
 * first: it sets the instance, the data source and the search thread that the other handlers use.
 */
package com.valrivio.karaoke;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valrivio.admin.Admin;
import com.valrivio.database.Database;
import com.valrivio.database.Song;
import com.valrivio.database.SongDataSource;
import com.valrivio.facebook.UsersManager;
import com.valrivio.thread.ExecuteInMainThread;
import com.valrivio.thread.SearchThread;
import com.valrivio.thread.UpdateDataBaseThread;
import com.mobeta.android.dslv.DragSortListView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.StringTokenizer;

public class MainActivity extends Activity {
	private static String TAG = MainActivity.class.getName();
	/**
	 * HOME through ADMIN are indexes into the parallel LAYOUTS and BUTTONS arrays, so each
	 * constant names both a layout and the bottom-bar view that opens it.
	 */
	public static final int HOME = 0;
	public static final int REMOTE = 1;
	public static final int SONG = 2;
	public static final int SONGS = 3;
	public static final int MEDIA = 4;
	public static final int BAR = 5;
	public static int SEARCH = 6;
	public static int ADMIN = 7;

	/**
	 * List identifiers passed to DragSortListView to say which list (queue or favorites) an add,
	 * remove or refresh applies to.
	 */
	public static final int QUEUE_LIST = 0;
	public static final int FAVORITE_LIST = 1;

	/**
	 * Search modes stored in searchType; SEARCH_ARTIST_LIST also makes the artist list the one
	 * that is scrolled and picks the "art_genres" genre group.
	 */
	public static final int SEARCH_SONG_LIST = 2;
	public static final int SEARCH_ARTIST_LIST = 3;
	public static final int SEARCH_DATE_LIST = 4;
	
	public static final int SEARCH_ARTIST_SONGS = 5;

	/**
	 * Set in onCreate and returned by getInstance, so other classes and the inner handlers reach
	 * this activity without holding a reference.
	 */
	private static MainActivity instance;
	public static SongDataSource songDataSource;

	/**
	 * Must stay in the same order as BUTTONS, because onClick turns the position of a tapped id in
	 * BUTTONS into the index used here.
	 */
	public static final int[] LAYOUTS = { R.layout.home, R.layout.remote,
			R.layout.song, R.layout.songs, R.layout.media, R.layout.bar,
			R.layout.search, R.layout.admin };

	public static final int[] BUTTONS = { R.id.bottom_home, R.id.bottom_remote,
			R.id.bottom_song, R.id.bottom_songs, R.id.bottom_media,
			R.id.bottom_bar, R.id.searchView, R.id.settings };

	/**
	 * The bottom-bar button shown as selected. previousButton is where goBack returns, and
	 * pressedSearchBy is the selected title/artist/date search button.
	 */
	private static MenuButton pressedButton;
	private static MenuButton previousButton;
	private static MenuButton pressedSearchBy;
	/**
	 * defaultAdmin is built with no credentials and only handles user playlists; barLogin is
	 * swapped for a new Admin in tryLogin and supplies the database URL, logo URL and player
	 * names.
	 */
	private static Admin defaultAdmin = new Admin();
	private static Admin barLogin = new Admin();
	private static SearchView searchView;
	private static SearchThread searchThread;
	public static SearchHandler searchHandler;

	/**
	 * Index of the open menu, in the HOME..ADMIN range, set by onClick and onCreate and read to
	 * decide whether the status bar is collapsed.
	 */
	private static int selectedMenu;
	private static int searchType = SEARCH_SONG_LIST;
	/**
	 * Holds the view id of the selected language button, not a language code; languagePressed
	 * deselects the view with this id.
	 */
	private static int selectedLan = R.id.english;
	private static Spinner spinner;

	private static PopupWindow popupWindow;

	/**
	 * Local mirror of the player state, drawn whenever the remote layout is inflated. volume,
	 * pitch and tempo use the 0..10 slider scale that updateSlider maps to drawables.
	 */
	private static boolean play = true;
	private static boolean vocal = true;
	private static boolean mute = false;
	private static int volume = 4;
	private static int pitch = 4;
	private static int tempo = 4;
	private static int progress = 0;

	/**
	 * Shared with other classes; currentSongId is compared against incoming queue ids to detect a
	 * song change, and pressedItem is the text of the last list row tapped.
	 */
	public static String title = "";
	public static String artist = "";
	public static String cover = "";
	public static String currentSongId = "";
	public static String pressedItem = "";

	/**
	 * Player names for the admin spinner; index 0 always holds "--NONE--", and the names follow it
	 * in sorted order.
	 */
	ArrayList<String> playerList = new ArrayList<String>();

	ArrayAdapter<String> adapter;

	/**
	 * Persists the chosen row and name so onCreate can restore the player on the next start.
	 */
	AdapterView.OnItemSelectedListener onItemSelectedHandler = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parentView,
				View selectedItemView, int position, long id) {
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("bt_index", position);
			editor.putString("last_used_name", playerList.get(position));
			editor.apply();
			// While connected, the spinner and remove button are locked and the connection button
			// acts as disconnect, so the selected player cannot change under a live link.
			if (BluetoothManager.isConnected()) {
				findViewById(R.id.name_spinner).setEnabled(false);
				findViewById(R.id.btn_connection).setEnabled(true);
				findViewById(R.id.remove_player).setEnabled(false);
				((Button) findViewById(R.id.btn_connection))
						.setText(R.string.disconnect_button);
			} else {
				findViewById(R.id.name_spinner).setEnabled(true);
				// Position 0 is "--NONE--", so choosing it disables both connecting and removing.
				findViewById(R.id.btn_connection).setEnabled(position != 0);
				findViewById(R.id.remove_player).setEnabled(position != 0);
				((Button) findViewById(R.id.btn_connection))
						.setText(R.string.connect_button);
				BluetoothManager.setPlayerName(playerList.get(position));
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before anything else, because later steps and the handlers reach the activity
		// through getInstance.
		instance = this;
		setContentView(R.layout.main);
		songDataSource = new SongDataSource(getApplicationContext());
		Dialogs.init(this);
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		BluetoothManager.init(getApplicationContext());
		// Restores the last player chosen in the admin spinner, or "--NONE--" on first run.
		BluetoothManager.setPlayerName(settings.getString("last_used_name",
				"--NONE--"));
		BluetoothManager.send(null);
		UsersManager.init(getApplicationContext());
		DragSortListView.init(getApplicationContext());
		// The remote menu is opened at start even though HOME is index 0; the home, media and bar
		// buttons are hidden below.
		selectedMenu = REMOTE;
		pressedButton = (MenuButton) findViewById(R.id.bottom_remote);
		pressedButton.setSelected(true);
		openMenu(selectedMenu);
		// searchView must be assigned before changeSearchIcon, which reads fields from this
		// instance by reflection; with a null target the lookup throws an exception that is not
		// caught there.
		searchView = (SearchView) findViewById(R.id.searchView);
		changeSearchIcon();
		// The search thread needs songDataSource, created above; it writes into the result view
		// and receives queries from SearchHandler and artistPressed.
		searchThread = new SearchThread(songDataSource,
				(TextView) findViewById(R.id.result));
		searchThread.start();
		pressedSearchBy = (MenuButton) findViewById(R.id.sb_title);
		pressedSearchBy.setSelected(true);
		searchHandler = new SearchHandler(this);
		searchView.addOnLayoutChangeListener(searchHandler);
		searchView.setOnQueryTextListener(searchHandler);
		final View activityRootView = findViewById(R.id.main);
		// The keyboard handler's constructor reads artist_list's layout params, so that view must
		// exist in the main layout at this point.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new SoftKeyboardHandler(activityRootView));
		getLogo();
		findViewById(R.id.bottom_home).setVisibility(View.GONE);
		findViewById(R.id.bottom_media).setVisibility(View.GONE);
		findViewById(R.id.bottom_bar).setVisibility(View.GONE);
		findViewById(R.id.search).setVisibility(View.INVISIBLE);

		// Shared by every inflation of the admin menu and by the player-list edits; it wraps
		// playerList, so changes to that list show up once the adapter is set on the spinner
		// again.
		adapter = new ArrayAdapter<String>(getApplicationContext(),
				android.R.layout.simple_spinner_dropdown_item, playerList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				((TextView) v).setTextSize(16);
				((TextView) v).setTextColor(Color.BLACK);

				return v;
			}

			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);
				((TextView) v).setTextSize(30);
				((TextView) v).setTextColor(Color.BLACK);
				return v;
			}
		};
	}

	// Replaces the SearchView's private icon and plate background through reflection.
	public void changeSearchIcon() {
		try {
			// These are private SearchView fields; if a platform version lacks them, the lookup
			// fails, the error is logged and the default icon stays.
			Field searchField = SearchView.class
					.getDeclaredField("mSearchButton");
			searchField.setAccessible(true);
			ImageView searchButton = (ImageView) searchField.get(searchView);
			searchButton.setImageResource(R.drawable.top_search_bar_iconified);
			searchField = SearchView.class.getDeclaredField("mSearchPlate");
			searchField.setAccessible(true);
			((LinearLayout) searchField.get(searchView))
					.setBackgroundColor(Color.TRANSPARENT);
		} catch (NoSuchFieldException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (IllegalAccessException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	// Keeps the status bar collapsed while not in the admin menu.
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		try {
		// Outside the admin menu, losing focus collapses the status bar through the hidden
		// StatusBarManager.collapse method; any reflection failure is swallowed by the catch
		// below.
		if (!hasFocus && selectedMenu != ADMIN) {
			Object statusBarService = getSystemService("statusbar");
			Class<?> statusbarManager = Class
					.forName("android.app.StatusBarManager");
			Method collapse = statusbarManager.getMethod("collapse");
			collapse.setAccessible(true);
			collapse.invoke(statusBarService);
		}
		// Low-profile mode is reapplied on every focus change, whether focus was gained or lost.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		} catch (Exception e) {}
	}

	public static MainActivity getInstance() {
		return instance;
	}

	public void onClick(View v) {
		// Acts when the search overlay is open or a different button is tapped; tapping the
		// current button with search closed does nothing.
		if (!searchView.isIconified() || v.getId() != pressedButton.getId()) {
			// The settings button is never remembered as previous, so goBack from admin returns to
			// the last normal menu.
			if (pressedButton.getId() != R.id.settings)
				previousButton = pressedButton;
			closeSearch(null);
			// Turns the tapped view id into a menu index; for example, tapping bottom_song matches
			// BUTTONS[2], so selectedMenu becomes SONG.
			for (int i = 0; i < BUTTONS.length; i++) {
				if (v.getId() == BUTTONS[i]) {
					selectedMenu = i;
					break;
				}
			}
			pressedButton.setSelected(false);
			pressedButton = (MenuButton) v;
			pressedButton.setSelected(true);
			openMenu(selectedMenu);
		}
	}

	public void closeSearch(View v) {
		if (!searchView.isIconified()) {
			// The query is cleared before iconifying, so the collapsed view does not keep old
			// text.
			searchView.setQuery("", false);
			searchView.setIconified(true);
		}
	}

	public void openMenu(int menuIndex) {
		// Search is an overlay: the menu area is hidden rather than replaced, so the current menu
		// is still there when search closes.
		if (menuIndex == SEARCH) {
			findViewById(R.id.search).setVisibility(View.VISIBLE);
			findViewById(R.id.menu).setVisibility(View.GONE);
			// up_db exists only while the admin layout is shown, so opening search from admin
			// first moves back to the remote menu.
			if (findViewById(R.id.up_db) != null) {
				selectedMenu = REMOTE;
				openMenu(REMOTE);
				pressedButton = (MenuButton) findViewById(R.id.bottom_remote);
			}
		} else {
			final View menu = LayoutInflater.from(this).inflate(
					LAYOUTS[menuIndex], null, false);
			final RelativeLayout menuArea = (RelativeLayout) findViewById(R.id.menu);
			// The old menu is removed at once; the new view is added and wired in onPostExecute of
			// the ExecuteInMainThread task, so its views can be found only from there on.
			menuArea.removeAllViews();
			new ExecuteInMainThread() {
				@Override
				protected void onPostExecute(Void result) {
					menuArea.addView(menu);
					if (menuIndex == HOME) {
						getLogo();
					} else if (menuIndex == SONG) {
						// Redraws the title, artist and cover from the cached fields before asking
						// the player for fresh data with send(null).
						updateCurrentSong(currentSongId);
						ProgressBar bar = ((ProgressBar) findViewById(R.id.progressbar));
						bar.setProgressDrawable(getResources().getDrawable(
								R.drawable.progressbar));
						BluetoothManager.send(null);
					} else if (menuIndex == REMOTE) {
						// Restores the remote controls from the static mirror, because each
						// inflation creates fresh views with default state.
						View view = findViewById(R.id.play);
						view.setSelected(play);
						findViewById(R.id.pause_label).setVisibility(
								play ? View.VISIBLE : View.INVISIBLE);
						view = findViewById(R.id.vocal);
						view.setSelected(vocal);
						updateSlider(findViewById(R.id.volume), volume);
						updateSlider(findViewById(R.id.pitch), pitch);
						updateSlider(findViewById(R.id.tempo), tempo);
						// A long press on clear empties the whole number, while a short press in
						// numpadButtonPressed removes only the last digit.
						findViewById(R.id.clear).setOnLongClickListener(
								new View.OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {
										((TextView) findViewById(R.id.number))
												.setText("");
										return false;
									}
								});
					} else if (menuIndex == SONGS) {
						// Without a signed-in user the favorites area is cleared; offline, the
						// screen also leaves My Songs through exitMySongs.
						if (UsersManager.hasUsers()) {
							UsersManager.getActiveUser().fillSongsMenu();
						} else if (isOnline()) {
							clearSongsMenu();
							Dialogs.showNotSignedInDialog();
						} else {
							clearSongsMenu();
							Dialogs.showInternetErrorDialog();
							exitMySongs();
						}
					} else if (menuIndex == ADMIN) {
						SharedPreferences settings = getPreferences(MODE_PRIVATE);
						EditText dbUrl = (EditText) findViewById(R.id.db_url);
						dbUrl.setText(barLogin.getZipUrl());
						spinner = (Spinner) findViewById(R.id.name_spinner);
						spinner.setOnItemSelectedListener(onItemSelectedHandler);
						String playerBTN;
						// Player names come from the logged-in bar account if there is one, else
						// from the saved "bt_names" preference, one per line.
						if (barLogin.isLogged())
							playerBTN = barLogin.getPlayerNames();
						else
							playerBTN = settings.getString("bt_names", "");
						StringTokenizer stk = new StringTokenizer(playerBTN,
								"\n");
						playerList.clear();
						while (stk.hasMoreTokens())
							playerList.add(stk.nextToken().trim());
						// The names are sorted before "--NONE--" is inserted so the placeholder
						// stays at index 0; a player name that is not in the list falls back to
						// that placeholder.
						Collections.sort(playerList);
						playerList.add(0, "--NONE--");
						int index = playerList.indexOf(BluetoothManager
								.getPlayerName());
						if (index == -1)
							index = 0;
						spinner.setAdapter(adapter);
						spinner.setSelection(index);
					}
				}
			}.execute();
		}
	}

	/**
	 * Expects "current:x;id:x;id:x" style text split on ':' and ';'. For "12:a;34:b;56:c" the
	 * current song is 12 and the queue ids are [34, 56]; every second token is skipped.
	 */
	public void refreshList(String queryAllMessage) {
		System.err.println(queryAllMessage);
		StringTokenizer stk = new StringTokenizer(queryAllMessage, ":;");
		// Fewer than two tokens means no song is playing, so the current-song fields and the queue
		// list are emptied.
		if (stk.countTokens() >= 2) {
			String id = stk.nextToken();
			stk.nextToken();
			// A notification is shown only when the playing id changes; updateCurrentSong returns
			// a Song only in that case.
			if (!currentSongId.equals(id))
				Dialogs.showNotification("Now playing: " + updateCurrentSong(id));
			else
				updateCurrentSong(currentSongId);
			ArrayList<Long> ids = new ArrayList<Long>();
			while (stk.hasMoreTokens()) {
				ids.add(Long.parseLong(stk.nextToken()));
				if (stk.hasMoreTokens()) {
					stk.nextToken();
				}
			}
			DragSortListView.refresh(songDataSource, ids, QUEUE_LIST);
		} else {
			// title is cleared before updateCurrentSong so the cover and progress areas are
			// hidden; currentSongId is reset afterwards, since updateCurrentSong would otherwise
			// load a song for the old id.
			title = "";
			artist = "";
			updateCurrentSong(currentSongId);
			currentSongId = "";
			Dialogs.showNotification("Empty queue");
			DragSortListView.clearSongs(QUEUE_LIST);
		}
	}
	
	/**
	 * Loads the song from the data source only when the id differs from currentSongId and returns
	 * null otherwise; it then draws the cached fields if the song views are on screen.
	 */
	private Song updateCurrentSong(String songId) {
		Song s = null;
		if (!songId.equals(currentSongId)) {
			s = songDataSource.getSong(songId);
			currentSongId = songId;
			artist = s.getArtist();
			title = s.getTitle();
			cover = s.getImage();
		}
		TextView tit = (TextView) findViewById(R.id.title);
		TextView art = (TextView) findViewById(R.id.artist);
		ImageView cov = (ImageView) findViewById(R.id.cover);
		// The views exist only in the song layout, so on other menus only the cached fields
		// change.
		if (tit != null && art != null && cov != null){
			tit.setText(title);
			art.setText(artist);
			((View) cov.getParent()).setVisibility(title.length() > 0 ? View.VISIBLE : View.INVISIBLE);
			((View) findViewById(R.id.progressbar).getParent()).setVisibility(title.length() > 0 ? View.VISIBLE : View.INVISIBLE);
			// The cover is a private app file named by the song's image field; if opening or
			// decoding fails, the no_cover drawable is rounded in its place.
			try {
				cov.setImageBitmap(ImageHelper.getRoundedBitmap(getInstance().openFileInput(cover), 92, 92, 30));
			} catch (Exception e) {
				Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.no_cover);
				cov.setImageBitmap(ImageHelper.getRoundedBitmap(b, 92,92, 30));
			}
		}
		return s;
	}
	
	/**
	 * Values outside 0..100 show an empty bar. A non-numeric value, or a progress bar that is not
	 * on screen, raises an exception that the empty catch swallows.
	 */
	public void refreshProgress(String value) {
		try {
			ProgressBar bar = (ProgressBar) findViewById(R.id.progressbar);
			progress = Integer.parseInt(value);
			if (progress >= 0 && progress <= 100)
				bar.setProgress(progress);
			else
				bar.setProgress(0);
		} catch (Exception e) {
		}
	}

	public void refreshRemote(String queryAllData) {
		System.err.println(queryAllData);
		int aux;
		// Messages shorter than 50 characters are ignored entirely.
		if (queryAllData.length() >= 50) {
			StringTokenizer stk = new StringTokenizer(queryAllData, ":;");
			while (stk.hasMoreTokens()) {
				String field = stk.nextToken();
				if (field.equals("volume") && stk.hasMoreTokens()) {
					// Player volume is scaled to the slider by dividing by 10, e.g. "volume:70"
					// gives 7. It is not applied while muted, so unmuting sends the user's own
					// level again.
					aux = Integer.parseInt(stk.nextToken()) / 10;
					if (volume != aux && !mute) {
						volume = aux;
						updateSlider(findViewById(R.id.volume), volume);
					}
				} else if (field.equals("pitch") && stk.hasMoreTokens()) {
					// Pitch is offset by 5, e.g. "pitch:-2" gives slider 3; tempo is halved and
					// then offset, e.g. "tempo:4" gives 4/2+5 = 7.
					aux = Integer.parseInt(stk.nextToken()) + 5;
					if (pitch != aux) {
						pitch = aux;
						updateSlider(findViewById(R.id.pitch), pitch);
					}
				} else if (field.equals("tempo") && stk.hasMoreTokens()) {
					aux = Integer.parseInt(stk.nextToken()) / 2 + 5;
					if (tempo != aux) {
						tempo = aux;
						updateSlider(findViewById(R.id.tempo), tempo);
					}
				} else if (field.equals("player") && stk.hasMoreTokens()) {
					// Any player value other than "paused" counts as playing.
					play = !stk.nextToken().equals("paused");
					MenuButton p = (MenuButton) findViewById(R.id.play);
					if (p != null) {
						p.setSelected(play);
						findViewById(R.id.pause_label).setVisibility(
								play ? View.VISIBLE : View.INVISIBLE);
					}
				} else if (field.equals("vocal") && stk.hasMoreTokens()) {
					vocal = stk.nextToken().equals("on");
					MenuButton v = (MenuButton) findViewById(R.id.vocal);
					if (v != null)
						v.setSelected(vocal);
				} else if (field.equals("song_progress") && stk.hasMoreTokens()) {
					refreshProgress(stk.nextToken());
				}
			}
		}
	}

	public void logout(View v) {
		UsersManager.logoutActiveUser();
	}

	public void clearSongsMenu() {
		DragSortListView.clearSongs(FAVORITE_LIST);
		View v = findViewById(R.id.avatar);
		if (v != null) {
			((View) v.getParent()).setVisibility(View.INVISIBLE);
			((TextView) findViewById(R.id.user_name)).setText("");
			((TextView) findViewById(R.id.user_info)).setText("");
			((TextView) findViewById(R.id.welcome)).setText("");
			((TextView) findViewById(R.id.last_access)).setText("");
			findViewById(R.id.logout).setVisibility(View.INVISIBLE);
		}
	}

	public void searchClicked(View v) {
		searchView.setIconified(false);
		searchView.requestFocus();
	}

	/**
	 * Each button changes the local state only after sendToPlayer reports success, so a failed
	 * send leaves the screen matching the player.
	 */
	public void remoteButtonPressed(View v) {
		switch (v.getId()) {
		case R.id.play:
			// A selected play button means the player is playing, so pressing it sends PAUSE.
			if (sendToPlayer(v.isSelected() ? Cmd.PAUSE : Cmd.PLAY)) {
				v.setSelected(!v.isSelected());
				play = v.isSelected();
				findViewById(R.id.pause_label).setVisibility(
						play ? View.VISIBLE : View.INVISIBLE);
			}
			break;
		case R.id.stop:
			if (sendToPlayer(Cmd.STOP)) {
				findViewById(R.id.play).setSelected(false);
				play = false;
				findViewById(R.id.pause_label).setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.next:
			sendToPlayer(Cmd.NEXT);
			break;
		case R.id.repeat:
			sendToPlayer(Cmd.REPEAT);
			break;
		case R.id.vocal:
			if (sendToPlayer(Cmd.VOCAL)) {
				v.setSelected(!v.isSelected());
			}
			break;
		case R.id.mute:
			// Muting sends volume 0 but keeps the volume field, so unmuting sends the stored level
			// again.
			if (mute) {
				if (sendToPlayer(Cmd.VOLUME(volume))) {
					mute = false;
					v.setSelected(mute);
				}
			} else {
				if (sendToPlayer(Cmd.VOLUME(0))) {
					mute = true;
					v.setSelected(mute);
				}
			}
		}
	}

	public void numpadButtonPressed(View v) {
		int n = -1;
		TextView number = ((TextView) findViewById(R.id.number));
		getResources().getResourceName(v.getId());
		switch (v.getId()) {
		case R.id.numpad_7:
			n = 7;
			break;
		case R.id.numpad_8:
			n = 8;
			break;
		case R.id.numpad_9:
			n = 9;
			break;
		case R.id.numpad_4:
			n = 4;
			break;
		case R.id.numpad_5:
			n = 5;
			break;
		case R.id.numpad_6:
			n = 6;
			break;
		case R.id.numpad_1:
			n = 1;
			break;
		case R.id.numpad_2:
			n = 2;
			break;
		case R.id.numpad_3:
			n = 3;
			break;
		case R.id.numpad_0:
			n = 0;
			break;
		// A short press on clear removes the last digit; an empty number is left unchanged.
		case R.id.clear:
			if (number.getText().length() > 0)
				number.setText(number.getText().subSequence(0,
						number.getText().length() - 1));
			break;
		case R.id.rsv:
			String input = number.getText().toString();
			// The typed number is used as the song id. A valid id is queued only if the send
			// succeeds; an unknown id flashes "INVALID NUMBER" for 500 ms in place of the number.
			Song s = songDataSource.getSong(input);
			if (s.isOnDatabase() && sendToPlayer(Cmd.QUEUE(input, false))) {
				DragSortListView.addSong(s, QUEUE_LIST, false);
				Dialogs.showNotification("SONG ADDED TO THE QUEUE:\n"
						+ s.getTitle());
				number.setText("");
			} else if (!s.isOnDatabase()) {
				// onPreExecute hides the number and shows the message; onPostExecute restores them
				// after doInBackground has slept 500 ms.
				new ExecuteInMainThread() {
					@Override
					protected void onPreExecute() {
						((TextView) findViewById(R.id.invalid_number))
								.setText("INVALID NUMBER");
						findViewById(R.id.number)
								.setVisibility(View.INVISIBLE);
					}

					@Override
					protected Void doInBackground(Object... params) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						((TextView) findViewById(R.id.invalid_number))
								.setText("");
						findViewById(R.id.number).setVisibility(View.VISIBLE);
					}
				}.execute();
			}
			break;
		case R.id.priority_reserve:
			// Same flow as the normal reserve, but the song is queued and listed with priority
			// set.
			String input2 = number.getText().toString();
			Song s2 = songDataSource.getSong(input2);
			if (s2.isOnDatabase() && sendToPlayer(Cmd.QUEUE(input2, true))) {
				DragSortListView.addSong(s2, QUEUE_LIST, true);
				Dialogs.showNotification("SONG ADDED TO THE QUEUE:\n"
						+ s2.getTitle());
				number.setText("");
			} else if (!s2.isOnDatabase()) {
				new ExecuteInMainThread() {
					@Override
					protected void onPreExecute() {
						((TextView) findViewById(R.id.invalid_number))
								.setText("INVALID NUMBER");
						findViewById(R.id.number)
								.setVisibility(View.INVISIBLE);
					}

					@Override
					protected Void doInBackground(Object... params) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						((TextView) findViewById(R.id.invalid_number))
								.setText("");
						findViewById(R.id.number).setVisibility(View.VISIBLE);
					}
				}.execute();
			}
			break;
		}

		// The number holds at most six digits; a seventh drops the oldest, e.g. "123456" plus 7
		// becomes "234567".
		if (n >= 0 && number.getText().length() < 6) {
			number.setText(String.format("%s%d", number.getText(), n));
		} else if (n >= 0 && number.getText().length() == 6) {
			number.setText(String.format("%s%d", number.getText().subSequence(
					1, number.getText().length()), n));
		}
	}

	public void onSliderChange(View v) {
		switch (v.getId()) {
		case R.id.vol_down:
			View view = findViewById(R.id.volume);
			// All three sliders are kept within 0..10: down from 1 or 0 gives 0, and up from 9 or
			// 10 gives 10.
			volume = volume > 1 ? volume - 1 : 0;
			updateSlider(view, volume);
			// While muted, the volume slider moves but nothing is sent; unmuting later sends the
			// new level.
			if (!mute)
				sendToPlayer(Cmd.VOLUME(volume));
			break;
		case R.id.vol_up:
			view = findViewById(R.id.volume);
			volume = volume >= 9 ? 10 : volume + 1;
			updateSlider(view, volume);
			if (!mute)
				sendToPlayer(Cmd.VOLUME(volume));
			break;
		case R.id.pitch_down:
			view = findViewById(R.id.pitch);
			pitch = pitch > 1 ? pitch - 1 : 0;
			updateSlider(view, pitch);
			sendToPlayer(Cmd.PITCH(pitch));
			break;
		case R.id.pitch_up:
			view = findViewById(R.id.pitch);
			pitch = pitch < 9 ? pitch + 1 : 10;
			updateSlider(view, pitch);
			sendToPlayer(Cmd.PITCH(pitch));
			break;
		case R.id.tempo_down:
			view = findViewById(R.id.tempo);
			tempo = tempo > 1 ? tempo - 1 : 0;
			updateSlider(view, tempo);
			sendToPlayer(Cmd.TEMPO(tempo));
			break;
		case R.id.tempo_up:
			view = findViewById(R.id.tempo);
			tempo = tempo < 9 ? tempo + 1 : 10;
			updateSlider(view, tempo);
			sendToPlayer(Cmd.TEMPO(tempo));
			break;
		}
	}

	public boolean sendToPlayer(KaraokeCommand cmd) {
		return BluetoothManager.send(cmd);
	}

	/**
	 * Maps a slider value to the drawable named "slider_<value>", e.g. 7 to slider_7; if no such
	 * drawable exists, slider_blank is shown.
	 */
	public void updateSlider(View view, int value) {
		if (view != null) {
			int id = getResources().getIdentifier("slider_" + value,
					"drawable", getPackageName());
			if (id <= 0)
				id = R.drawable.slider_blank;
			view.setBackgroundResource(id);
		}
	}

	/**
	 * Sends all three levels at once, e.g. to bring a player in line with the local values.
	 */
	public void sendSliderValues() {
		sendToPlayer(Cmd.VOLUME(volume));
		sendToPlayer(Cmd.PITCH(pitch));
		sendToPlayer(Cmd.TEMPO(tempo));
	}

	public void queueSong(View v) {
		DragSortListView dslv;
		// The search popup buttons act on the search results; the others act on the drag list of
		// the current menu.
		if (v.getId() == R.id.queue_from_search
				|| v.getId() == R.id.priority_from_search) {
			dslv = (DragSortListView) findViewById(R.id.search_list);
		} else {
			dslv = (DragSortListView) findViewById(R.id.drag_list);
		}
		if (dslv != null) {
			final String song = pressedItem;
			// Finds the row whose text equals pressedItem, set by listItemPressed; the first match
			// wins.
			for (int i = 0; i < dslv.getCount(); i++) {
				Song toTest = (Song) dslv.getAdapter().getItem(i);
				if (toTest.toString().equals(song)) {
					// A row with no artist is reloaded from the data source by id before it is
					// queued and listed.
					if (toTest.getArtist() == null)
						toTest = songDataSource.getSong(toTest.getId());
					// Priority is chosen from the button's resource name, e.g.
					// priority_from_search contains "priority".
					boolean priority = getResources().getResourceName(v.getId())
							.contains("priority");
					Log.i(TAG,
							getResources().getResourceName(v.getId()));
					if (sendToPlayer(Cmd.QUEUE(toTest.getId(), priority))) {
						if (popupWindow != null)
							popupWindow.dismiss();
						DragSortListView.addSong(toTest, QUEUE_LIST, priority);
						Dialogs.showNotification("SONG ADDED TO THE QUEUE:\n"
								+ toTest.getTitle());
					}
					break;
				}
			}
		}
	}

	public void removeSong(View v) {
		DragSortListView dslv = (DragSortListView) findViewById(R.id.drag_list);
		if (dslv != null) {
			final String song = pressedItem;
			for (int i = 0; i < dslv.getCount(); i++) {
				Song toTest = (Song) dslv.getAdapter().getItem(i);
				if (toTest.toString().equals(song)) {
					// Removing a favorite needs a connection and a signed-in user; the remaining
					// ids are saved as a string such as "3;8;" for that user.
					if (v.getId() == R.id.delete_from_favorites) {
						if (isOnline() && UsersManager.hasUsers()) {
							DragSortListView.removeSong(toTest, FAVORITE_LIST);
							String playlist = "";
							for (long songId : DragSortListView
									.getSongIds(FAVORITE_LIST))
								playlist += songId + ";";
							defaultAdmin.savePlaylist(UsersManager
									.getActiveUser().getId(), playlist);
						}
					} else {
						// The player is told the 1-based position of the row, e.g. the third row
						// sends REMOVE(3); the list changes only if the send succeeds.
						if (sendToPlayer(Cmd.REMOVE(i + 1)))
							DragSortListView.removeSong(toTest, QUEUE_LIST);
					}
					if (popupWindow != null)
						popupWindow.dismiss();
					break;
				}
			}
		}
	}

	public void favoriteSong(View v) {
		DragSortListView dslv;
		if (v.getId() == R.id.favorite_from_search) {
			dslv = (DragSortListView) findViewById(R.id.search_list);
		} else {
			dslv = (DragSortListView) findViewById(R.id.drag_list);
		}
		if (dslv != null) {
			final String song = pressedItem;
			for (int i = 0; i < dslv.getCount(); i++) {
				Song toTest = (Song) dslv.getAdapter().getItem(i);
				if (toTest.toString().equals(song)) {
					if (!isOnline()) {
						Dialogs.showInternetErrorDialog();
					} else if (!UsersManager.hasUsers()) {
						Dialogs.showNotSignedInDialog();
					} else {
						String playlist = "";
						if (popupWindow != null)
							popupWindow.dismiss();
						// The favorites string is rebuilt while checking for duplicates; if the
						// song is already there, the method returns before adding, after the popup
						// has been dismissed.
						for (long songId : DragSortListView
								.getSongIds(FAVORITE_LIST)) {
							playlist += songId + ";";
							if (songId == toTest.getId()) {
								Dialogs.showNotification("Song was already on "
										+ UsersManager.getActiveUser()
										+ "'s favorites.");
								return;
							}
						}
						// With favorites 3 and 8 and song 5, the saved playlist is "3;8;5;".
						playlist += toTest.getId() + ";";
						DragSortListView.addSong(toTest, FAVORITE_LIST, false);
						Dialogs.showNotification("Song added to "
								+ UsersManager.getActiveUser()
								+ "'s favorites:\n" + toTest.getTitle());
						defaultAdmin.savePlaylist(
								UsersManager.getActiveUser().getId(), playlist);
					}
					break;
				}
			}
		}
	}

	public void cancelPopup(View v) {
		if (popupWindow != null)
			popupWindow.dismiss();
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting also counts as online.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	public void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
		// Focus is moved to the assistance view so the search field does not bring the keyboard
		// back.
		findViewById(R.id.assistence).requestFocus();
	}
	
	public void getLogo() {
		// logo.png is read from the app's private files. A missing file, or no logo view on
		// screen, is swallowed and the current image stays.
		try (FileInputStream in = openFileInput("logo.png")) {
			ImageView logo = (ImageView) findViewById(R.id.logo);
			logo.setImageBitmap(ImageHelper.getRoundedBitmap(in, 30));
		} catch (Exception e) {}
	}

	public void loadPlaylist(String id) {
		defaultAdmin.loadPlaylist(id);
	}

	public void savePlaylist(String id, String playlist) {
		defaultAdmin.savePlaylist(id, playlist);
	}

	public void userLogged(String id) {
		defaultAdmin.userLogged(id);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On key-down, the listed system keys are consumed, and back goes through goBack instead
		// of closing the activity; all other events reach the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_HOME:
			case KeyEvent.KEYCODE_CALL:
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_POWER:
			case KeyEvent.KEYCODE_CAMERA:
			case KeyEvent.KEYCODE_EXPLORER:
			case KeyEvent.KEYCODE_SEARCH:
			case KeyEvent.KEYCODE_APP_SWITCH:
				return true;
			case KeyEvent.KEYCODE_BACK:
				goBack();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	public void languagePressed(View v){
		// Tapping the language already selected does nothing; otherwise the selection moves, the
		// query runs again and the visible list scrolls to the top.
		if (selectedLan != v.getId()) {
			v.setSelected(true);
			findViewById(selectedLan).setSelected(false);
			selectedLan = v.getId();
			searchHandler.onQueryTextSubmit(searchView.getQuery().toString());
			DragSortListView list;
			// In artist mode the artist list is shown, so that list is the one scrolled.
			if(searchType != SEARCH_ARTIST_LIST)
				list = (DragSortListView) getInstance().findViewById(R.id.search_list);
			else
				list = (DragSortListView) getInstance().findViewById(R.id.artist_list);
			list.scrollToBeggining();
		}
	}
	
	public void genrePressed(View v){
		// Genre buttons toggle on their own, and every toggle runs the current query again with
		// the new genre set.
		v.setSelected(!v.isSelected());
		searchHandler.onQueryTextSubmit(searchView.getQuery().toString());
	}

	@SuppressLint("NewApi")
	public void listItemPressed(View v) {
		// The row text is saved as pressedItem; the popup buttons later find the matching Song by
		// comparing it with each row's toString.
		pressedItem = ((CustomTextView) v).getText().toString();
		int layout;
		int width = 340;
		int height = 217;

		// The popup layout and its offset depend on the tapped row: queue rows and favorite rows
		// get their own popups, and all other rows get the search popup.
		if (v.getId() == R.id.on_queue) {
			layout = R.layout.popup_queue;
			height = 165;
			width = 400;
		} else if (v.getId() == R.id.on_favorites) {
			layout = R.layout.popup_favorite;
			width = 0;
		} else {
			layout = R.layout.popup_search;
		}

		View popupView = LayoutInflater.from(this).inflate(layout, null, false);
		popupWindow = new PopupWindow(getApplicationContext());
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A touch outside the popup dismisses it; returning false lets the popup handle the event
		// as usual.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
				}
				return false;
			}
		});
		popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setContentView(popupView);
		View parent = (View) v.getParent();
		popupWindow.setBackgroundDrawable(new BitmapDrawable(
				getApplicationContext().getResources()));
		// The popup is shown above the row's parent: it is shifted right by the parent width minus
		// the width value and raised by the height value.
		popupWindow.showAsDropDown(parent, parent.getWidth() - width, -height);
	}
	
	public void artistPressed(View v) {
		DragSortListView artistList = (DragSortListView) findViewById(R.id.artist_list);
		DragSortListView songList = (DragSortListView) findViewById(R.id.search_list);
		if (artistList != null && songList != null) {
			// An artist row may be a RelativeLayout, whose first child holds the display text.
			if(v instanceof RelativeLayout)
				v = ((RelativeLayout)v).getChildAt(0);
			String displyaName = ((TextView) v).getText().toString();
			for (int i = 0; i < artistList.getCount(); i++) {
				Song toTest = (Song) artistList.getAdapter().getItem(i);
				if (toTest.toString().equals(displyaName)) {
					// Queries that artist's songs by name, id and count through the search thread;
					// the search-by button is deselected to show that an artist list is open.
					searchThread.addQuery(toTest.getArtist(), toTest.getArtistId(), toTest.getCount());
					pressedSearchBy.setSelected(false);
					break;
				}
			}
		}
	}
	
	public void searchBy(View v) {
		DragSortListView list = (DragSortListView) getInstance().findViewById(R.id.search_list);
		// Choosing a different search mode reruns the query and scrolls the list that mode shows.
		// Pressing the artist button again brings the artist list back in front of the song list.
		if(pressedSearchBy.getId() != v.getId()){
			switch (v.getId()) {
			case R.id.sb_title:
				searchType = SEARCH_SONG_LIST;
				break;
			case R.id.sb_artist:
				searchType = SEARCH_ARTIST_LIST;
				list = (DragSortListView) getInstance().findViewById(R.id.artist_list);
				break;
			case R.id.sb_date:
				searchType = SEARCH_DATE_LIST;
				break;
			}
			searchHandler.onQueryTextSubmit(searchView.getQuery().toString());
			list.scrollToBeggining();
			pressedSearchBy.setSelected(false);
		} else if(v.getId() == R.id.sb_artist) {
			searchType = SEARCH_ARTIST_LIST;
			findViewById(R.id.search_list).setVisibility(View.INVISIBLE);
			findViewById(R.id.artist_list).setVisibility(View.VISIBLE);
			searchHandler.onQueryTextSubmit(searchView.getQuery().toString());
		}
		pressedSearchBy = (MenuButton) v;
		pressedSearchBy.setSelected(true);
	}

	/**
	 * The settings button toggles admin: outside admin it asks for credentials, and inside admin
	 * it closes the menu.
	 */
	public void settingsPressed(View v) {
		if (selectedMenu != ADMIN) {
			Dialogs.showAdminAuthDialog();
		} else {
			closeAdmin(v);
		}
	}

	public void updateLogo(View v) {
		if (!isOnline()) {
			Dialogs.showInternetErrorDialog();
		} else {
			Dialogs.showDownloadingDialog();
			// The download and the file write run in doInBackground; any failure, including a
			// failed decode, returns false and shows the error dialog.
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					Boolean b;
					try {
						URL logoUrl = new URL(barLogin.getLogoUrl());
						Bitmap bitmap;
						try (InputStream in = logoUrl.openConnection().getInputStream()) {
							bitmap = BitmapFactory.decodeStream(in);
						}
						// The bitmap is saved as logo.png, the file getLogo reads.
						try (FileOutputStream out = openFileOutput("logo.png", MODE_PRIVATE)) {
							bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
						}
						b = true;
					} catch (Exception e) {
						e.printStackTrace();
						b = false;
					}
					return b;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					Dialogs.dismissDownloadingDialog();
					if (result) {
						Dialogs.showFinishedUpdateDialog();
					} else {
						Dialogs.showDownloadErrorDialog(false);
					}
				}
			}.execute();
		}
	}

	/**
	 * Shows the downloading dialog and leaves the rest to UpdateDataBaseThread.
	 */
	public void updateDatabase(View v) {
		if (!isOnline()) {
			Dialogs.showInternetErrorDialog();
		} else {
			Dialogs.showDownloadingDialog();
			new UpdateDataBaseThread().execute();
		}
	}

	public void wifiSettings(View v) {
		startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS),
				0);
	}

	public void closeAdmin(View v) {
		hideKeyboard(null);
		goBack();
	}

	/**
	 * Hides the search overlay and replays a tap on the remembered button; onClick then opens that
	 * menu, since it differs from the current one.
	 */
	public void goBack() {
		findViewById(R.id.search).setVisibility(View.INVISIBLE);
		findViewById(R.id.menu).setVisibility(View.VISIBLE);
		if (previousButton != null)
			onClick(previousButton);
	}
	
	public void exitMySongs() {
		if (selectedMenu == SONGS)
			goBack();
	}

	/**
	 * Starts an ACTION_MAIN launcher intent in a new task; this activity is not finished.
	 */
	public void quit(View v) {
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_LAUNCHER);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
	}

	/**
	 * Only replaces barLogin; the Admin constructor decides what the login does.
	 */
	public void tryLogin(String login, String password) {
		barLogin = new Admin(login, password);
	}

	public void loginPressed(View v) {
		UsersManager.askFacebookLogin();
	}

	public void assistencePressed(View v) {
		if (BluetoothManager.isConnected())
			Dialogs.showAssistanceDialog();
		else
			Dialogs.showPlayerNotSelectedDialog();
		// If the keyboard is up, focus goes back to the search field after the dialog is shown.
		if (findViewById(R.id.keyboard).getVisibility() == View.VISIBLE)
			searchView.requestFocus();
	}

	public void refreshAdmin(View v) {
		// Online with an account: refreshes the account in doInBackground and then rebuilds the
		// admin menu. Online without an account: asks for credentials. Offline: rebuilds the menu
		// from what is cached.
		if (isOnline() && barLogin != null) {
			new ExecuteInMainThread() {
				@Override
				protected void onPreExecute() {
					Dialogs.showLoadingDialog();
				}

				@Override
				protected Void doInBackground(Object... params) {
					barLogin.refresh();
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					Dialogs.dismissLoadingDialog();
					openMenu(ADMIN);
				}
			}.execute();
		} else if (isOnline()) {
			Dialogs.showAdminAuthDialog();
		} else {
			openMenu(ADMIN);
		}
	}

	public void connectionPressed(View v) {
		Button b = (Button) findViewById(R.id.btn_connection);
		String connect = getResources().getString(R.string.connect_button);
		// The button's label decides the action, so it must match the connection state set by
		// connectedTo and disconnect.
		if (b.getText().toString().equals(connect))
			BluetoothManager.searchClient();
		else{
			// Sets the current player name again before the disconnect screen update; what that
			// call does beyond that is up to BluetoothManager.
			BluetoothManager.setPlayerName(BluetoothManager.getPlayerName());
			disconnect();
		}	
	}
	
	public void disconnect() {
		((ImageView) findViewById(R.id.conn_icon)).setBackgroundResource(R.drawable.disconnected);
		((CustomTextView)findViewById(R.id.conn_status)).setText("Not connected");
		Button b = (Button) findViewById(R.id.btn_connection);
		// The status views are used without a check, but the connection button and the spinner are
		// checked for null, since they may not be on screen.
		if (b != null) {
			b.setText(R.string.connect_button);
			findViewById(R.id.remove_player).setEnabled(true);
			findViewById(R.id.name_spinner).setEnabled(true);
		}
	}

	public void connectedTo(String player) {
		((ImageView) findViewById(R.id.conn_icon)).setBackgroundResource(R.drawable.connected);
		((CustomTextView)findViewById(R.id.conn_status)).setText("Connected to " + player);
		Button b = (Button) findViewById(R.id.btn_connection);
		if (b != null) {
			b.setText(R.string.disconnect_button);
			findViewById(R.id.remove_player).setEnabled(false);
			findViewById(R.id.name_spinner).setEnabled(false);
		}
	}

	public void editPlayersList(View v) {
		if (v.getId() == R.id.remove_player) {
			Dialogs.showConfirmRemovePlayerDialog();
		} else {
			Dialogs.showInputNewPlayerDialog();
		}
	}

	public void addToPlayersList(String name) {
		String selected = name; 
		// When connected, the spinner keeps the player already selected; otherwise the new name
		// becomes the selection.
		if(BluetoothManager.isConnected())
			selected = (String) spinner.getSelectedItem();
		playerList.add(name);
		// Only the names are sorted, so --NONE-- stays at index 0.
		Collections.sort(playerList.subList(1, playerList.size()));
		spinner.setAdapter(adapter);
		// Rebuilds the newline-joined list without "--NONE--", e.g. [--NONE--, A, B] becomes
		// "A\nB", and stores it on the bar account.
		String list = "";
		if(playerList.size() > 1){
			list = playerList.get(1);
			if(playerList.get(1).equals(selected)){
				spinner.setSelection(1);
			}
			for (int i = 2; i < playerList.size(); i++){
				list += "\n" + playerList.get(i);
				if(playerList.get(i).equals(selected))
					spinner.setSelection(i);
			}
		}
		barLogin.setPlayersList(list);
	}

	public void removeCurrentPlayer() {
		// Removes the selected row, stores the rest in the same newline form and resets the
		// spinner to index 0.
		int index = spinner.getSelectedItemPosition();
		playerList.remove(index);
		spinner.setAdapter(adapter);
		String list = "";
		if(playerList.size() > 1){
			list = playerList.get(1);
			for (int i = 2; i < playerList.size(); i++)
				list += "\n" + playerList.get(i);
		}
		spinner.setSelection(0);
		barLogin.setPlayersList(list);
	}
	
	public void hideLanguages(){
		PredicateLayout pl = (PredicateLayout) findViewById(R.id.languages);
		for(int i = 0; i < pl.getChildCount(); i++){
			View child = pl.getChildAt(i);
			// Child i of the language layout is shown only when Database.SONGS_NAME_LIMIT[i] is
			// set, so the children must line up by index with that array.
			boolean isOnDataBase = Database.SONGS_NAME_LIMIT[i] != null;
			child.setVisibility(isOnDataBase ? View.VISIBLE: View.GONE);
		}
	}

	/**
	 * Links the SearchView to the search thread and keeps the search overlay in step with whether
	 * the view is open or collapsed.
	 */
	public class SearchHandler implements SearchView.OnQueryTextListener,
			View.OnLayoutChangeListener {
		public Activity mainActivity;
		private boolean wasIconified = true;

		public SearchHandler(Activity mainActivity) {
			this.mainActivity = mainActivity;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			// A submit runs the same query as a text change and then hides the keyboard; returning
			// false leaves the SearchView's default handling on.
			onQueryTextChange(query);
			hideKeyboard(findViewById(R.id.keyboard));
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			int language = CustomTextView.getLanguage();
			// Artist searches read the "art_genres" button group, all other modes read "genres";
			// language and genres go to the thread with the text and mode.
			String genres = CustomTextView.getGenres(searchType == SEARCH_ARTIST_LIST ? "art_genres" : "genres");
			searchThread.addQuery(newText, language, genres, searchType);
			pressedSearchBy.setSelected(true);
			return false;
		}

		@Override
		public void onLayoutChange(View v, int left, int top, int right,
				int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			// Collapsing returns to the previous menu only when search was open and the previous
			// button is still the one pressed; otherwise it just swaps the overlay for the menu
			// area.
			if (searchView.isIconified()) {
				if (!wasIconified && previousButton == pressedButton) {
					goBack();
				} else {
					findViewById(R.id.search)
							.setVisibility(View.INVISIBLE);
					findViewById(R.id.menu).setVisibility(View.VISIBLE);
				}
				wasIconified = true;
				searchView.setQuery("", false);
			} else if (wasIconified) {
				wasIconified = false;
			} else {
				previousButton = pressedButton;
				openMenu(SEARCH);
			}
		}
	}

	// Resizes the search lists depending on whether the soft keyboard is shown.
	private class SoftKeyboardHandler implements
			ViewTreeObserver.OnGlobalLayoutListener {
		/**
		 * Two fixed sets of layout params are built once and reused, so resizeLists can tell them
		 * apart by reference.
		 */
		private final View activityRootView;
		private final RelativeLayout.LayoutParams shown;
		private final RelativeLayout.LayoutParams hiden;

		public SoftKeyboardHandler(View root) {
			activityRootView = root;
			RelativeLayout.LayoutParams old = (RelativeLayout.LayoutParams)findViewById(R.id.artist_list).getLayoutParams();
			// Both heights are chosen from the artist list's width in the main layout, and the
			// margins keep that list's left margin.
			shown = new RelativeLayout.LayoutParams(old.width, old.width == 580 ? 220 : 210);
			hiden = new RelativeLayout.LayoutParams(old.width, old.width == 580 ? 455 : 430);
			shown.setMargins(old.leftMargin, 132, 0, 0);
			hiden.setMargins(old.leftMargin, 132, 0, 0);
		}

		@Override
		public void onGlobalLayout() {
			Rect r = new Rect();
			activityRootView.getWindowVisibleDisplayFrame(r);
			// The difference between the root height and the visible frame shows whether the
			// keyboard is open; e.g. a root of 800 with 450 visible gives 350, over 100, so the
			// lists shrink.
			int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
			if (heightDiff > 100) {
				findViewById(R.id.keyboard).setVisibility(View.VISIBLE);
				resizeLists(shown);
			} else {
				findViewById(R.id.keyboard).setVisibility(View.INVISIBLE);
				resizeLists(hiden);
			}
		}

		// Setting the params again would ask for another layout, and so on without end.
		private void resizeLists(RelativeLayout.LayoutParams params) {
			// The comparison is by reference against the two cached objects, so params are set
			// only when switching between the shown and hidden sets.
			if (findViewById(R.id.search_list).getLayoutParams() != params) {
				findViewById(R.id.search_list).setLayoutParams(params);
				findViewById(R.id.artist_list).setLayoutParams(params);
			}
		}
	}
}
