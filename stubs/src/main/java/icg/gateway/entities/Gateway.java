/* Stand-in for the point-of-sale host application's plug-in API (outside code): only what the plug-ins use. */
package icg.gateway.entities;

public enum Gateway {
	PAX("PAX"), BACCredomatic("BAC Credomatic"), BACCredomaticCR("BAC Credomatic CR"), MerchantWarehouse("Merchant Warehouse"), NABVelocity("NAB Velocity"), USAEPayment("USAePay");

	private final String name;

	Gateway(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
