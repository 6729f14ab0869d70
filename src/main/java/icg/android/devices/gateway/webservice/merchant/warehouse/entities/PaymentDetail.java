/*
 * Holds one payment in seven kSOAP properties: five strings and two nested objects, AmountDetail
 * and SignatureDetail. kSOAP looks up each id's element name and type in getPropertyInfo, then
 * stores the value through setProperty. setProperty converts strings with toString and casts the
 * nested objects. getProperty reads back through the getters, and toString gives a one-line
 * summary of all seven fields.
 */
package icg.android.devices.gateway.webservice.merchant.warehouse.entities;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * One payment of a transaction.
 */
public class PaymentDetail implements KvmSerializable {

	/**
	 * Ids 0 to 6, in the same order as the cases below; getPropertyCount returns 7, one per id.
	 */
	private static final int PAYMENT_TYPE = 0x00;
	private static final int TRANSACTION_TYPE = 0x01;
	private static final int TOKEN = 0x02;
	private static final int AUTHORIZATION_CODE = 0x03;
	private static final int ACCOUNT_NUMBER = 0x04;
	private static final int AMOUNT_DETAIL = 0x05;
	private static final int SIGNATURE_DETAIL = 0x06;

	private String paymentType;
	public String getPaymentType() {
		return paymentType == null?"":paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	private String transactionType;
	public String getTransactionType() {
		return transactionType == null?"":transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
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

	private String accountNumber;
	public String getAccountNumber() {
		return accountNumber == null?"":accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	/**
	 * Unlike the string fields, the nested objects have no empty default: their getters return
	 * null until kSOAP sets them.
	 */
	private AmountDetail amountDetail;
	public AmountDetail getAmountDetail() {
		return amountDetail;
	}

	public void setAmountDetail(AmountDetail amountDetail) {
		this.amountDetail = amountDetail;
	}

	private SignatureDetail signatureDetail;
	public SignatureDetail getSignatureDetail() {
		return signatureDetail;
	}

	public void setSignatureDetail(SignatureDetail signatureDetail) {
		this.signatureDetail = signatureDetail;
	}

	@Override
	public Object getProperty(int id) {
		// Returns null for an unknown id or an unset nested object; an unset string comes back
		// empty.
		Object value = null;
		switch(id)
		{
		case PAYMENT_TYPE:
			value = getPaymentType();
			break;
		case TRANSACTION_TYPE:
			value = getTransactionType();
			break;
		case TOKEN:
			value = getToken();
			break;
		case AUTHORIZATION_CODE:
			value = getAuthorizationCode();
			break;
		case ACCOUNT_NUMBER:
			value = getAccountNumber();
			break;
		case AMOUNT_DETAIL:
			value = getAmountDetail();
			break;
		case SIGNATURE_DETAIL:
			value = getSignatureDetail();
			break;
		default:
			break;
		}
		return value;
	}

	@Override
	public int getPropertyCount() {
		return 7;
	}

	@Override
	public void getPropertyInfo(int id, Hashtable table, PropertyInfo info) {
		switch(id)
		{
		case PAYMENT_TYPE:
			info.name = "PaymentType";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case TRANSACTION_TYPE:
			info.name = "TransactionType";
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
		case ACCOUNT_NUMBER:
			info.name = "AccountNumber";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case AMOUNT_DETAIL:
			info.name = "AmountDetail";
			// The class tells kSOAP which type to build for this element, and setProperty casts
			// the value to it.
			info.type = AmountDetail.class;
			break;
		case SIGNATURE_DETAIL:
			info.name = "SignatureDetail";
			info.type = SignatureDetail.class;
			break;
		default:
			break;
		}
	}

	@Override
	public void setProperty(int id, Object value) {
		switch(id)
		{
		case PAYMENT_TYPE:
			// Null stays null; any other value is stored as its toString text.
			setPaymentType(value == null? null: value.toString());
			break;
		case TRANSACTION_TYPE:
			setTransactionType(value == null? null: value.toString());
			break;
		case TOKEN:
			setToken(value == null? null: value.toString());
			break;
		case AUTHORIZATION_CODE:
			setAuthorizationCode(value == null? null: value.toString());
			break;
		case ACCOUNT_NUMBER:
			setAccountNumber(value == null? null: value.toString());
			break;
		case AMOUNT_DETAIL:
			// Any value that is not an AmountDetail makes this cast throw ClassCastException; null
			// is stored as is.
			setAmountDetail((AmountDetail)value);
			break;
		case SIGNATURE_DETAIL:
			setSignatureDetail((SignatureDetail)value);
			break;
		default:
			break;
		}
	}

	@Override
	public String toString() {
		// String fields go through their getters, so unset ones show as empty. The nested objects
		// are concatenated directly: an unset one prints null, and a SignatureDetail prints none
		// or captured instead of its data. An example is {PaymentType= ... AmountDetail=null
		// SignatureDetail=captured}.
		return "{PaymentType=" + getPaymentType() + " TransactionType=" + getTransactionType() + " Token=" + getToken()
				+ " AuthorizationCode=" + getAuthorizationCode() + " AccountNumber=" + getAccountNumber() + " AmountDetail=" + amountDetail
				+ " SignatureDetail=" + signatureDetail + "}";
	}
}
