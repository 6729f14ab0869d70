package icg.android.devices.gateway.webservice.nabvelocity.entities;

import com.google.gson.annotations.SerializedName;

/** Keyed card data, or the track 1 data of a swiped card. Expire is MMYY. */
public class CardData {
	@SerializedName("CardholderName")
	public String cardholderName;
	@SerializedName("CardType")
	public String cardType;
	@SerializedName("PAN")
	public String pan;
	@SerializedName("Expire")
	public String expire;
	@SerializedName("Track1Data")
	public String track1Data;
}
