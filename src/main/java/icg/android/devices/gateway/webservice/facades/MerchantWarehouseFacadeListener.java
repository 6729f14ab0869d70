package icg.android.devices.gateway.webservice.facades;

import icg.gateway.entities.NotificationType;

/**
 * Receives the screens the card-entry device shows while a transaction runs.
 */
public interface MerchantWarehouseFacadeListener {
	public void onStatusChange(String statusTitle, NotificationType notificationType);
}
