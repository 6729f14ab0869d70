package icg.android.devices.gateway.webservice.nabvelocity.entities;

/** Outcome of a transaction request. The constant names are the values on the wire. */
public enum Status {
	Successful, Failure
}
