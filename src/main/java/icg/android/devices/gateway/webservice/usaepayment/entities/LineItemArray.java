package icg.android.devices.gateway.webservice.usaepayment.entities;

import java.util.Vector;

/**
 * The line items of a transaction request, sent as a SOAP array. The plug-in sends it empty.
 */
public class LineItemArray extends Vector<Object> {
	private static final long serialVersionUID = 1L;
}
