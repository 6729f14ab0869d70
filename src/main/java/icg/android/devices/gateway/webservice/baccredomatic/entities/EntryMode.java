package icg.android.devices.gateway.webservice.baccredomatic.entities;

/**
 * How the card reached the request; the name is the value sent as entryMode.
 * MSE: swiped on the encrypting reader (track data and KSN). MNL: keyed by hand (account number and expiration).
 */
public enum EntryMode {
	MSE, MNL
}
