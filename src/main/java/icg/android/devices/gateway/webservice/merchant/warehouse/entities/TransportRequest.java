/*
 * Builds the request body for staging a transaction. The caller fills eight fields through the
 * setters, and kSOAP serializes them by asking getPropertyCount, then getPropertyInfo and
 * getProperty for each id. Seven fields are strings; the amount is a double declared with type
 * Double. Because getProperty reads through the getters, an unset string yields an empty string
 * rather than null. setProperty gives the reverse mapping and parses the amount from text.
 */
package icg.android.devices.gateway.webservice.merchant.warehouse.entities;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * kSOAP body of the transaction staged with CreateTransaction. Property ids define the order in
 * which fields are serialized.
 */
public class TransportRequest implements KvmSerializable {

	/**
	 * Ids 0 to 7 fix each field's position, and getPropertyCount returns 8. A new field needs the
	 * next id, a raised count and a case in every switch.
	 */
	private static final int TRANSACTION_TYPE = 0x00;
	private static final int AMOUNT = 0x01;
	private static final int CLERK_ID = 0x02;
	private static final int ORDER_NUMBER = 0x03;
	private static final int DBA = 0x04;
	private static final int SOFTWARE_NAME = 0x05;
	private static final int SOFTWARE_VERSION = 0x06;
	private static final int TRANSACTION_ID = 0x07;

	private String transactionType;
	public String getTransactionType() {
		return transactionType == null?"":transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	/**
	 * A primitive double, so an unset amount is 0.0 rather than absent.
	 */
	private double amount;
	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	private String clerkId;
	public String getClerkId() {
		return clerkId == null?"":clerkId;
	}

	public void setClerkId(String clerkId) {
		this.clerkId = clerkId;
	}

	private String orderNumber;
	public String getOrderNumber() {
		return orderNumber == null?"":orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	private String dba;
	public String getDba() {
		return dba == null?"":dba;
	}

	public void setDba(String dba) {
		this.dba = dba;
	}

	private String softwareName;
	public String getSoftwareName() {
		return softwareName == null?"":softwareName;
	}

	public void setSoftwareName(String softwareName) {
		this.softwareName = softwareName;
	}

	private String softwareVersion;
	public String getSoftwareVersion() {
		return softwareVersion == null?"":softwareVersion;
	}

	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	private String transactionId;
	public String getTransactionId() {
		return transactionId == null?"":transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	@Override
	public Object getProperty(int id) {
		// Null only for an unknown id. Known ids always return a non-null value, since strings
		// come back empty and the amount is boxed.
		Object value = null;
		switch(id)
		{
		case TRANSACTION_TYPE:
			value = getTransactionType();
			break;
		case AMOUNT:
			// Autoboxed to a Double, the type declared for this id in getPropertyInfo.
			value = getAmount();
			break;
		case CLERK_ID:
			value = getClerkId();
			break;
		case ORDER_NUMBER:
			value = getOrderNumber();
			break;
		case DBA:
			value = getDba();
			break;
		case SOFTWARE_NAME:
			value = getSoftwareName();
			break;
		case SOFTWARE_VERSION:
			value = getSoftwareVersion();
			break;
		case TRANSACTION_ID:
			value = getTransactionId();
			break;
		default:
			break;
		}
		return value;
	}

	@Override
	public int getPropertyCount() {
		return 8;
	}

	@Override
	public void getPropertyInfo(int id, Hashtable table, PropertyInfo info) {
		switch(id)
		{
		case TRANSACTION_TYPE:
			info.name = "TransactionType";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case AMOUNT:
			info.name = "Amount";
			// Declared as Double rather than a string type, matching the boxed value getProperty
			// returns.
			info.type = Double.class;
			break;
		case CLERK_ID:
			info.name = "ClerkId";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case ORDER_NUMBER:
			info.name = "OrderNumber";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case DBA:
			info.name = "Dba";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case SOFTWARE_NAME:
			info.name = "SoftwareName";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case SOFTWARE_VERSION:
			info.name = "SoftwareVersion";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case TRANSACTION_ID:
			info.name = "TransactionId";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		default:
			break;
		}
	}

	@Override
	public void setProperty(int id, Object value) {
		switch(id)
		{
		case TRANSACTION_TYPE:
			// Null stays null and any other value is stored as its toString text; the getter then
			// maps null to an empty string.
			setTransactionType(value == null? null: value.toString());
			break;
		case AMOUNT:
			// The text is trimmed and parsed, so " 12.50 " stores 12.5. Text that is not a number
			// makes Double.parseDouble throw NumberFormatException.
			setAmount(Double.parseDouble(value.toString().trim()));
			break;
		case CLERK_ID:
			setClerkId(value == null? null: value.toString());
			break;
		case ORDER_NUMBER:
			setOrderNumber(value == null? null: value.toString());
			break;
		case DBA:
			setDba(value == null? null: value.toString());
			break;
		case SOFTWARE_NAME:
			setSoftwareName(value == null? null: value.toString());
			break;
		case SOFTWARE_VERSION:
			setSoftwareVersion(value == null? null: value.toString());
			break;
		case TRANSACTION_ID:
			setTransactionId(value == null? null: value.toString());
			break;
		default:
			break;
		}
	}
}
