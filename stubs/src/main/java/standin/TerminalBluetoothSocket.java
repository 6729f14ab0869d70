/*
 * Stand-in for the Bluetooth link to the terminal, under Robolectric only (@Config(shadows = TerminalBluetoothSocket.class)):
 * a connected socket's streams are carried to the stand-in terminal over loopback (see Cable).
 */
package standin;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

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
}
