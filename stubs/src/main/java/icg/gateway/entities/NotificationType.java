/* Stand-in for the point-of-sale host application's plug-in API (outside code): only what the plug-ins use. */
package icg.gateway.entities;

public enum NotificationType {
	LOG_MESSAGE, LOG_XML_RESPONSE, STACKTRACE, WAIT_NOTIFICATION, MESSAGE_NOTIFICATION, INTERACT_WITH_PINPAD, FINISH_NOTIFICATION
}
