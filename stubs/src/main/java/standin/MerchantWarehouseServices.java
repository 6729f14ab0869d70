/*
 * Stand-in for the MerchantWarehouse web services (SOAP 1.1, document/literal), registered on StandIns' server:
 * the transport service stages transactions for the card-entry device (CardEntryDevice), the credit service
 * refunds, adjusts tips, captures and settles the transactions the device ran, and the reporting service finds
 * them by transport key. Transactions are kept in memory.
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class MerchantWarehouseServices {
	static final String TRANSPORT_NS = "http://transport.merchantware.net/v4/";
	static final String CREDIT_NS = "http://schemas.merchantwarehouse.com/merchantware/40/Credit/";
	static final String REPORTING_NS = "http://schemas.merchantwarehouse.com/genius/10/Reporting";

	/** A staged transaction; the device fills in the card and the result when it runs it. */
	static final class Transaction {
		final String transportKey = UUID.randomUUID().toString();
		final String validationKey = UUID.randomUUID().toString();
		String type;
		String invoice;
		BigDecimal amount;
		BigDecimal tip = new BigDecimal("0.00");
		BigDecimal refunded = new BigDecimal("0.00");
		String status = "Staged";
		String errorMessage = "";
		String token;
		String authorizationCode;
		String cardNumber;
		String cardHolder;
		String date;
		String signature = "";
		boolean used;
		boolean captured;
		boolean settled;
	}

	static final Map<String, Transaction> BY_TRANSPORT_KEY = new ConcurrentHashMap<>();
	static final Map<String, Transaction> BY_TOKEN = new ConcurrentHashMap<>();

	private static final Random RANDOM = new Random();

	private MerchantWarehouseServices() {
	}

	public static void register(HttpServer server) {
		server.createContext("/v4/transportService.asmx", e -> handle(e, TRANSPORT_NS));
		server.createContext("/Merchantware/ws/RetailTransaction/v4/Credit.asmx", e -> handle(e, CREDIT_NS));
		server.createContext("/v1/Reporting.asmx", e -> handle(e, REPORTING_NS));
	}

	private static final class Fault extends Exception {
		private static final long serialVersionUID = 1L;

		Fault(String message) {
			super(message);
		}
	}

	private static void handle(HttpExchange exchange, String ns) throws IOException {
		String body;
		int code = 200;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
			Element call = first(first(envelope, "Body"), null);
			String method = call.getLocalName();
			// The service routes by SOAPAction: the namespace followed by the method name.
			String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
			if (!action.equals(ns + (ns.endsWith("/") ? "" : "/") + method) || !ns.equals(call.getNamespaceURI()))
				throw new Fault("Server did not recognize the value of HTTP Header SOAPAction: " + action + ".");
			Map<String, String> p = new HashMap<>();
			for (Element e = first(call, null); e != null; e = next(e)) {
				p.put(e.getLocalName(), e.getTextContent().trim());
				for (Element f = first(e, null); f != null; f = next(f))
					p.put(f.getLocalName(), f.getTextContent().trim());
			}
			body = "<" + method + "Response xmlns=\"" + ns + "\"><" + method + "Result>" + call(method, p) + "</" + method
					+ "Result></" + method + "Response>";
		} catch (Fault f) {
			code = 500;
			body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + StandIns.escape(f.getMessage()) + "</faultstring></soap:Fault>";
		} catch (Exception e) {
			code = 500;
			body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + StandIns.escape(String.valueOf(e)) + "</faultstring></soap:Fault>";
		}
		byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(code, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	/** Runs one method and returns the content of its Result element. */
	private static synchronized String call(String method, Map<String, String> p) throws Fault {
		switch (method) {
		case "CreateTransaction":
			return createTransaction(p);
		case "Refund":
			return refund(p);
		case "ApplyTip":
			return applyTip(p);
		case "PostAuthorization":
			return postAuthorization(p);
		case "SettleBatch":
			return settleBatch();
		case "DetailsByTransportKey":
			return details(p);
		default:
			throw new Fault("Unknown method " + method);
		}
	}

	private static String createTransaction(Map<String, String> p) {
		List<String[]> messages = new ArrayList<>();
		for (String field : new String[] { "merchantName", "merchantSiteId", "merchantKey" })
			if (p.getOrDefault(field, "").isEmpty())
				messages.add(new String[] { field, "Required" });
		String type = p.getOrDefault("TransactionType", "");
		if (!type.equals("SALE") && !type.equals("PREAUTH"))
			messages.add(new String[] { "TransactionType", "Unsupported transaction type " + type });
		BigDecimal amount = amount(p.get("Amount"));
		if (amount == null || amount.signum() <= 0)
			messages.add(new String[] { "Amount", "Must be greater than zero" });
		if (!messages.isEmpty()) {
			StringBuilder xml = new StringBuilder("<TransportKey/><ValidationKey/><Messages>");
			for (String[] m : messages)
				xml.append("<Message><Field>").append(m[0]).append("</Field><Information>").append(StandIns.escape(m[1])).append("</Information></Message>");
			return xml.append("</Messages>").toString();
		}
		Transaction t = new Transaction();
		t.type = type;
		t.amount = amount;
		t.invoice = p.getOrDefault("TransactionId", "");
		BY_TRANSPORT_KEY.put(t.transportKey, t);
		return "<TransportKey>" + t.transportKey + "</TransportKey><ValidationKey>" + t.validationKey + "</ValidationKey><Messages/>";
	}

	private static String refund(Map<String, String> p) {
		Transaction original = BY_TOKEN.get(p.getOrDefault("token", ""));
		BigDecimal amount = amount(p.get("overrideAmount"));
		if (original == null || original.type.equals("REFUND"))
			return declined("Invalid token");
		if (original.type.equals("PREAUTH") && !original.captured)
			return declined("Transaction not captured");
		if (amount == null || amount.signum() <= 0 || amount.compareTo(original.amount.add(original.tip).subtract(original.refunded)) > 0)
			return declined("Amount exceeds the refundable amount");
		original.refunded = original.refunded.add(amount);
		Transaction refund = new Transaction();
		refund.type = "REFUND";
		refund.invoice = original.invoice;
		refund.amount = amount;
		refund.cardNumber = original.cardNumber;
		refund.cardHolder = original.cardHolder;
		approve(refund);
		return approved(refund, amount);
	}

	private static String applyTip(Map<String, String> p) {
		Transaction t = BY_TOKEN.get(p.getOrDefault("token", ""));
		BigDecimal tip = amount(p.get("tipAmount"));
		if (t == null || t.type.equals("REFUND"))
			return declined("Invalid token");
		if (t.settled)
			return declined("Transaction already settled");
		if (tip == null || tip.signum() < 0)
			return declined("Invalid tip amount");
		t.tip = tip;
		return approved(t, t.amount.add(tip));
	}

	private static String postAuthorization(Map<String, String> p) {
		Transaction t = BY_TOKEN.get(p.getOrDefault("token", ""));
		BigDecimal amount = amount(p.get("overrideAmount"));
		if (t == null || !t.type.equals("PREAUTH"))
			return declined("Invalid token");
		if (t.captured)
			return declined("Transaction already captured");
		if (amount == null || amount.signum() <= 0 || amount.compareTo(t.amount) > 0)
			return declined("Amount exceeds the authorized amount");
		t.captured = true;
		t.amount = amount;
		return approved(t, amount);
	}

	/** Settles every approved transaction not settled yet, apart from authorizations not captured. */
	private static String settleBatch() {
		int count = 0;
		for (Transaction t : BY_TOKEN.values()) {
			if (!t.settled && (!t.type.equals("PREAUTH") || t.captured)) {
				t.settled = true;
				count++;
			}
		}
		return "<BatchStatus>SUCCESS</BatchStatus><TransactionCount>" + count + "</TransactionCount><ErrorMessage/>";
	}

	private static String details(Map<String, String> p) throws Fault {
		Transaction t = BY_TRANSPORT_KEY.get(p.getOrDefault("TransportKey", ""));
		if (t == null)
			throw new Fault("Transport key not found");
		StringBuilder xml = new StringBuilder("<Status>").append(t.status).append("</Status><ErrorMessage>").append(StandIns.escape(t.errorMessage))
				.append("</ErrorMessage><TransportKey>").append(t.transportKey).append("</TransportKey><AmountDetails><Total>")
				.append(t.amount.toPlainString()).append("</Total><Tip>").append(t.tip.toPlainString()).append("</Tip></AmountDetails><PaymentDetails>");
		if (t.token != null)
			xml.append("<PaymentDetail><PaymentType>VISA</PaymentType><TransactionType>").append(t.type).append("</TransactionType><Token>")
					.append(t.token).append("</Token><AuthorizationCode>").append(t.authorizationCode).append("</AuthorizationCode><AccountNumber>")
					.append(t.cardNumber).append("</AccountNumber><AmountDetail><Approved>").append(t.amount.add(t.tip).toPlainString())
					.append("</Approved><Refunded>").append(t.refunded.toPlainString()).append("</Refunded></AmountDetail><SignatureDetail><SignatureData>")
					.append(t.signature).append("</SignatureData></SignatureDetail></PaymentDetail>");
		return xml.append("</PaymentDetails>").toString();
	}

	/** Gives an approved transaction its token, authorization code and date, and keeps it by its token. */
	static void approve(Transaction t) {
		t.status = "Approved";
		t.token = UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
		// The authorization code here is six random digits, whereas the real service passes on the
		// code that the card issuer returned for the approval.
		t.authorizationCode = String.format("%06d", RANDOM.nextInt(1000000));
		t.date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
		BY_TOKEN.put(t.token, t);
	}

	private static String approved(Transaction t, BigDecimal amount) {
		// CardType 0 is VISA, the brand of the device's card.
		return "<ApprovalStatus>APPROVED</ApprovalStatus><ErrorMessage/><Token>" + t.token + "</Token><AuthorizationCode>" + t.authorizationCode
				+ "</AuthorizationCode><InvoiceNumber>" + StandIns.escape(t.invoice) + "</InvoiceNumber><Amount>" + amount.toPlainString() + "</Amount><CardNumber>"
				+ t.cardNumber + "</CardNumber><CardHolder>" + StandIns.escape(t.cardHolder) + "</CardHolder><CardType>0</CardType><TransactionDate>" + t.date
				+ "</TransactionDate>";
	}

	private static String declined(String reason) {
		return "<ApprovalStatus>DECLINED</ApprovalStatus><ErrorMessage>" + StandIns.escape(reason) + "</ErrorMessage>";
	}

	private static BigDecimal amount(String text) {
		try {
			return new BigDecimal(text).setScale(2, RoundingMode.HALF_UP);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static Element first(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		return null;
	}

	private static Element next(Element e) {
		for (Node n = e.getNextSibling(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		return null;
	}
}
