package icg.android.devices.gateway.webservice.nabvelocity.entities;

/** Whether the card verification value is sent. The constant names are the values on the wire. */
public enum CVDataProvided {
	Provided
}
