/* Stand-in: starts on loopback every stand-in service the gateways reach, and points gateway.host at them. */
package standin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpServer;

public final class StandIns {
	private static HttpServer server;

	private StandIns() {
	}

	/** Starts the stand-ins once and returns the address set as gateway.host. */
	public static synchronized String start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			// each gateway's stand-in service registers its paths here
			NABVelocityService.register(server);
			CardTerminal.startOnDefaultPort();
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			System.setProperty("gateway.host", "http://127.0.0.1:" + server.getAddress().getPort());
		}
		return System.getProperty("gateway.host");
	}
}
