/*
 * Keeps the static list of logged-in users, their thumbnails in a horizontal strip, and which one
 * is active. askFacebookLogin creates a pending User and opens its login dialog;
 * LoginDialogListener forwards the result to SessionEvents. SessionListener, registered there by
 * init, adds the pending user to the list and strip, requests its profile, saves its cookie and
 * makes it active. changeUser and logoutActiveUser deactivate the old user before activating the
 * next.
 */
package com.valrivio.facebook;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.valrivio.karaoke.Dialogs;
import com.valrivio.karaoke.MainActivity;
import com.valrivio.karaoke.R;

import java.util.ArrayList;

public class UsersManager {
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	/**
	 * Order matches the thumbnails in usersArea; indexes in this list are what the click handlers
	 * pass to changeUser.
	 */
	static ArrayList<User> users = new ArrayList<User>();
	static HorizontalScrollView horizontalScrollView;
	private static User activeUser;
	/**
	 * User whose login dialog is open; it joins users only in onAuthSucceed.
	 */
	private static User newUser;
	private static LinearLayout usersArea;
	private static Context context;

	private static SessionListener mSessionListener = new SessionListener();

	public static void changeUser(int userInd) {
		// Out-of-range indexes are ignored; activeUser must be non-null here since it is
		// deactivated first.
		if (userInd >= 0 && userInd < users.size()) {
			activeUser.setActive(false);
			activeUser = users.get(userInd);
			activeUser.setActive(true);
		}
	}

	public static void init(Context context) {
		usersArea = ((LinearLayout) MainActivity.getInstance().findViewById(R.id.users));
		horizontalScrollView = ((HorizontalScrollView) MainActivity.getInstance().findViewById(R.id.users_scroll_view));
		SessionEvents.addAuthListener(mSessionListener);
		SessionEvents.addLogoutListener(mSessionListener);
		UsersManager.context = context;
	}
	public static User getActiveUser() {
		return activeUser;
	}

	/**
	 * True while any user is logged in, since activeUser is cleared only when the list empties.
	 */
	public static boolean hasUsers() {
		return activeUser != null;
	}

	public static void logoutActiveUser() {
		int userInd = users.indexOf(activeUser);
		// If activeUser is not in the list, nothing happens.
		if (userInd >= 0) {
			activeUser.setActive(false);
			usersArea.removeView(activeUser.getFrame());
			users.remove(userInd);
			if (users.size()>0) {
				// The first remaining user becomes active, not the neighbour of the removed one.
				activeUser = users.get(0);
				activeUser.setActive(true);
			} else {
				MainActivity.getInstance().clearSongsMenu();
				activeUser = null;
				MainActivity.getInstance().exitMySongs();
			}
		}
	}

	public static void askFacebookLogin() {
		if (!MainActivity.getInstance().isOnline()) {
			Dialogs.showInternetErrorDialog();
		} else {
			newUser = new User();
			newUser.init(MainActivity.getInstance(), new LoginDialogListener());
		}		
	}

	private final static class LoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			SessionEvents.onLoginSuccess();
		}

		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		/**
		 * Cancelling leaves newUser out of the list; the next login attempt replaces it.
		 */
		public void onCancel() {
			MainActivity.getInstance().exitMySongs();
		}
	}

	final static class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {
		private SessionListener() {
		}

		public void onAuthSucceed() {
			try {
				users.add(newUser);
				usersArea.addView(newUser.getFrame());
				// Captured in a final local because newUser is overwritten by the next login; the
				// index is looked up at click time so earlier removals don't shift it.
				final User user = newUser;
				newUser.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						UsersManager.changeUser(users.indexOf(user));
					}
				});
				newUser.showUserPicture();
				newUser.saveCookie();
				// setActive(true) for the new user comes later from its profile callback, so here
				// only the previous user is switched off.
				if (activeUser != null) {
					activeUser.setActive(false);
				}
				activeUser = newUser;
				// The 100 ms delay lets the new frame be laid out before scrolling to the far
				// right.
				horizontalScrollView.postDelayed(
						new Runnable() {
							@Override
							public void run() {
								horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
							}
						}, 100L);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		public void onAuthFail(String error) {
		}

		public void onLogoutBegin() {
		}

		public void onLogoutFinish() {
			// Clears the stored session using the context given to init.
			SessionStore.clear(context);
		}
	}
}
