/*
 * Represents one logged-in account as a Facebook session subclass with a small framed avatar
 * thumbnail. init opens the forced login dialog and builds the frame. After login, showUserPicture
 * requests the "me" profile through AsyncFacebookRunner, and its listener fills id, name, gender
 * and age, activates the user on the main thread and downloads the avatar. setActive swaps in this
 * user's saved facebook.com cookie and refreshes the main screen's user panel through
 * fillSongsMenu. init must run before any method that touches frame, image or context, since they
 * are null until then.
 */
package com.valrivio.facebook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.valrivio.karaoke.Dialogs;
import com.valrivio.karaoke.ImageHelper;
import com.valrivio.karaoke.MainActivity;
import com.valrivio.karaoke.R;
import com.valrivio.thread.ExecuteInMainThread;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends Facebook {
	private static String FB_TAG = User.class.getName();
	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private Context context;
	private RelativeLayout frame;
	/**
	 * Static, so this single 42x42 pixel params object is shared by every user's frame.
	 */
	private static final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(42,42);
	/**
	 * Stays null until the profile request completes; setActive passes it to loadPlaylist.
	 */
	private String id = null;
	private String name = "";
	private String gender = "";
	private String age = "";
	/**
	 * Null means no previous visit was recorded, and fillSongsMenu then shows the first-time
	 * welcome text.
	 */
	private String lastAccess = null;
	/**
	 * facebook.com cookie captured by saveCookie and written back by setActive(true), so each user
	 * keeps a separate web session when switching.
	 */
	private String cookie;
	private Bitmap avatar;
	private ImageView image;
	/**
	 * Created only when init gets a login listener; without it, showUserPicture makes no profile
	 * request.
	 */
	private AsyncFacebookRunner mAsyncRunner;

	public User() {
		super(APP_ID);
	}

	@Override
	public String toString() {
		return name;
	}

	public void init(Activity mActivity, DialogListener loginDialogListener) {
		context = mActivity.getApplicationContext();
		// Stored cookies are cleared first so the login dialog does not reuse the web session of a
		// user already logged in.
		Util.clearCookies(context);
		image = new ImageView(mActivity);
		if (loginDialogListener != null) {
			// An empty permission list plus FORCE_DIALOG_AUTH makes the SDK show its web dialog,
			// and the outcome goes to loginDialogListener.
			authorize(mActivity, new String[] {}, Facebook.FORCE_DIALOG_AUTH,
					loginDialogListener);
			mAsyncRunner = new AsyncFacebookRunner(this);
		}
		frame = new RelativeLayout(mActivity);
		// The image is the frame's only child and is centered inside the bordered 42x42 box.
		frame.addView(image);
		frame.setLayoutParams(params);
		frame.setGravity(Gravity.CENTER);
		frame.setBackgroundResource(R.drawable.border);
	}

	public void setOnClickListener(View.OnClickListener ocl) {
		image.setOnClickListener(ocl);
	}
	
	public void showUserPicture() {
		image.setBackgroundResource(R.drawable.facebook_blank_user);
		frame.setVisibility(View.VISIBLE);
		// The placeholder and frame appear at once; the loading dialog opened here is closed by
		// requestFailed on every error path.
		if (mAsyncRunner != null) {
			Dialogs.showLoadingDialog();
			mAsyncRunner.request("me", new MyRequestListener());
		}
	}

	/**
	 * Must run while the web view still holds this account's login cookie, which setActive later
	 * writes back.
	 */
	public void saveCookie() {
		CookieSyncManager.createInstance(context);
		cookie = CookieManager.getInstance().getCookie("facebook.com");
	}

	public void setActive(boolean value) {
		// Restores this user's cookie before loading the playlist for id and redrawing the panel;
		// false only removes the highlight border.
		if (value) {
			CookieSyncManager.createInstance(context);
			CookieManager.getInstance().setCookie("facebook.com", cookie);
			frame.setBackgroundResource(R.drawable.border);
			MainActivity.getInstance().loadPlaylist(id);
			fillSongsMenu();
		} else {
			frame.setBackgroundResource(0);
		}
	}

	public void fillSongsMenu() {
		ImageView v = (ImageView) MainActivity.getInstance().findViewById(R.id.avatar);
		// Does nothing when the main layout has no avatar view.
		if (v != null) {
			//Mostramos la imagen de usuario
			((View)v.getParent()).setVisibility(View.VISIBLE);
			((View)v.getParent()).setBackgroundResource(R.drawable.border);
			// Falls back to the large blank picture while the download is pending or after it
			// failed.
			if (avatar != null) {
				v.setImageBitmap(ImageHelper.getRoundedBitmap(avatar, 96, 96, 10));
			} else {
				v.setBackgroundResource(R.drawable.facebook_blank_user_large);
			}
			((View)v.getParent()).setBackgroundResource(R.drawable.border);
			//Fijamos datos
			((TextView) MainActivity.getInstance().findViewById(R.id.user_name)).setText(name);
			// Joins gender and age with " / " only when both are non-empty: "male" and "30" give
			// "male / 30", while "male" and "" give "male".
			String info = gender;
			info += (info.length()>0 && age.length()>0) ? " / " : ""; 
			info += age;
			((TextView) MainActivity.getInstance().findViewById(R.id.user_info)).setText(info);
			if (lastAccess != null) {
				((TextView) MainActivity.getInstance().findViewById(R.id.welcome)).setText("WELCOME BACK!!");
				((TextView) MainActivity.getInstance().findViewById(R.id.last_access)).setText("YOUR LAST VISIT WAS " + lastAccess + " ");
			} else {
				((TextView) MainActivity.getInstance().findViewById(R.id.welcome)).setText("WELCOME!!");
				((TextView) MainActivity.getInstance().findViewById(R.id.last_access)).setText("");
			}
			//Podemos desloguear
			MainActivity.getInstance().findViewById(R.id.logout).setVisibility(View.VISIBLE);
		}
	}

	public RelativeLayout getFrame() {
		return frame;
	}

	public String getId() {
		return id;
	}
	
	/**
	 * Stores the visit text and redraws the user panel immediately.
	 */
	public void setLastAccess(String lastAccess) {
		this.lastAccess = lastAccess;
		Log.i("USER", "Last Access: " + lastAccess);
		fillSongsMenu();
	}

	/**
	 * Handles the "me" Graph response; parse errors and every failure callback route to
	 * requestFailed.
	 */
	private class MyRequestListener implements AsyncFacebookRunner.RequestListener {
		public void onComplete(String response, Object state) {
			try {
				JSONObject obj = Util.parseJson(response);
				// optString yields an empty string for missing keys, so id, name and gender are
				// never null after parsing.
				id = obj.optString("id");
				name = obj.optString("name");
				gender = obj.optString("gender");
				age = calculeAge(obj.optString("birthday"));
				// setActive touches views, so it is posted to the main thread instead of running
				// in this callback.
				new ExecuteInMainThread() {
					@Override
					protected void onPostExecute(Void result) {
						setActive(true);
					}
				}.execute();
				Log.i(FB_TAG, name + " (" + id +")");
				// The id is reported to MainActivity right away, while setActive(true) runs later
				// on the main thread.
				MainActivity.getInstance().userLogged(id);
				downloadAvatar(id, image);
			} catch (FacebookError e) {
				e.printStackTrace();
				requestFailed();
			} catch (JSONException e) {
				e.printStackTrace();
				requestFailed();
			}
		}

		/** Closes the loading dialog that showUserPicture opened, on the main thread. */
		private void requestFailed() {
			new ExecuteInMainThread() {
				@Override
				protected void onPostExecute(Void result) {
					Dialogs.dismissLoadingDialog();
				}
			}.execute();
		}

		/**
		 * Reads a two-digit month at 0, day at 3 and four-digit year at 6 from exactly ten
		 * characters; null, other lengths and future birthdays give an empty string. Age is the
		 * year difference, minus one when the birth month, or the day within the same month, is
		 * still ahead: birth month 7 with current month 6 gives the difference minus one.
		 */
		public String calculeAge(String birthday) {
			Log.i("Admin", "birthday: " + birthday);
			String s = "";
			if (birthday != null && birthday.length() == 10) {
				int m = Integer.parseInt(birthday.substring(0, 2));
				int d = Integer.parseInt(birthday.substring(3, 5));
				int y = Integer.parseInt(birthday.substring(6));
				Calendar now = Calendar.getInstance();
				Calendar dob = Calendar.getInstance();
				// Calendar months are zero-based, so dob gets m - 1; it is only used for the
				// "after now" test, while the age math below compares m against now's month plus
				// one.
				dob.set(y, m - 1, d);
				if (dob.after(now)) {
					s = "";
				} else {
					int year1 = now.get(Calendar.YEAR);
					int year2 = y;
					int month1 = now.get(Calendar.MONTH) + 1;
					int month2 = m;
					int day1 = now.get(Calendar.DAY_OF_MONTH);
					int day2 = d;
					int age = year1 - year2;
					if (month2 > month1) {
						age--;
					} else if (month1 == month2) {
						if (day2 > day1) {
							age--;
						}
					}
					s = String.valueOf(age);
				}
			}
			return s;
		}

		/**
		 * Transport and API failures only close the loading dialog; the frame keeps its blank
		 * picture.
		 */
		public void onIOException(IOException e, Object state) {
			requestFailed();
		}

		public void onFileNotFoundException(FileNotFoundException e, Object state) {
			requestFailed();
		}

		public void onMalformedURLException(MalformedURLException e, Object state) {
			requestFailed();
		}

		public void onFacebookError(FacebookError e, Object state) {
			requestFailed();
		}

		/**
		 * Download the users FB photo and show it on the layout view.
		 */
		private synchronized void downloadAvatar(final String USER_ID, final ImageView fbUserAvatar) {
			// The fetch runs in doInBackground; onPostExecute runs on the main thread, stores the
			// bitmap and updates both the large panel view and the 40x40 thumbnail.
			AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
				@Override
				public Bitmap doInBackground(Void... params) {
					Bitmap fbAvatarBitmap = null;
					URL fbAvatarUrl;
					try {
						fbAvatarUrl = new URL("http://graph.facebook.com/"
								+ USER_ID + "/picture?width=96&height=96");
						try (InputStream in = fbAvatarUrl.openConnection().getInputStream()) {
							fbAvatarBitmap = BitmapFactory.decodeStream(in);
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Null when the URL or the read fails, or when decodeStream cannot decode the
					// data.
					return fbAvatarBitmap;
				}
				@Override
				protected void onPostExecute(Bitmap result) {
					// avatar is stored even when null, so fillSongsMenu then shows the large blank
					// picture.
					avatar = result;
					ImageView v = (ImageView) MainActivity.getInstance().findViewById(R.id.avatar);
					if (v != null) {
						v.setImageBitmap(ImageHelper.getRoundedBitmap(result, 96, 96, 10));
					}
					// On a failed download the thumbnail keeps its blank background.
					if (fbUserAvatar != null && result != null) {
						fbUserAvatar.setImageResource(0);
						fbUserAvatar.setImageBitmap(Bitmap.createScaledBitmap(result, 40, 40, false));
					}
				}
			};
			task.execute();
		}

	}
}
