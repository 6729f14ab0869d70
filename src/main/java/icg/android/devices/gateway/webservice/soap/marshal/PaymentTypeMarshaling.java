package icg.android.devices.gateway.webservice.soap.marshal;

/**
 * Values of the PaymentType type.
 */
public class PaymentTypeMarshaling extends StringMarshaling {
	public PaymentTypeMarshaling() {
		super(REPORTING_NAMESPACE, "PaymentType");
	}
}
