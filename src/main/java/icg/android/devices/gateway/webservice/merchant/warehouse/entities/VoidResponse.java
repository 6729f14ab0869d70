/*
 * Holds the single value of a Void reply, named VoidResult and typed CreditResponse4, at property
 * id 0. It has one property, so when this class is mapped to the reply's response element,
 * SoapLauncher returns getProperty(0), and the caller receives the CreditResponse4 itself rather
 * than this wrapper.
 */
package icg.android.devices.gateway.webservice.merchant.warehouse.entities;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * kSOAP wrapper for the Void reply, which exposes a single property at id 0.
 */
public class VoidResponse implements KvmSerializable {

	private static final int VOID_RESULT = 0x00;

	private CreditResponse4 creditResponse4;
	public CreditResponse4 getCreditResponse4() {
		return creditResponse4;
	}

	public void setCreditResponse4(CreditResponse4 creditResponse4) {
		this.creditResponse4 = creditResponse4;
	}

	@Override
	public Object getProperty(int id) {
		Object value = null;
		switch(id)
		{
		case VOID_RESULT:
			value = getCreditResponse4();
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
		case VOID_RESULT:
			info.name = "VoidResult";
			info.type = CreditResponse4.class;
			break;
		default:
			break;
		}
	}

	@Override
	public void setProperty(int id, Object value) {
		switch(id)
		{
		case VOID_RESULT:
			// A null value clears the result; any other class throws ClassCastException.
			setCreditResponse4((CreditResponse4)value);
			break;
		default:
			break;
		}
	}
}
