package icg.android.devices.gateway.webservice.baccredomatic.entities;

/**
 * The operations of the authorizer; the name is the value sent as transactionType.
 */
public enum TransactionTypes {
	SALE, VOID, ADJUST, BATCH_SETTLEMENT, REVERSE
}
