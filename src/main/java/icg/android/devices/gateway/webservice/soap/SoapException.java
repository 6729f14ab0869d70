package icg.android.devices.gateway.webservice.soap;

/**
 * A SOAP call that failed: a fault answered by the service (its fault string), or a reply or connection that could
 * not be used.
 */
public class SoapException extends Exception {
	private static final long serialVersionUID = 1L;

	public SoapException(String message) {
		super(message);
	}
}
