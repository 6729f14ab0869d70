/*
 * Stand-in for the point-of-sale host application (the start of this project): it loads a gateway plug-in,
 * configures it, prints what it notifies and runs the operations named on the command line in order.
 *
 *   PosHost <Gateway> [config.<field>=value ...] <operation> [field=value ...] <operation> ...
 *
 * Operations: the plug-in's own (sale, refund, adjustTips, batchClose, preAuthorization, postAuthorization,
 * performReversion, startCardReading, ...), with "void" and "search" for perfomVoid and searchTransaction.
 */
package standin;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;

import icg.android.plugin.interfaces.IElectronicPaymentGateway;
import icg.gateway.entities.ElectronicPaymentConfiguration;
import icg.gateway.entities.Gateway;
import icg.gateway.entities.GatewayBatchCloseResponse;
import icg.gateway.entities.IElectronicPaymentGatewayListener;
import icg.gateway.entities.NotificationType;
import icg.gateway.entities.TransactionRequest;
import icg.gateway.entities.TransactionResponse;
import icg.gateway.entities.TransactionType;

public class PosHost {
	private final IElectronicPaymentGateway gateway;
	private final TransactionRequest request = new TransactionRequest();

	public PosHost(IElectronicPaymentGateway gateway) {
		this.gateway = gateway;
		// a POS numbers each electronic payment, and passes an empty holder when the card names none
		request.setEPaymentNumber("1");
		request.setCardHolder("");
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.out.println("usage: PosHost <Gateway> [config.<field>=value ...] <operation> [field=value ...] ...");
			return;
		}
		Class<?> type;
		try {
			type = Class.forName("icg.android.devices.gateway." + args[0]);
		} catch (ClassNotFoundException e) {
			System.out.println("The plug-in icg.android.devices.gateway." + args[0] + " is not there.");
			return;
		}
		StandIns.start();
		ElectronicPaymentConfiguration config = defaultConfiguration(args[0]);
		for (String arg : args) {
			if (arg.startsWith("config.")) {
				String[] kv = arg.substring(7).split("=", 2);
				Field f = ElectronicPaymentConfiguration.class.getField(kv[0]);
				f.set(config, convert(f.getType(), kv[1]));
			}
		}
		PosHost host = new PosHost((IElectronicPaymentGateway) type.getDeclaredConstructor().newInstance());
		host.start(config);
		for (int i = 1; i < args.length; i++) {
			if (args[i].startsWith("config.") || args[i].contains("=")) {
				continue;
			}
			int end = i + 1;
			while (end < args.length && args[end].contains("=") && !args[end].startsWith("config.")) {
				end++;
			}
			String[] fields = new String[end - i - 1];
			System.arraycopy(args, i + 1, fields, 0, fields.length);
			System.out.println("> " + args[i] + " " + String.join(" ", fields));
			try {
				print(host.run(args[i], fields));
			} catch (Exception e) {
				System.out.println("  error: " + e);
			}
		}
		host.gateway.close();
		System.exit(0);
	}

	/** Defaults point at the stand-ins started on this machine. */
	public static ElectronicPaymentConfiguration defaultConfiguration(String gatewayName) throws Exception {
		ElectronicPaymentConfiguration config = new ElectronicPaymentConfiguration();
		config.internalStoragePath = Files.createTempDirectory("poshost").toString();
		config.pinPadIP = "127.0.0.1";
		config.pinPadPort = "10009";
		config.environment = 1;
		for (Field f : ElectronicPaymentConfiguration.class.getFields()) {
			if (f.getType() == String.class && f.get(config) == null) {
				f.set(config, f.getName().equals("pin") ? "1234" : "standin");
			}
			if (f.getName().startsWith("bac")) {
				f.set(config, null); // BAC Costa Rica's plan terminal ids: only those given
			}
		}
		config.gatewayName = Gateway.valueOf(gatewayName).getName();
		return config;
	}

	/** What a host does before its first operation. */
	public void start(ElectronicPaymentConfiguration config) throws Exception {
		gateway.setOnElectronicPaymentGatewayListener(new IElectronicPaymentGatewayListener() {
			@Override
			public void onEventNotified(String text, NotificationType type) {
				System.out.println("  [" + type + "] " + text);
			}

			@Override
			public void onCardDataReaded(String encryptedTrackHex, String ksnHex) {
				System.out.println("  [card read] track=" + encryptedTrackHex + " ksn=" + ksnHex);
				request.setCardEncryptedData(encryptedTrackHex);
				request.setKsn(ksnHex);
			}
		});
		gateway.setConfiguration(config);
		gateway.initialize();
		if (gateway.needSpecialPaymentMethodsSelection()) {
			System.out.println("  special payment methods: " + gateway.getSpecialPaymentMethods());
		}
	}

	/**
	 * Runs one operation. Its request starts from the previous one, takes the round-trip values of the previous
	 * response (a sale or pre-authorization drops the earlier transaction ids), then the given field=value pairs.
	 */
	public Object run(String operation, String... fields) throws Exception {
		String name = operation.equals("void") ? "perfomVoid" : operation.equals("search") ? "searchTransaction" : operation;
		if (name.equals("sale") || name.equals("preAuthorization")) {
			// a new payment has no earlier transaction
			request.setTransactionId(null);
			request.setLastTransactionId(null);
		}
		for (String field : fields) {
			String[] kv = field.split("=", 2);
			set(request, kv[0], kv[1]);
		}
		TransactionType type = typeOf(name);
		if (type != null) {
			request.setTransactionType(type);
		}
		request.setNegativeSale(name.equals("sale") && request.getTotalAmount() < 0);
		Method method;
		try {
			method = gateway.getClass().getMethod(name, TransactionRequest.class);
		} catch (NoSuchMethodException e) {
			method = gateway.getClass().getMethod(name);
		}
		Object result;
		try {
			result = method.getParameterCount() == 1 ? method.invoke(gateway, request) : method.invoke(gateway);
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
		if (result instanceof TransactionResponse) {
			TransactionResponse response = (TransactionResponse) result;
			if (name.equals("adjustTips")) {
				// an adjustment is the latest state of the transaction: the next adjustment or refund starts from it
				keep(response.getTransactionId(), request::setLastTransactionId);
			} else if (response.getTransactionId() != null && !response.getTransactionId().isEmpty()) {
				request.setTransactionId(response.getTransactionId());
				request.setLastTransactionId(null);
			}
			keep(response.getAuthorizationId(), request::setAuthorizationId);
			keep(response.getTransactionToken(), request::setToken);
			keep(response.getSystemTraceNumber(), request::setSystemTraceNumber);
			keep(response.getSpecialPaymentMethod(), request::setSpecialPaymentMethod);
		}
		return result;
	}

	public TransactionRequest getRequest() {
		return request;
	}

	private static void keep(String value, java.util.function.Consumer<String> setter) {
		if (value != null && !value.isEmpty()) {
			setter.accept(value);
		}
	}

	private static TransactionType typeOf(String operation) {
		switch (operation) {
		case "sale":
			return TransactionType.Sale;
		case "refund":
			return TransactionType.Return;
		case "perfomVoid":
			return TransactionType.Void;
		case "adjustTips":
			return TransactionType.AdjustTips;
		case "preAuthorization":
			return TransactionType.PreAuthorization;
		case "postAuthorization":
			return TransactionType.PostAuthorization;
		case "searchTransaction":
			return TransactionType.Search;
		case "batchClose":
			return TransactionType.BatchClose;
		case "performReversion":
			return TransactionType.Reverse;
		default:
			return null;
		}
	}

	/** Sets a bean property by its setter, converting the text to the setter's type. */
	static void set(Object bean, String property, String value) throws Exception {
		String setter = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
		for (Method m : bean.getClass().getMethods()) {
			if (m.getName().equals(setter) && m.getParameterCount() == 1) {
				m.invoke(bean, convert(m.getParameterTypes()[0], value));
				return;
			}
		}
		throw new IllegalArgumentException("No field " + property);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object convert(Class<?> type, String value) {
		if (type == double.class) {
			return Double.valueOf(value);
		} else if (type == int.class) {
			return Integer.valueOf(value);
		} else if (type == boolean.class) {
			return Boolean.valueOf(value);
		} else if (type.isEnum()) {
			return Enum.valueOf((Class<Enum>) type, value);
		}
		return value;
	}

	/** Prints every set property of a response. */
	static void print(Object result) throws Exception {
		if (!(result instanceof TransactionResponse)) {
			System.out.println("  " + result);
			return;
		}
		StringBuilder sb = new StringBuilder(" ");
		for (Method m : TransactionResponse.class.getMethods()) {
			String n = m.getName();
			if (m.getParameterCount() == 0 && m.getDeclaringClass() == TransactionResponse.class && (n.startsWith("get") || n.startsWith("is"))
					&& !n.equals("getBatchCloseResults")) {
				Object v = m.invoke(result);
				if (v != null && !Boolean.FALSE.equals(v) && !"".equals(v) && !Double.valueOf(0).equals(v)) {
					sb.append(' ').append(Character.toLowerCase(n.charAt(n.startsWith("is") ? 2 : 3))).append(n.substring(n.startsWith("is") ? 3 : 4)).append('=').append(v);
				}
			}
		}
		System.out.println(sb);
		for (GatewayBatchCloseResponse b : ((TransactionResponse) result).getBatchCloseResults()) {
			System.out.println("  batch: " + b);
		}
	}
}
