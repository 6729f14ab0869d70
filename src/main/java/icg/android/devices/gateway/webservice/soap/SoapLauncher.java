/*
 * Sends one SOAP request and turns its reply into Java values. Callers queue parameters, headers,
 * class mappings and marshals through the add methods. executeMethod then writes the whole
 * envelope as text, POSTs it, parses the reply into a namespace-aware DOM and hands it to
 * readBody. Writing and reading consult the same mappings and marshals, so one registration both
 * names a class's xsi:type going out and picks the class to build coming in. Namespace prefixes
 * are handed out while the body and headers are written, and are declared afterwards on the
 * Envelope element.
 */
package icg.android.devices.gateway.webservice.soap;

import icg.android.devices.gateway.webservice.soap.marshal.Marshal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * The gateways' SOAP 1.1 client; one launcher makes one call. It writes the envelope from the added
 * properties (strings, numbers, booleans, KvmSerializable entities, Vector arrays) and headers, POSTs it with
 * its SOAPAction and reads the reply into the mapped KvmSerializable classes. When the system property
 * gateway.host is set, the call goes to that scheme, host and port, keeping the path.
 */
public class SoapLauncher {
	/**
	 * Used for the v: prefix when writing, and to recognise a Fault element in the reply.
	 */
	private static final String ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	/**
	 * Reading accepts xsi attributes in either namespace, checked in this order; writing declares
	 * only the first.
	 */
	private static final String[] XSI_NS = { "http://www.w3.org/2001/XMLSchema-instance", "http://www.w3.org/1999/XMLSchema-instance" };
	private static final String ENCODING_NS = "http://schemas.xmlsoap.org/soap/encoding/";
	/**
	 * In milliseconds, applied separately to connecting and to reading.
	 */
	private static final int TIMEOUT = 60000;
	/**
	 * Maps schema local names to the boxed classes that are read and written directly. short and
	 * byte widen to Integer, and decimal reads as Double. The map's values also tell built-in
	 * classes apart from marshal classes.
	 */
	private static final Map<String, Class<?>> SCHEMA_TYPES = new HashMap<>();
	static {
		for (String name : new String[] { "int", "integer", "short", "byte" })
			SCHEMA_TYPES.put(name, Integer.class);
		SCHEMA_TYPES.put("long", Long.class);
		SCHEMA_TYPES.put("double", Double.class);
		SCHEMA_TYPES.put("decimal", Double.class);
		SCHEMA_TYPES.put("float", Float.class);
		SCHEMA_TYPES.put("boolean", Boolean.class);
		SCHEMA_TYPES.put("string", String.class);
	}

	private final String namespace;
	private final String url;
	private final String methodName;
	private final String soapAction;
	private final boolean dotNet;
	private final boolean implicitTypes;
	private final List<Entry> properties = new ArrayList<>();
	private final List<Entry> headers = new ArrayList<>();
	private final List<Entry> mappings = new ArrayList<>();
	private final List<Marshal> marshals = new ArrayList<>();
	/**
	 * Maps each namespace to its generated prefix in order of first use, so declarations come out
	 * as n0, n1 and so on.
	 */
	private final Map<String, String> prefixes = new LinkedHashMap<>();

	/**
	 * @param soapVersion 110, SOAP 1.1, the version the services speak
	 * @param sslProtocol the lowest TLS version the service takes; the platform's default context negotiates it
	 *        or a newer one
	 * @param dotNet a document/literal call: parameters and entity fields are written in the method's namespace
	 *        (an rpc/encoded call writes them unqualified)
	 * @param implicitTypes write no xsi:type attributes
	 */
	public SoapLauncher(String namespace, String host, int port, String file, String methodName, String soapAction, int soapVersion, String sslProtocol, boolean dotNet, boolean implicitTypes) {
		this.namespace = namespace;
		// Host must carry the scheme, because host + ':' + port + '/' + file is used as the URL as
		// it stands.
		String address = host + ":" + port + "/" + file;
		String gatewayHost = System.getProperty("gateway.host");
		if (gatewayHost != null && !gatewayHost.isEmpty())
			address = gatewayHost + address.replaceFirst("^[a-zA-Z]+://[^/]*", "");
		this.url = address;
		this.methodName = methodName;
		this.soapAction = soapAction;
		this.dotNet = dotNet;
		this.implicitTypes = implicitTypes;
	}

	public void addMarshal(Marshal marshal) {
		// When several marshals match a value, read and write keep the last one added.
		marshals.add(marshal);
	}

	/** Reads elements typed (or, untyped, named) name into clazz, and types values of clazz so. */
	public void addMapping(String namespace, String name, Class<?> clazz) {
		mappings.add(new Entry(namespace, name, clazz));
	}

	/** Adds a parameter of the method, written in call order. */
	public void addProperty(String name, Object value) {
		addProperty(null, name, value);
	}

	/** Adds a parameter in its own namespace. */
	public void addProperty(String namespace, String name, Object value) {
		properties.add(new Entry(namespace, name, value));
	}

	/** Adds a SOAP header element whose children are the entity's properties. */
	public void addHeader(String namespace, String name, KvmSerializable header) {
		headers.add(new Entry(namespace, name, header));
	}

	/**
	 * Makes the call and returns the result: the first property of a mapped response element (its *Result),
	 * else the response element's first child, read into its mapped class or simple type.
	 */
	public Object executeMethod() throws SoapException, SocketTimeoutException {
		HttpURLConnection connection = null;
		try {
			// The envelope is serialized first, because fixed-length streaming needs the exact
			// UTF-8 byte count. Errors while writing also become SoapException.
			byte[] request = writeEnvelope().getBytes("UTF-8");
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			connection.setFixedLengthStreamingMode(request.length);
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();

			int status = connection.getResponseCode();
			String contentType = connection.getContentType();
			// getInputStream throws for 4xx and 5xx, so those replies are taken from the error
			// stream. A SOAP fault, which arrives with HTTP 500, therefore still reaches readBody.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			// A non-XML reply with status 300 or above counts as a transport failure: 500 with
			// text/html throws "HTTP 500" plus the reason phrase, while 500 with text/xml is
			// parsed for its fault.
			if (in == null || (status >= 300 && (contentType == null || !contentType.contains("xml"))))
				throw new SoapException("HTTP " + status + " " + connection.getResponseMessage());
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Without namespace awareness, getLocalName and getNamespaceURI return null and no
			// element would match.
			factory.setNamespaceAware(true);
			Document reply;
			try {
				reply = factory.newDocumentBuilder().parse(in);
			} finally {
				in.close();
			}
			return readBody(reply.getDocumentElement());
		} catch (SocketTimeoutException e) {
			throw e;
		} catch (IOException | ParserConfigurationException | SAXException | ReflectiveOperationException | RuntimeException e) {
			// An exception without a message falls back to toString, so a bare
			// NullPointerException reports its class name.
			throw new SoapException(e.getMessage() == null ? e.toString() : e.getMessage());
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	private Object readBody(Element envelope) throws SoapException, ReflectiveOperationException {
		// Body and the response element are found by local name and position only; the response is
		// the first element inside Body.
		Element body = child(envelope, "Body");
		Element response = body == null ? null : child(body, null);
		if (response == null)
			throw new SoapException("The reply has no SOAP body");
		if ("Fault".equals(response.getLocalName()) && ENVELOPE_NS.equals(response.getNamespaceURI()))
			throw new SoapException(text(child(response, "faultstring")));
		Class<?> wrapper = mapped(response.getLocalName());
		// With a mapping named like the response element, for example VoidResponse, the wrapper is
		// filled and its property 0 is returned. A wrapper with no properties is returned whole.
		if (wrapper != null) {
			Object value = read(response, wrapper);
			if (value instanceof KvmSerializable && ((KvmSerializable) value).getPropertyCount() > 0)
				return ((KvmSerializable) value).getProperty(0);
			return value;
		}
		Element result = child(response, null);
		// With no mapping, the first child is read with no expected class, so its type comes from
		// xsi:type or its own name. An empty response gives null.
		return result == null ? null : read(result, null);
	}

	@SuppressWarnings("unchecked")
	private Object read(Element element, Class<?> expected) throws ReflectiveOperationException {
		// Nil is checked in both xsi namespaces before any type lookup, so a nil element reads as
		// null whatever its type.
		if ("true".equals(xsi(element, "nil")) || "true".equals(xsi(element, "null")))
			return null;
		String type = xsi(element, "type");
		// xsi() returns "" when no type is given, and indexOf -1 + 1 keeps the whole string. So
		// "d:int" gives "int", "int" stays "int", and no attribute gives "".
		String typeName = type.substring(type.indexOf(':') + 1);
		expected = boxed(expected);
		Marshal marshal = null;
		// A marshal applies when its type name equals xsi:type, or when it owns the expected class
		// and that class is not built in. The last match wins and receives the untrimmed text.
		for (Marshal m : marshals)
			if (typeName.equals(m.getTypeName()) || (expected != null && expected == m.getJavaClass() && !SCHEMA_TYPES.containsValue(expected)))
				marshal = m;
		if (marshal != null)
			return marshal.read(element.getTextContent());

		// Precedence: a built-in expected class, then a mapping by xsi:type, then any other
		// expected class except Object, then a schema type by name, then a mapping by element
		// name. For example, <Amount i:type="d:decimal"> with nothing expected ends at Double.
		Class<?> clazz = SCHEMA_TYPES.containsValue(expected) ? expected : mapped(typeName);
		if (clazz == null)
			clazz = expected != null && expected != Object.class ? expected : SCHEMA_TYPES.get(typeName);
		if (clazz == null)
			clazz = mapped(element.getLocalName());
		// Numbers parse the trimmed text, while strings keep it untrimmed: " 5 " reads as 5 for
		// Integer but stays " 5 " for String. No class at all also yields the raw text.
		String text = element.getTextContent().trim();
		if (clazz == null || clazz == String.class)
			return element.getTextContent();
		if (clazz == Integer.class)
			return Integer.valueOf(text);
		if (clazz == Long.class)
			return Long.valueOf(text);
		if (clazz == Double.class)
			return Double.valueOf(text);
		if (clazz == Float.class)
			return Float.valueOf(text);
		if (clazz == Boolean.class)
			return Boolean.valueOf(text.equals("1") || text.equalsIgnoreCase("true"));
		if (Vector.class.isAssignableFrom(clazz)) {
			Vector<Object> items = (Vector<Object>) clazz.getDeclaredConstructor().newInstance();
			String arrayType = element.getAttributeNS(ENCODING_NS, "arrayType");
			// The item class comes from soapenc:arrayType with its prefix and bounds removed:
			// "tns:Item[3]" becomes "Item". With no attribute the name is "", and items are read
			// by their own types.
			Class<?> itemClass = mapped(arrayType.replaceAll("^.*:|\\[.*$", ""));
			for (Element item = child(element, null); item != null; item = next(item))
				items.add(read(item, itemClass));
			return items;
		}
		if (KvmSerializable.class.isAssignableFrom(clazz)) {
			KvmSerializable entity = (KvmSerializable) clazz.getDeclaredConstructor().newInstance();
			// Each child element is matched to the property with the same local name. Unmatched
			// children are skipped, and a repeated child overwrites the earlier value.
			for (Element field = child(element, null); field != null; field = next(field)) {
				for (int i = 0; i < entity.getPropertyCount(); i++) {
					PropertyInfo info = new PropertyInfo();
					entity.getPropertyInfo(i, new Hashtable<Object, Object>(), info);
					if (field.getLocalName().equals(info.name)) {
						entity.setProperty(i, read(field, info.type instanceof Class ? (Class<?>) info.type : null));
						break;
					}
				}
			}
			return entity;
		}
		return element.getTextContent();
	}

	private String writeEnvelope() {
		StringBuilder body = new StringBuilder();
		// Document/literal writes the method unprefixed, with its namespace as the default. Rpc
		// puts it under a generated prefix, which the Envelope declares later.
		String method = dotNet ? methodName : prefix(namespace) + ":" + methodName;
		body.append('<').append(method);
		if (dotNet)
			body.append(" xmlns=\"").append(escape(namespace)).append('"');
		body.append('>');
		for (Entry property : properties)
			write(body, property.namespace, property.name, property.value, dotNet ? namespace : "");
		body.append("</").append(method).append('>');
		StringBuilder header = new StringBuilder();
		for (Entry entry : headers)
			write(header, entry.namespace, entry.name, entry.value, "");

		// The Envelope is built last because write() and typeOf() add prefixes while the body and
		// header are produced, and every prefix must be declared on this element.
		StringBuilder envelope = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		envelope.append("<v:Envelope xmlns:v=\"").append(ENVELOPE_NS).append("\" xmlns:i=\"").append(XSI_NS[0])
				.append("\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:c=\"").append(ENCODING_NS).append('"');
		for (Map.Entry<String, String> prefix : prefixes.entrySet())
			envelope.append(" xmlns:").append(prefix.getValue()).append("=\"").append(escape(prefix.getKey())).append('"');
		envelope.append('>');
		if (header.length() > 0)
			envelope.append("<v:Header>").append(header).append("</v:Header>");
		return envelope.append("<v:Body>").append(body).append("</v:Body></v:Envelope>").toString();
	}

	/** Writes one element; an element without a namespace of its own is in its parent's default namespace. */
	private void write(StringBuilder out, String ns, String name, Object value, String inherited) {
		// A child with no namespace inherits its parent's and adds no xmlns. A child in another
		// namespace redeclares the default, which its own children then inherit.
		String own = ns == null ? inherited : ns;
		out.append('<').append(name);
		if (!own.equals(inherited))
			out.append(" xmlns=\"").append(escape(own)).append('"');
		if (value == null) {
			// Null is written as nil even when implicitTypes is set.
			out.append(" i:nil=\"true\"/>");
			return;
		}
		Marshal marshal = null;
		// Marshals match by exact class and never for built-in classes, so a marshal cannot change
		// how a String or an Integer is written.
		for (Marshal m : marshals)
			if (m.getJavaClass() == value.getClass() && !SCHEMA_TYPES.containsValue(value.getClass()))
				marshal = m;
		String type = marshal != null ? prefix(marshal.getNamespace()) + ":" + marshal.getTypeName() : typeOf(value);
		// A value whose class is not built in, not mapped, not marshalled and not a Vector gets no
		// xsi:type.
		if (type != null && !implicitTypes)
			out.append(" i:type=\"").append(type).append('"');
		if (value instanceof Vector) {
			Vector<?> items = (Vector<?>) value;
			if (!implicitTypes)
				out.append(" c:arrayType=\"d:anyType[").append(items.size()).append("]\"");
			out.append('>');
			for (Object item : items) {
				Entry mapping = item == null ? null : mapping(item.getClass());
				// Items take their mapping's name only in document/literal mode, and are named
				// item otherwise. They are written with no namespace, so they inherit the array's.
				// A null item becomes an item element with nil.
				write(out, null, dotNet && mapping != null ? mapping.name : "item", item, own);
			}
		} else if (value instanceof KvmSerializable) {
			out.append('>');
			KvmSerializable entity = (KvmSerializable) value;
			for (int i = 0; i < entity.getPropertyCount(); i++) {
				PropertyInfo info = new PropertyInfo();
				entity.getPropertyInfo(i, new Hashtable<Object, Object>(), info);
				// Properties are written in id order under their PropertyInfo names.
				write(out, info.namespace, info.name, entity.getProperty(i), own);
			}
		} else {
			// Scalars go through the marshal or String.valueOf, so a Double 10.0 writes 10.0. "&"
			// is replaced first in escape() so the entities added after it are not escaped again.
			out.append('>').append(escape(marshal != null ? marshal.write(value) : String.valueOf(value)));
		}
		out.append("</").append(name).append('>');
	}

	private String typeOf(Object value) {
		if (value instanceof String)
			return "d:string";
		if (value instanceof Integer || value instanceof Short || value instanceof Byte)
			return "d:int";
		if (value instanceof Long)
			return "d:long";
		if (value instanceof Double)
			return "d:double";
		if (value instanceof Float)
			return "d:float";
		if (value instanceof Boolean)
			return "d:boolean";
		Entry mapping = mapping(value.getClass());
		// A mapped class is typed by its registered name, under the next free n-prefix for its
		// namespace.
		if (mapping != null)
			return prefix(mapping.namespace) + ":" + mapping.name;
		return value instanceof Vector ? "c:Array" : null;
	}

	private String prefix(String ns) {
		String prefix = prefixes.get(ns);
		if (prefix == null) {
			prefix = "n" + prefixes.size();
			prefixes.put(ns, prefix);
		}
		return prefix;
	}

	private Class<?> mapped(String name) {
		// Matches by name only, ignoring the mapping's namespace; the first mapping with that name
		// wins.
		for (Entry mapping : mappings)
			if (mapping.name.equals(name))
				return (Class<?>) mapping.value;
		return null;
	}

	private Entry mapping(Class<?> clazz) {
		for (Entry mapping : mappings)
			if (mapping.value == clazz)
				return mapping;
		return null;
	}

	private static Class<?> boxed(Class<?> clazz) {
		if (clazz == int.class || clazz == short.class || clazz == byte.class)
			return Integer.class;
		if (clazz == long.class)
			return Long.class;
		if (clazz == double.class)
			return Double.class;
		if (clazz == float.class)
			return Float.class;
		return clazz == boolean.class ? Boolean.class : clazz;
	}

	private static String xsi(Element element, String name) {
		for (String ns : XSI_NS)
			if (element.hasAttributeNS(ns, name))
				return element.getAttributeNS(ns, name);
		return "";
	}

	/** The first child element with this local name (any name when null). */
	private static Element child(Element parent, String localName) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
			if (node instanceof Element && (localName == null || localName.equals(node.getLocalName())))
				return (Element) node;
		return null;
	}

	private static Element next(Element element) {
		for (Node node = element.getNextSibling(); node != null; node = node.getNextSibling())
			if (node instanceof Element)
				return (Element) node;
		return null;
	}

	private static String text(Element element) {
		return element == null ? "" : element.getTextContent().trim();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * One holder for parameters, headers and mappings; value holds the parameter value, the header
	 * entity or the mapped Class.
	 */
	private static final class Entry {
		final String namespace;
		final String name;
		final Object value;

		Entry(String namespace, String name, Object value) {
			this.namespace = namespace;
			this.name = name;
			this.value = value;
		}
	}
}
