/*
 * Gson writes each field under its annotated key, including the fixed $type, which marks the body
 * as an authorization.
 */
package icg.android.devices.gateway.webservice.nabvelocity.entities;

import com.google.gson.annotations.SerializedName;

/** Body of an authorization. */
public class AuthorizeTransaction {
	@SerializedName("$type")
	private final String type = "AuthorizeTransaction";
	@SerializedName("ApplicationProfileId")
	public String applicationProfileId;
	@SerializedName("MerchantProfileId")
	public String merchantProfileId;
	@SerializedName("Transaction")
	public BankcardTransaction transaction;
}
