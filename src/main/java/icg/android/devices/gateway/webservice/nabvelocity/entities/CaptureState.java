package icg.android.devices.gateway.webservice.nabvelocity.entities;

/** Capture state of an authorized transaction. The constant names are the values on the wire. */
public enum CaptureState {
	ReadyForCapture
}
