package icg.android.devices.gateway.webservice.http;

/**
 * Failure of an HTTP exchange with a device, or a reply it refused. Not an IOException, so a declined
 * transaction is never retried.
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}
}
