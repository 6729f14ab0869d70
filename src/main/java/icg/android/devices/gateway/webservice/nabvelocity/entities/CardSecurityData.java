package icg.android.devices.gateway.webservice.nabvelocity.entities;

import com.google.gson.annotations.SerializedName;

/** Card verification value of a keyed card. */
public class CardSecurityData {
	@SerializedName("CVDataProvided")
	public String cvDataProvided;
	@SerializedName("CVData")
	public String cvData;
}
