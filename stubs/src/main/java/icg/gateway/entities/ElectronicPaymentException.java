/* Stand-in for the point-of-sale host application's plug-in API (outside code): only what the plug-ins use. */
package icg.gateway.entities;

public class ElectronicPaymentException extends Exception {
	private static final long serialVersionUID = 1L;

	/** 2: the outcome is unknown (time-out); 3: a service or unknown error. */
	private final int code;

	public ElectronicPaymentException(String message) {
		this(message, 0);
	}

	public ElectronicPaymentException(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
