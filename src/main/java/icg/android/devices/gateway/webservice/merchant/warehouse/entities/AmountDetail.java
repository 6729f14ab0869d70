/*
 * kSOAP reads the Approved and Refunded elements into this class by numeric id: getPropertyInfo
 * names each id, setProperty stores the text read, and getProperty returns it. The values stay as
 * strings.
 */
package icg.android.devices.gateway.webservice.merchant.warehouse.entities;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Amounts of one payment: approved and refunded.
 */
public class AmountDetail implements KvmSerializable {

	/**
	 * The ids run from 0 to getPropertyCount() - 1; the three switches must use the same
	 * numbering.
	 */
	private static final int APPROVED = 0x00;
	private static final int REFUNDED = 0x01;

	private String approved;
	public String getApproved() {
		return approved == null?"":approved;
	}

	public void setApproved(String approved) {
		this.approved = approved;
	}

	private String refunded;
	public String getRefunded() {
		return refunded == null?"":refunded;
	}

	public void setRefunded(String refunded) {
		this.refunded = refunded;
	}

	/**
	 * An unset amount comes back as "" rather than null, because the getters replace null.
	 */
	@Override
	public Object getProperty(int id) {
		Object value = null;
		switch(id)
		{
		case APPROVED:
			value = getApproved();
			break;
		case REFUNDED:
			value = getRefunded();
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
		case APPROVED:
			info.name = "Approved";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case REFUNDED:
			info.name = "Refunded";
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
		case APPROVED:
			// Any value is stored as its text; null stays null, so getApproved then returns "".
			setApproved(value == null? null: value.toString());
			break;
		case REFUNDED:
			setRefunded(value == null? null: value.toString());
			break;
		default:
			break;
		}
	}

	@Override
	public String toString() {
		return "Approved=" + getApproved() + " Refunded=" + getRefunded();
	}
}
