package icg.android.devices.gateway.webservice.soap.marshal;

/**
 * Values of the ResponseType type.
 */
public class ResponseTypeMarshaling extends StringMarshaling {
	public ResponseTypeMarshaling() {
		super(REPORTING_NAMESPACE, "ResponseType");
	}
}
