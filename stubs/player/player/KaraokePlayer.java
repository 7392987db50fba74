/*
 * STAND-IN for the bar's karaoke player, a Bluetooth device these machines lack (test scope, on
 * Robolectric's Bluetooth shadows; PlayerDevice serves the socket). It answers the app's
 * discovery with a device of its name, reads each command the app writes on the RFCOMM socket
 * (Key=..|Data=..|Opt=..|Res=..|RData=..|RMsg=.., no line end), keeps the player's state from
 * the commands it gets and answers each with one line in the same form.
 */
package player;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

public class KaraokePlayer {
	private static final Map<String, KaraokePlayer> PLAYERS = new ConcurrentHashMap<>();

	private final BluetoothDevice device;
	private OutputStream toApp;

	/** Song ids; the first one is playing. */
	private final List<String> queue = new ArrayList<>();
	private int volume = 40, pitch = 0, tempo = 0, progress = 0, assistanceRequests = 0;
	private boolean playing = false, vocal = true;

	public KaraokePlayer(String name) {
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
				String.format("00:11:22:33:44:%02X", PLAYERS.size()));
		((ShadowBluetoothDevice) Shadow.extract(device)).setName(name);
		PLAYERS.put(name, this);
	}

	static KaraokePlayer named(String name) {
		return PLAYERS.get(name);
	}

	/** Answers a discovery under way with this device; false when none is. */
	public boolean answerDiscovery(Context context) {
		if (!BluetoothAdapter.getDefaultAdapter().isDiscovering())
			return false;
		context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(
				BluetoothDevice.EXTRA_DEVICE, device));
		return true;
	}

	void serve(BluetoothSocket socket) {
		ShadowBluetoothSocket shadow = Shadow.extract(socket);
		final InputStream fromApp = shadow.getOutputStreamSink();
		synchronized (this) {
			toApp = shadow.getInputStreamFeeder();
		}
		new Thread("karaoke-player") {
			public void run() {
				try {
					String command;
					while ((command = readCommand(fromApp)) != null)
						answer(command);
				} catch (IOException e) {
					// The app closed the socket.
				}
			}
		}.start();
	}

	/** Drops the connection, as a player switched off would. */
	public synchronized void drop() throws IOException {
		toApp.close();
	}

	/** One command: the app writes it whole, then waits for the answer. */
	private static String readCommand(InputStream in) throws IOException {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			text.write(b);
			if (in.available() == 0 && text.toString(StandardCharsets.UTF_8).contains("|RMsg="))
				return text.toString(StandardCharsets.UTF_8);
		}
		return null;
	}

	private synchronized void answer(String command) throws IOException {
		String key = field(command, "Key"), data = field(command, "Data");
		String option = field(command, "Opt"), rData = "", rMsg = "";
		int res = 0;
		switch (key) {
		case "play":
			playing = true;
			break;
		case "pause":
			playing = false;
			break;
		case "stop":
			playing = false;
			progress = 0;
			break;
		case "next":
			if (!queue.isEmpty())
				queue.remove(0);
			playing = !queue.isEmpty();
			progress = 0;
			break;
		case "reload":
			progress = 0;
			break;
		case "vocal":
			vocal = !vocal;
			break;
		case "volume":
			volume = Integer.parseInt(data);
			break;
		case "pitch":
			pitch = Integer.parseInt(data);
			break;
		case "tempo":
			tempo = Integer.parseInt(data);
			break;
		case "queue":
			if (queue.isEmpty())
				playing = true;
			queue.add(option.equals("P") && !queue.isEmpty() ? 1 : queue.size(), data);
			break;
		case "remove":
			int position = Integer.parseInt(data);
			if (position >= 1 && position < queue.size())
				queue.remove(position);
			else
				res = 1;
			break;
		case "move":
			queue.add(Integer.parseInt(option), queue.remove(Integer.parseInt(data)));
			break;
		case "assistance":
			assistanceRequests++;
			break;
		case "query":
			if (playing && !queue.isEmpty())
				progress = Math.min(100, progress + 1);
			rData = String.format("volume:%d;pitch:%d;tempo:%d;player:%s;vocal:%s;song_progress:%d",
					volume, pitch, tempo, playing ? "playing" : "paused", vocal ? "on" : "off",
					progress);
			for (int i = 0; i < queue.size(); i++)
				rMsg += queue.get(i) + ":" + i + ";";
			break;
		default:
			res = 1;
		}
		toApp.write(String.format("Key=%s|Data=%s|Opt=%s|Res=%d|RData=%s|RMsg=%s\n", key, data,
				option, res, rData, rMsg).getBytes(StandardCharsets.UTF_8));
		toApp.flush();
	}

	private static String field(String command, String name) {
		for (String part : command.split("\\|"))
			if (part.startsWith(name + "="))
				return part.substring(name.length() + 1);
		return "";
	}

	public synchronized List<String> queue() {
		return new ArrayList<>(queue);
	}

	/** The state as the player reports it to a query. */
	public synchronized String state() {
		return String.format("volume:%d;pitch:%d;tempo:%d;playing:%b;vocal:%b;progress:%d;assistance:%d",
				volume, pitch, tempo, playing, vocal, progress, assistanceRequests);
	}
}
