/*
 * Holds nine values (six integers, including approved, declined, error, remaining and transaction
 * counts and an upload reference number, plus three strings) and exposes them to ksoap2
 * serialization through KvmSerializable. The index constants link the interface methods: one index
 * selects the getter in getProperty, the SOAP name and type in getPropertyInfo, and the setter in
 * setProperty. An index must therefore mean the same field in all three. The string getters turn a
 * null field into an empty string, so those getters never return null.
 */
package icg.android.devices.gateway.webservice.usaepayment.entities;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class BatchUploadStatus implements KvmSerializable {
	/**
	 * Positions 0 to 8 set the order in which ksoap2 walks the properties. Adding a field needs a
	 * new constant here, a case in each switch and a larger value from getPropertyCount.
	 */
	private final int APPROVED = 0;
	private final int UPLOAD_REF_NUM = 1;
	private final int DECLINED = 2;
	private final int ERRORS = 3;
	private final int FINISHED = 4;
	private final int REMAINING = 5;
	private final int STARTED = 6;
	private final int STATUS = 7;
	private final int TRANSACTIONS = 8;
	
	private int Approved;
	private int UploadRefNum;
	private int Declined;
	private int Errors;
	private String Finished;
	private int Remaining;	
	private String Started;	
	private String Status;
	private int Transactions;		
	
	/**
	 * Every int starts at 0 and every string starts as null until it is set directly or through
	 * setProperty.
	 */
	public BatchUploadStatus()
	{
	}
	
	public void setApproved(int value)
	{
		this.Approved = value;
	}
	
	public int getApproved()
	{
		return this.Approved;
	}

	public void setUploadRefNum(int value)
	{
		this.UploadRefNum = value;
	}
	
	public int getUploadRefNum()
	{
		return this.UploadRefNum;
	}

	public void setDeclined(int value)
	{
		this.Declined = value;
	}
	
	public int getDeclined()
	{
		return this.Declined;
	}
	
	public void setErrors(int value)
	{
		this.Errors = value;
	}
	
	public int getErrors()
	{
		return this.Errors;
	}		
	
	public void setFinished(String value)
	{
		this.Finished = value;
	}
	
	public String getFinished()
	{
		return (Finished == null)? "" : Finished;
	}				
	
	public void setRemaining(int value)
	{
		this.Remaining = value;
	}
	
	public int getRemaining()
	{
		return this.Remaining;
	}						
	
	public void setStarted(String value)
	{
		this.Started = value;
	}
	
	public String getStarted()
	{
		return (Started == null)? "" : Started;
	}		

	public void setStatus(String value)
	{
		this.Status = value;
	}
	
	public String getStatus()
	{
		return (Status == null)? "" : Status;
	}

	public void setTransactions(int value)
	{
		this.Transactions = value;
	}
	
	public int getTransactions()
	{
		return this.Transactions;
	}		
		
	/**
	 * Returns the field at the given index, with int fields boxed as Integer. An index outside 0
	 * to 8 gives null.
	 */
	@Override
	public Object getProperty(int index) {
		switch(index)
		{
		case APPROVED:
			return getApproved();
		case UPLOAD_REF_NUM:
			return getUploadRefNum();
		case DECLINED:
			return getDeclined();
		case ERRORS:
			return getErrors();
		case FINISHED:
			// Because this goes through getFinished, a null field comes back as an empty string
			// rather than null; the same holds for Started and Status.
			return getFinished();
		case REMAINING:
			return getRemaining();
		case STARTED:
			return getStarted();
		case STATUS:
			return getStatus();
		case TRANSACTIONS:
			return getTransactions();
		default:
			return null;
			
		}
	}

	/**
	 * Must equal the number of index constants (9, for 0 to 8), because ksoap2 only visits indices
	 * below this count.
	 */
	@Override
	public int getPropertyCount() {
		return 9;
	}

	/**
	 * Fills in the SOAP element name and type for an index. The properties table is not used, and
	 * an index outside 0 to 8 leaves info unchanged.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch(index)
		{
		case APPROVED:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "Approved";
			break;
		case UPLOAD_REF_NUM:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "UploadRefNum";
			break;
		case DECLINED:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "Declined";
			break;
		case ERRORS:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "Errors";
			break;
		case FINISHED:
			// Finished, Started and Status are declared as STRING_CLASS, so they are serialized as
			// text.
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Finished";
			break;
		case REMAINING:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "Remaining";
			break;
		case STARTED:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Started";
			break;
		case STATUS:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Status";
			break;
		case TRANSACTIONS:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "Transactions";
			break;
		}
	}

	/**
	 * Casts the incoming value to the field's type. For an int field, null fails on unboxing with
	 * NullPointerException and a non-Integer raises ClassCastException. For example,
	 * setProperty(0, 12) sets Approved to 12, and getProperty(0) then returns Integer 12. An
	 * unknown index is ignored.
	 */
	@Override
	public void setProperty(int inx, Object value) {
		switch(inx)
		{
		case APPROVED:
			setApproved((Integer) value);
			break;
		case UPLOAD_REF_NUM:
			setUploadRefNum((Integer) value);
			break;
		case DECLINED:
			setDeclined((Integer) value);
			break;
		case ERRORS:
			setErrors((Integer) value);
			break;
		case FINISHED:
			setFinished((String) value);
			break;
		case REMAINING:
			setRemaining((Integer) value);
			break;
		case STARTED:
			setStarted((String) value);
			break;
		case STATUS:
			setStatus((String) value);
			break;
		case TRANSACTIONS:
			setTransactions((Integer) value);
			break;
		}			
	}
}
