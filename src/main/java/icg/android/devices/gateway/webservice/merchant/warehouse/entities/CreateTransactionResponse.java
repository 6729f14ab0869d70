/*
 * Wraps the CreateTransactionResult element of a SOAP reply as a ksoap2 KvmSerializable with a
 * single property, index 0, which holds a TransportResponse.
 */
package icg.android.devices.gateway.webservice.merchant.warehouse.entities;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class CreateTransactionResponse implements KvmSerializable {

	private TransportResponse transportResponse;
	public TransportResponse getTransportResponse() {
		return transportResponse;
	}

	public void setTransportResponse(TransportResponse transportResponse) {
		this.transportResponse = transportResponse;
	}

	/**
	 * The only index, which is why getPropertyCount returns 1.
	 */
	private final int CREATE_TRANSACTION_RESULT = 0x00;

	@Override
	public Object getProperty(int id) {
		Object value = null;
		switch(id)
		{
		case CREATE_TRANSACTION_RESULT:
			value = getTransportResponse();
			break;
		default:
			break;
		}
		return value;
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@Override
	public void getPropertyInfo(int id, Hashtable table, PropertyInfo info) {
		switch(id)
		{
		case CREATE_TRANSACTION_RESULT:
			info.name = "CreateTransactionResult";
			info.type = TransportResponse.class;
			break;
		default:
			break;
		}
	}

	/**
	 * The cast throws ClassCastException if the deserializer supplies anything other than a
	 * TransportResponse; other indices are ignored.
	 */
	@Override
	public void setProperty(int id, Object value) {
		switch(id)
		{
		case CREATE_TRANSACTION_RESULT:
			setTransportResponse((TransportResponse)value);
			break;
		default:
			break;
		}
	}
}
