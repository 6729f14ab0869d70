package icg.android.devices.gateway.webservice.soap;

/**
 * A SOAP call that failed: a fault answered by the service, or a reply or connection that could not be used.
 */
public class SoapException extends Exception {
	private static final long serialVersionUID = 1L;

	private final String faultCode;

	public SoapException(String message) {
		this(message, null);
	}

	/**
	 * @param message the fault string of a SOAP fault
	 * @param faultCode its fault code
	 */
	public SoapException(String message, String faultCode) {
		super(message);
		this.faultCode = faultCode;
	}

	/** The fault code of a SOAP fault, or null when the call failed otherwise. */
	public String getFaultCode() {
		return faultCode;
	}
}
