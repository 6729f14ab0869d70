/*
 * Stand-in for a payment host that the terminal reaches through the POS (the relay a P00 reply asks for): a TLS
 * server on loopback whose self-signed certificate the JDK's keytool makes. It reads "AUTH US <amount in cents>",
 * approves amounts up to 5000.00 with a new authorization code (00 US APPROVED US code) and declines larger ones
 * (51 US DECLINED).
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class RelayHost {
	public static final String PASSWORD = "standin";
	private static final char US = 0x1f;
	private static File keyStore;
	private static int nextAuth = 1;

	private RelayHost() {
	}

	/** The host's key and certificate (PKCS12, PASSWORD), made once; a client trusting it reaches the host. */
	public static synchronized File keyStore() throws IOException, InterruptedException {
		if (keyStore == null) {
			File file = new File(System.getProperty("java.io.tmpdir"), "relay-host-" + ProcessHandle.current().pid() + ".p12");
			file.delete();
			Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
					"-genkeypair", "-alias", "host", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
					"-dname", "CN=relay host", "-storetype", "PKCS12", "-keystore", file.getPath(),
					"-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			file.deleteOnExit();
			keyStore = file;
		}
		return keyStore;
	}

	/** Listens on 127.0.0.1 (a free port) and returns the port. */
	public static int start() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore())) {
			keys.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		ServerSocket server = context.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(() -> {
			while (true) {
				try {
					Socket socket = server.accept();
					Thread t = new Thread(() -> serve(socket), "relay-host-link");
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "relay-host");
		acceptor.setDaemon(true);
		acceptor.start();
		return server.getLocalPort();
	}

	private static void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			int b;
			while ((b = in.read()) >= 0) {
				StringBuilder message = new StringBuilder().append((char) b);
				while (in.available() > 0) {
					message.append((char) in.read());
				}
				String[] f = message.toString().split(String.valueOf(US));
				String answer;
				if (f.length != 2 || !f[0].equals("AUTH") || !f[1].matches("\\d+")) {
					answer = "30" + US + "FORMAT ERROR";
				} else if (Long.parseLong(f[1]) > 500000) {
					answer = "51" + US + "DECLINED";
				} else {
					answer = "00" + US + "APPROVED" + US + String.format("R%05d", auth());
				}
				s.getOutputStream().write(answer.getBytes(StandardCharsets.ISO_8859_1));
				s.getOutputStream().flush();
			}
		} catch (IOException e) {
			// the POS closed the link
		}
	}

	private static synchronized int auth() {
		return nextAuth++;
	}
}
