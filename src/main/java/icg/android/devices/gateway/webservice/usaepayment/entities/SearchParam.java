/*
 * Lets ksoap2 write and read one search condition as three string elements, Field, Type and Value,
 * in that order. The index constants tie the four KvmSerializable methods together:
 * getPropertyCount gives 3, getPropertyInfo names and types each index, getProperty returns its
 * value and setProperty stores one. Values never set are returned as empty strings.
 */
package icg.android.devices.gateway.webservice.usaepayment.entities;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * A ksoap2 mapping of one search condition: a field, a comparison type (e.g. "eq") and a value.
 */
public class SearchParam implements KvmSerializable {
	/**
	 * Index order is element order, and every switch below uses these.
	 */
	private final int FIELD = 0;
	private final int TYPE = 1;
	private final int VALUE = 2;

	private String Field;
	private String Type;
	private String Value;

	public void setField(String field) {
		this.Field = field;
	}

	public String getField() {
		return this.Field == null ? "" : this.Field;
	}

	public void setType(String type) {
		this.Type = type;
	}

	public String getType() {
		return this.Type == null ? "" : this.Type;
	}

	public void setValue(String value) {
		this.Value = value;
	}

	public String getValue() {
		return this.Value == null ? "" : this.Value;
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
			case FIELD:
				return getField();
			case TYPE:
				return getType();
			case VALUE:
				return getValue();
		}
		// Any index outside 0 to 2 gives null here, and setProperty and getPropertyInfo ignore it.
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 3;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo propertyInfo) {
		switch (index) {
			case FIELD:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "Field";
				break;
			case TYPE:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "Type";
				break;
			case VALUE:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "Value";
				break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
			case FIELD:
				// A value of another type throws ClassCastException; null is stored and later
				// returned as the empty string.
				setField((String) value);
				break;
			case TYPE:
				setType((String) value);
				break;
			case VALUE:
				setValue((String) value);
				break;
		}
	}
}
