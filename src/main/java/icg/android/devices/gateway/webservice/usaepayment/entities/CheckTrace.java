/*
 * Holds ten string values (status, status code, bank note, effective, processed, returned, return
 * code, reason, settled and tracking number) and exposes them to ksoap2 through KvmSerializable.
 * The index constants link getProperty, getPropertyInfo and setProperty, so each index names the
 * same field in all three. Every getter maps a null field to an empty string, so getProperty
 * returns no nulls for indices 0 to 9.
 */
package icg.android.devices.gateway.webservice.usaepayment.entities;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class CheckTrace implements KvmSerializable{
	private final int STATUS = 0;
	/**
	 * This constant is used as spelled in all three switches and selects StatusCode at index 1.
	 */
	private final int STAUTS_CODE = 1;
	private final int BANK_NOTE = 2;
	private final int EFFECTIVE = 3;
	private final int PROCESSED = 4;
	private final int RETURNED = 5;
	private final int RETURN_CODE = 6;
	private final int REASON = 7;
	private final int SETTLED = 8;
	private final int TRACKING_NUM = 9;
	
	private String Status;
	private String StatusCode;
	private String BankNote;
	private String Effective;
	private String Processed;
	private String Returned;
	private String ReturnCode;
	private String Reason;
	private String Settled;
	private String TrackingNum;	
	
	/**
	 * All ten fields start as null, and the getters report them as empty strings until they are
	 * set.
	 */
	public CheckTrace()
	{
	}
	
	public void setStatus(String value)
	{
		this.Status = value;
	}
	
	public String getStatus()
	{
		return (Status == null)? "" : Status;
	}
	
	public void setStatusCode(String value)
	{
		this.StatusCode = value;
	}
	
	public String getStatusCode()
	{
		return (StatusCode == null)? "" : StatusCode;
	}
	
	public void setBankNote(String value)
	{
		this.BankNote = value;
	}
	
	public String getBankNote()
	{
		return (BankNote == null)? "" : BankNote;
	}			
	
	public void setEffective(String value)
	{
		this.Effective = value;
	}
	
	public String getEffective()
	{
		return (Effective == null)? "" : Effective;
	}
	
	public void setProcessed(String value)
	{
		this.Processed = value;
	}
	
	public String getProcessed()
	{
		return (Processed == null)? "" : Processed;
	}		
	
	/**
	 * Reason, ReturnCode and Returned are declared here in a different order from their indices
	 * (7, 6, 5). Only the constants decide the serialization order, not the order of the methods.
	 */
	public void setReason(String value)
	{
		this.Reason = value;
	}
	
	public String getReason()
	{
		return (Reason == null)? "" : Reason;
	}					
	
	public void setReturnCode(String value)
	{
		this.ReturnCode = value;
	}
	
	public String getReturnCode()
	{
		return (ReturnCode == null)? "" : ReturnCode;
	}					
	
	public void setReturned(String value)
	{
		this.Returned = value;
	}
	
	public String getReturned()
	{
		return (Returned == null)? "" : Returned;
	}		
	
	public void setSettled(String value)
	{
		this.Settled = value;
	}
	
	public String getSettled()
	{
		return (Settled == null)? "" : Settled;
	}
	
	public void setTrackingNum(String value)
	{
		this.TrackingNum = value;
	}
	
	public String getTrackingNum()
	{
		return (TrackingNum == null)? "" : TrackingNum;
	}				
	
	/**
	 * Dispatches to the getter for the index. Any index outside 0 to 9 returns null.
	 */
	@Override
	public Object getProperty(int index) {
		
		switch(index)
		{
		case STATUS:
			return getStatus();
		case STAUTS_CODE:
			return getStatusCode();
		case BANK_NOTE:
			return getBankNote();
		case EFFECTIVE:
			return getEffective();
		case PROCESSED:
			return getProcessed();
		case RETURNED:
			return getReturned();
		case RETURN_CODE:
			return getReturnCode();
		case REASON:
			return getReason();
		case SETTLED:
			return getSettled();
		case TRACKING_NUM:
			return getTrackingNum();
		default:
			return null;
			
		}
	}

	/**
	 * Ten, one per index constant from 0 to 9, because ksoap2 iterates over indices below this
	 * value.
	 */
	@Override
	public int getPropertyCount() {
		return 10;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		
		// This is set before the switch because all ten properties are strings. As a result, an
		// unknown index still gets the string type while its name stays as it was.
		info.type = PropertyInfo.STRING_CLASS;
		
		switch(index)
		{
		case STATUS:
			info.name = "Status";
			break;
		case STAUTS_CODE:
			info.name = "StatusCode";
			break;
		case BANK_NOTE:
			info.name = "BankNote";
			break;
		case EFFECTIVE:
			info.name = "Effective";
			break;
		case PROCESSED:
			info.name = "Processed";
			break;
		case RETURNED:
			info.name = "Returned";
			break;
		case RETURN_CODE:
			info.name = "ReturnCode";
			break;
		case REASON:
			info.name = "Reason";
			break;
		case SETTLED:
			info.name = "Settled";
			break;
		case TRACKING_NUM:
			info.name = "TrackingNum";
			break;
		}
	}

	/**
	 * Casts the value to String, so a null value stores null, which the getters then report as
	 * empty. A non-String raises ClassCastException, and an unknown index is ignored.
	 */
	@Override
	public void setProperty(int inx, Object value) {
		switch(inx)
		{
		case STATUS:
			setStatus((String) value);
			break;
		case STAUTS_CODE:
			setStatusCode((String) value);
			break;
		case BANK_NOTE:
			setBankNote((String) value);
			break;
		case EFFECTIVE:
			setEffective((String) value);
			break;			
		case PROCESSED:
			setProcessed((String) value);
			break;			
		case RETURNED:
			setReturned((String) value);
			break;			
		case RETURN_CODE:
			setReturnCode((String) value);
			break;			
		case REASON:
			setReason((String) value);
			break;			
		case SETTLED:
			setSettled((String) value);
			break;			
		case TRACKING_NUM:
			setTrackingNum((String) value);
			break;								
		}
		
	}
	
}
