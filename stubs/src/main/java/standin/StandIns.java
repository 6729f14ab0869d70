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
			USAePayService.register(server);
			MerchantWarehouseServices.register(server);
			CardEntryDevice.start();
			CardTerminal.startOnDefaultPort();
			BACCredomaticService.register(server);
			WebServiceHost.register(server);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			System.setProperty("gateway.host", "http://127.0.0.1:" + server.getAddress().getPort());
		}
		return System.getProperty("gateway.host");
	}

	/** Text as XML character data; null as empty. */
	static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The Luhn check the stand-ins approve a card number by: 12 to 19 digits whose check digit fits. */
	static boolean luhn(String number) {
		if (number == null || !number.matches("\\d{12,19}")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int digit = number.charAt(number.length() - 1 - i) - '0';
			sum += i % 2 == 0 ? digit : digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
		}
		return sum % 10 == 0;
	}
}
