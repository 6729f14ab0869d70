package icg.android.devices.gateway.webservice.nabvelocity.entities;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/** The services the merchant may use. */
public class ServiceInformation {
	@SerializedName("BankcardServices")
	public List<BankcardService> bankcardServices;
}
