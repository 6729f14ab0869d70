/*
 * Stand-in for a cable (serial, USB or Bluetooth line) between the POS and the terminal: it carries the bytes to the
 * stand-in terminal over loopback. Setting: system property standin.cable = host:port of the terminal's link
 * (default 127.0.0.1:10009, where StandIns starts it).
 */
package standin;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

public final class Cable implements Closeable {
	private final Socket socket;

	public Cable() throws IOException {
		String[] address = System.getProperty("standin.cable", "127.0.0.1:10009").split(":");
		socket = new Socket(address[0], Integer.parseInt(address[1]));
	}

	public void write(byte[] data, int len) throws IOException {
		socket.getOutputStream().write(data, 0, len);
		socket.getOutputStream().flush();
	}

	/** What arrives within waitMs (0: wait for something): the count, 0 when nothing did, -1 at the end. */
	public int read(byte[] buffer, int off, int len, int waitMs) throws IOException {
		socket.setSoTimeout(Math.max(waitMs, 0));
		try {
			return socket.getInputStream().read(buffer, off, len);
		} catch (SocketTimeoutException e) {
			return 0;
		}
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}

	/** A cable whose POS end is a pair of streams: carries both ways until either side closes. */
	public static Cable attach(InputStream fromPos, OutputStream toPos) throws IOException {
		Cable cable = new Cable();
		pump(fromPos, cable.socket.getOutputStream(), cable);
		pump(cable.socket.getInputStream(), toPos, cable);
		return cable;
	}

	private static void pump(InputStream from, OutputStream to, Cable cable) {
		Thread t = new Thread(() -> {
			byte[] buffer = new byte[1024];
			try {
				for (int n; (n = from.read(buffer)) >= 0; ) {
					to.write(buffer, 0, n);
					to.flush();
				}
			} catch (IOException e) {
				// a side closed
			}
			try {
				cable.close();
			} catch (IOException e) {
				// already closed
			}
		}, "cable");
		t.setDaemon(true);
		t.start();
	}
}
