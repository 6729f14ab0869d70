/* Stand-in for the point-of-sale host application's plug-in API (outside code): only what the plug-ins use. */
package icg.gateway.entities;

public interface IElectronicPaymentGatewayListener {
	void onEventNotified(String text, NotificationType type);

	void onCardDataReaded(String encryptedTrackHex, String ksnHex);
}
