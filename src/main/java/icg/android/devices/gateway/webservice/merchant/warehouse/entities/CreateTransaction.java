/*
 * Holds merchant credentials and a transport request as a ksoap2 KvmSerializable, so the SOAP
 * serializer reads and writes them by index. getPropertyCount, getPropertyInfo, getProperty and
 * setProperty share four index constants, which tie each index to one element name and one type.
 */
package icg.android.devices.gateway.webservice.merchant.warehouse.entities;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class CreateTransaction implements KvmSerializable {

	/**
	 * Indices 0 to 3 fix the order in which the properties are serialized, and getPropertyCount
	 * must stay equal to their number.
	 */
	private static final int MERCHANT_NAME = 0x00;
	private static final int MERCHANT_SITE_ID = 0x01;
	private static final int MERCHANT_KEY = 0x02;
	private static final int REQUEST = 0x03;

	private String merchantName;
	public String getMerchantName() {
		return merchantName == null?"":merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	private String merchantSiteId;
	public String getMerchantSiteId() {
		return merchantSiteId == null?"":merchantSiteId;
	}

	public void setMerchantSiteId(String merchantSiteId) {
		this.merchantSiteId = merchantSiteId;
	}

	private String merchantKey;
	public String getMerchantKey() {
		return merchantKey == null?"":merchantKey;
	}

	public void setMerchantKey(String merchantKey) {
		this.merchantKey = merchantKey;
	}

	private TransportRequest request;
	public TransportRequest getRequest() {
		return request;
	}
	public void setRequest(TransportRequest request) {
		this.request = request;
	}

	@Override
	public Object getProperty(int id) {
		// String values come from the getters, so an unset string is sent as an empty string
		// rather than null.
		Object value = null;
		switch(id)
		{
		case MERCHANT_NAME:
			value = getMerchantName();
			break;
		case MERCHANT_SITE_ID:
			value = getMerchantSiteId();
			break;
		case MERCHANT_KEY:
			value = getMerchantKey();
			break;
		case REQUEST:
			value = getRequest();
		default:
			break;
		}
		return value;
	}

	@Override
	public int getPropertyCount() {
		return 4;
	}

	/**
	 * The names set here become the element names in the SOAP message; for example, index 2 is
	 * written as merchantKey.
	 */
	@Override
	public void getPropertyInfo(int id, Hashtable table, PropertyInfo info) {
		switch(id)
		{
		case MERCHANT_NAME:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "merchantName";
			break;
		case MERCHANT_SITE_ID:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "merchantSiteId";
			break;
		case MERCHANT_KEY:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "merchantKey";
			break;
		case REQUEST:
			info.type = TransportRequest.class;
			info.name = "request";
			break;
		default:
			break;
		}
	}

	/**
	 * Casts without checking, so a value of another type throws ClassCastException; unknown
	 * indices are ignored.
	 */
	@Override
	public void setProperty(int id, Object value) {
		switch(id)
		{
		case MERCHANT_NAME:
			setMerchantName((String)value);
			break;
		case MERCHANT_SITE_ID:
			setMerchantSiteId((String)value);
			break;
		case MERCHANT_KEY:
			setMerchantKey((String)value);
			break;
		case REQUEST:
			setRequest((TransportRequest)value);
			break;
		default:
			break;
		}
	}

}
