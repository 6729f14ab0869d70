/*
 * Gson serializes the fixed $type discriminator together with the card under TenderData and the
 * amounts and references under TransactionData.
 */
package icg.android.devices.gateway.webservice.nabvelocity.entities;

import com.google.gson.annotations.SerializedName;

/** The card and the amounts of a transaction. */
public class BankcardTransaction {
	@SerializedName("$type")
	private final String type = "BankcardTransaction";
	@SerializedName("TenderData")
	public BankcardTenderData bankcardTenderData;
	@SerializedName("TransactionData")
	public BankcardTransactionData bankcardTransactionData;
}
