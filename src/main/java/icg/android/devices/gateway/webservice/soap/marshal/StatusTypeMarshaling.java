package icg.android.devices.gateway.webservice.soap.marshal;

/**
 * Values of the StatusType type.
 */
public class StatusTypeMarshaling extends StringMarshaling {
	public StatusTypeMarshaling() {
		super(REPORTING_NAMESPACE, "StatusType");
	}
}
