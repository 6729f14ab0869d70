/*
 * Stand-in for the USAePay SOAP service (a gateway server that can't be reached here), on path /soap/gate. It knows
 * one merchant (source key "standin", pin "1234", PosHost's defaults) and checks each call's pin hash, keeps the
 * transactions in memory, approves a sale when the card passes the Luhn check and the amount is positive, refunds at
 * most what a sale charged, adjusts and voids stored transactions, finds them by invoice, amount or reference number,
 * and closes the open batch, answering fault 40027 when it is empty.
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers every call from one in-memory map and a batch counter, read and changed under the
 * service's lock, so stored transactions last only as long as this registered instance and are
 * shared by all callers of that server. The real gateway keeps them on its own servers.
 */
public final class USAePayService {
	static final String SOURCE_KEY = "standin";
	static final String PIN = "1234";

	private static final class Fault extends Exception {
		private static final long serialVersionUID = 1L;

		Fault(String message) {
			super(message);
		}
	}

	private static final class Transaction {
		int refNum;
		String type;
		String holder;
		String cardNumber;
		String invoice;
		double amount;
		double subtotal;
		double tip;
		double refunded;
		String authCode;
		int batch;
		boolean voided;
		Transaction refundOf;
	}

	private final Map<Integer, Transaction> transactions = new LinkedHashMap<>();
	private int lastRefNum = 3100000;
	private int openBatch = 1;

	private USAePayService() {
	}

	public static void register(HttpServer server) {
		USAePayService service = new USAePayService();
		server.createContext("/soap/gate", service::handle);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String reply;
		int status = 200;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
			Element call = child(child(envelope, "Body"), null);
			String result;
			synchronized (this) {
				result = answer(call.getLocalName(), call);
			}
			reply = "<ns1:" + call.getLocalName() + "Response>" + result + "</ns1:" + call.getLocalName() + "Response>";
		} catch (Fault e) {
			status = 500;
			reply = "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Server</faultcode><faultstring>" + StandIns.escape(e.getMessage()) + "</faultstring></SOAP-ENV:Fault>";
		} catch (Exception e) {
			status = 500;
			reply = "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>Bad request: " + StandIns.escape(String.valueOf(e)) + "</faultstring></SOAP-ENV:Fault>";
		}
		byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:ns1=\"urn:usaepay\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\"><SOAP-ENV:Body>" + reply + "</SOAP-ENV:Body></SOAP-ENV:Envelope>")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String answer(String operation, Element call) throws Exception {
		checkToken(child(call, "Token"));
		String ret = "<" + operation + "Return";
		switch (operation) {
		case "runSale":
			return ret + " xsi:type=\"ns1:TransactionResponse\">" + charge("sale", child(call, "Params")) + "</" + operation + "Return>";
		case "runCredit":
			return ret + " xsi:type=\"ns1:TransactionResponse\">" + charge("credit", child(call, "Params")) + "</" + operation + "Return>";
		case "runTransaction":
			Element params = child(call, "Params");
			String command = text(params, "Command");
			String response = command.equals("cc:adjust") ? adjust(params)
					: command.isEmpty() || command.equals("sale") ? charge("sale", params) : error("Unsupported command " + command);
			return ret + " xsi:type=\"ns1:TransactionResponse\">" + response + "</" + operation + "Return>";
		case "refundTransaction":
			return ret + " xsi:type=\"ns1:TransactionResponse\">" + refund(find(call), Double.parseDouble(text(call, "Amount"))) + "</" + operation + "Return>";
		case "getTransaction":
			return ret + " xsi:type=\"ns1:TransactionObject\">" + object(find(call)) + "</" + operation + "Return>";
		case "voidTransaction":
			Transaction t = find(call);
			boolean voidable = !t.voided && t.batch == openBatch;
			t.voided |= voidable;
			if (voidable && t.refundOf != null)
				t.refundOf.refunded -= t.amount;
			return ret + " xsi:type=\"xsd:boolean\">" + voidable + "</" + operation + "Return>";
		case "closeBatch":
			return ret + " xsi:type=\"xsd:boolean\">" + closeBatch(Integer.parseInt(text(call, "BatchRefNum"))) + "</" + operation + "Return>";
		case "searchTransactions":
			return ret + " xsi:type=\"ns1:TransactionSearchResult\">" + search(call) + "</" + operation + "Return>";
		default:
			throw new Fault("Unknown operation " + operation);
		}
	}

	/** The pin hash is the digest (md5 or sha1) of source key, seed and pin. */
	private static void checkToken(Element token) throws Exception {
		if (token == null || !SOURCE_KEY.equals(text(token, "SourceKey")))
			throw new Fault("Invalid source key");
		Element hash = child(token, "PinHash");
		String type = hash == null ? "" : text(hash, "Type").toLowerCase();
		if (!type.equals("md5") && !type.equals("sha1"))
			throw new Fault("Pin hash required");
		byte[] digest = MessageDigest.getInstance(type.equals("md5") ? "MD5" : "SHA-1")
				.digest((SOURCE_KEY + text(hash, "Seed") + PIN).getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest)
			hex.append(String.format("%02x", b));
		if (!hex.toString().equalsIgnoreCase(text(hash, "HashValue")))
			throw new Fault("Invalid pin hash");
	}

	private String charge(String type, Element params) {
		Element card = child(params, "CreditCardData");
		Element details = child(params, "Details");
		String number = card == null ? "" : text(card, "CardNumber");
		double amount = number(details, "Amount");
		if (!StandIns.luhn(number))
			return declined("Card number is not valid");
		if (type.equals("sale") ? amount <= 0 : amount == 0)
			return declined("Amount must be " + (type.equals("sale") ? "positive" : "other than zero"));
		Transaction t = store(type, amount);
		t.holder = text(params, "AccountHolder");
		t.cardNumber = number;
		t.invoice = text(details, "Invoice");
		t.subtotal = number(details, "Subtotal");
		t.tip = number(details, "Tip");
		return approved(t, amount);
	}

	private String adjust(Element params) throws Fault {
		Transaction t = transactions.get(Integer.valueOf(text(params, "RefNum")));
		Element details = child(params, "Details");
		double amount = number(details, "Amount");
		if (t == null || !t.type.equals("sale"))
			return error("No sale with reference " + text(params, "RefNum"));
		if (t.voided || t.batch != openBatch)
			return declined("The sale is voided or settled");
		if (amount <= 0 || amount < t.refunded)
			return declined("Amount must be positive and cover the refunds");
		t.amount = amount;
		t.tip = number(details, "Tip");
		return approved(t, amount);
	}

	private String refund(Transaction sale, double amount) {
		if (!sale.type.equals("sale") || sale.voided)
			return declined("Only a sale that is not voided can be refunded");
		if (amount <= 0 || amount > sale.amount - sale.refunded + 0.000001)
			return declined(String.format("Amount must be positive and at most %.2f", sale.amount - sale.refunded));
		sale.refunded += amount;
		Transaction t = store("refund", amount);
		t.holder = sale.holder;
		t.cardNumber = sale.cardNumber;
		t.invoice = sale.invoice;
		t.refundOf = sale;
		return approved(t, amount);
	}

	private boolean closeBatch(int batchRefNum) throws Fault {
		if (batchRefNum != 0 && batchRefNum != openBatch)
			throw new Fault("Batch " + batchRefNum + " is not open");
		for (Transaction t : transactions.values())
			if (t.batch == openBatch) {
				openBatch++;
				return true;
			}
		throw new Fault("40027: The batch holds no transactions");
	}

	/** Search conditions: Invoice, Amount, RefNum or AccountHolder, type eq or ne. */
	private String search(Element call) throws Fault {
		boolean matchAll = Boolean.parseBoolean(text(call, "MatchAll"));
		List<Transaction> found = new ArrayList<>();
		for (Transaction t : transactions.values()) {
			boolean all = true, any = false;
			for (Element p = child(child(call, "Search"), null); p != null; p = next(p)) {
				String field = text(p, "Field"), value = text(p, "Value"), type = text(p, "Type");
				String actual = field.equals("Invoice") ? t.invoice : field.equals("RefNum") ? String.valueOf(t.refNum)
						: field.equals("AccountHolder") ? t.holder : field.equals("Amount") ? null : "?";
				if ("?".equals(actual) || !(type.equals("eq") || type.equals("ne")))
					throw new Fault("Unsupported search " + field + " " + type);
				boolean equal = actual == null ? Double.parseDouble(value) == t.amount : actual.equals(value);
				boolean match = equal == type.equals("eq");
				all &= match;
				any |= match;
			}
			if (matchAll ? all : any)
				found.add(t);
		}
		int start = Integer.parseInt(text(call, "Start")), limit = Integer.parseInt(text(call, "Limit"));
		List<Transaction> page = found.subList(Math.min(start, found.size()), Math.min(start + limit, found.size()));
		StringBuilder items = new StringBuilder();
		for (Transaction t : page)
			items.append("<item xsi:type=\"ns1:TransactionObject\">").append(object(t)).append("</item>");
		return element("Limit", "int", limit) + element("StartIndex", "int", start) + element("TransactionsMatched", "int", found.size())
				+ element("TransactionsReturned", "int", page.size()) + "<Transactions xsi:type=\"ns1:TransactionObjectArray\" SOAP-ENC:arrayType=\"ns1:TransactionObject["
				+ page.size() + "]\">" + items + "</Transactions>";
	}

	private Transaction find(Element call) throws Fault {
		Transaction t = transactions.get(Integer.valueOf(text(call, "RefNum")));
		if (t == null)
			throw new Fault("No transaction with reference " + text(call, "RefNum"));
		return t;
	}

	private Transaction store(String type, double amount) {
		Transaction t = new Transaction();
		t.refNum = ++lastRefNum;
		t.type = type;
		t.amount = amount;
		// The auth code is derived from the reference number alone: refNum 3100001 times 7919 is
		// 24548907919, whose last six digits give "907919". The real gateway instead returns the
		// code issued with the card processor's approval.
		t.authCode = String.format("%06d", (t.refNum * 7919L) % 1000000);
		t.batch = openBatch;
		transactions.put(t.refNum, t);
		return t;
	}

	private static String approved(Transaction t, double amount) {
		return element("AuthAmount", "double", amount) + element("AuthCode", "string", t.authCode) + element("BatchNum", "int", t.batch)
				+ element("CardLevelResult", "string", brand(t.cardNumber)) + element("Error", "string", "Approved")
				+ element("ErrorCode", "int", 0) + element("RefNum", "int", t.refNum) + element("Result", "string", "Approved")
				+ element("ResultCode", "string", "A");
	}

	private static String declined(String error) {
		return element("Error", "string", error) + element("ErrorCode", "int", 10001) + element("Result", "string", "Declined")
				+ element("ResultCode", "string", "D");
	}

	private static String error(String error) {
		return element("Error", "string", error) + element("ErrorCode", "int", 10002) + element("Result", "string", "Error")
				+ element("ResultCode", "string", "E");
	}

	private static String object(Transaction t) {
		String masked = t.cardNumber.length() > 4 ? t.cardNumber.substring(0, t.cardNumber.length() - 4).replaceAll(".", "X")
				+ t.cardNumber.substring(t.cardNumber.length() - 4) : t.cardNumber;
		return element("AccountHolder", "string", t.holder)
				+ "<CreditCardData xsi:type=\"ns1:CreditCardData\">" + element("CardNumber", "string", masked)
				+ element("CardType", "string", brand(t.cardNumber)) + "</CreditCardData>"
				+ "<Details xsi:type=\"ns1:TransactionDetail\">" + element("Amount", "double", t.amount) + element("Invoice", "string", t.invoice)
				+ element("Subtotal", "double", t.subtotal) + element("Tip", "double", t.tip) + "</Details>"
				+ "<Response xsi:type=\"ns1:TransactionResponse\">" + approved(t, t.amount) + "</Response>";
	}

	private static String brand(String number) {
		return number.startsWith("4") ? "Visa" : number.matches("5[1-5].*|2[2-7].*") ? "MasterCard"
				: number.matches("3[47].*") ? "American Express" : number.startsWith("6") ? "Discover" : "Other";
	}

	private static String element(String name, String type, Object value) {
		return "<" + name + " xsi:type=\"xsd:" + type + "\">" + StandIns.escape(String.valueOf(value == null ? "" : value)) + "</" + name + ">";
	}

	private static double number(Element parent, String name) {
		String text = text(parent, name);
		// amounts are kept in cents, as the service keeps them
		return text.isEmpty() ? 0 : Math.round(Double.parseDouble(text) * 100) / 100.0;
	}

	private static String text(Element parent, String name) {
		Element e = parent == null ? null : child(parent, name);
		return e == null ? "" : e.getTextContent().trim();
	}

	private static Element child(Element parent, String localName) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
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
