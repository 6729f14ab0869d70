/*
 * Carries the result of a transaction as read back through ksoap2, which fills it one property at
 * a time with setProperty after learning each index's element name and type from getPropertyInfo.
 * Twenty-six index constants, 0 through 25, link the three switches, and getPropertyCount returns
 * the same 26. setProperty drops null values before any cast, so a missing element leaves its
 * field at the Java default: 0 for the int and double fields, false for the duplicate flag, null
 * for strings. String getters then turn null into an empty string, while numeric getters cannot
 * tell an absent value from a real zero.
 */
package icg.android.devices.gateway.webservice.usaepayment.entities;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class TransactionResponse  implements KvmSerializable {
	
	/**
	 * Positions 0 through 25 with no gaps. All three switches use these constants, so each
	 * constant pairs one element name in getPropertyInfo with one field in getProperty and
	 * setProperty; adding a property needs a case in each switch and a higher count.
	 */
	private final int ACS_URL = 0;
	private final int AUTH_AMOUNT = 1;
	private final int AUTH_CODE = 2;
	private final int AVS_RESULT = 3;
	private final int AVS_RESULT_CODE = 4;
	private final int BATCH_NUM = 5;
	private final int BATCH_REF_NUM = 6;
	private final int CARD_CODE_RESULT = 7;
	private final int CARD_CODE_RESULT_CODE = 8;
	private final int CARD_LEVEL_RESULT = 9;
	private final int CARD_LEVEL_RESULT_CODE = 10;
	private final int CONVERSION_RATE = 11;
	private final int CONVERTED_AMOUNT = 12;
	private final int CONVERTED_AMOUNT_CURRENCY = 13;
	private final int CUST_NUM = 14;
	private final int ERROR = 15;
	private final int ERROR_CODE = 16;
	private final int IS_DUPLICATE = 17;
	private final int PAYLOAD = 18;
	private final int REF_NUM = 19;
	private final int REMAINING_BALANCE = 20;
	private final int RESULT = 21;
	private final int RESULT_CODE = 22;
	private final int STATUS = 23;
	private final int STATUS_CODE = 24;
	private final int VPAS_RESULT_CODE = 25;
	
	/**
	 * Numeric and boolean fields are primitives and hold 0 or false until set; string fields stay
	 * null until set.
	 */
	private String AcsUrl;
   	private double AuthAmount;
   	private String AuthCode;
   	private String AvsResult;
   	private String AvsResultCode;
   	private int BatchNum;
   	private int BatchRefNum;
   	private String CardCodeResult;
   	private String CardCodeResultCode;
   	private String CardLevelResult;
   	private String CardLevelResultCode;
   	private double ConversionRate;
   	private double ConvertedAmount;
   	private String ConvertedAmountCurrency;
   	private int CustNum;
   	private String Error;
   	private int ErrorCode;
   	private boolean IsDuplicate;
   	
   	private String Payload;
   	/**
   	 * RefNum is an int here while the request object keeps its RefNum as a String, so moving a
   	 * number from a response into a request needs a conversion, for example 12345 to "12345".
   	 */
   	private int RefNum;
   	private double RemainingBalance;
   	private String Result;
   	private String ResultCode;
   	private String Status;
   	private String StatusCode;
   	private String VpasResultCode;
   	
	/**
	 * Starts with every numeric field at 0, IsDuplicate false and every string null.
	 */
	public TransactionResponse() {
	}
	
	public void setAcsUrl(String _url) {
		this.AcsUrl = _url;
	}
	
	public String getAcsUrl() {
		// Null becomes an empty string, as in every String getter of this class, so callers can
		// compare results without a null check.
		return this.AcsUrl == null ? "" : this.AcsUrl;
	}
	
	public void setAuthAmount(double _value) {
		this.AuthAmount = _value;
	}
	
	public double getAuthAmount() {
		// Returns 0.0 when the reply had no such element, because setProperty skips nulls and the
		// primitive field starts at zero.
		return this.AuthAmount;
	}
	
	public void setAuthCode(String _code) {
		this.AuthCode = _code;
	}
	
	public String getAuthCode() {
		return this.AuthCode == null ? "" : this.AuthCode;
	}
	
	public void setAvsResult(String _value) {
		this.AvsResult = _value;
	}
	
	public String getAvsResult() {
		return this.AvsResult == null ? "" : this.AvsResult;
	}
	
	public void setAvsResultCode(String _code) {
		this.AvsResultCode = _code;
	}
	
	public String getAvsResultCode() {
		return this.AvsResultCode == null ? "" : this.AvsResultCode;
	}
	
	public void setBatchNum(int _value) {
		this.BatchNum = _value;
	}
	
	public int getBatchNum() {
		return this.BatchNum;
	}
	
	public void setBatchRefNum(int _value) {
		this.BatchRefNum = _value;
	}
	
	public int getBatchRefNum() {
		return this.BatchRefNum;
	}
	
	public void setCardCodeResult(String _result) {
		this.CardCodeResult = _result;
	}
	
	public String getCardCodeResult() {
		return this.CardCodeResult == null ? "" : this.CardCodeResult;
	}
	
	public void setCardCodeResultCode(String _result) {
		this.CardCodeResultCode = _result;
	}
	
	public String getCardCodeResultCode() {
		return this.CardCodeResultCode == null ? "" : this.CardCodeResultCode;
	}
	
	public void setCardLevelResult(String _result) {
		this.CardLevelResult = _result;
	}
	
	public String getCardLevelResult() {
		return this.CardLevelResult == null ? "" : this.CardLevelResult;
	}
	
	public void setCardLevelResultCode(String _value) {
		this.CardLevelResultCode = _value;
	}
	
	public String getCardLevelResultCode() {
		return this.CardLevelResultCode == null ? "" : this.CardLevelResultCode;
	}
	
	public void setConversionRate(double _value) {
		this.ConversionRate = _value;
	}
	
	public double getConversionRate() {
		return this.ConversionRate;
	}
	
	public void setConvertedAmount(double _value) {
		this.ConvertedAmount = _value;
	}
	
	public double getConvertedAmount() {
		return this.ConvertedAmount;
	}
	
	public void setConvertedAmountCurrency(String _currency) {
		this.ConvertedAmountCurrency = _currency;
	}
	
	public String getConvertedAmountCurrency() {
		return this.ConvertedAmountCurrency == null ? "" : this.ConvertedAmountCurrency;
	}
	
	public void setCustNum(int _value) {
		this.CustNum = _value;
	}
	
	public int getCustNum() {
		return this.CustNum;
	}
	
	public void setError(String _value) {
		this.Error = _value;
	}
	
	public String getError() {
		return this.Error == null ? "" : this.Error;
	}
	
	public void setErrorCode(int _value) {
		this.ErrorCode = _value;
	}
	
	public int getErrorCode() {
		return this.ErrorCode;
	}
	
	/**
	 * IS_DUPLICATE maps to this setter and to isDuplicate() in both property switches; on the wire
	 * the element is named isDuplicate.
	 */
	public void setDuplicate(boolean _value) {
		this.IsDuplicate = _value;
	}
	
	public boolean isDuplicate() {
		return this.IsDuplicate;
	}
	
	public void setPayload(String _data) {
		this.Payload = _data;
	}
	
	public String getPayload() {
		return this.Payload == null ? "" : this.Payload;
	}
	
	public void setRefNum(int _num) {
		this.RefNum = _num;
	}
	
	public int getRefNum() {
		return this.RefNum;
	}
	
	public void setRemainingBalance(double _value) {
		this.RemainingBalance = _value;
	}
	
	public double getRemainingBalance() {
		return this.RemainingBalance;
	}
	
	public void setResult(String _result) {
		this.Result = _result;
	}
	
	public String getResult() {
		return this.Result == null ? "" : this.Result;
	}
	
	public void setResultCode(String _code) {
		this.ResultCode = _code;
	}
	
	public String getResultCode() {
		return this.ResultCode == null ? "" : this.ResultCode;
	}
	
	public void setStatus(String _status) {
		this.Status = _status;
	}
	
	public String getStatus() {
		return this.Status == null ? "" : this.Status;
	}
	
	public void setStatusCode(String _code) {
		this.StatusCode = _code;
	}
	
	public String getStatusCode() {
		return this.StatusCode == null ? "" : this.StatusCode;
	}
	
	public void setVpasResultCode(String _code) {
		this.VpasResultCode = _code;
	}
	
	public String getVpasResultCode() {
		return this.VpasResultCode == null ? "" : this.VpasResultCode;
	}

	@Override
	public Object getProperty(int property) {
		Object value = null;

		switch (property) {
			case ACS_URL:
				value = this.getAcsUrl();
				break;
			case AUTH_AMOUNT:
				value = this.getAuthAmount();
				break;
			case AUTH_CODE:
				value = this.getAuthCode();
				break;
			case AVS_RESULT:
				value = this.getAvsResult();
				break;
			case AVS_RESULT_CODE:
				value = this.getAvsResultCode();
				break;
			case BATCH_NUM:
				value = this.getBatchNum();
				break;
			case BATCH_REF_NUM:
				value = this.getBatchRefNum();
				break;
			case CARD_CODE_RESULT:
				value = this.getCardCodeResult();
				break;
			case CARD_CODE_RESULT_CODE:
				value = this.getCardCodeResultCode();
				break;
			case CARD_LEVEL_RESULT:
				value = this.getCardLevelResult();
				break;
			case CARD_LEVEL_RESULT_CODE:
				value = this.getCardLevelResultCode();
				break;
			case CONVERSION_RATE:
				value = this.getConversionRate();
				break;
			case CONVERTED_AMOUNT:
				value = this.getConvertedAmount();
				break;
			case CONVERTED_AMOUNT_CURRENCY:
				value = this.getConvertedAmountCurrency();
				break;
			case CUST_NUM:
				value = this.getCustNum();
				break;
			case ERROR:
				value = this.getError();
				break;
			case ERROR_CODE:
				value = this.getErrorCode();
				break;
			case IS_DUPLICATE:
				value = this.isDuplicate();
				break;
			case PAYLOAD:
				value = this.getPayload();
				break;
			case REF_NUM:
				value = this.getRefNum();
				break;
			case REMAINING_BALANCE:
				value = this.getRemainingBalance();
				break;
			case RESULT:
				value = this.getResult();
				break;
			case RESULT_CODE:
				value = this.getResultCode();
				break;
			case STATUS:
				value = this.getStatus();
				break;
			case STATUS_CODE:
				value = this.getStatusCode();
				break;
			case VPAS_RESULT_CODE:
				value = this.getVpasResultCode();
				break;
		}
		
		return value;
	}

	@Override
	public int getPropertyCount() {
		// Must match the twenty-six index constants, since the serializer iterates indexes from 0
		// to this count minus one.
		return 26;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable table, PropertyInfo property) {
		switch (index) {
			case ACS_URL:
				property.type = PropertyInfo.STRING_CLASS;
				property.name = "AcsUrl";
				break;
			case AUTH_AMOUNT:
				// The declared Double type pairs with the (Double) cast in setProperty, which
				// unboxes into the primitive field. The Integer and Boolean declarations below
				// pair with their casts in the same way.
				property.type = Double.class;
				property.name = "AuthAmount";
				break;
			case AUTH_CODE:
				property.type = PropertyInfo.STRING_CLASS;
				property.name = "AuthCode";
				break;
			case AVS_RESULT:
				property.type = PropertyInfo.STRING_CLASS;
				property.name = "AvsResult";
				break;
			case AVS_RESULT_CODE:
				property.type = PropertyInfo.STRING_CLASS;
				property.name = "AvsResultCode";
				break;
			case BATCH_NUM:
				property.type = Integer.class;
				property.name = "BatchNum";
				break;
			case BATCH_REF_NUM:
				property.type = Integer.class;
				property.name = "BatchRefNum";
				break;
			case CARD_CODE_RESULT:
				property.type = PropertyInfo.STRING_CLASS;
				property.name = "CardCodeResult";
				break;
			case CARD_CODE_RESULT_CODE:
				property.type = PropertyInfo.STRING_CLASS;
				property.name = "CardCodeResultCode";
				break;
			case CARD_LEVEL_RESULT:
				property.type = PropertyInfo.STRING_CLASS;
				property.name = "CardLevelResult";
				break;
			case CARD_LEVEL_RESULT_CODE:
				property.type = PropertyInfo.STRING_CLASS;
				property.name = "CardLevelResultCode";
				break;
			case CONVERSION_RATE:
				property.type = Double.class;
				property.name = "ConversionRate";
				break;
			case CONVERTED_AMOUNT:
				property.type = Double.class;
				property.name = "ConvertedAmount";
				break;
			case CONVERTED_AMOUNT_CURRENCY:
				property.type = PropertyInfo.STRING_CLASS;
				property.name = "ConvertedAmountCurrency";
				break;
			case CUST_NUM:
				property.type = Integer.class;
				property.name = "CustNum";
				break;
			case ERROR:
				property.type = PropertyInfo.STRING_CLASS;
				property.name = "Error";
				break;
			case ERROR_CODE:
				property.type = PropertyInfo.INTEGER_CLASS;
				property.name = "ErrorCode";
				break;
			case IS_DUPLICATE:
				property.type = PropertyInfo.BOOLEAN_CLASS;
				// This wire name starts with a lowercase i, unlike every other name here, so the
				// incoming element has to be spelled isDuplicate exactly to land in this field.
				property.name = "isDuplicate";
				break;
			case PAYLOAD:
				property.type = PropertyInfo.STRING_CLASS;
				property.name = "Payload";
				break;
			case REF_NUM:
				property.type = Integer.class;
				property.name = "RefNum";
				break;
			case REMAINING_BALANCE:
				property.type = Double.class;
				property.name = "RemainingBalance";
				break;
			case RESULT:
				property.type = PropertyInfo.STRING_CLASS;
				property.name = "Result";
				break;
			case RESULT_CODE:
				property.type = PropertyInfo.STRING_CLASS;
				property.name = "ResultCode";
				break;
			case STATUS:
				property.type = PropertyInfo.STRING_CLASS;
				property.name = "Status";
				break;
			case STATUS_CODE:
				property.type = PropertyInfo.STRING_CLASS;
				property.name = "StatusCode";
				break;
			case VPAS_RESULT_CODE:
				property.type = PropertyInfo.STRING_CLASS;
				property.name = "VpasResultCode";
				break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		// Returning on null before the switch keeps the unboxing casts below from receiving null
		// and leaves the field at its previous value. For example, a reply without an ErrorCode
		// element leaves getErrorCode() at 0, and one without Error leaves getError() returning an
		// empty string.
		if (value == null)
			return;
		
		switch (index) {
			case ACS_URL:
				this.setAcsUrl((String) value);
				break;
			case AUTH_AMOUNT:
				this.setAuthAmount((Double) value);
				break;
			case AUTH_CODE:
				this.setAuthCode((String) value);
				break;
			case AVS_RESULT:
				this.setAvsResult((String) value);
				break;
			case AVS_RESULT_CODE:
				this.setAvsResultCode((String) value);
				break;
			case BATCH_NUM:
				this.setBatchNum((Integer) value);
				break;
			case BATCH_REF_NUM:
				this.setBatchRefNum((Integer) value);
				break;
			case CARD_CODE_RESULT:
				this.setCardCodeResult((String) value);
				break;
			case CARD_CODE_RESULT_CODE:
				this.setCardCodeResultCode((String) value);
				break;
			case CARD_LEVEL_RESULT:
				this.setCardLevelResult((String) value);
				break;
			case CARD_LEVEL_RESULT_CODE:
				this.setCardLevelResultCode((String) value);
				break;
			case CONVERSION_RATE:
				this.setConversionRate((Double) value);
				break;
			case CONVERTED_AMOUNT:
				this.setConvertedAmount((Double) value);
				break;
			case CONVERTED_AMOUNT_CURRENCY:
				this.setConvertedAmountCurrency((String) value);
				break;
			case CUST_NUM:
				this.setCustNum((Integer) value);
				break;
			case ERROR:
				this.setError((String) value);
				break;
			case ERROR_CODE:
				this.setErrorCode((Integer) value);
				break;
			case IS_DUPLICATE:
				this.setDuplicate((Boolean) value);
				break;
			case PAYLOAD:
				this.setPayload((String) value);
				break;
			case REF_NUM:
				// The Integer is unboxed into the int RefNum, so a reference number outside the
				// int range cannot be held here.
				this.setRefNum((Integer) value);
				break;
			case REMAINING_BALANCE:
				this.setRemainingBalance((Double) value);
				break;
			case RESULT:
				this.setResult((String) value);
				break;
			case RESULT_CODE:
				this.setResultCode((String) value);
				break;
			case STATUS:
				this.setStatus((String) value);
				break;
			case STATUS_CODE:
				this.setStatusCode((String) value);
				break;
			case VPAS_RESULT_CODE:
				this.setVpasResultCode((String) value);
				break;
		}
	}

}
