/*
 * Holds a transaction lookup result in five kSOAP properties: status, error message and transport
 * key as strings, plus AmountDetails and PaymentDetails objects that kSOAP builds from the
 * declared classes. setProperty stores strings through toString and casts the nested objects.
 * getProperty reads back through the getters, which turn unset strings into empty ones but return
 * null for unset nested objects.
 */
package icg.android.devices.gateway.webservice.merchant.warehouse.entities;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Details of a transaction found by its transport key.
 */
public class TransactionResult implements KvmSerializable {

	/**
	 * Ids 0 to 4. getPropertyCount returns 5 to match, and every switch ignores any other id.
	 */
	private static final int STATUS = 0x00;
	private static final int ERROR_MESSAGE = 0x01;
	private static final int TRANSPORT_KEY = 0x02;
	private static final int AMOUNT_DETAILS = 0x03;
	private static final int PAYMENT_DETAILS = 0x04;

	private String status;
	public String getStatus() {
		return status == null?"":status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	private String errorMessage;
	public String getErrorMessage() {
		return errorMessage == null?"":errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	private String transportKey;
	public String getTransportKey() {
		return transportKey == null?"":transportKey;
	}

	public void setTransportKey(String transportKey) {
		this.transportKey = transportKey;
	}

	private AmountDetails amountDetails;
	public AmountDetails getAmountDetails() {
		return amountDetails;
	}

	public void setAmountDetails(AmountDetails amountDetails) {
		this.amountDetails = amountDetails;
	}

	private PaymentDetails paymentDetails;
	public PaymentDetails getPaymentDetails() {
		return paymentDetails;
	}

	public void setPaymentDetails(PaymentDetails paymentDetails) {
		this.paymentDetails = paymentDetails;
	}

	@Override
	public Object getProperty(int id) {
		// Null for an unknown id or an unset nested object.
		Object value = null;
		switch(id)
		{
		case STATUS:
			value = getStatus();
			break;
		case ERROR_MESSAGE:
			value = getErrorMessage();
			break;
		case TRANSPORT_KEY:
			value = getTransportKey();
			break;
		case AMOUNT_DETAILS:
			value = getAmountDetails();
			break;
		case PAYMENT_DETAILS:
			value = getPaymentDetails();
			break;
		default:
			break;
		}
		return value;
	}

	@Override
	public int getPropertyCount() {
		return 5;
	}

	@Override
	public void getPropertyInfo(int id, Hashtable table, PropertyInfo info) {
		switch(id)
		{
		case STATUS:
			info.name = "Status";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case ERROR_MESSAGE:
			info.name = "ErrorMessage";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case TRANSPORT_KEY:
			info.name = "TransportKey";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case AMOUNT_DETAILS:
			info.name = "AmountDetails";
			info.type = AmountDetails.class;
			break;
		case PAYMENT_DETAILS:
			info.name = "PaymentDetails";
			// PaymentDetails is itself a KvmSerializable list whose setProperty appends, so each
			// PaymentDetail element inside it is kept in document order.
			info.type = PaymentDetails.class;
			break;
		default:
			break;
		}
	}

	@Override
	public void setProperty(int id, Object value) {
		switch(id)
		{
		case STATUS:
			// Null stays null; any other value is stored as its toString text.
			setStatus(value == null? null: value.toString());
			break;
		case ERROR_MESSAGE:
			setErrorMessage(value == null? null: value.toString());
			break;
		case TRANSPORT_KEY:
			setTransportKey(value == null? null: value.toString());
			break;
		case AMOUNT_DETAILS:
			setAmountDetails((AmountDetails)value);
			break;
		case PAYMENT_DETAILS:
			// Null stays null; any type other than PaymentDetails throws ClassCastException.
			setPaymentDetails((PaymentDetails)value);
			break;
		default:
			break;
		}
	}

	@Override
	public String toString() {
		// Nested objects print through their own toString. PaymentDetails, being a Vector, prints
		// as a bracketed list like [{PaymentType= ... SignatureDetail=none}], and an unset one
		// prints null.
		return "Status=" + getStatus() + " ErrorMessage=" + getErrorMessage() + " TransportKey=" + getTransportKey()
				+ " AmountDetails=" + amountDetails + " PaymentDetails=" + paymentDetails;
	}
}
