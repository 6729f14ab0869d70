/*
 * Stand-in for the NAB Velocity REST service (a card gateway that can't be reached from here), on the paths and
 * JSON that NABVelocityFacade uses: sign-on (identity token for a session token, ended after 30 minutes),
 * service information, authorize, unlinked return, capture, return, adjust, capture all and the transaction
 * detail query. A card that fails the Luhn check or an amount that is not positive is declined; transactions are
 * kept in memory with their capture state.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class NABVelocityService {
	private static final String BASE = "/REST/2.0.18/";
	private static final long SESSION_MS = 30 * 60 * 1000L;
	private static final String READY = "ReadyForCapture";
	private static final String CAPTURED = "Captured";
	/** A transaction replaced by its adjustment. */
	private static final String ADJUSTED = "Adjusted";

	private static final Gson gson = new Gson();
	private static final Map<String, Long> sessions = new LinkedHashMap<>();
	private static final Map<String, Txn> transactions = new LinkedHashMap<>();
	private static int lastId = 1000;

	private static final class Txn {
		final String id = String.valueOf(++lastId);
		double amount;
		double returned;
		String captureState = READY;
		String maskedPan;
		String cardType;
		String orderId;

		Txn(double amount, String maskedPan, String cardType, String orderId) {
			this.amount = amount;
			this.maskedPan = maskedPan;
			this.cardType = cardType;
			this.orderId = orderId;
			transactions.put(id, this);
		}
	}

	private NABVelocityService() {
	}

	public static void register(HttpServer server) {
		server.createContext(BASE, NABVelocityService::handle);
	}

	/** Ends every session, as the service does when they lapse. */
	public static synchronized void endSessions() {
		sessions.clear();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(BASE.length());
		JsonObject body;
		try (InputStream in = exchange.getRequestBody()) {
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
		}
		int code = 200;
		Object reply;
		synchronized (NABVelocityService.class) {
			String user = user(exchange);
			Long end = sessions.get(user);
			if (path.equals("SvcInfo/token")) {
				if (user.isEmpty()) {
					code = 401;
					reply = error("No identity token");
				} else {
					String token = UUID.randomUUID().toString();
					sessions.put(token, System.currentTimeMillis() + SESSION_MS);
					reply = token;
				}
			} else if (end == null || end < System.currentTimeMillis()) {
				code = 401;
				reply = error("The session token is unknown or has expired");
			} else if (path.equals("SvcInfo/serviceInformation")) {
				reply = map("BankcardServices", Collections.singletonList(map("AutoBatch", false)));
			} else if (path.equals("DataServices/TMS/transactionsDetail")) {
				List<Object> rows = new ArrayList<>();
				for (JsonElement id : body.getAsJsonObject("QueryTransactionsDetail").getAsJsonArray("TransactionIds")) {
					Txn t = transactions.get(id.getAsString());
					if (t != null) {
						rows.add(map("TransactionInformation", map("TransactionId", t.id, "Amount", t.amount, "CaptureState", t.captureState)));
					}
				}
				reply = rows;
			} else if (path.startsWith("Txn/")) {
				String[] parts = path.split("/");
				String method = exchange.getRequestMethod();
				if (parts.length == 2 && method.equals("POST")) {
					reply = authorize(body);
				} else if (parts.length == 2 && method.equals("PUT")) {
					reply = captureAll();
				} else if (parts.length == 3) {
					reply = change(transactions.get(parts[2]), body.getAsJsonObject("DifferenceData"));
				} else {
					code = 404;
					reply = error("No such operation");
				}
			} else {
				code = 404;
				reply = error("No such operation");
			}
		}
		byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Authorize (AuthorizeTransaction) or unlinked return (ReturnTransaction). */
	private static Object authorize(JsonObject body) {
		JsonObject transaction = body.getAsJsonObject("Transaction");
		JsonObject card = transaction.getAsJsonObject("TenderData").getAsJsonObject("CardData");
		JsonObject data = transaction.getAsJsonObject("TransactionData");
		String pan = text(card, "PAN");
		String track1 = text(card, "Track1Data");
		if ((pan == null || pan.isEmpty()) && track1 != null && track1.contains("^")) {
			pan = track1.substring(0, track1.indexOf('^')).replaceAll("\\D", "");
		}
		double amount = data.get("Amount").getAsDouble();
		// Only a failed Luhn check or a non-positive amount declines a card here, whereas the real
		// gateway gets its decision from the card issuer, so a card that passes both checks can
		// still be declined there.
		if (!StandIns.luhn(pan)) {
			return failure("Declined: invalid card number");
		}
		if (amount <= 0) {
			return failure("Declined: invalid amount");
		}
		String masked = "XXXXXXXXXXXX" + pan.substring(pan.length() - 4);
		String message = "ReturnTransaction".equals(text(body, "$type")) ? "RETURNED" : "APPROVED";
		return approved(new Txn(amount, masked, text(card, "CardType"), text(data, "OrderNumber")), message);
	}

	/** Capture, return or adjust of one transaction. */
	private static Object change(Txn t, JsonObject difference) {
		double amount = difference.get("Amount").getAsDouble();
		if (t == null) {
			return failure("Unknown transaction");
		}
		switch (String.valueOf(text(difference, "$type"))) {
		case "BankcardCapture":
			if (!t.captureState.equals(READY)) {
				return failure("The transaction is not ready for capture");
			}
			if (amount <= 0 || amount > t.amount) {
				return failure("Invalid capture amount");
			}
			t.amount = amount;
			t.captureState = CAPTURED;
			return approved(t, "CAPTURED");
		case "BankcardReturn":
			if (!t.captureState.equals(CAPTURED)) {
				return failure("The transaction is not captured");
			}
			if (amount <= 0 || t.returned + amount > t.amount + 0.005) {
				return failure("Invalid return amount");
			}
			t.returned += amount;
			return approved(new Txn(amount, t.maskedPan, t.cardType, t.orderId), "RETURNED");
		case "Adjust":
			if (!t.captureState.equals(READY)) {
				return failure("The transaction can no longer be adjusted");
			}
			if (t.amount + amount <= 0) {
				return failure("Invalid adjusted amount");
			}
			t.captureState = ADJUSTED;
			return approved(new Txn(t.amount + amount, t.maskedPan, t.cardType, t.orderId), "ADJUSTED");
		default:
			return failure("Unknown operation");
		}
	}

	private static Object captureAll() {
		List<Object> replies = new ArrayList<>();
		for (Txn t : transactions.values()) {
			if (t.captureState.equals(READY)) {
				t.captureState = CAPTURED;
				replies.add(approved(t, "CAPTURED"));
			}
		}
		return replies;
	}

	private static Map<String, Object> approved(Txn t, String message) {
		Map<String, Object> reply = map("Status", "Successful", "StatusMessage", message, "TransactionId", t.id, "Amount", t.amount);
		// The approval code here is the transaction id padded to six digits, for example id 1001
		// gives 001001, whereas the real gateway returns the code the card issuer gave.
		reply.putAll(map("ApprovalCode", String.format("%06d", Integer.parseInt(t.id)), "Reference", "R" + t.id,
				"OrderId", t.orderId, "MaskedPAN", t.maskedPan, "CardType", t.cardType));
		return reply;
	}

	private static Map<String, Object> failure(String message) {
		return map("Status", "Failure", "StatusMessage", message);
	}

	private static Map<String, Object> error(String reason) {
		return map("Reason", reason);
	}

	/** The Basic user name: the identity token at sign-on, the session token after. */
	private static String user(HttpExchange exchange) {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("Basic ")) {
			return "";
		}
		String decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.ISO_8859_1);
		int colon = decoded.indexOf(':');
		return colon < 0 ? decoded : decoded.substring(0, colon);
	}

	private static String text(JsonObject object, String name) {
		JsonElement value = object.get(name);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}
}
