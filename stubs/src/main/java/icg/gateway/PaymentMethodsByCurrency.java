/* Stand-in for the point-of-sale host application's plug-in API (outside code): only what the plug-ins use. */
package icg.gateway;

import java.util.LinkedHashMap;

import icg.gateway.entities.Currency;

/** Special payment methods per currency: plan name to the terminal id that serves it, in display order. */
public class PaymentMethodsByCurrency extends LinkedHashMap<Currency, PaymentMethodsByCurrency.PaymentMethods> {
	private static final long serialVersionUID = 1L;

	public static class PaymentMethods extends LinkedHashMap<String, String> {
		private static final long serialVersionUID = 1L;
	}
}
