package com.valrivio.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.valrivio.facebook.UsersManager;

import backend.BarBackend;
import player.KaraokePlayer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Drives MainActivity as a person would, and waits for what its threads bring back. */
class Screen {

	static MainActivity launch() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForMenu(activity);
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		waitForMenu(activity);
	}

	/** openMenu attaches the layout later, from an AsyncTask; waits until the menu area holds it. */
	static void waitForMenu(MainActivity activity) {
		waitFor("the menu", () -> ((ViewGroup) activity.findViewById(R.id.menu)).getChildCount() > 0);
	}

	/** Idles the main looper until the condition holds, for ten seconds at most. */
	static void waitFor(String what, BooleanSupplier condition) {
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("Timed out waiting for " + what);
	}

	static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null
				: String.valueOf(shadowOf(dialog).getMessage());
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static boolean visible(MainActivity activity, int id) {
		View view = activity.findViewById(id);
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	/** The content of the popup on screen, or null. */
	static View popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup != null && popup.isShowing() ? popup.getContentView() : null;
	}

	/** Clicks the button of that text in the view. */
	static void press(View view, String text) {
		ArrayList<View> found = new ArrayList<View>();
		view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		idle();
	}

	static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED) : null);
	}

	static SharedPreferences preferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity",
				Context.MODE_PRIVATE);
	}

	/** Settings, then the admin dialog's login and password, then OK. */
	static void adminLogin(MainActivity activity, String login, String password) {
		click(activity, R.id.settings);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup form = (ViewGroup) dialog.findViewById(android.R.id.custom);
		List<View> edits = views(form, view -> view instanceof EditText);
		((EditText) edits.get(0)).setText(login);
		((EditText) edits.get(1)).setText(password);
		answer(DialogInterface.BUTTON_POSITIVE);
	}

	/** Clicks a button of the dialog on screen. */
	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/** The views under the root, the root included, that the test picks, in layout order. */
	static List<View> views(View root, Predicate<View> wanted) {
		List<View> found = new ArrayList<View>();
		if (wanted.test(root))
			found.add(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(views(((ViewGroup) root).getChildAt(i), wanted));
		return found;
	}

	/** Offline, the stored admin login opens the admin screen. */
	static void openAdminOffline(MainActivity activity) {
		setOnline(false);
		adminLogin(activity, "test", "teste123456");
		setOnline(true);
		waitFor("the admin screen", () -> activity.findViewById(R.id.name_spinner) != null);
	}

	/**
	 * The staff's way to connect: the player chosen in the admin spinner, connect, and the player
	 * answers discovery.
	 */
	static KaraokePlayer connect(MainActivity activity, String name) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		KaraokePlayer player = new KaraokePlayer(name);
		openAdminOffline(activity);
		Spinner spinner = (Spinner) activity.findViewById(R.id.name_spinner);
		for (int i = 0; i < spinner.getCount(); i++)
			if (spinner.getItemAtPosition(i).equals(name))
				spinner.setSelection(i);
		idle();
		click(activity, R.id.btn_connection);
		assertEquals("Searching for " + name + "...", progressMessage());
		assertTrue(player.answerDiscovery(activity));
		waitFor("the connection", () -> text(activity, R.id.conn_status).equals("Connected to " + name));
		return player;
	}

	static String progressMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof ProgressDialog && dialog.isShowing()
				? String.valueOf(shadowOf((ProgressDialog) dialog).getMessage()) : null;
	}

	/** Launched with the bar's player KARAOKE-MAIN connected, back on the remote. */
	static KaraokePlayer launchConnected() {
		preferences().edit().putString("bt_names", "KARAOKE-MAIN").commit();
		KaraokePlayer player = connect(launch(), "KARAOKE-MAIN");
		click(MainActivity.getInstance(), R.id.settings);
		return player;
	}

	/** Waits for the player to report the state. */
	static void expect(KaraokePlayer player, String state) {
		waitFor(state, () -> player.state().contains(state));
	}

	/** Reserves each number on the numpad. */
	static void reserve(MainActivity activity, String... numbers) {
		for (String number : numbers) {
			dial(activity, number);
			click(activity, R.id.rsv);
		}
	}

	/** Presses the numpad keys of the number. */
	static void dial(MainActivity activity, String number) {
		for (char digit : number.toCharArray())
			click(activity, activity.getResources().getIdentifier("numpad_" + digit, "id",
					activity.getPackageName()));
	}

	static int background(MainActivity activity, int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static BarBackend backend;

	/** The bar backend's replacement on a free loopback port; Admin is pointed at it. */
	static BarBackend backend() {
		if (backend == null) {
			try {
				backend = new BarBackend(0, Paths.get("stubs/backend/data"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("backend.url", backend.apiUrl());
		}
		return backend;
	}

	/** Online login of the bar's account; the admin screen opens. */
	static MainActivity openAdmin(String login, String password) {
		MainActivity activity = launch();
		adminLogin(activity, login, password);
		waitFor("the admin screen", () -> activity.findViewById(R.id.name_spinner) != null);
		return activity;
	}

	static List<String> players(MainActivity activity) {
		Spinner spinner = (Spinner) activity.findViewById(R.id.name_spinner);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < spinner.getCount(); i++)
			names.add((String) spinner.getItemAtPosition(i));
		return names;
	}

	static void waitForMessage(String message) {
		waitFor(message, () -> message.equals(dialogMessage()));
	}

	/** The sign-in stand-in is handed this account, then the guest presses SIGN IN. */
	static void signIn(MainActivity activity, String id, String name, String gender, String birthday) {
		System.setProperty("signin.account", String.format(
				"{\"id\":\"%s\",\"name\":\"%s\",\"gender\":\"%s\",\"birthday\":\"%s\"}",
				id, name, gender, birthday));
		press(activity.findViewById(R.id.users_scroll_view).getRootView(), "SIGN IN");
		waitFor(name + " signed in", () -> UsersManager.hasUsers()
				&& id.equals(UsersManager.getActiveUser().getId()) && progressMessage() == null);
	}
}
