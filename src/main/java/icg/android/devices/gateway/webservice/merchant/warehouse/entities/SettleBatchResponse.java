/*
 * Wraps the BatchResponse4 of a batch settlement under the element name SettleBatchResult. The
 * object stays null until kSOAP calls setProperty with id 0.
 */
package icg.android.devices.gateway.webservice.merchant.warehouse.entities;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * kSOAP wrapper for the SettleBatch reply, which exposes a single property at id 0.
 */
public class SettleBatchResponse implements KvmSerializable {

	private static final int SETTLE_BATCH_RESULT = 0x00;

	private BatchResponse4 batchResponse4;
	public BatchResponse4 getBatchResponse4() {
		return batchResponse4;
	}

	public void setBatchResponse4(BatchResponse4 batchResponse4) {
		this.batchResponse4 = batchResponse4;
	}

	@Override
	public Object getProperty(int id) {
		Object value = null;
		switch(id)
		{
		case SETTLE_BATCH_RESULT:
			value = getBatchResponse4();
			break;
		default:
			break;
		}
		return value;
	}

	@Override
	public int getPropertyCount() {
		// One property, so kSOAP only asks about id 0.
		return 1;
	}

	@Override
	public void getPropertyInfo(int id, Hashtable table, PropertyInfo info) {
		switch(id)
		{
		case SETTLE_BATCH_RESULT:
			info.name = "SettleBatchResult";
			// Tells kSOAP to build a BatchResponse4 for this element, which the cast in
			// setProperty then expects. Any other type makes that cast throw ClassCastException.
			info.type = BatchResponse4.class;
			break;
		default:
			break;
		}
	}

	@Override
	public void setProperty(int id, Object value) {
		switch(id)
		{
		case SETTLE_BATCH_RESULT:
			setBatchResponse4((BatchResponse4)value);
			break;
		default:
			break;
		}
	}
}
