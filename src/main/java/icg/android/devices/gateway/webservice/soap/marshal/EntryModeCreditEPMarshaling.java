package icg.android.devices.gateway.webservice.soap.marshal;

/**
 * Values of the EntryModeCreditEP type.
 */
public class EntryModeCreditEPMarshaling extends StringMarshaling {
	public EntryModeCreditEPMarshaling() {
		super(CREDIT_NAMESPACE, "EntryModeCreditEP");
	}
}
