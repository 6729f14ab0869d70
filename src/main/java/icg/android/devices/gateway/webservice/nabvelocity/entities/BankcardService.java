package icg.android.devices.gateway.webservice.nabvelocity.entities;

import com.google.gson.annotations.SerializedName;

/** A card service; with autoBatch the service captures by itself and needs no capture-all. */
public class BankcardService {
	@SerializedName("AutoBatch")
	public boolean autoBatch;
}
