/*
 * Maps one enumeration type, named by its namespace and type name, onto plain Java strings: read
 * trims the incoming text and write turns any value into its string form.
 */
package icg.android.devices.gateway.webservice.soap.marshal;

/**
 * Reads and writes the values of one enumeration type of the MerchantWarehouse services as their names.
 */
public abstract class StringMarshaling implements Marshal {
	protected static final String CREDIT_NAMESPACE = "http://schemas.merchantwarehouse.com/merchantware/40/Credit/";
	protected static final String REPORTING_NAMESPACE = "http://schemas.merchantwarehouse.com/genius/10/Reporting";

	private final String namespace;
	private final String typeName;

	protected StringMarshaling(String namespace, String typeName) {
		this.namespace = namespace;
		this.typeName = typeName;
	}

	@Override
	public String getNamespace() {
		return namespace;
	}

	@Override
	public String getTypeName() {
		return typeName;
	}

	@Override
	public Class<?> getJavaClass() {
		return String.class;
	}

	@Override
	public Object read(String text) {
		// Surrounding whitespace is dropped, e.g. " Sale\n" reads as "Sale".
		return text.trim();
	}

	@Override
	public String write(Object value) {
		// String.valueOf writes a null value as the text null.
		return String.valueOf(value);
	}
}
