/*
 * Carries the TransactionResult of a transport-key lookup, named DetailsByTransportKeyResult.
 * kSOAP builds that element as a TransactionResult and hands it to setProperty.
 */
package icg.android.devices.gateway.webservice.merchant.warehouse.entities;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * kSOAP wrapper for the DetailsByTransportKey reply, which exposes a single property at id 0.
 */
public class DetailsByTransportKeyResponse implements KvmSerializable {

	private static final int DETAILS_BY_TRANSPORT_KEY_RESULT = 0x00;

	private TransactionResult transactionResult;
	public TransactionResult getTransactionResult() {
		return transactionResult;
	}

	public void setTransactionResult(TransactionResult transactionResult) {
		this.transactionResult = transactionResult;
	}

	@Override
	public Object getProperty(int id) {
		Object value = null;
		switch(id)
		{
		case DETAILS_BY_TRANSPORT_KEY_RESULT:
			value = getTransactionResult();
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
		case DETAILS_BY_TRANSPORT_KEY_RESULT:
			info.name = "DetailsByTransportKeyResult";
			// Declaring the class tells kSOAP which type to build for this element. The cast in
			// setProperty succeeds only when kSOAP hands over a TransactionResult here.
			info.type = TransactionResult.class;
			break;
		default:
			break;
		}
	}

	@Override
	public void setProperty(int id, Object value) {
		switch(id)
		{
		case DETAILS_BY_TRANSPORT_KEY_RESULT:
			// A value of any other type makes this cast throw ClassCastException; null is stored
			// as is.
			setTransactionResult((TransactionResult)value);
			break;
		default:
			break;
		}
	}
}
