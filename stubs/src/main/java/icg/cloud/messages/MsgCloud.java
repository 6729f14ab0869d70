/* Stand-in for the point-of-sale host application's plug-in API (outside code): only what the plug-ins use. */
package icg.cloud.messages;

/** The host's localised texts; here the key is its own text. */
public class MsgCloud {
	public static String getMessage(String key) {
		return key;
	}
}
