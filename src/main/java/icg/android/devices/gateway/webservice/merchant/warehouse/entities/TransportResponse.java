/*
 * Carries three reply values for kSOAP: ids 0 to 2 select the transport key, the validation key
 * and the message array in getProperty, getPropertyInfo and setProperty. SoapLauncher reads a
 * reply into it by matching each child element's local name against the names getPropertyInfo
 * gives, then calling setProperty with the value read as the declared type. Writing walks the same
 * ids through getProperty.
 */
package icg.android.devices.gateway.webservice.merchant.warehouse.entities;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * CreateTransactionResult: the transport key the device runs the staged transaction with, the
 * validation key its result must echo, and the messages of a rejected staging.
 */
public class TransportResponse implements KvmSerializable {

	/**
	 * Ids must run from 0 to getPropertyCount()-1 with no gaps, since readers and writers loop
	 * over exactly that range.
	 */
	private static final int TRANSPORT_KEY = 0x00;
	private static final int VALIDATION_KEY = 0x01;
	private static final int MESSAGES = 0x02;

	private String transportKey;
	public String getTransportKey() {
		// Null becomes "", so getProperty never yields null for this id, and a writer emits an
		// empty element rather than i:nil.
		return transportKey == null?"":transportKey;
	}

	public void setTransportKey(String transportKey) {
		this.transportKey = transportKey;
	}

	private String validationKey;
	public String getValidationKey() {
		return validationKey == null?"":validationKey;
	}

	public void setValidationKey(String validationKey) {
		this.validationKey = validationKey;
	}

	private ArrayOfMessage messages;
	public ArrayOfMessage getMessages() {
		return messages;
	}

	public void setMessages(ArrayOfMessage messages) {
		this.messages = messages;
	}

	@Override
	public Object getProperty(int id) {
		Object value = null;
		switch(id)
		{
		case TRANSPORT_KEY:
			value = getTransportKey();
			break;
		case VALIDATION_KEY:
			value = getValidationKey();
			break;
		case MESSAGES:
			value = getMessages();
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
		case TRANSPORT_KEY:
			info.name = "TransportKey";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case VALIDATION_KEY:
			info.name = "ValidationKey";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case MESSAGES:
			info.name = "Messages";
			info.type = ArrayOfMessage.class;
			break;
		default:
			break;
		}
	}

	@Override
	public void setProperty(int id, Object value) {
		switch(id)
		{
		case TRANSPORT_KEY:
			setTransportKey(value == null? null: value.toString());
			break;
		case VALIDATION_KEY:
			setValidationKey(value == null? null: value.toString());
			break;
		case MESSAGES:
			// A value of any other class throws ClassCastException, which SoapLauncher reports as
			// a SoapException.
			setMessages((ArrayOfMessage)value);
			break;
		default:
			break;
		}
	}
}
