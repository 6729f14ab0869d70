package icg.android.devices.gateway.webservice.usaepayment.entities;

import java.util.Vector;

/**
 * The search conditions of a transaction search, sent as a SOAP array.
 */
public class SearchParamArray extends Vector<SearchParam> {
	private static final long serialVersionUID = 1L;
}
