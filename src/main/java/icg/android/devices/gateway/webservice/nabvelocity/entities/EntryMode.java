package icg.android.devices.gateway.webservice.nabvelocity.entities;

/** How the card data was read. The constant names are the values on the wire. */
public enum EntryMode {
	Keyed, TrackDataFromMSR
}
