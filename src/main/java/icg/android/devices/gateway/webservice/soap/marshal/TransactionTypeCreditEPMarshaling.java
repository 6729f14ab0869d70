/*
 * Binds the credit namespace and the TransactionTypeCreditEP name to plain string reading and
 * writing.
 */
package icg.android.devices.gateway.webservice.soap.marshal;

/**
 * Values of the TransactionTypeCreditEP type.
 */
public class TransactionTypeCreditEPMarshaling extends StringMarshaling {
	public TransactionTypeCreditEPMarshaling() {
		super(CREDIT_NAMESPACE, "TransactionTypeCreditEP");
	}
}
