/*
 * Carries eleven check-payment values (account, account type, check number, license and license
 * state, record type, routing, AuxOnUs, EpcCode and front and back images) for ksoap2 SOAP
 * serialization through KvmSerializable. Each index constant ties one field to a getter in
 * getProperty, a SOAP name and type in getPropertyInfo, and a setter in setProperty. CheckNumber
 * is an int and the other ten fields are strings. Most string getters map null to an empty string,
 * but getAccountType returns the stored value unchanged, so it can yield null.
 */
package icg.android.devices.gateway.webservice.usaepayment.entities;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class CheckData implements KvmSerializable{

	/**
	 * Indices 0 to 10 fix the order ksoap2 uses. Each one needs a matching case in all three
	 * switches and must be counted by getPropertyCount.
	 */
	private final int ACCOUNT = 0;
	private final int ACCOUNT_TYPE = 1;
	private final int CHECK_NUMBER = 2;
	private final int DRIVERS_LICENSE = 3;								
	private final int DRIVERS_LICENSE_STATE = 4;
	private final int RECORD_TYPE = 5;	
	private final int ROUTING = 6;	
	private final int AUX_ON_US = 7;	
	private final int EPC_CODE = 8;
	private final int FRONT_IMAGE = 9;
	private final int BACK_IMAGE = 10;
	
	private String Account;
	private String AccountType;
	/**
	 * Because this is stored as an int, an unset check number reads as 0 rather than as empty.
	 */
	private int CheckNumber;
	private String DriversLicense;						
	private String DriversLicenseState;
	
	private String RecordType;	
	private String Routing;	
	private String AuxOnUs;	
	private String EpcCode;
	
	/**
	 * Both image fields are plain strings, so the image content must already be in text form
	 * before it is set.
	 */
	private String FrontImage;
	private String BackImage;
	
	public void setAccount(String value)
	{
		this.Account = value;
	}
		
	public String getAccount()
	{
		return (this.Account == null)? "" : this.Account;
	}
	
	public void setAccountType(String value)
	{
		this.AccountType = value;
	}
		
	/**
	 * Unlike the other string getters here, this applies no null-to-empty mapping, so an unset
	 * account type is returned as null.
	 */
	public String getAccountType()
	{
		return this.AccountType;
	}
	
	public void setCheckNumber(int value)
	{
		this.CheckNumber = value;
	}
		
	public int getCheckNumber()
	{
		return this.CheckNumber;
	}

	
	public void setDriversLicense(String value)
	{
		this.DriversLicense = value;
	}
		
	public String getDriversLicense()
	{
		return (this.DriversLicense == null)? "" : this.DriversLicense;
	}
	
	public void setDriversLicenseState(String value)
	{
		this.DriversLicenseState = value;
	}
		
	public String getDriversLicenseState()
	{
		return (this.DriversLicenseState == null)? "" : this.DriversLicenseState;
	}
		
	public void setRecordType(String value)
	{
		this.RecordType = value;
	}
		
	public String getRecordType()
	{
		return (this.RecordType == null)? "" : this.RecordType;
	}
	
	public void setRouting(String value)
	{
		this.Routing = value;
	}
		
	public String getRouting()
	{
		return (this.Routing == null)? "" : this.Routing;
	}
	
	public void setAuxOnUs(String value)
	{
		this.AuxOnUs = value;
	}
		
	public String getAuxOnUs()
	{
		return (this.AuxOnUs == null)? "" : this.AuxOnUs;
	}	
			
	public void setEpcCode(String value)
	{
		this.EpcCode = value;
	}
		
	public String getEpcCode()
	{
		return (this.EpcCode == null)? "" : this.EpcCode;
	}
	
	public void setFrontImage(String value)
	{
		this.FrontImage = value;
	}
		
	public String getFrontImage()
	{
		return (this.FrontImage == null)? "" : this.FrontImage;
	}
		
	public void setBackImage(String value)
	{
		this.BackImage = value;
	}
		
	public String getBackImage()
	{
		return (this.BackImage == null)? "" : this.BackImage;
	}
			

	/**
	 * Returns the field at the given index, with CheckNumber boxed as Integer. An index outside 0
	 * to 10 returns null.
	 */
	@Override
	public Object getProperty(int index) {
		switch(index)
		{
		case ACCOUNT:
			return getAccount();
		case ACCOUNT_TYPE:
			return getAccountType();
		case CHECK_NUMBER:
			return getCheckNumber();
		case DRIVERS_LICENSE:
			return getDriversLicense();
		case DRIVERS_LICENSE_STATE:
			return getDriversLicenseState();
		case RECORD_TYPE:
			return getRecordType();
		case ROUTING:
			return getRouting();
		case AUX_ON_US:
			return getAuxOnUs();
		case EPC_CODE:
			return getEpcCode();
		case FRONT_IMAGE:
			return getFrontImage();
		case BACK_IMAGE:
			return getBackImage();
		default:
			return null;
			
		}
	}

	/**
	 * Eleven matches constants 0 to 10. A smaller value would make ksoap2 skip the last fields,
	 * and a larger one would request an index that getProperty answers with null.
	 */
	@Override
	public int getPropertyCount() {
		return 11;
	}

	/**
	 * Supplies the SOAP element name and type for an index. The properties table is ignored, and
	 * an unknown index leaves info untouched.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch(index)
		{
		case ACCOUNT:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Account";
			break;
		case ACCOUNT_TYPE:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "AccountType";
			break;
		case CHECK_NUMBER:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "CheckNumber";
			break;
		case DRIVERS_LICENSE:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "DriversLicense";
			break;
		case DRIVERS_LICENSE_STATE:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "DriversLicenseState";
			break;
		case RECORD_TYPE:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "RecordType";
			break;
		case ROUTING:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Routing";
			break;
		case AUX_ON_US:
			info.type = PropertyInfo.STRING_CLASS;
			// The SOAP name is spelled AuxOnUS with a capital S, unlike the field and accessor
			// names. The element name comes from this string, not from the Java identifiers.
			info.name = "AuxOnUS";
			break;
		case EPC_CODE:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "EpcCode";
			break;
		case FRONT_IMAGE:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "FrontImage";
			break;
		case BACK_IMAGE:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "BackImage";
			break;							
		}
	}

	/**
	 * Casts the value to the field's type. CheckNumber needs an Integer, and null there fails on
	 * unboxing with NullPointerException. String fields accept null, and an unknown index does
	 * nothing.
	 */
	@Override
	public void setProperty(int inx, Object value) {
		switch(inx)
		{
		case ACCOUNT:
			setAccount((String) value);
			break;
		case ACCOUNT_TYPE:
			setAccountType((String) value);
			break;
		case CHECK_NUMBER:
			setCheckNumber((Integer) value);
			break;
		case DRIVERS_LICENSE:
			setDriversLicense((String) value);
			break;
		case DRIVERS_LICENSE_STATE:
			setDriversLicenseState((String) value);
			break;
		case RECORD_TYPE:
			setRecordType((String) value);
			break;
		case ROUTING:
			setRouting((String) value);
			break;
		case AUX_ON_US:
			setAuxOnUs((String) value);
			break;
		case EPC_CODE:
			setEpcCode((String) value);
			break;
		case FRONT_IMAGE:
			setFrontImage((String) value);
			break;
		case BACK_IMAGE:
			setBackImage((String) value);
			break;	
		}
		
	}		
}
