/*
 * Stand-in for the BAC Credomatic authorizer (the card host of Honduras and Costa Rica, outside service): a SOAP
 * service on loopback that authorizes sales, voids, adjusts and reverses them and settles each terminal's batch.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Reads the request data fields by name, keyed cards are approved when they pass the Luhn check and are not
 * expired (code 08: identify the customer), swiped cards when their track data holds such a card (code 00).
 * Void, adjust and reverse find the sale in the terminal's open batch (25 when not there); a settlement answers
 * the batch total in cents and empties the batch, or 21 when the batch has nothing to settle.
 */
public class BACCredomaticService implements HttpHandler {
	private static final String ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";
	private static final String DATA_NS = "http://schemas.datacontract.org/2004/07/CSP.Authorizer.Framework.StreamFormats";
	private static final Pattern TRACK1 = Pattern.compile("%B(\\d{12,19})\\^([^^]*)\\^(\\d{4})");
	private static final Pattern TRACK2 = Pattern.compile(";(\\d{12,19})=(\\d{4})");

	private final Map<String, List<Sale>> batches = new HashMap<>();
	private final Map<String, Integer> traces = new HashMap<>();
	private long references;
	private int batchNumbers;

	/** One service for Honduras and one for Costa Rica, each with its own terminals. */
	public static void register(HttpServer server) {
		server.createContext("/HN/CSP.Authorizer.WCF/Authorizer.svc", new BACCredomaticService());
		server.createContext("/CR/CSP.Authorizer.WCF/Authorizer.svc", new BACCredomaticService());
	}

	private static final class Sale {
		String invoice, reference, authorization, trace, maskedCard, clientName, date, time;
		long total;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document request;
			try (InputStream in = exchange.getRequestBody()) {
				request = factory.newDocumentBuilder().parse(in);
			}
			Element call = firstChild(firstChild(request.getDocumentElement(), "Body"), null);
			if (field(request, "UserName") == null || field(request, "Password") == null) {
				respond(exchange, 500, "<s:Fault><faultcode>s:Client</faultcode><faultstring>Usuario o clave no válidos</faultstring></s:Fault>");
				return;
			}
			Map<String, Object> answer;
			synchronized (this) {
				answer = execute(request);
			}
			StringBuilder result = new StringBuilder();
			for (Map.Entry<String, Object> e : answer.entrySet())
				result.append("<a:").append(e.getKey()).append('>').append(StandIns.escape(String.valueOf(e.getValue()))).append("</a:").append(e.getKey()).append('>');
			String name = call.getLocalName();
			respond(exchange, 200, "<" + name + "Response xmlns=\"" + call.getNamespaceURI() + "\"><" + name + "Result xmlns:a=\"" + DATA_NS + "\" xmlns:i=\"" + XSI_NS
					+ "\">" + result + "</" + name + "Result></" + name + "Response>");
		} catch (Exception e) {
			respond(exchange, 500, "<s:Fault><faultcode>s:Client</faultcode><faultstring>" + StandIns.escape(String.valueOf(e)) + "</faultstring></s:Fault>");
		}
	}

	private Map<String, Object> execute(Document request) {
		String type = field(request, "transactionType");
		String terminal = field(request, "terminalId");
		if (terminal == null)
			return answer("03", "Terminal no válida");
		List<Sale> batch = batches.computeIfAbsent(terminal, t -> new ArrayList<>());
		if ("SALE".equals(type))
			return sale(request, terminal, batch);
		if ("BATCH_SETTLEMENT".equals(type)) {
			if (batch.isEmpty())
				return answer("21", "Sin transacciones");
			long total = 0;
			for (Sale sale : batch)
				total += sale.total;
			batch.clear();
			Map<String, Object> answer = answer("00", "Lote cerrado");
			answer.put("authorizationNumber", String.format("%06d", ++batchNumbers));
			answer.put("salesAmount", total);
			return answer;
		}
		if (!"VOID".equals(type) && !"ADJUST".equals(type) && !"REVERSE".equals(type))
			return answer("12", "Transacción no válida");
		Sale sale = null;
		for (Sale s : batch) {
			boolean match = "REVERSE".equals(type) ? s.invoice != null && s.invoice.equals(field(request, "invoice"))
					: s.reference.equals(field(request, "referenceNumber")) && s.authorization.equals(field(request, "authorizationNumber"))
							&& s.trace.equals(field(request, "systemTraceNumber"));
			if (match)
				sale = s;
		}
		if (sale == null)
			return answer("25", "Transacción no encontrada");
		if ("ADJUST".equals(type)) {
			long total = cents(field(request, "totalAmount"));
			if (total <= 0)
				return answer("13", "Monto no válido");
			sale.total = total;
		} else {
			batch.remove(sale);
		}
		return approved("00", sale);
	}

	private Map<String, Object> sale(Document request, String terminal, List<Sale> batch) {
		long total = cents(field(request, "totalAmount"));
		if (total <= 0)
			return answer("13", "Monto no válido");
		String pan, expiry, name = null;
		boolean keyed = "MNL".equals(field(request, "entryMode"));
		if (keyed) {
			pan = field(request, "accountNumber");
			expiry = field(request, "expirationDate");
		} else {
			String track = track(field(request, "trackData"), field(request, "KSN"));
			Matcher m1 = TRACK1.matcher(track), m2 = TRACK2.matcher(track);
			if (m1.find()) {
				pan = m1.group(1);
				name = m1.group(2).trim();
				expiry = m1.group(3);
			} else if (m2.find()) {
				pan = m2.group(1);
				expiry = m2.group(2);
			} else {
				return answer("14", "Tarjeta no válida");
			}
		}
		if (!StandIns.luhn(pan))
			return answer("14", "Tarjeta no válida");
		if (expiry == null || !expiry.matches("\\d{2}(0[1-9]|1[0-2])"))
			return answer("14", "Tarjeta no válida");
		if (expiry.compareTo(YearMonth.now().format(DateTimeFormatter.ofPattern("yyMM"))) < 0)
			return answer("54", "Tarjeta vencida");
		Sale sale = new Sale();
		LocalDateTime now = LocalDateTime.now();
		sale.invoice = field(request, "invoice");
		sale.reference = String.format("%012d", ++references);
		sale.authorization = String.format("%06d", (references * 7919) % 1000000);
		int trace = traces.merge(terminal, 1, Integer::sum);
		sale.trace = String.format("%06d", trace);
		sale.maskedCard = pan.substring(0, 6) + pan.substring(6, pan.length() - 4).replaceAll(".", "*") + pan.substring(pan.length() - 4);
		sale.clientName = name;
		sale.date = now.format(DateTimeFormatter.ofPattern("MMddyyyy"));
		sale.time = now.format(DateTimeFormatter.ofPattern("HHmmss"));
		sale.total = total;
		batch.add(sale);
		// a keyed card was not presented: the customer must identify
		return approved(keyed ? "08" : "00", sale);
	}

	/**
	 * The stand-in reader's "encrypted" block holds the clear tracks, so it is read as is; the KSN must be the
	 * reader's 10 bytes.
	 */
	private static String track(String trackData, String ksn) {
		if (trackData == null || ksn == null || !ksn.matches("[0-9A-Fa-f]{20}") || !trackData.matches("([0-9A-Fa-f]{2})+"))
			return "";
		byte[] bytes = new byte[trackData.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(trackData.substring(2 * i, 2 * i + 2), 16);
		return new String(bytes, StandardCharsets.ISO_8859_1);
	}

	private static Map<String, Object> approved(String code, Sale sale) {
		Map<String, Object> answer = answer(code, code.equals("08") ? "Aprobada, identifique al cliente" : "Aprobada");
		answer.put("authorizationNumber", sale.authorization);
		answer.put("referenceNumber", sale.reference);
		answer.put("systemTraceNumber", sale.trace);
		if (sale.invoice != null)
			answer.put("invoice", sale.invoice);
		answer.put("maskedCard", sale.maskedCard);
		if (sale.clientName != null)
			answer.put("clientName", sale.clientName);
		answer.put("hostDate", sale.date);
		answer.put("hostTime", sale.time);
		answer.put("salesAmount", sale.total);
		return answer;
	}

	private static Map<String, Object> answer(String code, String description) {
		Map<String, Object> answer = new TreeMap<>();
		answer.put("responseCode", code);
		answer.put("responseCodeDescription", description);
		return answer;
	}

	private static long cents(String amount) {
		return amount == null ? 0 : Math.round(Double.parseDouble(amount) * 100);
	}

	/** The text of the request element with this local name; null when absent, nil or empty. */
	private static String field(Document request, String name) {
		NodeList nodes = request.getElementsByTagNameNS("*", name);
		if (nodes.getLength() == 0)
			return null;
		String text = nodes.item(0).getTextContent().trim();
		return text.isEmpty() ? null : text;
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
			if (node instanceof Element && (localName == null || localName.equals(node.getLocalName())))
				return (Element) node;
		throw new IllegalArgumentException("No " + (localName == null ? "call" : localName) + " in the request");
	}

	private static void respond(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = ("<s:Envelope xmlns:s=\"" + ENVELOPE_NS + "\"><s:Body>" + body + "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
