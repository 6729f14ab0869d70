/*
 * Lets ksoap2 map a stored transaction onto four elements: the holder's name as a string and three
 * nested objects, CreditCardData, TransactionDetail and TransactionResponse. getPropertyInfo gives
 * each nested index its class, so ksoap2 knows which type to build for that element. getProperty
 * hands out the held objects by index, and setProperty stores what it is given.
 */
package icg.android.devices.gateway.webservice.usaepayment.entities;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * A ksoap2 mapping of a stored transaction as the gateway reports it: holder, card (number
 * masked by the gateway), invoice and amounts, and the response it got.
 */
public class TransactionObject implements KvmSerializable {
	private final int ACCOUNT_HOLDER = 0;
	private final int CREDIT_CARD_DATA = 1;
	private final int DETAILS = 2;
	private final int RESPONSE = 3;

	private String AccountHolder;
	private CreditCardData CreditCardData;
	private TransactionDetail Details;
	private TransactionResponse Response;

	public void setAccountHolder(String accountHolder) {
		this.AccountHolder = accountHolder;
	}

	public String getAccountHolder() {
		// Only the holder falls back to an empty string; the nested getters return null until they
		// are set.
		return this.AccountHolder == null ? "" : this.AccountHolder;
	}

	public void setCreditCardData(CreditCardData creditCardData) {
		this.CreditCardData = creditCardData;
	}

	public CreditCardData getCreditCardData() {
		return this.CreditCardData;
	}

	public void setDetails(TransactionDetail details) {
		this.Details = details;
	}

	public TransactionDetail getDetails() {
		return this.Details;
	}

	public void setResponse(TransactionResponse response) {
		this.Response = response;
	}

	public TransactionResponse getResponse() {
		return this.Response;
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
			case ACCOUNT_HOLDER:
				return getAccountHolder();
			case CREDIT_CARD_DATA:
				return getCreditCardData();
			case DETAILS:
				return getDetails();
			case RESPONSE:
				return getResponse();
		}
		// Indices beyond 3 give null.
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 4;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo propertyInfo) {
		switch (index) {
			case ACCOUNT_HOLDER:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "AccountHolder";
				break;
			case CREDIT_CARD_DATA:
				propertyInfo.type = CreditCardData.class;
				propertyInfo.name = "CreditCardData";
				break;
			case DETAILS:
				propertyInfo.type = TransactionDetail.class;
				propertyInfo.name = "Details";
				break;
			case RESPONSE:
				propertyInfo.type = TransactionResponse.class;
				propertyInfo.name = "Response";
				break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		// Unlike TransactionDetail, this method has no null guard, so a null value is stored and
		// clears the holder or a nested object. A value of the wrong class throws
		// ClassCastException.
		switch (index) {
			case ACCOUNT_HOLDER:
				setAccountHolder((String) value);
				break;
			case CREDIT_CARD_DATA:
				setCreditCardData((CreditCardData) value);
				break;
			case DETAILS:
				setDetails((TransactionDetail) value);
				break;
			case RESPONSE:
				setResponse((TransactionResponse) value);
				break;
		}
	}
}
