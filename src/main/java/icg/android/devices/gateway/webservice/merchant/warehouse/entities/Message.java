/*
 * Two string properties, Field at id 0 and Information at id 1, that kSOAP fills through
 * setProperty. The getters map null to an empty string.
 */
package icg.android.devices.gateway.webservice.merchant.warehouse.entities;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * One message of a rejected staging: the field and what is wrong with it.
 */
public class Message implements KvmSerializable {

	/**
	 * Ids 0 and 1. getPropertyCount returns 2 to match, and every switch ignores any other id.
	 */
	private static final int FIELD = 0x00;
	private static final int INFORMATION = 0x01;

	private String field;
	public String getField() {
		return field == null?"":field;
	}

	public void setField(String field) {
		this.field = field;
	}

	private String information;
	public String getInformation() {
		return information == null?"":information;
	}

	public void setInformation(String information) {
		this.information = information;
	}

	@Override
	public Object getProperty(int id) {
		// Null only for an unknown id; a known but unset field gives an empty string through its
		// getter.
		Object value = null;
		switch(id)
		{
		case FIELD:
			value = getField();
			break;
		case INFORMATION:
			value = getInformation();
			break;
		default:
			break;
		}
		return value;
	}

	@Override
	public int getPropertyCount() {
		return 2;
	}

	@Override
	public void getPropertyInfo(int id, Hashtable table, PropertyInfo info) {
		switch(id)
		{
		case FIELD:
			info.name = "Field";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case INFORMATION:
			info.name = "Information";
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
		case FIELD:
			// A null value is kept as null; anything else is stored as its toString text.
			setField(value == null? null: value.toString());
			break;
		case INFORMATION:
			setInformation(value == null? null: value.toString());
			break;
		default:
			break;
		}
	}
}
