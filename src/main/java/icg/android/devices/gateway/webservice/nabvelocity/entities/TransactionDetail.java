package icg.android.devices.gateway.webservice.nabvelocity.entities;

import com.google.gson.annotations.SerializedName;

/** What the transaction management service keeps of a transaction. captureState is a CaptureState name. */
public class TransactionDetail {
	@SerializedName("TransactionId")
	public String transactionId;
	@SerializedName("Amount")
	public double amount;
	@SerializedName("CaptureState")
	public String captureState;
}
