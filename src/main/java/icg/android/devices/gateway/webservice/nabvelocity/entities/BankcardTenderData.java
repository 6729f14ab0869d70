package icg.android.devices.gateway.webservice.nabvelocity.entities;

import com.google.gson.annotations.SerializedName;

/** The card: its data and, for a keyed card, its verification value. */
public class BankcardTenderData {
	@SerializedName("CardData")
	public CardData cardData;
	@SerializedName("CardSecurityData")
	public CardSecurityData cardSecurityData;
}
