/*
 * Lets kSOAP read an AdditionalResponseParameters element while keeping nothing from it.
 */
package icg.android.devices.gateway.webservice.merchant.warehouse.entities;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * AdditionalResponseParameters of a payment; none are read here.
 */
public class AdditRespParams implements KvmSerializable {

	/**
	 * With a count of zero, kSOAP is told of no properties, so this should never be asked for a
	 * value.
	 */
	@Override
	public Object getProperty(int id) {
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 0;
	}

	@Override
	public void getPropertyInfo(int id, Hashtable table, PropertyInfo info) {
	}

	@Override
	public void setProperty(int id, Object value) {
	}
}
