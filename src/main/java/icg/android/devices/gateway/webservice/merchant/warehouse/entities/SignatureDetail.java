/*
 * Holds the captured signature as one string property, SignatureData at id 0. kSOAP sets it
 * through setProperty, and it reads back empty when unset.
 */
package icg.android.devices.gateway.webservice.merchant.warehouse.entities;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Signature captured for one payment.
 */
public class SignatureDetail implements KvmSerializable {

	private static final int SIGNATURE_DATA = 0x00;

	private String signatureData;
	public String getSignatureData() {
		return signatureData == null?"":signatureData;
	}

	public void setSignatureData(String signatureData) {
		this.signatureData = signatureData;
	}

	@Override
	public Object getProperty(int id) {
		Object value = null;
		switch(id)
		{
		case SIGNATURE_DATA:
			value = getSignatureData();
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
		case SIGNATURE_DATA:
			info.name = "SignatureData";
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
		case SIGNATURE_DATA:
			// Null stays null, so the getter later returns an empty string and toString reports
			// none.
			setSignatureData(value == null? null: value.toString());
			break;
		default:
			break;
		}
	}

	@Override
	public String toString() {
		// Reports only whether data exists, so printing a payment never shows the signature
		// itself. An empty or unset string gives none; anything else gives captured.
		return getSignatureData().isEmpty()? "none": "captured";
	}
}
