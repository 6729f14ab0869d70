package icg.android.devices.gateway.webservice.facades;

import icg.android.devices.gateway.webservice.nabvelocity.entities.AuthorizeTransaction;
import icg.android.devices.gateway.webservice.nabvelocity.entities.BankcardTransactionResponsePro;
import icg.android.devices.gateway.webservice.nabvelocity.entities.ReturnUnlinked;
import icg.android.devices.gateway.webservice.nabvelocity.entities.ServiceInformation;
import icg.android.devices.gateway.webservice.nabvelocity.entities.Status;
import icg.android.devices.gateway.webservice.nabvelocity.entities.TransactionDetail;
import icg.android.devices.gateway.webservice.rest.RestException;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;

import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Client of the NAB Velocity REST service: JSON over HTTPS. signOn exchanges the identity token for a
 * session token, which every later call sends as the HTTP Basic user name (empty password); a session
 * that has lapsed is renewed by signing on again. Transactions go to Txn/{serviceId}, which serves as
 * the workflow id. When the system property gateway.host is set, calls keep their path but go to its
 * scheme, host and port.
 */
public class NABVelocityFacade {

	public enum Environment {
		DEVELOPMENT("https://api.cert.nabcommerce.com/REST/2.0.18/"),
		REAL("https://api.nabcommerce.com/REST/2.0.18/");

		private final String baseUrl;

		Environment(String baseUrl) {
			this.baseUrl = baseUrl;
		}
	}

	/** The service ends a session after 30 minutes; it is renewed a little before that. */
	private static final long SESSION_LIFETIME_MS = 25 * 60 * 1000L;
	private static final MediaType JSON = MediaType.parse("application/json");
	/** Amounts travel with two decimals, whatever the double arithmetic left. */
	private static final JsonSerializer<Double> AMOUNT = (value, type, context) -> new JsonPrimitive(round(value));

	public String applicationProfileID;
	public String merchantProfileID;
	public String serviceKey;
	public String serviceId;
	public String merchantId;
	public String agentBank;
	public String identityToken;

	private final OkHttpClient client = new OkHttpClient();
	private final Gson gson = new GsonBuilder().registerTypeAdapter(double.class, AMOUNT).registerTypeAdapter(Double.class, AMOUNT).create();
	private HttpUrl baseUrl;
	private String sessionToken;
	private long sessionStart;

	public void selectEnvironment(Environment environment) {
		HttpUrl url = HttpUrl.get(environment.baseUrl);
		String host = System.getProperty("gateway.host");
		if (host != null) {
			HttpUrl to = HttpUrl.get(host);
			url = url.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
		}
		baseUrl = url;
	}

	/** Exchanges the identity token for a session token. */
	public void signOn() throws RestException {
		sessionToken = parse(call("GET", "SvcInfo/token", null, identityToken), String.class);
		sessionStart = System.currentTimeMillis();
	}

	public ServiceInformation getServiceInformation() throws RestException {
		return parse(send("GET", "SvcInfo/serviceInformation", null), ServiceInformation.class);
	}

	public BankcardTransactionResponsePro authorizeTransaction(AuthorizeTransaction request) throws RestException {
		return response(send("POST", "Txn/" + serviceId, request));
	}

	public BankcardTransactionResponsePro returnUnlinkedTransaction(ReturnUnlinked request) throws RestException {
		return response(send("POST", "Txn/" + serviceId, request));
	}

	/** The transaction as the transaction management service keeps it, or null when it knows no such id. */
	public TransactionDetail getTransactionDetail(String transactionId) throws RestException {
		JsonArray ids = new JsonArray();
		ids.add(transactionId);
		JsonObject query = new JsonObject();
		query.add("TransactionIds", ids);
		JsonObject body = new JsonObject();
		body.add("QueryTransactionsDetail", query);
		DetailRow[] rows = parse(send("POST", "DataServices/TMS/transactionsDetail", body), DetailRow[].class);
		return rows == null || rows.length == 0 ? null : rows[0].transactionInformation;
	}

	public BankcardTransactionResponsePro captureTransaction(double amount, String transactionId) throws RestException {
		JsonObject body = difference("Capture", "BankcardCapture", transactionId, amount);
		return response(send("PUT", "Txn/" + serviceId + "/" + transactionId, body));
	}

	public BankcardTransactionResponsePro returnTransaction(double amount, String transactionId, String transactionDateTime) throws RestException {
		JsonObject body = difference("ReturnById", "BankcardReturn", transactionId, amount);
		body.addProperty("MerchantProfileId", merchantProfileID);
		body.getAsJsonObject("DifferenceData").addProperty("TransactionDateTime", transactionDateTime);
		return response(send("POST", "Txn/" + serviceId + "/" + transactionId, body));
	}

	/** Changes the authorized amount by amountChange (positive or negative); tipAmount is the new full tip. */
	public BankcardTransactionResponsePro adjustTransaction(String transactionId, double amountChange, double tipAmount) throws RestException {
		JsonObject body = difference("Adjust", "Adjust", transactionId, amountChange);
		body.getAsJsonObject("DifferenceData").addProperty("TipAmount", round(tipAmount));
		return response(send("PUT", "Txn/" + serviceId + "/" + transactionId, body));
	}

	/** Captures every transaction ready for capture. The service answers one response a transaction; the first that failed is returned. */
	public BankcardTransactionResponsePro captureAllTransactions() throws RestException {
		JsonObject body = new JsonObject();
		body.addProperty("$type", "CaptureAll");
		body.addProperty("ApplicationProfileId", applicationProfileID);
		body.addProperty("MerchantProfileId", merchantProfileID);
		BankcardTransactionResponsePro[] responses = parse(send("PUT", "Txn/" + serviceId, body), BankcardTransactionResponsePro[].class);
		if (responses == null) {
			throw new RestException("Empty response");
		}
		for (BankcardTransactionResponsePro response : responses) {
			if (response.status != Status.Successful) {
				return checked(response);
			}
		}
		BankcardTransactionResponsePro all = new BankcardTransactionResponsePro();
		all.status = Status.Successful;
		all.statusMessage = responses.length + " transactions captured";
		return all;
	}

	private JsonObject difference(String type, String differenceType, String transactionId, double amount) {
		JsonObject difference = new JsonObject();
		difference.addProperty("$type", differenceType);
		difference.addProperty("TransactionId", transactionId);
		difference.addProperty("Amount", round(amount));
		JsonObject body = new JsonObject();
		body.addProperty("$type", type);
		body.addProperty("ApplicationProfileId", applicationProfileID);
		body.add("DifferenceData", difference);
		return body;
	}

	private BankcardTransactionResponsePro response(String json) throws RestException {
		BankcardTransactionResponsePro response = parse(json, BankcardTransactionResponsePro.class);
		if (response == null) {
			throw new RestException("Empty response");
		}
		return checked(response);
	}

	/** A status this client does not know reads as a failure, never as null. */
	private static BankcardTransactionResponsePro checked(BankcardTransactionResponsePro response) {
		if (response.status == null) {
			response.status = Status.Failure;
		}
		return response;
	}

	private <T> T parse(String json, Class<T> type) throws RestException {
		try {
			return gson.fromJson(json, type);
		} catch (JsonParseException e) {
			throw new RestException("Unexpected response: " + e.getMessage());
		}
	}

	/** Sends with the session token, signing on first when there is none or it has lapsed. */
	private String send(String method, String path, Object body) throws RestException {
		if (sessionToken == null || System.currentTimeMillis() - sessionStart > SESSION_LIFETIME_MS) {
			signOn();
		}
		String json = body == null ? null : gson.toJson(body);
		try {
			return call(method, path, json, sessionToken);
		} catch (SessionRefused e) {
			// the service ended the session before its time
			signOn();
			return call(method, path, json, sessionToken);
		}
	}

	private String call(String method, String path, String json, String token) throws RestException {
		Request request = new Request.Builder().url(baseUrl.resolve(path))
				.header("Authorization", Credentials.basic(token == null ? "" : token, ""))
				.header("Accept", "application/json")
				.method(method, json == null ? null : RequestBody.create(JSON, json))
				.build();
		try (Response response = client.newCall(request).execute()) {
			String text = response.body().string();
			if (response.code() == 401) {
				throw new SessionRefused("HTTP 401: " + text);
			}
			if (!response.isSuccessful()) {
				throw new RestException("HTTP " + response.code() + ": " + text);
			}
			return text;
		} catch (IOException e) {
			throw new RestException(e.toString());
		}
	}

	private static BigDecimal round(double amount) {
		return BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP);
	}

	/** A row of the transaction detail query. */
	private static class DetailRow {
		@SerializedName("TransactionInformation")
		TransactionDetail transactionInformation;
	}

	private static class SessionRefused extends RestException {
		private static final long serialVersionUID = 1L;

		SessionRefused(String message) {
			super(message);
		}
	}
}
