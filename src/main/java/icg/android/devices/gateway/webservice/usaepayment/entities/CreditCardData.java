/*
 * Holds seventeen card-payment values for ksoap2 SOAP serialization through KvmSerializable: AVS
 * street and zip, card code, expiration, number, type, presence, magnetic stripe data and support,
 * signature, terminal type, and the CAVV, DUKPT, ECI, Pares, XID and InternalCardAuth values.
 * Index constants 0 to 16 link getProperty, getPropertyInfo and setProperty, so each index means
 * one field in all three. Fourteen fields are strings, read back as empty when null. CardPresent
 * and InternalCardAuth are booleans defaulting to false, and ECI is an int defaulting to 0.
 */
package icg.android.devices.gateway.webservice.usaepayment.entities;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class CreditCardData  implements KvmSerializable{
	private final int AVS_STREET = 0;
	private final int AVS_ZIP = 1;
	private final int CARD_CODE = 2;
	private final int CARD_EXPIRATION = 3;								
	private final int CARD_NUMBER = 4;
	private final int CARD_PRESENT = 5;	
	private final int CARD_TYPE = 6;	
	/**
	 * Constants with a leading underscore line up with the SOAP names _CAVV, _DUKPT, _ECI and _XID
	 * given in getPropertyInfo. The fields and accessors use the names without the underscore.
	 */
	private final int _CAVV = 7;	
	private final int _DUKPT = 8;
	private final int _ECI = 9;
	private final int INTERNAL_CARD_AUTH = 10;
	private final int MAG_STRIPE = 11;
	private final int MAG_SUPPORT = 12;
	private final int PARES = 13;
	private final int SIGNATURE = 14;
	private final int TERM_TYPE = 15;
	private final int _XID = 16;	
	
	private String AvsStreet;
	private String AvsZip;
	private String CardCode;
	private String CardExpiration;								
	private String CardNumber;
	/**
	 * As a primitive boolean this reads as false until set, and getProperty hands it to ksoap2
	 * boxed as Boolean.
	 */
	private boolean CardPresent;	
	private String CardType;	
	private String CAVV;	
	private String DUKPT;
	/**
	 * This is the only numeric field, and it is 0 when unset.
	 */
	private int ECI;
	private boolean InternalCardAuth;
	private String MagStripe;
	private String MagSupport;
	private String Pares;
	private String Signature;
	private String TermType;
	private String XID;
	
	/**
	 * Every string field starts as null (read back as an empty string), both booleans start as
	 * false, and ECI starts at 0.
	 */
	public CreditCardData()
	{
	}
	
	public void setAvsStreet(String value)
	{
		this.AvsStreet = value;
	}
	
	public String getAvsStreet()
	{
		return (this.AvsStreet == null)? "" : this.AvsStreet;
	}

	public void setAvsZip(String value)
	{
		this.AvsZip = value;
	}
	
	public String getAvsZip()
	{
		return (this.AvsZip == null)? "" : this.AvsZip;
	}
	
	public void setCardCode(String value)
	{
		this.CardCode = value;
	}
	
	public String getCardCode()
	{
		return (this.CardCode == null)? "" : this.CardCode;
	}

	public void setCardExpiration(String value)
	{
		this.CardExpiration = value;
	}
	
	public String getCardExpiration()
	{
		return (this.CardExpiration == null)? "" : this.CardExpiration;
	}
	
	public void setCardNumber(String value)
	{
		this.CardNumber = value;
	}
	
	public String getCardNumber()
	{
		return (this.CardNumber == null)? "" : this.CardNumber;
	}
	
	public void setCardPresent(boolean value)
	{
		this.CardPresent = value;
	}
	
	public boolean isCardPresent()
	{
		return this.CardPresent;
	}

	public void setCardType(String value)
	{
		this.CardType = value;
	}
	
	public String getCardType()
	{
		return (this.CardType == null)? "" : this.CardType;
	}

	public void setCavv(String value)
	{
		this.CAVV = value;
	}
	
	public String getCavv()
	{
		return (this.CAVV == null)? "" : this.CAVV;
	}

	public void setDukpt(String value)
	{
		this.DUKPT = value;
	}
	
	public String getDukpt()
	{
		return (this.DUKPT == null)? "" : this.DUKPT;
	}
	
	public void setEci(int value)
	{
		this.ECI = value;
	}
	
	public int getEci()
	{
		return this.ECI;
	}
	
	public void setInternalCardAuth(boolean value)
	{
		this.InternalCardAuth = value;
	}
	
	public boolean isInternalCardAuth()
	{
		return this.InternalCardAuth;
	}		
	
	public void setMagStripe(String value)
	{
		this.MagStripe = value;
	}
	
	public String getMagStripe()
	{
		return (this.MagStripe == null)? "": this.MagStripe;
	}	
		
	public void setMagSupport(String value)
	{
		this.MagSupport = value;
	}
	
	public String getMagSupport()
	{
		return (this.MagSupport == null)? "": this.MagSupport;
	}	
		
	public void setPares(String value)
	{
		this.Pares = value;
	}	
	
	public String getPares()
	{
		return (this.Pares == null)? "": this.Pares;
	}					

	public void setSignature(String value)
	{
		this.Signature = value;
	}
	
	public String getSignature()
	{
		return (this.Signature == null)? "": this.Signature;
	}	
		
	public void setTermType(String value)
	{
		this.TermType = value;
	}
	
	public String getTermType()
	{
		return (this.TermType == null)? "": this.TermType;
	}	
			
	
	public void setXid(String value)
	{
		this.XID = value;
	}
	
	public String getXid()
	{
		return (this.XID == null)? "": this.XID;
	}		
	
	/**
	 * Returns the field for the index, with the booleans boxed as Boolean and ECI as Integer. Any
	 * index outside 0 to 16 returns null.
	 */
	@Override
	public Object getProperty(int index) {
		switch(index)
		{
		case AVS_STREET:
			return getAvsStreet();
		case AVS_ZIP:
			return getAvsZip();
		case CARD_CODE:
			return getCardCode();
		case CARD_EXPIRATION:
			return getCardExpiration();
		case CARD_NUMBER:
			return getCardNumber();
		case CARD_PRESENT:
			return isCardPresent();
		case CARD_TYPE:
			return getCardType();
		case _CAVV:
			return getCavv();
		case _DUKPT:
			return getDukpt();
		case _ECI:
			return getEci();
		case INTERNAL_CARD_AUTH:
			return isInternalCardAuth();	
		case MAG_STRIPE:
			return getMagStripe();
		case MAG_SUPPORT:
			return getMagSupport();
		case PARES:
			return getPares();
		case SIGNATURE:
			return getSignature();
		case TERM_TYPE:
			return getTermType();
		case _XID:
			return getXid();		
		default:
			return null;
			
		}
	}

	/**
	 * Seventeen, one per constant from 0 to 16. ksoap2 only asks for indices below this count, so
	 * a new field also requires raising this number.
	 */
	@Override
	public int getPropertyCount() {
		return 17;
	}

	/**
	 * Sets the SOAP element name and type for an index. The properties table is ignored, and an
	 * unknown index leaves info as it was.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch(index)
		{
		case AVS_STREET:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "AvsStreet";
			break;
		case AVS_ZIP:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "AvsZip";
			break;
		case CARD_CODE:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "CardCode";
			break;
		case CARD_EXPIRATION:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "CardExpiration";
			break;
		case CARD_NUMBER:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "CardNumber";
			break;
		case CARD_PRESENT:
			// CardPresent and InternalCardAuth are typed BOOLEAN_CLASS, so they are written as
			// booleans rather than as strings.
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "CardPresent";
			break;
		case CARD_TYPE:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "CardType";
			break;
		// These SOAP names carry a leading underscore, unlike the Java fields, so editing the
		// strings changes the element names that get serialized.
		case _CAVV:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "_CAVV";
			break;
		case _DUKPT:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "_DUKPT";
			break;
		case _ECI:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "_ECI";
			break;
		case INTERNAL_CARD_AUTH:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "InternalCardAuth";
			break;
		case MAG_STRIPE:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "MagStripe";
			break;
		case MAG_SUPPORT:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "MagSupport";
			break;
		case PARES:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Pares";
			break;
		case SIGNATURE:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Signature";
			break;
		case TERM_TYPE:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "TermType";
			break;
		case _XID:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "_XID";
			break;			
		}
	}

	/**
	 * Casts the value to the field's type. CardPresent and InternalCardAuth need a Boolean and ECI
	 * needs an Integer, and null for any of these three throws NullPointerException on unboxing.
	 * String fields accept null, and an unknown index is ignored.
	 */
	@Override
	public void setProperty(int inx, Object value) {
		switch(inx)
		{
		case AVS_STREET:
			setAvsStreet((String) value);
			break;
		case AVS_ZIP:
			setAvsZip((String) value);
			break;
		case CARD_CODE:
			setCardCode((String) value);
			break;
		case CARD_EXPIRATION:
			setCardExpiration((String) value);
			break;
		case CARD_NUMBER:
			setCardNumber((String) value);
			break;
		// For example, setProperty(5, Boolean.TRUE) sets CardPresent to true. setProperty(5,
		// "true") throws ClassCastException, because the cast does not parse text.
		case CARD_PRESENT:
			setCardPresent((Boolean) value);
			break;
		case CARD_TYPE:
			setCardType((String) value);
			break;
		case _CAVV:
			setCavv((String) value);
			break;
		case _DUKPT:
			setDukpt((String) value);
			break;
		case _ECI:
			setEci((Integer) value);
			break;
		case INTERNAL_CARD_AUTH:
			setInternalCardAuth((Boolean) value);
			break;
		case MAG_STRIPE:
			setMagStripe((String) value);
			break;		
		case MAG_SUPPORT:
			setMagSupport((String) value);
			break;		
		case PARES:
			setPares((String) value);
			break;		
		case SIGNATURE:
			setSignature((String) value);
			break;		
		case TERM_TYPE:
			setTermType((String) value);
			break;		
		case _XID:
			setXid((String) value);
			break;			
		}
		
	}		
}
