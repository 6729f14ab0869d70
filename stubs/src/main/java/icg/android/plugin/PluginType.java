/* Stand-in for the point-of-sale host application's plug-in API (outside code): only what the plug-ins use. */
package icg.android.plugin;

public enum PluginType {
	ELECTRONIC_PAYMENT
}
