package icg.android.devices.gateway.webservice.rest;

/**
 * A REST call that could not be made or that the service refused (an HTTP status other than 2xx).
 */
public class RestException extends Exception {
	private static final long serialVersionUID = 1L;

	public RestException(String message) {
		super(message);
	}
}
