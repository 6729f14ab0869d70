/*
 * kSOAP fills three fields by numeric id: BatchStatus and ErrorMessage stay as text, while
 * TransactionCount is parsed into an int. getPropertyInfo gives each id its element name and type,
 * setProperty stores the value, and getProperty returns it.
 */
package icg.android.devices.gateway.webservice.merchant.warehouse.entities;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Result of SettleBatch.
 */
public class BatchResponse4 implements KvmSerializable {

	private static final int BATCH_STATUS = 0x00;
	private static final int TRANSACTION_COUNT = 0x01;
	private static final int ERROR_MESSAGE = 0x02;

	private String batchStatus;
	public String getBatchStatus() {
		return batchStatus == null?"":batchStatus;
	}

	public void setBatchStatus(String batchStatus) {
		this.batchStatus = batchStatus;
	}

	/**
	 * Stays 0 until a TransactionCount element is read.
	 */
	private int transactionCount;
	public int getTransactionCount() {
		return transactionCount;
	}

	public void setTransactionCount(int transactionCount) {
		this.transactionCount = transactionCount;
	}

	private String errorMessage;
	public String getErrorMessage() {
		return errorMessage == null?"":errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	@Override
	public Object getProperty(int id) {
		Object value = null;
		switch(id)
		{
		case BATCH_STATUS:
			value = getBatchStatus();
			break;
		case TRANSACTION_COUNT:
			// The int is boxed to an Integer, so this id never yields null.
			value = getTransactionCount();
			break;
		case ERROR_MESSAGE:
			value = getErrorMessage();
			break;
		default:
			break;
		}
		return value;
	}

	@Override
	public int getPropertyCount() {
		return 3;
	}

	@Override
	public void getPropertyInfo(int id, Hashtable table, PropertyInfo info) {
		switch(id)
		{
		case BATCH_STATUS:
			info.name = "BatchStatus";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case TRANSACTION_COUNT:
			info.name = "TransactionCount";
			// Declared as an integer, but setProperty still parses the value from its text form.
			info.type = PropertyInfo.INTEGER_CLASS;
			break;
		case ERROR_MESSAGE:
			info.name = "ErrorMessage";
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
		case BATCH_STATUS:
			setBatchStatus(value == null? null: value.toString());
			break;
		case TRANSACTION_COUNT:
			// The value is trimmed before parsing, so " 12 " gives 12; a null value throws
			// NullPointerException, and non-numeric text throws NumberFormatException.
			setTransactionCount(Integer.parseInt(value.toString().trim()));
			break;
		case ERROR_MESSAGE:
			setErrorMessage(value == null? null: value.toString());
			break;
		default:
			break;
		}
	}

	public enum Status
	{
		SUCCESS,
		FAILED
	}
}
