/*
 * Carries the fields of one payment request for a SOAP web service and exposes them to the ksoap2
 * serializer through the KvmSerializable protocol, where every field is reached by an integer
 * index. The serializer first asks getPropertyCount how many slots exist. For each index it then
 * calls getPropertyInfo for the element name, namespace and type, and getProperty for the value.
 * setProperty writes a value back by the same index. The int constants bind each index to one
 * public field, so all three switches must stay in step. A few slots yield null unless other
 * fields meet a condition, such as accountNumber being returned only for manual entry.
 */
package icg.android.devices.gateway.webservice.baccredomatic.entities;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Plain data holder: callers set the public fields directly, and the serializer reads them through
 * the index-based methods below.
 */
public class CLSWSRequestData implements KvmSerializable
{
	/**
	 * Every property element gets this namespace in getPropertyInfo, so changing it changes the
	 * qualified name of all 61 elements at once.
	 */
	private static final String thisNamespace = "http://schemas.datacontract.org/2004/07/CSP.Authorizer.Framework.StreamFormats";

    // Internal fields
    private final int CAVV = 0;
    /**
     * These indices run without gaps from 0 to 60, which is why getPropertyCount returns 61. They
     * are final ints with constant initializers, so Java treats them as constant variables and
     * they can serve as case labels. Changing one value moves that field to a different slot in
     * all three switches.
     */
    private final int ECI = 1;
    private final int KSN = 2;
    private final int XID = 3;
    private final int ACCOUNT_NUMBER = 4;
    private final int ADDRESS = 5;
    private final int AGREEMENT_TYPE = 6;
    private final int APPLICATION_LABEL = 7;
    private final int AUTHORIZATION_NUMBER = 8;
    private final int AVS_ENTRY = 9;
    private final int CAR_TAG = 10;
    private final int CARRIER_ID = 11;
    private final int CASH_AMOUNT = 12;
    private final int CASHIER = 13;
    private final int CLIENT_ID = 14;
    private final int CURRENCY = 15;
    private final int DEBIT_ACCOUNT_TYPE = 16;
    private final int DEVICE_UUID = 17;
    private final int ENTRY_MODE = 18;
    private final int EXPIRATION_DATE = 19;
    private final int ICC_COMM_TAGS = 20;
    private final int INVOICE = 21;
    private final int KEY_LABEL = 22;
    private final int KILOMETERS = 23;
    private final int LOCAL_DATE = 24;
    private final int LOCAL_TIME = 25;
    private final int MAG_DEVICE_TYPE = 26;
    private final int ORDER_ID = 27;
    private final int ORDER_NUMBER = 28;
    private final int OTP = 29;
    private final int OTP_PIN = 30;
    private final int PAYMENT_PLAN = 31;
    private final int PAYMENT_PLAN_TERM = 32;
    private final int PAYMENT_TYPE = 33;
    private final int PHONE_NUMBER = 34;
    private final int PIN_BLOCK = 35;
    private final int PIN_ENTRY = 36;
    private final int POINTS_PLAN = 37;
    private final int POSTAL_CODE = 38;
    private final int REFERENCE_NUMBER = 39;
    private final int REMITTANCE_CODE = 40;
    private final int SECURITY_CODE = 41;
    private final int SECURITY_CODE_ENTRY = 42;
    private final int SECURITY_VALIDATION_RESPONSE = 43;
    private final int SERVICE_CODE = 44;
    private final int SYSTEM_TRACE_NUMBER = 45;
    private final int TAX_AMOUNT = 46;
    private final int TERMINAL_ID = 47;
    private final int TILL = 48;
    private final int TIP_AMOUNT = 49;
    private final int TOTAL_AMOUNT = 50;
    private final int TRACK1 = 51;
    private final int TRACK2 = 52;
    private final int TRACK3 = 53;
    private final int TRACK_DATA = 54;
    private final int TRANSACTION_ID = 55;
    private final int TRANSACTION_TYPE = 56;
    private final int UNITS = 57;
    private final int USER_ID = 58;
    private final int USER_LAT = 59;
    private final int USER_LNG = 60;

    // Model Fields
    public String cavv;
    public String eci;
    public String ksn;
    public String xid;
    /**
     * Stored whatever the entry mode, but getProperty hands it out only when entryMode is exactly
     * the MNL enum name.
     */
    public String accountNumber;
    public String address;
    public String agreementType;
    public String applicationLabel;
    public String authorizationNumber;
    public String avsEntry;
    public String carTag;
    public String carrierId;
    /**
     * Primitive, so it cannot be null; a value of zero stands for absent and getProperty returns
     * null for it.
     */
    public double cashAmount;
    public String cashier;
    public String clientId;
    public String currency;
    /**
     * getProperty returns this only when pinEntry equals the Y enum name. In that case a zero is
     * still returned, because there is no zero check here.
     */
    public int debitAccountType;
    public String deviceUUID;
    /**
     * Besides being sent as its own element, this string decides whether the accountNumber slot
     * yields a value.
     */
    public String entryMode;
    public String expirationDate;
    /**
     * Sent under the element name iccCommTags, which is spelled differently from this field.
     */
    public String iccComTags;
    public String invoice;
    public String keyLabel;
    public String kilometers;
    public String localDate;
    public String localTime;
    public String magDeviceType;
    public String orderId;
    /**
     * The element name used for this field in getPropertyInfo is the literal oderNumber, not the
     * field name.
     */
    public String orderNumber;
    public String otp;
    public String otpPin;
    public String paymentPlan;
    public String paymentPlanTerm;
    public String paymentType;
    public String phoneNumber;
    public String pinBlock;
    /**
     * Besides being sent as its own element, this string decides whether the debitAccountType slot
     * yields a value.
     */
    public String pinEntry;
    public String pointsPlan;
    public String postalCode;
    public String referenceNumber;
    public String remitanceCode;
    /**
     * Whether this is returned depends on securityCodeEntry, not on its own value: a code of 0 is
     * returned when securityCodeEntry is nonzero, and any code is withheld while securityCodeEntry
     * is 0.
     */
    public int securityCode;
    public int securityCodeEntry;
    /**
     * Zero stands for absent, and getProperty returns null for it.
     */
    public int securityValidationResponse;
    public String serviceCode;
    public String systemTraceNumber;
    /**
     * Like the other double amounts, zero means not set and getProperty returns null for it.
     */
    public double taxAmount;
    public String terminalId;
    public String till;
    public double tipAmount;
    public double totalAmount;
    public String track1;
    public String track2;
    public String track3;
    public String trackData;
    public String transactionId;
    public String transactionType;
    public String units;
    public String userId;
    public String userLat;
    public String userLng;

    /**
     * Leaves every String null and every number zero. For a fresh object each of the 61 slots in
     * getProperty therefore yields null: strings are null, zero amounts and zero security entries
     * are withheld, and debitAccountType is withheld because pinEntry is null.
     */
    public CLSWSRequestData(){

	}

	/**
	 * The count must equal the highest index plus one. Any field added needs this number raised
	 * and a case added in each of the three switches.
	 */
	@Override
	public int getPropertyCount()
	{
		// 61 covers the indices 0 through 60.
		return 61;
	}

	/**
	 * Hands the serializer the current value of one slot. Primitive fields come back boxed, as
	 * Double or Integer.
	 */
	@Override
	public Object getProperty(int index)
	{
		// Stays null for any index that matches no case, for example 61 or -1. It also stays null
		// for a gated slot whose condition fails.
		Object o = null;

		// Most cases copy their field unchanged. The account number, debit account type, amounts
		// and security fields are returned only under the conditions checked in their cases.
		switch(index){

            case CAVV:
                o = cavv;
                break;

            case ECI:
                o = eci;
                break;

            case KSN:
                o = ksn;
                break;

            case XID:
                o = xid;
                break;

            case ACCOUNT_NUMBER:
                // The null check comes first so that equals is never called on a null entryMode.
                // The match is exact and case-sensitive against the enum constant's name. Example:
                // entryMode "MNL" with accountNumber set returns the number; entryMode null, or
                // any other mode, returns null even though accountNumber holds a value.
                if(entryMode != null && entryMode.equals(EntryMode.MNL.name()))
                    o = accountNumber;
                break;

            case ADDRESS:
                o = address;
                break;

            case AGREEMENT_TYPE:
                o = agreementType;
                break;

            case APPLICATION_LABEL:
                o = applicationLabel;
                break;

            case AUTHORIZATION_NUMBER:
                o = authorizationNumber;
                break;

            case AVS_ENTRY:
                o = avsEntry;
                break;

            case CAR_TAG:
                o = carTag;
                break;

            case CARRIER_ID:
                o = carrierId;
                break;

            case CASH_AMOUNT:
                // A double compared with the int 0 is widened, so 0.0 and -0.0 both count as zero
                // and give null. A value such as 12.5, or a negative amount, is autoboxed to a
                // Double and returned.
                if(cashAmount != 0)
                    o = cashAmount;
                break;

            case CASHIER:
                o = cashier;
                break;

            case CLIENT_ID:
                o = clientId;
                break;

            case CURRENCY:
                o = currency;
                break;

            case DEBIT_ACCOUNT_TYPE:
                // The debit account type is tied to PIN entry rather than to its own value. With
                // pinEntry "Y" and debitAccountType 0 the result is Integer 0; with pinEntry null
                // the result is null.
                if(pinEntry != null && pinEntry.equals(PinEntry.Y.name()))
                    o = debitAccountType;
                break;

            case DEVICE_UUID:
                o = deviceUUID;
                break;

            case ENTRY_MODE:
                // Always returned as stored, including null, even though it also controls the
                // accountNumber slot.
                o = entryMode;
                break;

            case EXPIRATION_DATE:
                o = expirationDate;
                break;

            case ICC_COMM_TAGS:
                o = iccComTags;
                break;

            case INVOICE:
                o = invoice;
                break;

            case KEY_LABEL:
                o = keyLabel;
                break;

            case KILOMETERS:
                o = kilometers;
                break;

            case LOCAL_DATE:
                o = localDate;
                break;

            case LOCAL_TIME:
                o = localTime;
                break;

            case MAG_DEVICE_TYPE:
                o = magDeviceType;
                break;

            case ORDER_ID:
                o = orderId;
                break;

            case ORDER_NUMBER:
                o = orderNumber;
                break;

            case OTP:
                o = otp;
                break;

            case OTP_PIN:
                o = otpPin;
                break;

            case PAYMENT_PLAN:
                o = paymentPlan;
                break;

            case PAYMENT_PLAN_TERM:
                o = paymentPlanTerm;
                break;

            case PAYMENT_TYPE:
                o = paymentType;
                break;

            case PHONE_NUMBER:
                o = phoneNumber;
                break;

            case PIN_BLOCK:
                o = pinBlock;
                break;

            case PIN_ENTRY:
                // Always returned as stored, while also acting as the condition for the
                // debitAccountType slot.
                o = pinEntry;
                break;

            case POINTS_PLAN:
                o = pointsPlan;
                break;

            case POSTAL_CODE:
                o = postalCode;
                break;

            case REFERENCE_NUMBER:
                o = referenceNumber;
                break;

            case REMITTANCE_CODE:
                o = remitanceCode;
                break;

            case SECURITY_CODE:
                // Gated on securityCodeEntry, so the code and its entry indicator appear together.
                // Example: securityCodeEntry 1 and securityCode 0 gives Integer 0, while
                // securityCodeEntry 0 and securityCode 123 gives null.
                if(securityCodeEntry != 0)
                    o = securityCode;
                break;

            case SECURITY_CODE_ENTRY:
                if(securityCodeEntry != 0)
                    o = securityCodeEntry;
                break;

            case SECURITY_VALIDATION_RESPONSE:
                // Zero is treated as not set; any other value, negatives included, is boxed and
                // returned.
                if(securityValidationResponse != 0)
                    o = securityValidationResponse;
                break;

            case SERVICE_CODE:
                o = serviceCode;
                break;

            case SYSTEM_TRACE_NUMBER:
                o = systemTraceNumber;
                break;

            case TAX_AMOUNT:
                // Same zero rule as cashAmount: only a nonzero tax amount is boxed and returned.
                if(taxAmount != 0)
                    o = taxAmount;
                break;

            case TERMINAL_ID:
                o = terminalId;
                break;

            case TILL:
                o = till;
                break;

            case TIP_AMOUNT:
                if(tipAmount != 0)
                    o = tipAmount;
                break;

            case TOTAL_AMOUNT:
                // A totalAmount of 0.0 produces null, so this slot is empty until a nonzero total
                // is assigned.
                if(totalAmount != 0)
                    o = totalAmount;
                break;

            case TRACK1:
                o = track1;
                break;

            case TRACK2:
                o = track2;
                break;

            case TRACK3:
                o = track3;
                break;

            case TRACK_DATA:
                o = trackData;
                break;

            case TRANSACTION_ID:
                o = transactionId;
                break;

            case TRANSACTION_TYPE:
                o = transactionType;
                break;

            case UNITS:
                o = units;
                break;

            case USER_ID:
                o = userId;
                break;

            case USER_LAT:
                o = userLat;
                break;

            case USER_LNG:
                o = userLng;
                break;
		}

		// The result is null for unknown indices as well as for withheld values.
		return o;
	}

	/**
	 * Fills in the PropertyInfo that the serializer passes in. Only info is written; the
	 * properties table is not touched.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
	{
		// This is set before the switch, so even an index with no case leaves with the namespace
		// set but with no name or type.
		info.setNamespace(thisNamespace);

		// Each name string is the element name in the message, and it is independent of the Java
		// field name. Renaming a field leaves the message unchanged, and editing a string here
		// changes what the service receives.
		switch(index){

            case CAVV:
                info.setName("CAVV");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case ECI:
                info.setName("ECI");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case KSN:
                info.setName("KSN");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case XID:
                info.setName("XID");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case ACCOUNT_NUMBER:
                info.setName("accountNumber");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case ADDRESS:
                info.setName("address");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case AGREEMENT_TYPE:
                info.setName("agreementType");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case APPLICATION_LABEL:
                info.setName("applicationLabel");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case AUTHORIZATION_NUMBER:
                info.setName("authorizationNumber");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case AVS_ENTRY:
                info.setName("avsEntry");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case CAR_TAG:
                info.setName("carTag");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case CARRIER_ID:
                info.setName("carrierId");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case CASH_AMOUNT:
                info.setName("cashAmount");
                // Double.class is used for the four double amounts, which matches the Double that
                // getProperty boxes for them.
                info.setType(Double.class);
                break;

            case CASHIER:
                info.setName("cashier");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case CLIENT_ID:
                info.setName("clientId");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case CURRENCY:
                info.setName("currency");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case DEBIT_ACCOUNT_TYPE:
                info.setName("debitAccountType");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case DEVICE_UUID:
                info.setName("deviceUUID");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case ENTRY_MODE:
                info.setName("entryMode");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case EXPIRATION_DATE:
                info.setName("expirationDate");
                info.setType(PropertyInfo.INTEGER_CLASS);
                break;

            case ICC_COMM_TAGS:
                // The element name here differs in spelling from the field iccComTags.
                info.setName("iccCommTags");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case INVOICE:
                info.setName("invoice");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case KEY_LABEL:
                info.setName("keyLabel");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case KILOMETERS:
                info.setName("kilometers");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case LOCAL_DATE:
                info.setName("localDate");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case LOCAL_TIME:
                info.setName("localTime");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case MAG_DEVICE_TYPE:
                info.setName("magDeviceType");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case ORDER_ID:
                info.setName("orderId");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case ORDER_NUMBER:
                // This literal is the element name sent for the orderNumber field.
                info.setName("oderNumber");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case OTP:
                info.setName("otp");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case OTP_PIN:
                info.setName("otpPin");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case PAYMENT_PLAN:
                info.setName("paymentPlan");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case PAYMENT_PLAN_TERM:
                info.setName("paymentPlanTerm");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case PAYMENT_TYPE:
                info.setName("paymentType");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case PHONE_NUMBER:
                info.setName("phoneNumber");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case PIN_BLOCK:
                info.setName("pinBlock");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case PIN_ENTRY:
                info.setName("pinEntry");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case POINTS_PLAN:
                info.setName("pointsPlan");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case POSTAL_CODE:
                info.setName("postalCode");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case REFERENCE_NUMBER:
                info.setName("referenceNumber");
                info.setType(PropertyInfo.INTEGER_CLASS);
                break;

            case REMITTANCE_CODE:
                info.setName("remitanceCode");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case SECURITY_CODE:
                info.setName("securityCode");
                info.setType(PropertyInfo.INTEGER_CLASS);
                break;

            case SECURITY_CODE_ENTRY:
                info.setName("securityCodeEntry");
                info.setType(PropertyInfo.INTEGER_CLASS);
                break;

            case SECURITY_VALIDATION_RESPONSE:
                info.setName("securityValidationResponse");
                info.setType(PropertyInfo.INTEGER_CLASS);
                break;

            case SERVICE_CODE:
                info.setName("serviceCode");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case SYSTEM_TRACE_NUMBER:
                info.setName("systemTraceNumber");
                info.setType(PropertyInfo.INTEGER_CLASS);
                break;

            case TAX_AMOUNT:
                info.setName("taxAmount");
                // The same Double typing as cashAmount, tipAmount and totalAmount.
                info.setType(Double.class);
                break;

            case TERMINAL_ID:
                info.setName("terminalId");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case TILL:
                info.setName("till");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case TIP_AMOUNT:
                info.setName("tipAmount");
                info.setType(Double.class);
                break;

            case TOTAL_AMOUNT:
                info.setName("totalAmount");
                info.setType(Double.class);
                break;

            case TRACK1:
                info.setName("track1");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case TRACK2:
                info.setName("track2");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case TRACK3:
                info.setName("track3");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case TRACK_DATA:
                info.setName("trackData");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case TRANSACTION_ID:
                info.setName("transactionId");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case TRANSACTION_TYPE:
                info.setName("transactionType");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case UNITS:
                info.setName("units");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case USER_ID:
                info.setName("userId");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case USER_LAT:
                info.setName("userLat");
                info.setType(PropertyInfo.STRING_CLASS);
                break;

            case USER_LNG:
                info.setName("userLng");
                info.setType(PropertyInfo.STRING_CLASS);
                // The last index, 60, which is why the count is 61.
                break;
		}
	}

	/**
	 * Stores a value by index, the reverse of getProperty. No condition applies here, so
	 * accountNumber and securityCode are stored whatever entryMode or securityCodeEntry hold, and
	 * the gating happens only when they are read back. An index with no case is ignored.
	 */
	@Override
	public void setProperty(int index, Object value)
	{
		// String casts accept null. A value of any other class throws ClassCastException.
		switch(index){

            case CAVV:
                cavv = (String) value;
                break;

            case ECI:
                eci = (String) value;
                break;

            case KSN:
                ksn = (String) value;
                break;

            case XID:
                xid = (String) value;
                break;

            case ACCOUNT_NUMBER:
                accountNumber = (String) value;
                break;

            case ADDRESS:
                address = (String) value;
                break;

            case AGREEMENT_TYPE:
                agreementType = (String) value;
                break;

            case APPLICATION_LABEL:
                applicationLabel = (String) value;
                break;

            case AUTHORIZATION_NUMBER:
                authorizationNumber = (String) value;
                break;

            case AVS_ENTRY:
                avsEntry = (String) value;
                break;

            case CAR_TAG:
                carTag = (String) value;
                break;

            case CARRIER_ID:
                carrierId = (String) value;
                break;

            case CASH_AMOUNT:
                // The cast to Double followed by unboxing means a null value throws
                // NullPointerException. Any other numeric class, such as an Integer, throws
                // ClassCastException.
                cashAmount = (Double) value;
                break;

            case CASHIER:
                cashier = (String) value;
                break;

            case CLIENT_ID:
                clientId = (String) value;
                break;

            case CURRENCY:
                currency = (String) value;
                break;

            case DEBIT_ACCOUNT_TYPE:
                // A cast to Integer is unboxed into the int field, so null throws
                // NullPointerException and a Long or Double throws ClassCastException.
                debitAccountType = (Integer) value;
                break;

            case DEVICE_UUID:
                deviceUUID = (String) value;
                break;

            case ENTRY_MODE:
                entryMode = (String) value;
                break;

            case EXPIRATION_DATE:
                // The value is stored as a String here, the same as the field's Java type.
                expirationDate = (String) value;
                break;

            case ICC_COMM_TAGS:
                iccComTags = (String) value;
                break;

            case INVOICE:
                invoice = (String) value;
                break;

            case KEY_LABEL:
                keyLabel = (String) value;
                break;

            case KILOMETERS:
                kilometers = (String) value;
                break;

            case LOCAL_DATE:
                localDate = (String) value;
                break;

            case LOCAL_TIME:
                localTime = (String) value;
                break;

            case MAG_DEVICE_TYPE:
                magDeviceType = (String) value;
                break;

            case ORDER_ID:
                orderId = (String) value;
                break;

            case ORDER_NUMBER:
                orderNumber = (String) value;
                break;

            case OTP:
                otp = (String) value;
                break;

            case OTP_PIN:
                otpPin = (String) value;
                break;

            case PAYMENT_PLAN:
                paymentPlan = (String) value;
                break;

            case PAYMENT_PLAN_TERM:
                paymentPlanTerm = (String) value;
                break;

            case PAYMENT_TYPE:
                paymentType = (String) value;
                break;

            case PHONE_NUMBER:
                phoneNumber = (String) value;
                break;

            case PIN_BLOCK:
                pinBlock = (String) value;
                break;

            case PIN_ENTRY:
                pinEntry = (String) value;
                break;

            case POINTS_PLAN:
                pointsPlan = (String) value;
                break;

            case POSTAL_CODE:
                postalCode = (String) value;
                break;

            case REFERENCE_NUMBER:
                referenceNumber = (String) value;
                break;

            case REMITTANCE_CODE:
                remitanceCode = (String) value;
                break;

            case SECURITY_CODE:
                // Unboxed into the int field, with the same null and wrong-class failures as
                // debitAccountType.
                securityCode = (Integer) value;
                break;

            case SECURITY_CODE_ENTRY:
                securityCodeEntry = (Integer) value;
                break;

            case SECURITY_VALIDATION_RESPONSE:
                securityValidationResponse = (Integer) value;
                break;

            case SERVICE_CODE:
                serviceCode = (String) value;
                break;

            case SYSTEM_TRACE_NUMBER:
                systemTraceNumber = (String) value;
                break;

            case TAX_AMOUNT:
                // The same Double cast and unboxing as cashAmount, so null is not accepted.
                taxAmount = (Double) value;
                break;

            case TERMINAL_ID:
                terminalId = (String) value;
                break;

            case TILL:
                till = (String) value;
                break;

            case TIP_AMOUNT:
                tipAmount = (Double) value;
                break;

            case TOTAL_AMOUNT:
                // A written 0.0 puts the total back into its not-set state as far as getProperty
                // is concerned.
                totalAmount = (Double) value;
                break;

            case TRACK1:
                track1 = (String) value;
                break;

            case TRACK2:
                track2 = (String) value;
                break;

            case TRACK3:
                track3 = (String) value;
                break;

            case TRACK_DATA:
                trackData = (String) value;
                break;

            case TRANSACTION_ID:
                transactionId = (String) value;
                break;

            case TRANSACTION_TYPE:
                transactionType = (String) value;
                break;

            case UNITS:
                units = (String) value;
                break;

            case USER_ID:
                userId = (String) value;
                break;

            case USER_LAT:
                userLat = (String) value;
                break;

            case USER_LNG:
                // The last case. Indices past 60 fall through the switch and change nothing.
                userLng = (String) value;
                break;
		}
	}
}
