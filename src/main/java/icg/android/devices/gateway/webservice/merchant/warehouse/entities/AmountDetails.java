/*
 * kSOAP reads the Total and Tip elements into this class by numeric id: getPropertyInfo names each
 * id, setProperty stores its text, and getProperty hands it back. Both amounts stay strings.
 */
package icg.android.devices.gateway.webservice.merchant.warehouse.entities;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Amounts of a transaction: the staged total and the tip.
 */
public class AmountDetails implements KvmSerializable {

	/**
	 * Ids 0 and 1 must match getPropertyCount's 2 and stay the same in all three switches.
	 */
	private static final int TOTAL = 0x00;
	private static final int TIP = 0x01;

	private String total;
	public String getTotal() {
		return total == null?"":total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	private String tip;
	public String getTip() {
		return tip == null?"":tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	/**
	 * Any id other than 0 or 1 yields null; a known id that was never set yields "".
	 */
	@Override
	public Object getProperty(int id) {
		Object value = null;
		switch(id)
		{
		case TOTAL:
			value = getTotal();
			break;
		case TIP:
			value = getTip();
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
		case TOTAL:
			info.name = "Total";
			info.type = PropertyInfo.STRING_CLASS;
			break;
		case TIP:
			info.name = "Tip";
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
		case TOTAL:
			// A null value is stored as null; the getter then reports "".
			setTotal(value == null? null: value.toString());
			break;
		case TIP:
			setTip(value == null? null: value.toString());
			break;
		default:
			break;
		}
	}

	@Override
	public String toString() {
		return "Total=" + getTotal() + " Tip=" + getTip();
	}
}
