package icg.android.devices.gateway.webservice.nabvelocity.entities;

/** Whether the cardholder is present. The constant names are the values on the wire. */
public enum CustomerPresent {
	Present
}
