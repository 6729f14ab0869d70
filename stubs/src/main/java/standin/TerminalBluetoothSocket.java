/*
 * Stand-in for the Bluetooth link to the terminal, under Robolectric only (@Config(shadows = TerminalBluetoothSocket.class)):
 * a connected socket's streams are carried to the stand-in terminal over loopback (see Cable); the device gives a new
 * socket for each connection, as a real one does.
 */
package standin;

import java.io.IOException;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

@Implements(BluetoothSocket.class)
public class TerminalBluetoothSocket extends ShadowBluetoothSocket {
	private Cable cable;

	@Implementation
	@Override
	protected void connect() throws IOException {
		super.connect();
		cable = Cable.attach(getOutputStreamSink(), getInputStreamFeeder());
	}

	@Implementation
	@Override
	protected void close() throws IOException {
		super.close();
		if (cable != null) {
			cable.close();
		}
	}

	@Implements(BluetoothDevice.class)
	public static class Device extends ShadowBluetoothDevice {
		@Implementation
		@Override
		protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
			return Shadow.newInstanceOf(BluetoothSocket.class);
		}
	}
}
