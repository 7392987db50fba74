/*
 * Builds the app's shared dialogs and toast once from the Context passed to init, then shows them
 * through static calls from other classes. init creates each CustomDialog through its Builder and
 * wires the buttons to BluetoothManager, UsersManager and MainActivity. The show and dismiss
 * methods rely on init having run, since the fields start null. One progress dialog, loading, is
 * reused for searching, connecting, loading and update progress, with each method changing only
 * its message; one generic dialog is reused the same way for plain messages.
 */
package com.valrivio.karaoke;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valrivio.admin.SHA1;
import com.valrivio.facebook.UsersManager;

public class Dialogs {
	
	private static boolean inited = false;
	private static CustomDialog btErrorAlert, facebookAlert, assistance, generic, playerName, adminDialog, removePlayer;
	private static ProgressDialog loading;
	
	private static Toast toast;
	
	@SuppressLint("ShowToast")
	public static void init(final Context context) {
		// The inited flag makes later calls do nothing, so the dialogs stay tied to the Context of
		// the first call.
		if(!inited) {
			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			builder.setMessage("An error occurred with the bluetooth connection.\nPlease turn on the bluetooth and try again or contact the staff.")
			       .setCancelable(false)
			       .setPositiveButton("Try to reconnect", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			               // Retrying starts a new search for the current player name. That shows
			               // the searching dialog again or, for a name shorter than 2 characters,
			               // only drops the connection.
			               BluetoothManager.searchClient();
			           }
			       })
			       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                           
                       }
                   });
			btErrorAlert = builder.create();
			
			inited = true;
			
			CustomDialog.Builder facebookBuilder = new CustomDialog.Builder(context);
			facebookBuilder.setMessage("You need to be signed in to manage your favorites.")
			       .setCancelable(false)
			       .setPositiveButton("Sign in with Facebook", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			               UsersManager.askFacebookLogin();
			           }
			       })
			       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                           // Declining to sign in also leaves the favourites screen through
                           // exitMySongs.
                           MainActivity.getInstance().exitMySongs();
                       }
                   });
			facebookAlert = facebookBuilder.create();
			
			CustomDialog.Builder assistanceBuilder = new CustomDialog.Builder(context);
			assistanceBuilder.setMessage("Do you want to request assistance?")
			       .setCancelable(false)
			       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			           // The confirmation appears only when send returned true, that is when
			           // connected; otherwise send shows its own error dialog.
			           if(BluetoothManager.send(Cmd.ASSISTANCE))
			        	   showMessage("You have requested assistance.\nPlease wait for our team.");
			           }
			       })
			       .setNegativeButton("No", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                           
                       }
                   });
			assistance = assistanceBuilder.create();
			
			CustomDialog.Builder generiBuilder = new CustomDialog.Builder(context);
			generiBuilder.setCancelable(false)
			       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   
			           }
			       });
			generic = generiBuilder.create();
			
			CustomDialog.Builder abuilder = new CustomDialog.Builder(context);
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setPadding(20, 10, 20, 10);
			final EditText login = new EditText(context);
			final EditText password = new EditText(context);
			login.setHint("Login");
			login.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			password.setHint("Password");
			// The text class combined with the password variation masks the typed characters.
			password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			ll.addView(login);
			ll.addView(password);
			
			login.setText("");
			password.setText("");
			
			abuilder.setView(ll);
			abuilder.setMessage("Admin area")
			       .setCancelable(false)
			       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   SharedPreferences sp = MainActivity.getInstance().getPreferences(Context.MODE_PRIVATE);
			        	   // The stored login and the SHA1 password hash come from the activity's
			        	   // private preferences, with built-in defaults used when nothing is
			        	   // stored.
			        	   String pass = sp.getString("pass", SHA1.getHash("teste123456")),
			        			   lp = sp.getString("login", "test");
			        	   
			        	   // A typed login is refused outright only when it differs from a stored
			        	   // login other than the default one. While the default is still stored,
			        	   // any typed login goes on to the next checks.
			        	   if (!lp.equals(login.getText().toString()) && !lp.equals("test")) {
			        	   		generic.setMessage("Login unauthorized.");
			        	   		generic.show();
			        	   } else {
			        		   // Offline, the check is local: the typed login must equal the
			        		   // stored one, and the SHA1 of the typed password must equal the
			        		   // stored hash. Online, the raw login and password go to
			        		   // MainActivity.tryLogin instead.
			        		   if (!MainActivity.getInstance().isOnline()) {
			        			   String inputPass = SHA1.getHash(password.getText().toString());
			        			   
			        			   if (!lp.equals(login.getText().toString())
			        					   || !pass.equals(inputPass)) {
			        				   showLoginFailedDialog();
			        			   }
			            		   else {
			            			   // A successful offline login opens settings by passing the
			            			   // settings view to MainActivity's click handler.
			            			   MainActivity.getInstance().onClick(MainActivity.getInstance().findViewById(R.id.settings));
			            		   }
			        		   }
			        		   else {
			        			   MainActivity.getInstance().tryLogin(login.getText().toString(), password.getText().toString());
			        		   }
			        	   }
	            		   
	            		   // The fields are cleared after every OK, successful or not, so the next
	            		   // opening starts empty.
	            		   login.setText("");
	            		   password.setText("");
	            		   login.requestFocus();
	            	   }
			        	   
		           })
			      .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialog, int id) {
				    	   login.setText("");
		            	   password.setText("");
		            	   login.requestFocus();
		           }
		       });
			
			adminDialog = abuilder.create();
			
			CustomDialog.Builder removePlayerB = new CustomDialog.Builder(context);
			
			removePlayerB.setTitle("Remove Player");
			removePlayerB.setMessage("Are you sure you want to remove this name from the list of Players?");
			removePlayerB.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					MainActivity.getInstance().removeCurrentPlayer();
				}
			});
			
			removePlayerB.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			removePlayer = removePlayerB.create();
			
			CustomDialog.Builder nameb = new CustomDialog.Builder(context);
			
			nameb.setTitle("Add new Player");
			nameb.setMessage("Type the new player's bluetooth name:");
			
			final EditText input = new EditText(context);
			nameb.setView(input);

			nameb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
			    	String value = input.getText().toString();

			    	// An empty name is ignored, and the field is cleared either way for the next
			    	// use.
			    	if(value.length() > 0)
			    		MainActivity.getInstance().addToPlayersList(value);
			    	
			    	input.setText("");
			    }
			});

			nameb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
			        input.setText("");
			    }
			});

			playerName = nameb.create();
			
			// The user cannot cancel loading, so each flow that shows it has to dismiss it, as
			// finishedConnecting and showBluetoothErrorDialog do.
			loading = new CustomDialog.CustomProgressDialog(context);
			loading.setCancelable(false);
			
			// The toast is made once with empty text and given new text by showNotification.
			toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
	}
	
	public static void showBluetoothErrorDialog() {
		// Any searching or connecting progress is cleared first, so the error dialog is not left
		// behind it.
		if(loading != null)
			loading.dismiss();
		
		btErrorAlert.show();
	}
	
	public static void showInternetErrorDialog() {
		showMessage("You need to be connected to the internet.");
	}

	public static void showNotSignedInDialog() {
		facebookAlert.show();
	}
	
	public static void showAssistanceDialog() {
		assistance.show();
	}
	
	public static void showAdminAuthDialog() {
		adminDialog.show();
	}
	
	public static void showLoadingDialog() {
		loading.setMessage("Loading...");
		loading.show();
	}
	
	public static void dismissLoadingDialog() {
		loading.dismiss();
	}
	
	public static void showSearchingDialog(String player) {
		loading.setMessage("Searching for " + player + "...");
		loading.show();
	}
	
	public static void showConnectingDialog(String playerFullName) {
		// Only the text of the loading dialog changes; show is not called.
		loading.setMessage("Trying to connect with " + playerFullName + "...");
	}
	
	public static void dismissConnectingDialog() {
		loading.dismiss();
	}
	
	public static void showDownloadingDialog() {
		loading.setMessage("Downloaded: 0 MB");
		loading.show();
	}
	
	public static void dismissInstallingDialog() {
		loading.dismiss();
	}
	
	public static void dismissDownloadingDialog() {
		loading.dismiss();
	}
	
	public static void updateDownloadingDialog(int kb) {
		// kb is divided by 1000, not 1024, so 2500 shows "Downloaded: 2.5 MB".
		loading.setMessage("Downloaded: " + (kb / 1000.0) + " MB");
	}
	
	public static void showInstallingDialog() {
		// Changes only the text of the download dialog, which stays open.
		loading.setMessage("Installing update...");
	}
	
	public static void showFinishedUpdateDialog() {
		showMessage("Update sucessfully installed!");
	}
	
	public static void showDownloadErrorDialog(boolean link) {
		// link selects the longer message, which also names a bad link or a file that is not a
		// zip.
		if(link)
			showMessage("Some error ocurred during update. Possible causes:\n- Network connection isn't working;\n- The provided link is invalid;\n- The file isn't a valid zip file.");
		else
			showMessage("Some error ocurred during update.\nCheck the network connection and try again.");
	}
	
	public static void showLoginFailedDialog() {
		showMessage("Login failed.");
	}
	
	public static void showPlayerNotSelectedDialog() {
		showMessage("No player selected.\nPlease contact the staff.");
	}
	
	public static void showInputNewPlayerDialog() {
		playerName.show();
	}
	
	public static void showConfirmRemovePlayerDialog() {
		removePlayer.show();
	}
	
	public static void showMessage(String message) {
		// generic is shared, so a second message arriving before dismissal replaces the text of
		// the open dialog.
		generic.setMessage(message);
		generic.show();
	}
	
	public static void showNotification(String message) {
		// The text is shown in upper case on one reused toast object instead of a new toast for
		// each call.
		toast.setText(message.toUpperCase());
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
