package icg.android.devices.gateway.webservice.usaepayment.entities;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * A postal address (billing or shipping) of a transaction request. The plug-in sets none, so it has no
 * fields; a set one is written as an empty element.
 */
public class Address implements KvmSerializable {

	@Override
	public Object getProperty(int index) {
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 0;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo propertyInfo) {
	}

	@Override
	public void setProperty(int index, Object value) {
	}
}
