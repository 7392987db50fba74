/*
 * STAND-IN for the sign-in service's Android SDK (the service cannot be reached here). Only the
 * members the app calls. authorize answers later on the main thread, as the sign-in dialog
 * would: onComplete for the account this run was handed in the system property
 * "signin.account" (the profile JSON: id, name, gender, birthday MM/DD/YYYY), onCancel when
 * none was handed. Like the service's web dialog, a sign-in leaves the service's cookie.
 */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {
	public static final int FORCE_DIALOG_AUTH = -1;

	String account;

	public Facebook(String appId) {
	}

	public void authorize(Activity activity, String[] permissions, int activityCode,
			final DialogListener listener) {
		account = System.getProperty("signin.account");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (account == null) {
					listener.onCancel();
					return;
				}
				try {
					CookieManager.getInstance().setCookie("facebook.com",
							"c_user=" + new JSONObject(account).getString("id"));
					listener.onComplete(new Bundle());
				} catch (JSONException e) {
					listener.onError(new DialogError(e.getMessage()));
				}
			}
		});
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
