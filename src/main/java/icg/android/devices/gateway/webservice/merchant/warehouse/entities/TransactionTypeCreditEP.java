package icg.android.devices.gateway.webservice.merchant.warehouse.entities;

/**
 * Transaction types a transaction is staged with; the name goes on the wire.
 */
public enum TransactionTypeCreditEP {
	SALE,
	PREAUTH
}
