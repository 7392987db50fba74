/*
 * Static lists of listeners that broadcast sign-in results: every registered AuthListener hears
 * each success or failure, in the order it was added.
 */
package com.valrivio.facebook;

import java.util.LinkedList;

/**
 * Tells the registered listeners when a sign-in succeeds or fails.
 */
public class SessionEvents {

	/**
	 * LinkedList keeps duplicates, so a listener added twice is called twice.
	 */
	private static final LinkedList<AuthListener> authListeners = new LinkedList<AuthListener>();
	private static final LinkedList<LogoutListener> logoutListeners = new LinkedList<LogoutListener>();

	public static void addAuthListener(AuthListener listener) {
		authListeners.add(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		logoutListeners.add(listener);
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : authListeners)
			listener.onAuthSucceed();
	}

	/**
	 * The error text is passed unchanged to every AuthListener's onAuthFail.
	 */
	public static void onLoginError(String error) {
		for (AuthListener listener : authListeners)
			listener.onAuthFail(error);
	}

	public interface AuthListener {
		void onAuthSucceed();

		void onAuthFail(String error);
	}

	public interface LogoutListener {
		void onLogoutBegin();

		void onLogoutFinish();
	}
}
