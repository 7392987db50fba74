/*
 * STAND-IN, part of the karaoke player's stand-in (see KaraokePlayer): the Bluetooth device
 * side under Robolectric. It hands each RFCOMM socket that the app opens to the player of the
 * device's name. Registered in src/test/resources/robolectric.properties.
 */
package player;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(BluetoothDevice.class)
public class PlayerDevice extends ShadowBluetoothDevice {
	@RealObject
	private BluetoothDevice device;

	@Implementation
	protected BluetoothSocket createRfcommSocket(int channel) throws IOException {
		BluetoothSocket socket = reflector(DeviceReflector.class, device).createRfcommSocket(channel);
		KaraokePlayer player = KaraokePlayer.named(getName());
		if (player != null)
			player.serve(socket);
		return socket;
	}

	@ForType(BluetoothDevice.class)
	interface DeviceReflector {
		@Direct
		BluetoothSocket createRfcommSocket(int channel) throws IOException;
	}
}
