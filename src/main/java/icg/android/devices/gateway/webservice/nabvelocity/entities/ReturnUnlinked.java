package icg.android.devices.gateway.webservice.nabvelocity.entities;

import com.google.gson.annotations.SerializedName;

/** Body of a return that refers to no earlier transaction. */
public class ReturnUnlinked {
	@SerializedName("$type")
	private final String type = "ReturnTransaction";
	@SerializedName("ApplicationProfileId")
	public String applicationProfileId;
	@SerializedName("MerchantProfileId")
	public String merchantProfileId;
	@SerializedName("Transaction")
	public BankcardTransaction transaction;
}
