/*
 * Finds a Bluetooth player by name and passes KaraokeCommand objects between the app and a
 * BluetoothConnectionThread through two bounded queues that both sides share. init stores the
 * Context that searchClient and close need, and starts a RefreshThread. searchClient starts
 * discovery with MyBroadcastReceiver registered. The first device whose name starts with
 * playerName gets a new connection thread that holds inQueue and outQueue. send hands a command to
 * outQueue without blocking the caller, while waitSend puts one and then blocks until inQueue
 * yields a value; finishedConnecting and wasDisconnected push dialog and MainActivity changes into
 * onPostExecute.
 */
package com.valrivio.karaoke;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.valrivio.thread.BluetoothConnectionThread;
import com.valrivio.thread.ExecuteInMainThread;
import com.valrivio.thread.RefreshThread;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BluetoothManager {
	
	/**
	 * Null on a device without Bluetooth; init only logs that case.
	 */
	private static BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	private final static String TAG = BluetoothManager.class.getName();
	private static Context context;
	
	/**
	 * setPlayerName turns this marker into an empty name, which searchClient and send treat as no
	 * player because its length is under 2.
	 */
	public final static String PLAYER_NOT_SELECTED = "--NONE--";
	
	private static IntentFilter deviceFound = new IntentFilter(BluetoothDevice.ACTION_FOUND);
	private static IntentFilter discoveryFisinhed = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
	
	// Create a BroadcastReceiver for ACTION_FOUND
	private final static BroadcastReceiver mReceiver = new MyBroadcastReceiver();
	
	/**
	 * Each queue holds at most 20 commands, and put blocks while the queue is full. send and
	 * waitSend fill outQueue, waitSend reads inQueue, and both queues are handed to the connection
	 * thread.
	 */
	private static final ArrayBlockingQueue<KaraokeCommand> inQueue = new ArrayBlockingQueue<KaraokeCommand>(20),
			outQueue = new ArrayBlockingQueue<KaraokeCommand>(20);
	
	private static BluetoothConnectionThread connection;
	private static final ExecutorService sender = Executors.newSingleThreadExecutor();
	
	private static String playerName = "";
	
	public static void init(Context context) {
		
		BluetoothManager.context = context;
		
		if (mBluetoothAdapter == null) {
		    Log.e(TAG, "No Bluetooth Adapter available...");
		}

		new RefreshThread().start();
	}
	
	public static boolean isConnected() {
		return connection != null && connection.isConnected();
	}
	
	public static void finishedConnecting(final String playerName) {
		Log.i(TAG, "Connected to " + playerName);
		// The MainActivity and dialog updates sit in onPostExecute instead of running directly on
		// the calling thread.
		new ExecuteInMainThread() {

			@Override
			protected void onPostExecute(Void v) {
				MainActivity.getInstance().connectedTo(playerName);
				Dialogs.dismissConnectingDialog();
			}
			
		}.execute();
	}
	
	public static void wasDisconnected(boolean deliberated) {
		
		// A deliberate disconnect does nothing here. Only an unexpected one resets MainActivity
		// and shows the Bluetooth error dialog, whose retry button calls searchClient.
		if(!deliberated) {
			new ExecuteInMainThread() {
	
				@Override
				protected void onPostExecute(Void v) {
					MainActivity.getInstance().disconnect();
					Dialogs.dismissConnectingDialog();
					Dialogs.showBluetoothErrorDialog();
				}
				
			}.execute();
		}
		
	}
	
	public static String getPlayerName() {
		return playerName;
	}
	
	public static void setPlayerName(String plName) {
		// Picking a real player drops any live connection, because that connection belongs to the
		// earlier name. The not-selected marker clears the name without touching the connection.
		if(!plName.equals(PLAYER_NOT_SELECTED)) {
			playerName = plName;
			if(connection != null) {
				connection.cancel();
				MainActivity.getInstance().disconnect();
			}
		}
		else
			playerName = "";
	}
	
	public static void searchClient() {
		
		// Names shorter than 2 characters, including the empty name stored for
		// PLAYER_NOT_SELECTED, never start discovery and only drop an existing connection.
		if(playerName.length() >= 2) {
			// Bluetooth off: the user is asked once to turn it on, then searches again.
			if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(enableBtIntent);
                return;
			}

			if(connection != null) {
				connection.cancel();
				MainActivity.getInstance().disconnect();
			}
			
			// Both filters go on the same receiver, and one unregisterReceiver call removes both
			// registrations, which is why onReceive and close each unregister once.
			context.registerReceiver(mReceiver, deviceFound);
			context.registerReceiver(mReceiver, discoveryFisinhed);
			mBluetoothAdapter.startDiscovery();
			
			// The same loading dialog is later dismissed by finishedConnecting, or by
			// showBluetoothErrorDialog when discovery ends without a match.
			Dialogs.showSearchingDialog(playerName);
		}
		else
		{
			if(connection != null) {
				connection.cancel();
				MainActivity.getInstance().disconnect();
			}
		}
	}
	
	/**
	 * Returns false without queueing when not connected. The puts run in order on one sender
	 * thread so the caller never blocks on a full queue. A null command is ignored, but the method
	 * still returns true.
	 */
	public static boolean send(final KaraokeCommand command) {
		if(!isConnected()) {
			if(playerName.length() >= 2)
				Dialogs.showBluetoothErrorDialog();
			else
				Dialogs.showPlayerNotSelectedDialog();
			return false;
		}
		else {
			sender.execute(new Runnable() {
				public void run() {
					try {
						if(command != null)
							outQueue.put(command);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}						
				};
			});
			return true;
		}
	}
	
	public static KaraokeCommand waitSend(KaraokeCommand command) {
		KaraokeCommand value = null;
		try {
			// Unlike send, this blocks the caller on both the put and the take. The reply is
			// simply the next item in inQueue, so anything else already there, such as the empty
			// command put after a match, comes back first. Returns null when not connected or when
			// interrupted.
			if(!isConnected()) {
				Log.i(TAG, "not connected");
				
				Dialogs.showBluetoothErrorDialog();
				return null;
			}
			
			outQueue.put(command);
			value = inQueue.take();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * A device matches when its name starts with playerName. The first match, or the end of
	 * discovery, unregisters the receiver, so later found and finished broadcasts are not handled.
	 */
	private static class MyBroadcastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
		    // When discovery finds a device
		    if (BluetoothDevice.ACTION_FOUND.equals(action)) {
		        // Get the BluetoothDevice object from the Intent
		        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		        Log.i(TAG, "BT device found: " + device.getName());
		        // getName can be null for a device without a name, so it is checked first.
		        // Matching is by prefix: a playerName of "AB" matches a device named "AB-12".
		        if(device.getName() != null && device.getName().startsWith(playerName))
		        {
		        	context.unregisterReceiver(mReceiver);
		        	connection = new BluetoothConnectionThread(device, inQueue, outQueue);
		        	connection.start();
		        	try {
		        		// Right after the thread starts, an empty KaraokeCommand is put into
		        		// inQueue; any exception from the put is discarded.
		        		inQueue.put(new KaraokeCommand());
					} catch (Exception e) {
					}
		        }
		    } 
		    else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
		    	context.unregisterReceiver(mReceiver);
		    	// Only a discovery that ends with no match gets here, since a match unregisters
		    	// the receiver first and this broadcast is then not received.
		    	Dialogs.showBluetoothErrorDialog();
		    }
		}
	};
	
	
	public static void close() {
		// A match or the end of discovery may already have unregistered the receiver.
		try {
			context.unregisterReceiver(mReceiver);
		} catch (IllegalArgumentException e) {
		}
	}
}
