/*
 * Holds the fields of a transaction request and exposes them to the ksoap2 serializer through the
 * KvmSerializable index protocol. Each of the eighteen index constants ties one field to a
 * position: getPropertyInfo gives that position its element name and type, getProperty reads it
 * through the public getter, and setProperty writes it through the setter. The three switches and
 * getPropertyCount have to agree, because the serializer asks for indexes from zero up to the
 * count minus one. Getters turn null strings into empty strings and null custom-field or line-item
 * lists into new empty arrays, while nested objects such as addresses or card data pass through as
 * null when unset.
 */
package icg.android.devices.gateway.webservice.usaepayment.entities;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class TransactionRequestObject implements KvmSerializable {
   
	/**
	 * Index constants fix the position of each property in the list handed to the serializer; they
	 * run 0 to 17 with no gaps, which the count of 18 relies on. Adding a property needs a new
	 * index here, a case in each of the three switches and a higher count.
	 */
	private final int ACCOUNT_HOLDER = 0;
	private final int AUTH_CODE = 1;
	private final int BILLING_ADDRESS = 2;
	private final int CHECK_DATA = 3;
	private final int CLIENT_IP = 4;
	private final int COMMAND = 5;
	private final int CREDIT_CARD_DATA = 6;
	private final int CUSTOMER_ID = 7;
	private final int CUSTOM_FIELDS = 8;
	private final int CUST_RECEIPT = 9;
	private final int CUST_RECEIPT_NAME = 10;
	private final int DETAILS = 11;
	private final int IGNORE_DUPLICATE = 12;
	private final int LINE_ITEMS = 13;
	private final int RECURRING_BILLING = 14;
	private final int REF_NUM = 15;
	private final int SHIPPING_ADDRESS = 16;
	private final int SOFTWARE = 17;
	
	/**
	 * Until a setter runs, these stay null, or false for the two boolean flags; the getters decide
	 * how that null reaches the serializer.
	 */
	private String AccountHolder;
   	private String AuthCode;
   	private Address BillingAddress;
   	private CheckData CheckData; 
   	private String ClientIp;
   	private String Command;
   	private CreditCardData CreditCardData; 
   	private String CustomerId;
   	private FieldValueArray CustomFields;
   	private boolean CustReceipt; 
   	private String CustReceiptName;
   	private TransactionDetail Details;
   	private boolean IgnoreDuplicate;
   	private LineItemArray LineItems;
   	private RecurringBilling RecurringBilling;
   	private String RefNum;
   	private Address ShippingAddress;
   	private String Software;
   	
   	/**
   	 * Creates an empty request, with every field null or false until its setter is called.
   	 */
   	public TransactionRequestObject() {
   		
	}

   	public void setAccountHolder(String _value) {
   		this.AccountHolder = _value;
   	}
   	
   	public String getAccountHolder() {
   		// Null becomes an empty string, as in every String getter of this class, so getProperty
   		// never yields null for a string property.
   		return this.AccountHolder == null ? "" : this.AccountHolder;
   	}
   	
   	public void setAuthCode(String _value) {
   		this.AuthCode = _value;
   	}
   	
   	public String getAuthCode() {
   		return this.AuthCode == null ? "" : this.AuthCode;
   	}
   	
   	public void setBillingAddress(Address _value) {
   		this.BillingAddress = _value;
   	}
   	
   	public Address getBillingAddress() {
   		// Returned as stored, so an unset billing address reaches getProperty as null, unlike the
   		// string fields; the other nested-object getters behave the same.
   		return this.BillingAddress;
   	}
   	
   	public void setCheckData(CheckData _value) {
   		this.CheckData = _value;
   	}
   	
   	public CheckData getCheckData() {
   		return this.CheckData;
   	}
   	
   	public void setClientIp(String _ip) {
   		this.ClientIp = _ip;
   	}
   	
   	public String getClientIp() {
   		return this.ClientIp == null ? "" : this.ClientIp;
   	}
   	
   	public void setCommand(String _command) {
   		this.Command = _command;
   	}
   	
   	public String getCommand() {
   		return this.Command == null ? "" : this.Command;
   	}
   	
   	public void setCreditCardData(CreditCardData _data) {
   		this.CreditCardData = _data;
   	}
   	
   	public CreditCardData getCreditCardData() {
   		return this.CreditCardData;
   	}
   	
   	public void setCustomerId(String _number) {
   		this.CustomerId = _number;
   	}
   	
   	public String getCustomerId() {
   		return this.CustomerId == null ? "" : this.CustomerId;
   	}
   	
   	public void setCustomFields(FieldValueArray _fields) {
   		this.CustomFields = _fields;
   	}
   	
   	public FieldValueArray getCustomFields() {
   		// A null list is replaced by a new empty FieldValueArray on each call. The replacement is
   		// not stored, so changing it leaves this request unchanged.
   		return this.CustomFields == null ? new FieldValueArray() : this.CustomFields;
   	}
   	
   	public void setCustReceipt(boolean _value) {
   		this.CustReceipt = _value;
   	}
   	
   	public boolean isCustReceipt() {
   		return this.CustReceipt;
   	}
   	
   	public void setCustReceiptName(String _name) {
   		this.CustReceiptName = _name;
   	}
   	
   	public String getCustReceiptName() {
   		return this.CustReceiptName == null ? "" : this.CustReceiptName;
   	}
   	
   	public void setDetails(TransactionDetail _detail) {
   		this.Details = _detail;
   	}
   	
   	public TransactionDetail getDetails() {
   		return this.Details;
   	}
   	
   	public void setIgnoreDuplicate(boolean _value) {
   		this.IgnoreDuplicate = _value;
   	}
   	
   	public boolean isIgnoreDuplicate() {
   		return this.IgnoreDuplicate;
   	}
   	
   	public void setLineItems(LineItemArray _items) {
   		this.LineItems = _items;
   	}
   	
   	public LineItemArray getLineItems() {
   		// Same null handling as custom fields: a new LineItemArray each call, never kept in the
   		// field.
   		return this.LineItems == null ? new LineItemArray() : this.LineItems;
   	}
   	
   	public void setRecurringBilling(RecurringBilling _detailRecurring) {
   		this.RecurringBilling = _detailRecurring;
   	}
   	
   	public RecurringBilling getRecurringBilling() {
   		return this.RecurringBilling;
   	}
   	
   	public void setRefNum(String _number) {
   		this.RefNum = _number;
   	}
   	
   	public String getRefNum() {
   		return this.RefNum == null ? "" : this.RefNum;
   	}
   	
   	public void setShippingAddress(Address _value) {
   		this.ShippingAddress = _value;
   	}
   	
   	public Address getShippingAddress() {
   		return this.ShippingAddress;
   	}
   	
   	public void setSoftware(String _software) {
   		this.Software = _software;
   	}
   	
   	public String getSoftware() {
   		return this.Software == null ? "" : this.Software;
   	}
   	
	@Override
	public Object getProperty(int property) {
		Object value = null;
		
		switch (property) {
			case ACCOUNT_HOLDER:
				value = this.getAccountHolder();
				break;
			case AUTH_CODE:
				value = this.getAuthCode();
				break;
			case BILLING_ADDRESS:
				value = this.getBillingAddress();
				break;
			case CHECK_DATA:
				value = this.getCheckData();
				break;
			case CLIENT_IP:
				value = this.getClientIp();
				break;
			case COMMAND:
				value = this.getCommand();
				break;
			case CREDIT_CARD_DATA:
				value = this.getCreditCardData();
				break;
			case CUSTOMER_ID:
				value = this.getCustomerId();
				break;
			case CUSTOM_FIELDS:
				value = this.getCustomFields();
				break;
			case CUST_RECEIPT:
				value = this.isCustReceipt();
				break;
			case CUST_RECEIPT_NAME:
				value = this.getCustReceiptName();
				break;
			case DETAILS:
				value = this.getDetails();
				break;
			case IGNORE_DUPLICATE:
				value = this.isIgnoreDuplicate();
				break;
			case LINE_ITEMS:
				value = this.getLineItems();
				break;
			case RECURRING_BILLING:
				value = this.getRecurringBilling();
				break;
			case REF_NUM:
				value = this.getRefNum();
				break;
			case SHIPPING_ADDRESS:
				value = this.getShippingAddress();
				break;
			case SOFTWARE:
				value = this.getSoftware();
				break;
		}
		
		return value;
	}

	@Override
	public int getPropertyCount() {
		// Must match the eighteen index constants, 0 through 17, since the serializer iterates
		// indexes from 0 to this count minus one.
		return 18;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable table, PropertyInfo property) {
		switch (index) {
			case ACCOUNT_HOLDER:
				property.type = PropertyInfo.STRING_CLASS;
				property.name = "AccountHolder";
				break;
			case AUTH_CODE:
				property.type = PropertyInfo.STRING_CLASS;
				property.name = "AuthCode";
				break;
			case BILLING_ADDRESS:
				property.type = Address.class;
				property.name = "BillingAddress";
				break;
			case CHECK_DATA:
				property.type = CheckData.class;
				property.name = "CheckData";
				break;
			case CLIENT_IP:
				property.type = PropertyInfo.STRING_CLASS;
				// The wire name is spelled ClientIP, with a capital P, while the field and its
				// accessors use ClientIp; CustomerID below differs from CustomerId in the same
				// way.
				property.name = "ClientIP";
				break;
			case COMMAND:
				property.type = PropertyInfo.STRING_CLASS;
				property.name = "Command";
				break;
			case CREDIT_CARD_DATA:
				property.type = CreditCardData.class;
				property.name = "CreditCardData";
				break;
			case CUSTOMER_ID:
				property.type = PropertyInfo.STRING_CLASS;
				property.name = "CustomerID";
				break;
			case CUSTOM_FIELDS:
				// Both list-valued properties, custom fields here and line items below, are
				// declared as VECTOR_CLASS rather than by their own class.
				property.type = PropertyInfo.VECTOR_CLASS;
				property.name = "CustomFields";
				break;
			case CUST_RECEIPT:
				property.type = PropertyInfo.BOOLEAN_CLASS;
				property.name = "CustReceipt";
				break;
			case CUST_RECEIPT_NAME:
				property.type = PropertyInfo.STRING_CLASS;
				property.name = "CustReceiptName";
				break;
			case DETAILS:
				property.type = TransactionDetail.class;
				property.name = "Details";
				break;
			case IGNORE_DUPLICATE:
				property.type = PropertyInfo.BOOLEAN_CLASS;
				property.name = "IgnoreDuplicate";
				break;
			case LINE_ITEMS:
				property.type = PropertyInfo.VECTOR_CLASS;
				property.name = "LineItems";
				break;
			case RECURRING_BILLING:
				property.type = RecurringBilling.class;
				property.name = "RecurringBilling";
				break;
			case REF_NUM:
				property.type = PropertyInfo.STRING_CLASS;
				property.name = "RefNum";
				break;
			case SHIPPING_ADDRESS:
				property.type = Address.class;
				property.name = "ShippingAddress";
				break;
			case SOFTWARE:
				property.type = PropertyInfo.STRING_CLASS;
				property.name = "Software";
				break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
			case ACCOUNT_HOLDER:
				this.setAccountHolder((String) value);
				break;
			case AUTH_CODE:
				this.setAuthCode((String) value);
				break;
			case BILLING_ADDRESS:
				this.setBillingAddress((Address) value);
				break;
			case CHECK_DATA:
				this.setCheckData((CheckData) value);
				break;
			case CLIENT_IP:
				this.setClientIp((String) value);
				break;
			case COMMAND:
				this.setCommand((String) value);
				break;
			case CREDIT_CARD_DATA:
				this.setCreditCardData((CreditCardData) value);
				break;
			case CUSTOMER_ID:
				this.setCustomerId((String) value);
				break;
			case CUSTOM_FIELDS:
				this.setCustomFields((FieldValueArray) value);
				break;
			case CUST_RECEIPT:
				// A null value leaves CustReceipt unchanged (false if never set) instead of being
				// unboxed.
				if (value != null)
					this.setCustReceipt((Boolean) value);
				break;
			case CUST_RECEIPT_NAME:
				this.setCustReceiptName((String) value);
				break;
			case DETAILS:
				this.setDetails((TransactionDetail) value);
				break;
			case IGNORE_DUPLICATE:
				this.setIgnoreDuplicate((Boolean) value);
				break;
			case LINE_ITEMS:
				this.setLineItems((LineItemArray) value);
				break;
			case RECURRING_BILLING:
				this.setRecurringBilling((RecurringBilling) value);
				break;
			case REF_NUM:
				this.setRefNum((String) value);
				break;
			case SHIPPING_ADDRESS:
				this.setShippingAddress((Address) value);
				break;
			case SOFTWARE:
				this.setSoftware((String) value);
				break;
		}
	}

}
