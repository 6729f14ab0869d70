package icg.android.devices.gateway.webservice.facades;

import icg.android.devices.gateway.webservice.baccredomatic.entities.CLSAutenticationHeader;
import icg.android.devices.gateway.webservice.baccredomatic.entities.CLSWSRequestData;
import icg.android.devices.gateway.webservice.baccredomatic.entities.CLSWSResponseData;
import icg.android.devices.gateway.webservice.soap.SoapException;
import icg.android.devices.gateway.webservice.soap.SoapLauncher;
import icg.gateway.entities.Gateway;

import java.net.SocketTimeoutException;

/**
 * Calls the BAC Credomatic authorizer, one transaction a call. Honduras and Costa Rica each have their own
 * service; a null gateway name is Honduras.
 */
public class BACCredomaticFacade {
	private static final String HOST = "https://authorizer.baccredomatic.com";
	private static final int PORT = 443;
	private static final String HONDURAS_FILE = "HN/CSP.Authorizer.WCF/Authorizer.svc";
	private static final String COSTA_RICA_FILE = "CR/CSP.Authorizer.WCF/Authorizer.svc";
	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String METHOD = "ExecuteTransaction";
	private static final String SOAP_ACTION = NAMESPACE + "IAuthorizer/" + METHOD;
	private static final String HEADER_NAMESPACE = "http://schemas.datacontract.org/2004/07/CSP.Authorizer.WCF";

	private final String file;

	public BACCredomaticFacade(String gatewayName) {
		file = Gateway.BACCredomaticCR.getName().equals(gatewayName) ? COSTA_RICA_FILE : HONDURAS_FILE;
	}

	/**
	 * Sends the request with the credentials in the SOAP header and returns the authorizer's answer, never
	 * null: a fault or an unusable reply throws SoapException, a call that gets no answer in time
	 * SocketTimeoutException.
	 */
	public CLSWSResponseData executeTransaction(CLSAutenticationHeader header, CLSWSRequestData requestData) throws SoapException, SocketTimeoutException {
		SoapLauncher soapLauncher = new SoapLauncher(NAMESPACE, HOST, PORT, file, METHOD, SOAP_ACTION, 110, "TLSv1.2", true, false);

		soapLauncher.addMapping(NAMESPACE, METHOD + "Result", CLSWSResponseData.class);
		soapLauncher.addHeader(HEADER_NAMESPACE, "CLSAutenticationHeader", header);
		soapLauncher.addProperty("requestData", requestData);

		Object response = soapLauncher.executeMethod();

		if (response instanceof CLSWSResponseData){
			return (CLSWSResponseData)response;
		}else if (response instanceof String){
			throw new SoapException((String)response);
		}else{
			throw new SoapException("Error");
		}
	}
}
