package icg.android.devices.gateway.webservice.soap.marshal;

/**
 * Reads and writes the values of one simple schema type (an enumeration, say) for SoapLauncher, which
 * handles strings, numbers and booleans itself.
 */
public interface Marshal {
	/** Namespace of the schema type. */
	String getNamespace();

	/** Name of the schema type, as xsi:type gives it. */
	String getTypeName();

	/** Java class of the values. */
	Class<?> getJavaClass();

	Object read(String text);

	String write(Object value);
}
