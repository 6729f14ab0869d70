/*
 * Gson fills these fields from the JSON reply; keys the reply lacks leave strings null and amount
 * 0.0.
 */
package icg.android.devices.gateway.webservice.nabvelocity.entities;

import com.google.gson.annotations.SerializedName;

/** Answer to a transaction request. */
public class BankcardTransactionResponsePro {
	/**
	 * Gson matches the enum by constant name; a status that names no constant leaves this field
	 * null.
	 */
	@SerializedName("Status")
	public Status status;
	@SerializedName("StatusMessage")
	public String statusMessage;
	@SerializedName("TransactionId")
	public String transactionId;
	@SerializedName("ApprovalCode")
	public String approvalCode;
	@SerializedName("OrderId")
	public String orderId;
	@SerializedName("Reference")
	public String reference;
	@SerializedName("Amount")
	public double amount;
	@SerializedName("MaskedPAN")
	public String maskedPAN;
	@SerializedName("CardType")
	public String cardType;
	@SerializedName("CardLevel")
	public String cardLevel;
}
