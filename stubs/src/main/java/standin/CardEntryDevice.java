/*
 * Stand-in for MerchantWarehouse's customer-facing card-entry device: HTTP on 127.0.0.1:8080, /v1/pos. It runs a
 * transaction staged by the transport service (MerchantWarehouseServices) when given its transport key, walking
 * its screens while a customer presents the device's one test card, and answers status and cancel requests.
 * The card has a limit: a staged amount above it is declined. Amounts from SIGNATURE_FROM up are signed.
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import icg.android.devices.gateway.webservice.merchant.warehouse.entities.CEDCheckStatus.CurrentScreen;
import standin.MerchantWarehouseServices.Transaction;

public final class CardEntryDevice {
	static final String CARD_NUMBER = "************1111";
	static final String CARD_HOLDER = "STANDIN/CUSTOMER";
	static final BigDecimal LIMIT = new BigDecimal("1000.00");
	static final BigDecimal SIGNATURE_FROM = new BigDecimal("25.00");
	private static final long SCREEN_MILLIS = 120;

	/** Code of the screen shown; 0 while idle. */
	private static volatile int screen;
	private static volatile boolean cancelled;
	private static volatile boolean running;

	private CardEntryDevice() {
	}

	/** Opens the device on 127.0.0.1:8080; when the port is taken, says so and leaves the device off. */
	public static void start() {
		try {
			HttpServer device = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
			device.createContext("/v1/pos", CardEntryDevice::handle);
			device.setExecutor(Executors.newCachedThreadPool());
			device.start();
		} catch (IOException e) {
			System.err.println("Card-entry device not started on 127.0.0.1:8080: " + e);
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String reply;
		if ("Status".equals(query.get("Action"))) {
			reply = "<StatusResult><Status>Online</Status>" + (screen == 0 ? "" : "<CurrentScreen>" + screen + "</CurrentScreen>") + "</StatusResult>";
		} else if ("Cancel".equals(query.get("Action"))) {
			cancelled = running;
			reply = "<CancelResult><Status>" + (running ? "Cancelled" : "Denied") + "</Status><ResponseMessage>"
					+ (running ? "Transaction cancelled" : "No transaction in progress") + "</ResponseMessage></CancelResult>";
		} else if (query.containsKey("TransportKey")) {
			reply = run(query.get("TransportKey"));
		} else {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + reply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Runs the staged transaction of this transport key, one at a time, and answers its result. */
	private static synchronized String run(String transportKey) {
		running = true;
		cancelled = false;
		try {
			show(CurrentScreen.validatingTransportKey);
			Transaction t;
			synchronized (MerchantWarehouseServices.class) {
				t = MerchantWarehouseServices.BY_TRANSPORT_KEY.get(transportKey);
				if (t == null || t.used)
					return result("Error", "Invalid transport key", null);
				t.used = true;
			}
			show(CurrentScreen.mainPaymentCollection);
			show(CurrentScreen.processingPayment);
			t.cardNumber = CARD_NUMBER;
			t.cardHolder = CARD_HOLDER;
			if (cancelled)
				t.status = "POSCancelled";
			else if (t.amount.compareTo(LIMIT) > 0)
				t.status = "Declined";
			if (!t.status.equals("Staged")) {
				t.errorMessage = cancelled ? "Cancelled by the POS" : "Amount over the card's limit";
				return result(t.status, t.errorMessage, t);
			}
			if (t.amount.compareTo(SIGNATURE_FROM) >= 0) {
				show(CurrentScreen.waitingForSignature);
				show(CurrentScreen.processingSignatureCapture);
				t.signature = "10,10^40,25^70,12^100,30^~";
			}
			synchronized (MerchantWarehouseServices.class) {
				MerchantWarehouseServices.approve(t);
			}
			return result("Approved", "", t);
		} finally {
			screen = 0;
			running = false;
		}
	}

	private static void show(CurrentScreen current) {
		screen = current.getOrder();
		try {
			Thread.sleep(SCREEN_MILLIS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static String result(String status, String error, Transaction t) {
		StringBuilder xml = new StringBuilder("<TransactionResult><Status>").append(status).append("</Status><ErrorMessage>")
				.append(StandIns.escape(error)).append("</ErrorMessage>");
		if (t != null) {
			xml.append("<ValidationKey>").append(t.validationKey).append("</ValidationKey><TransactionType>").append(t.type)
					.append("</TransactionType><ResponseType>SINGLE</ResponseType><AmountApproved>")
					.append(status.equals("Approved") ? t.amount.toPlainString() : "0.00").append("</AmountApproved>");
		}
		if (t != null && status.equals("Approved")) {
			xml.append("<AuthorizationCode>").append(t.authorizationCode).append("</AuthorizationCode><Token>").append(t.token)
					.append("</Token><Cardholder>").append(t.cardHolder).append("</Cardholder><AccountNumber>").append(t.cardNumber)
					.append("</AccountNumber><PaymentType>VISA</PaymentType><EntryMode>SWIPE</EntryMode><TransactionDate>").append(t.date)
					.append("</TransactionDate><AdditionalParameters><SignatureData>").append(t.signature)
					.append("</SignatureData><AmountDetails><UserTip>0.00</UserTip><Cashback>0.00</Cashback><Donation>0.00</Donation>")
					.append("<Surcharge>0.00</Surcharge><Discount><Total>0.00</Total><DiscountsApplied/></Discount></AmountDetails></AdditionalParameters>");
		}
		return xml.append("</TransactionResult>").toString();
	}
}
