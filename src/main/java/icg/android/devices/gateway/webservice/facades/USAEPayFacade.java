/*
 * Each public method lists its SOAP parameters as name/value pairs and passes them to call, which
 * builds a new SoapLauncher for the host chosen at construction, registers every entity mapping,
 * adds the parameters in the given order and runs the request. result then turns the reply into
 * the expected type or a SoapException. voidTransaction and closeBatch skip result and read the
 * reply as a boolean instead. No state changes after construction, so calls do not depend on one
 * another.
 */
package icg.android.devices.gateway.webservice.facades;

import icg.android.devices.gateway.webservice.soap.SoapException;
import icg.android.devices.gateway.webservice.soap.SoapLauncher;
import icg.android.devices.gateway.webservice.usaepayment.entities.Address;
import icg.android.devices.gateway.webservice.usaepayment.entities.CheckData;
import icg.android.devices.gateway.webservice.usaepayment.entities.CreditCardData;
import icg.android.devices.gateway.webservice.usaepayment.entities.FieldValueArray;
import icg.android.devices.gateway.webservice.usaepayment.entities.LineItemArray;
import icg.android.devices.gateway.webservice.usaepayment.entities.RecurringBilling;
import icg.android.devices.gateway.webservice.usaepayment.entities.SearchParam;
import icg.android.devices.gateway.webservice.usaepayment.entities.SearchParamArray;
import icg.android.devices.gateway.webservice.usaepayment.entities.TransactionDetail;
import icg.android.devices.gateway.webservice.usaepayment.entities.TransactionObject;
import icg.android.devices.gateway.webservice.usaepayment.entities.TransactionObjectArray;
import icg.android.devices.gateway.webservice.usaepayment.entities.TransactionRequestObject;
import icg.android.devices.gateway.webservice.usaepayment.entities.TransactionResponse;
import icg.android.devices.gateway.webservice.usaepayment.entities.TransactionSearchResult;
import icg.android.devices.gateway.webservice.usaepayment.entities.UeHash;
import icg.android.devices.gateway.webservice.usaepayment.entities.UeSecurityToken;

import java.net.SocketTimeoutException;

/**
 * Calls of the USAePay SOAP service (rpc/encoded): each method makes one call with the merchant's security token.
 */
public class USAEPayFacade {
	/**
	 * Used both as the mapping namespace of every entity and as the prefix of the SOAP action,
	 * which call builds as namespace + "#" + method, e.g. "urn:usaepay#runSale".
	 */
	private final String namespace = "urn:usaepay";
	private final String liveHost = "https://www.usaepay.com";
	private final String sandboxHost = "https://sandbox.usaepay.com";
	private final int port = 443;
	private final String file = "soap/gate";

	/**
	 * Fixed once by the constructor's environment switch; every call of this instance goes to the
	 * same host.
	 */
	private final String host;

	public USAEPayFacade(int environment) {
		// Environment values 1, 2 and 3 select the sandbox, as for the other gateways; every other value the live
		// service.
		switch (environment) {
		case 1:
		case 2:
		case 3:
			host = sandboxHost;
			break;
		default:
			host = liveHost;
			break;
		}
	}

	public TransactionResponse runSale(UeSecurityToken token, TransactionRequestObject params) throws SoapException, SocketTimeoutException {
		return result(call("runSale", "Token", token, "Params", params), TransactionResponse.class);
	}

	public TransactionResponse runCredit(UeSecurityToken token, TransactionRequestObject params) throws SoapException, SocketTimeoutException {
		return result(call("runCredit", "Token", token, "Params", params), TransactionResponse.class);
	}

	/** Runs the request's Command ("cc:adjust") on the transaction its RefNum names. */
	public TransactionResponse adjustTips(UeSecurityToken token, TransactionRequestObject params) throws SoapException, SocketTimeoutException {
		return result(call("runTransaction", "Token", token, "Params", params), TransactionResponse.class);
	}

	public TransactionResponse runRefund(UeSecurityToken token, int refNum, double amount) throws SoapException, SocketTimeoutException {
		// The refund names the earlier transaction only by refNum; amount is passed as the raw
		// double, with no rounding here.
		return result(call("refundTransaction", "Token", token, "RefNum", refNum, "Amount", amount), TransactionResponse.class);
	}

	public TransactionObject getTransaction(UeSecurityToken token, int refNum) throws SoapException, SocketTimeoutException {
		return result(call("getTransaction", "Token", token, "RefNum", refNum), TransactionObject.class);
	}

	public TransactionSearchResult searchTransactions(UeSecurityToken token, SearchParamArray search, boolean matchAll, int start, int limit, String sort) throws SoapException, SocketTimeoutException {
		// Six parameters go out in exactly this order, with the token first; start and limit are
		// passed through unchanged.
		return result(call("searchTransactions", "Token", token, "Search", search, "MatchAll", matchAll, "Start", start, "Limit", limit, "Sort", sort), TransactionSearchResult.class);
	}

	public boolean voidTransaction(UeSecurityToken token, int refNum) throws SoapException, SocketTimeoutException {
		// The reply is turned into text before parsing, so a null reply becomes "null" and reads
		// false; only text equal to "true", ignoring case, reads true.
		return Boolean.parseBoolean(String.valueOf(call("voidTransaction", "Token", token, "RefNum", refNum)));
	}

	/** Closes the batch batchRefNum names, 0 for the open one. */
	public boolean closeBatch(UeSecurityToken token, int batchRefNum) throws SoapException, SocketTimeoutException {
		return Boolean.parseBoolean(String.valueOf(call("closeBatch", "Token", token, "BatchRefNum", batchRefNum)));
	}

	/** Calls method with the given parameter names and values, in order. */
	private Object call(String method, Object... parameters) throws SoapException, SocketTimeoutException {
		// A new launcher is made for every call, so mappings and properties from an earlier call
		// never carry over.
		SoapLauncher soapLauncher = new SoapLauncher(namespace, host, port, file, method, namespace + "#" + method, 110, "TLSv1.2", false, false);
		// Every entity is registered on every call, whatever the method, so a reply of any of
		// these types is read into its class; each is registered under its simple class name, e.g.
		// TransactionResponse.
		Class<?>[] entities = { UeSecurityToken.class, UeHash.class, TransactionRequestObject.class, CreditCardData.class, CheckData.class,
				TransactionDetail.class, Address.class, RecurringBilling.class, FieldValueArray.class, LineItemArray.class, SearchParam.class,
				SearchParamArray.class, TransactionResponse.class, TransactionObject.class, TransactionObjectArray.class, TransactionSearchResult.class };
		for (Class<?> entity : entities)
			soapLauncher.addMapping(namespace, entity.getSimpleName(), entity);
		// Parameters must come in pairs, each name a String followed by its value; an odd count
		// makes the last read go past the end of the array.
		for (int i = 0; i < parameters.length; i += 2)
			soapLauncher.addProperty((String) parameters[i], parameters[i + 1]);
		return soapLauncher.executeMethod();
	}

	/**
	 * A reply of the expected type is cast and returned; a String reply becomes the exception
	 * message, and anything else, null included, becomes "Error".
	 */
	private <T> T result(Object response, Class<T> type) throws SoapException {
		if (type.isInstance(response))
			return type.cast(response);
		throw new SoapException(response instanceof String ? (String) response : "Error");
	}
}
