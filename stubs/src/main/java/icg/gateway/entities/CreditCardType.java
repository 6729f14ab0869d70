/* Stand-in for the point-of-sale host application's plug-in API (outside code): only what the plug-ins use. */
package icg.gateway.entities;

public enum CreditCardType {
	Visa, Mastercard, DinersClub, Discover, AMEX, JCB
}
