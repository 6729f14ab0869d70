package icg.android.devices.gateway.webservice.soap.marshal;

/**
 * Values of the SignatureType type.
 */
public class SignatureTypeMarshaling extends StringMarshaling {
	public SignatureTypeMarshaling() {
		super(REPORTING_NAMESPACE, "SignatureType");
	}
}
