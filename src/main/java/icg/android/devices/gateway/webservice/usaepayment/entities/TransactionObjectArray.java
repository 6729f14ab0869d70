package icg.android.devices.gateway.webservice.usaepayment.entities;

import java.util.Vector;

/**
 * The transactions a search found, read from a SOAP array.
 */
public class TransactionObjectArray extends Vector<TransactionObject> {
	private static final long serialVersionUID = 1L;
}
