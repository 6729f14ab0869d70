/*
 * Binds the reporting namespace and the TransactionTypeReportingEP name to plain string reading
 * and writing.
 */
package icg.android.devices.gateway.webservice.soap.marshal;

/**
 * Values of the TransactionTypeReportingEP type.
 */
public class TransactionTypeReportingEPMarshaling extends StringMarshaling {
	public TransactionTypeReportingEPMarshaling() {
		super(REPORTING_NAMESPACE, "TransactionTypeReportingEP");
	}
}
