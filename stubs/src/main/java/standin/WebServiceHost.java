/*
 * Stand-in for a plain-HTTP web service of the kind POSLink's WebService calls: on /poslink/webservice it reads the
 * name/value pairs (the query string of a GET, the form body of a POST) and answers XML whose root holds the method,
 * the number of pairs and one element per pair with its value; a name that is no XML name gets a 400.
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class WebServiceHost {
	private WebServiceHost() {
	}

	public static void register(HttpServer server) {
		server.createContext("/poslink/webservice", WebServiceHost::handle);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String query = method.equals("POST")
				? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
				: exchange.getRequestURI().getRawQuery();
		StringBuilder pairs = new StringBuilder();
		int count = 0;
		int status = 200;
		for (String pair : query == null || query.isEmpty() ? new String[0] : query.split("&")) {
			String[] nv = pair.split("=", 2);
			String name = URLDecoder.decode(nv[0], StandardCharsets.UTF_8);
			if (!name.matches("[A-Za-z_][A-Za-z0-9_.-]*")) {
				status = 400;
			}
			String value = nv.length > 1 ? URLDecoder.decode(nv[1], StandardCharsets.UTF_8) : "";
			pairs.append('<').append(name).append('>').append(StandIns.escape(value))
					.append("</").append(name).append('>');
			count++;
		}
		byte[] body = ("<?xml version=\"1.0\"?><Response><Method>" + method + "</Method><Count>" + count + "</Count>"
				+ pairs + "</Response>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml");
		exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
		try (OutputStream out = exchange.getResponseBody()) {
			if (status == 200) {
				out.write(body);
			}
		}
	}
}
