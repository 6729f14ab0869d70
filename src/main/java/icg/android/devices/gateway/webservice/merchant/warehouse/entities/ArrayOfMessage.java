package icg.android.devices.gateway.webservice.merchant.warehouse.entities;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Messages of a rejected staging, one Message element each.
 */
public class ArrayOfMessage extends Vector<Message> implements KvmSerializable {
	private static final long serialVersionUID = 1L;

	@Override
	public Object getProperty(int id) {
		return get(id);
	}

	@Override
	public int getPropertyCount() {
		return size();
	}

	@Override
	public void getPropertyInfo(int id, Hashtable table, PropertyInfo info) {
		info.name = "Message";
		info.type = Message.class;
	}

	@Override
	public void setProperty(int id, Object value) {
		// Each element read is appended, so the list keeps document order.
		add((Message)value);
	}
}
