/* Stand-in for the point-of-sale host application's plug-in API (outside code): only what the plug-ins use. */
package icg.gateway.entities;

public enum TenderType {
	CASH, CHECK, CREDIT, DEBIT, EBT, EBT_CASHBENEFIT, EBT_FOODSTAMP, GIFT, LOYALITY
}
