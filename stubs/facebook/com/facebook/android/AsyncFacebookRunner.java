/*
 * STAND-IN for the sign-in service's request runner: answers a request ("me") with the signed-in account's
 * profile JSON on its own thread, as the service would.
 */
package com.facebook.android;

public class AsyncFacebookRunner {
	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(final String graphPath, final RequestListener listener) {
		new Thread() {
			public void run() {
				listener.onComplete(facebook.account, null);
			}
		}.start();
	}

	public interface RequestListener {
		void onComplete(String response, Object state);
	}
}
