/*
 * This is a plain Gson mapping. Primitive fields always carry a value, so an unset amount goes out
 * as 0.0 and signatureCaptured as false.
 */
package icg.android.devices.gateway.webservice.nabvelocity.entities;

import com.google.gson.annotations.SerializedName;

/** Amounts (amount includes the tip) and references of a transaction. */
public class BankcardTransactionData {
	/**
	 * This includes tipAmount: a 10.00 sale with a 2.00 tip sends 12.0 here and 2.0 as the tip.
	 */
	@SerializedName("Amount")
	public double amount;
	@SerializedName("TipAmount")
	public double tipAmount;
	@SerializedName("CurrencyCode")
	public String currencyCode;
	@SerializedName("TransactionDateTime")
	public String transactionDateTime;
	@SerializedName("CustomerPresent")
	public String customerPresent;
	@SerializedName("EmployeeId")
	public String employeeId;
	@SerializedName("EntryMode")
	public String entryMode;
	@SerializedName("InvoiceNumber")
	public String invoiceNumber;
	@SerializedName("OrderNumber")
	public String orderNumber;
	@SerializedName("SignatureCaptured")
	public boolean signatureCaptured;
}
