/*
 * Hands the reporting namespace and this type name to StringMarshaling, which supplies all the
 * behaviour.
 */
package icg.android.devices.gateway.webservice.soap.marshal;

/**
 * Values of the EntryModeReportingEP type.
 */
public class EntryModeReportingEPMarshaling extends StringMarshaling {
	public EntryModeReportingEPMarshaling() {
		super(REPORTING_NAMESPACE, "EntryModeReportingEP");
	}
}
