/*
 * Holds one credit result in ten fields that kSOAP reads and writes through the KvmSerializable
 * methods, each keyed by the id constants below. getPropertyInfo gives each id its element name
 * and type. setProperty converts the incoming value and stores it through the setter, and
 * getProperty reads it back through the getter. Every field is a string except the card type,
 * which is parsed to an int. The string getters map null to an empty string, so neither callers
 * nor getProperty see null for those fields.
 */
package icg.android.devices.gateway.webservice.merchant.warehouse.entities;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Result of a credit service call (refund, tip, void, capture). CardType is the index of the card's
 * CEDInitiateTransaction.CardType.
 */
public class CreditResponse4 implements KvmSerializable {

	/**
	 * Property ids 0 to 9. kSOAP asks for ids 0 through getPropertyCount() minus one, and every
	 * switch below ignores any id outside this set.
	 */
	private static final int APPROVAL_STATUS = 0x00;
	private static final int ERROR_MESSAGE = 0x01;
	private static final int TOKEN = 0x02;
	private static final int AUTHORIZATION_CODE = 0x03;
	private static final int INVOICE_NUMBER = 0x04;
	private static final int AMOUNT = 0x05;
	private static final int CARD_NUMBER = 0x06;
	private static final int CARD_HOLDER = 0x07;
	private static final int CARD_TYPE = 0x08;
	private static final int TRANSACTION_DATE = 0x09;

	private String approvalStatus;
	public String getApprovalStatus() {
		return approvalStatus == null?"":approvalStatus;
	}

	public void setApprovalStatus(String approvalStatus) {
		this.approvalStatus = approvalStatus;
	}

	private String errorMessage;
	public String getErrorMessage() {
		return errorMessage == null?"":errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	private String token;
	public String getToken() {
		return token == null?"":token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	private String authorizationCode;
	public String getAuthorizationCode() {
		return authorizationCode == null?"":authorizationCode;
	}

	public void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
	}

	private String invoiceNumber;
	public String getInvoiceNumber() {
		return invoiceNumber == null?"":invoiceNumber;
	}

	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	private String amount;
	public String getAmount() {
		return amount == null?"":amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	private String cardNumber;
	public String getCardNumber() {
		return cardNumber == null?"":cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	private String cardHolder;
	public String getCardHolder() {
		return cardHolder == null?"":cardHolder;
	}

	public void setCardHolder(String cardHolder) {
		this.cardHolder = cardHolder;
	}

	/**
	 * Stays 0 until set, since an int cannot be null; unlike the string fields it has no
	 * empty-value mapping.
	 */
	private int cardType;
	public int getCardType() {
		return cardType;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	private String transactionDate;
	public String getTransactionDate() {
		return transactionDate == null?"":transactionDate;
	}

	public void setTransactionDate(String transactionDate) {
		this.transactionDate = transactionDate;
	}

	@Override
	public Object getProperty(int id) {
		// Starts as null, so an unknown id returns null. Known ids go through the getters, so an
		// unset string comes back as an empty string.
		Object value = null;
		switch(id)
		{
		case APPROVAL_STATUS:
			value = getApprovalStatus();
			break;
		case ERROR_MESSAGE:
			value = getErrorMessage();
			break;
		case TOKEN:
			value = getToken();
			break;
		case AUTHORIZATION_CODE:
			value = getAuthorizationCode();
			break;
		case INVOICE_NUMBER:
			value = getInvoiceNumber();
			break;
		case AMOUNT:
			value = getAmount();
			break;
		case CARD_NUMBER:
			value = getCardNumber();
			break;
		case CARD_HOLDER:
			value = getCardHolder();
			break;
		case CARD_TYPE:
			// The int is autoboxed to an Integer, matching the INTEGER_CLASS type declared for
			// this id.
			value = getCardType();
			break;
		case TRANSACTION_DATE:
			value = getTransactionDate();
			break;
		default:
			break;
		}
		return value;
	}

	@Override
	public int getPropertyCount() {
		// Ten, one per id constant from APPROVAL_STATUS to TRANSACTION_DATE. Adding a field needs
		// a new id, a raised count and a case in all three switches.
		return 10;
	}

	@Override
	public void getPropertyInfo(int id, Hashtable table, PropertyInfo info) {
		// Fills the name and type for a known id; an unknown id leaves info untouched.
		switch(id)
		{
		case APPROVAL_STATUS:
			info.name = "ApprovalStatus";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case ERROR_MESSAGE:
			info.name = "ErrorMessage";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case TOKEN:
			info.name = "Token";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case AUTHORIZATION_CODE:
			info.name = "AuthorizationCode";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case INVOICE_NUMBER:
			info.name = "InvoiceNumber";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case AMOUNT:
			info.name = "Amount";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case CARD_NUMBER:
			info.name = "CardNumber";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case CARD_HOLDER:
			info.name = "CardHolder";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case CARD_TYPE:
			info.name = "CardType";
			info.type = PropertyInfo.INTEGER_CLASS;
			break;
		case TRANSACTION_DATE:
			info.name = "TransactionDate";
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
		case APPROVAL_STATUS:
			// A null value stays null in the field; any other object is stored as its toString
			// text.
			setApprovalStatus(value == null? null: value.toString());
			break;
		case ERROR_MESSAGE:
			setErrorMessage(value == null? null: value.toString());
			break;
		case TOKEN:
			setToken(value == null? null: value.toString());
			break;
		case AUTHORIZATION_CODE:
			setAuthorizationCode(value == null? null: value.toString());
			break;
		case INVOICE_NUMBER:
			setInvoiceNumber(value == null? null: value.toString());
			break;
		case AMOUNT:
			setAmount(value == null? null: value.toString());
			break;
		case CARD_NUMBER:
			setCardNumber(value == null? null: value.toString());
			break;
		case CARD_HOLDER:
			setCardHolder(value == null? null: value.toString());
			break;
		case CARD_TYPE:
			// The text is trimmed before parsing, so " 3 " stores 3. Text that is not an integer
			// makes Integer.parseInt throw NumberFormatException.
			setCardType(Integer.parseInt(value.toString().trim()));
			break;
		case TRANSACTION_DATE:
			setTransactionDate(value == null? null: value.toString());
			break;
		default:
			break;
		}
	}

	/**
	 * Two approval results; the approvalStatus field itself is kept as a plain string, not as this
	 * enum.
	 */
	public enum ApprovalStatus
	{
		APPROVED,
		DECLINED
	}
}
