/*
 * Holds the twelve fields of an authorizer response and exposes them to ksoap2 through
 * KvmSerializable by index. Each index constant maps to one field. getPropertyInfo gives that
 * field's element name in the datacontract namespace and its type, and getProperty and setProperty
 * read and write the field. getPropertyCount and the three switches must agree: adding a field
 * needs a new constant, a higher count and a case in each switch.
 */
package icg.android.devices.gateway.webservice.baccredomatic.entities;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * The authorizer's answer to a CLSWSRequestData, read from the result element by ksoap2 through its indexed
 * properties. Amounts come as integer cents.
 */
public class CLSWSResponseData implements KvmSerializable {

	private final static int AUTHORIZATION_NUMBER = 0;
	private final static int CLIENT_NAME = 1;
	private final static int HOST_DATE = 2;
	private final static int HOST_TIME = 3;
	private final static int INVOICE = 4;
	private final static int MASKED_CARD = 5;
	private final static int REFERENCE_NUMBER = 6;
	private final static int RESPONSE_CODE = 7;
	private final static int RESPONSE_CODE_DESCRIPTION = 8;
	private final static int SALES_AMOUNT = 9;
	private final static int SYSTEM_TRACE_NUMBER = 10;
	private final static int TAX_DISCOUNT = 11;

	private final static String thisNamespace = "http://schemas.datacontract.org/2004/07/CSP.Authorizer.Framework.StreamFormats";

	public String authorizationNumber;
	public String clientName;
	/** MMddyyyy */
	public String hostDate;
	/** HHmmss */
	public String hostTime;
	public String invoice;
	public String maskedCard;
	public String referenceNumber;
	public String responseCode;
	public String responseCodeDescription;
	/**
	 * Integer cents, so 1250 stands for 12.50.
	 */
	public int salesAmount;
	public String systemTraceNumber;
	public int taxDiscount;

	@Override
	public int getPropertyCount() {
		// Matches the index constants 0 to 11; ksoap2 walks the indexes below this count.
		return 12;
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case AUTHORIZATION_NUMBER:
			return authorizationNumber;
		case CLIENT_NAME:
			return clientName;
		case HOST_DATE:
			return hostDate;
		case HOST_TIME:
			return hostTime;
		case INVOICE:
			return invoice;
		case MASKED_CARD:
			return maskedCard;
		case REFERENCE_NUMBER:
			return referenceNumber;
		case RESPONSE_CODE:
			return responseCode;
		case RESPONSE_CODE_DESCRIPTION:
			return responseCodeDescription;
		case SALES_AMOUNT:
			// The int fields are returned boxed as Integer.
			return salesAmount;
		case SYSTEM_TRACE_NUMBER:
			return systemTraceNumber;
		case TAX_DISCOUNT:
			return taxDiscount;
		}
		// Any index outside 0 to 11 gives null.
		return null;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.setNamespace(thisNamespace);
		// The string type is set before the switch, so only the two amount cases change it to
		// INTEGER_CLASS. An unknown index gets the namespace and string type but no name.
		info.type = PropertyInfo.STRING_CLASS;
		switch (index) {
		case AUTHORIZATION_NUMBER:
			info.setName("authorizationNumber");
			break;
		case CLIENT_NAME:
			info.setName("clientName");
			break;
		case HOST_DATE:
			info.setName("hostDate");
			break;
		case HOST_TIME:
			info.setName("hostTime");
			break;
		case INVOICE:
			info.setName("invoice");
			break;
		case MASKED_CARD:
			info.setName("maskedCard");
			break;
		case REFERENCE_NUMBER:
			info.setName("referenceNumber");
			break;
		case RESPONSE_CODE:
			info.setName("responseCode");
			break;
		case RESPONSE_CODE_DESCRIPTION:
			info.setName("responseCodeDescription");
			break;
		case SALES_AMOUNT:
			info.setName("salesAmount");
			info.type = PropertyInfo.INTEGER_CLASS;
			break;
		case SYSTEM_TRACE_NUMBER:
			info.setName("systemTraceNumber");
			break;
		case TAX_DISCOUNT:
			info.setName("taxDiscount");
			info.type = PropertyInfo.INTEGER_CLASS;
			break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case AUTHORIZATION_NUMBER:
			// Any non-String value fails this cast, and the casts below it, with
			// ClassCastException.
			authorizationNumber = (String) value;
			break;
		case CLIENT_NAME:
			clientName = (String) value;
			break;
		case HOST_DATE:
			hostDate = (String) value;
			break;
		case HOST_TIME:
			hostTime = (String) value;
			break;
		case INVOICE:
			invoice = (String) value;
			break;
		case MASKED_CARD:
			maskedCard = (String) value;
			break;
		case REFERENCE_NUMBER:
			referenceNumber = (String) value;
			break;
		case RESPONSE_CODE:
			responseCode = (String) value;
			break;
		case RESPONSE_CODE_DESCRIPTION:
			responseCodeDescription = (String) value;
			break;
		case SALES_AMOUNT:
			// An absent amount stays 0
			if (value != null)
				salesAmount = (Integer) value;
			break;
		case SYSTEM_TRACE_NUMBER:
			systemTraceNumber = (String) value;
			break;
		case TAX_DISCOUNT:
			// As with the sales amount, null keeps the previous value, which is 0 on a new object;
			// a value that is not an Integer fails the cast.
			if (value != null)
				taxDiscount = (Integer) value;
			break;
		}
	}
}
