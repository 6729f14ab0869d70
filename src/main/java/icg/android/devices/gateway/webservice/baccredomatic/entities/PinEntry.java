package icg.android.devices.gateway.webservice.baccredomatic.entities;

/**
 * Whether a PIN was entered; the name is the value sent as pinEntry.
 */
public enum PinEntry {
	Y, N
}
