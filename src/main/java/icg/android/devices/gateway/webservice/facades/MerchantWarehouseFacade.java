/*
 * Connects a point-of-sale app to a card payment gateway in two ways: plain HTTP GET calls to a
 * customer-facing card device (the CED) on the local network, whose XML replies are read with SAX
 * handlers, and SOAP calls to three remote services (transport, credit and reporting) built
 * through one shared launcher factory. A sale is staged on the transport service, then started on
 * the device with the returned transport key, and its result can later be fetched from the
 * reporting service by that key. While the device works, an optional background monitor polls its
 * status and turns each screen it reports into a message for the registered listener. Device calls
 * retry on I/O failure, and every failure reaches the caller as an HttpException or SoapException.
 */
package icg.android.devices.gateway.webservice.facades;

import icg.android.devices.gateway.webservice.http.HttpException;
import icg.android.devices.gateway.webservice.http.HttpGetURLTagValue;
import icg.android.devices.gateway.webservice.http.HttpUtils;
import icg.android.devices.gateway.webservice.merchant.warehouse.entities.AdditRespParams;
import icg.android.devices.gateway.webservice.merchant.warehouse.entities.AmountDetail;
import icg.android.devices.gateway.webservice.merchant.warehouse.entities.AmountDetails;
import icg.android.devices.gateway.webservice.merchant.warehouse.entities.ApplyTipResponse;
import icg.android.devices.gateway.webservice.merchant.warehouse.entities.ArrayOfMessage;
import icg.android.devices.gateway.webservice.merchant.warehouse.entities.BatchResponse4;
import icg.android.devices.gateway.webservice.merchant.warehouse.entities.CEDCancelResult;
import icg.android.devices.gateway.webservice.merchant.warehouse.entities.CEDCheckStatus;
import icg.android.devices.gateway.webservice.merchant.warehouse.entities.CEDInitiateTransaction;
import icg.android.devices.gateway.webservice.merchant.warehouse.entities.CreateTransactionResponse;
import icg.android.devices.gateway.webservice.merchant.warehouse.entities.CreditResponse4;
import icg.android.devices.gateway.webservice.merchant.warehouse.entities.DetailsByTransportKeyResponse;
import icg.android.devices.gateway.webservice.merchant.warehouse.entities.GiftDetail;
import icg.android.devices.gateway.webservice.merchant.warehouse.entities.LoyaltyDetail;
import icg.android.devices.gateway.webservice.merchant.warehouse.entities.Message;
import icg.android.devices.gateway.webservice.merchant.warehouse.entities.PaymentDetail;
import icg.android.devices.gateway.webservice.merchant.warehouse.entities.PaymentDetails;
import icg.android.devices.gateway.webservice.merchant.warehouse.entities.PostAuthorizationResponse;
import icg.android.devices.gateway.webservice.merchant.warehouse.entities.RefundResponse;
import icg.android.devices.gateway.webservice.merchant.warehouse.entities.SettleBatchResponse;
import icg.android.devices.gateway.webservice.merchant.warehouse.entities.SignatureDetail;
import icg.android.devices.gateway.webservice.merchant.warehouse.entities.TransactionResult;
import icg.android.devices.gateway.webservice.merchant.warehouse.entities.TransportRequest;
import icg.android.devices.gateway.webservice.merchant.warehouse.entities.TransportResponse;
import icg.android.devices.gateway.webservice.merchant.warehouse.entities.VoidResponse;
import icg.android.devices.gateway.webservice.soap.SoapException;
import icg.android.devices.gateway.webservice.soap.SoapLauncher;
import icg.android.devices.gateway.webservice.soap.marshal.EntryModeCreditEPMarshaling;
import icg.android.devices.gateway.webservice.soap.marshal.EntryModeReportingEPMarshaling;
import icg.android.devices.gateway.webservice.soap.marshal.PaymentTypeMarshaling;
import icg.android.devices.gateway.webservice.soap.marshal.ResponseTypeMarshaling;
import icg.android.devices.gateway.webservice.soap.marshal.SignatureTypeMarshaling;
import icg.android.devices.gateway.webservice.soap.marshal.StatusTypeMarshaling;
import icg.android.devices.gateway.webservice.soap.marshal.TransactionTypeCreditEPMarshaling;
import icg.android.devices.gateway.webservice.soap.marshal.TransactionTypeReportingEPMarshaling;
import icg.gateway.entities.NotificationType;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Holds no state beyond its listener and the current status monitor, so one instance can serve
 * repeated calls; each SOAP call builds its own launcher and each device call opens its own
 * connection.
 */
public class MerchantWarehouseFacade {
	/**
	 * Texts handed to the listener by the status monitor, one per device screen it recognises;
	 * ERROR is also used as a prefix when the device is not online.
	 */
	private static final String PROCESSING_PAYMENT = "Processing payment";
	private static final String WAITING_FOR_SIGNATURE = "Waiting for signature";
	private static final String PROCESSING_SIGNATURE_RESPONSE = "Processing signature response";
	private static final String CUSTOM_PAYMENT_COLLECTION = "Follow payment instructions";
	private static final String MAIN_PAYMENT_COLLECTION = "Select payment mean";
	private static final String VALIDATING_TRANSPORT_KEY = "Validating transport key";
	private static final String LOOKING_IP_CARD_BIN = "Looking for ip card bin";
	private static final String WAITING_FOR_AMOUNT_CONFIRMATION = "Waiting for amount confirmation";
	private static final String PLEASE_ENTER_PIN = "Please enter pin";
	private static final String CONFIRM_CANCELLATION = "Confirm cancellation";
	private static final String CONFIRM_RUN_AS_CREDIT = "Confirm run as credit";
	private static final String SKU_DISPLAY = "SKU display";
	private static final String SELECT_CASHBACK = "Select cashback";
	private static final String SELECT_TIP = "Select tip";
	private static final String SELECT_DONATION = "Select donation";
	private static final String CONFIRM_ACTION = "Confirm action";
	private static final String ERROR = "Error";
	private static final String CONFIRM_SKU_AMOUNT = "Confirm SKU amount";
	
	// TRANSPORT SERVICES LAUNCHER CONFIGURATION
	private final String ltNamespace = "http://transport.merchantware.net/v4/";
	/**
	 * Host, port and path of the transport service, passed with its namespace to getSoapLauncher
	 * by stageTransaction.
	 */
	private final String ltHost="https://transport.merchantware.net";
	private final int ltPort=443;
	private final String ltFile="v4/transportService.asmx";
	
	// CREDIT SERVICES LAUNCHER CONFIGURATION
	private final String creditNamespace="http://schemas.merchantwarehouse.com/merchantware/40/Credit/";
	/**
	 * Host, port and path of the credit service, used by refund, tip, void, post-authorization and
	 * batch settlement.
	 */
	private final String creditHost="https://ps1.merchantware.net";
	private final int creditPort=443;
	private final String creditFile="Merchantware/ws/RetailTransaction/v4/Credit.asmx";
	
	// DETAILS SERVICES LAUNCHER CONFIGURATION
	private final String transDetailsNamespace="http://schemas.merchantwarehouse.com/genius/10/Reporting";
	/**
	 * Host, port and path of the reporting service, used only by retrieveTransactionDetails; its
	 * namespace has no trailing slash, which getSoapLauncher handles when it builds the SOAP
	 * action.
	 */
	private final String transDetailsHost="https://genius.merchantware.net";
	private final int transDetailsPort=443;
	private final String transDetailsFile="v1/Reporting.asmx";
	
	/**
	 * Placeholder patterns with escaped brackets, in regular-expression form; each is paired with
	 * a value in HttpGetURLTagValue so prepareHttpGetURL can swap it into a template below.
	 */
	private String cedIpAddressCapturePattern = "\\[CED-IP-Address\\]";
	private String transpKeyCapturePattern = "\\[TRANSPORT-KEY\\]";
	/**
	 * Device URL templates: only the sale template carries the transport key, while cancel and
	 * status need just the device address. All three ask the device for an XML reply on port 8080.
	 */
	private String initiateTransactionTemplate = "http://[CED-IP-Address]:8080/v1/pos?TransportKey=[TRANSPORT-KEY]&Format=XML";
	private String cancelTransactionTemplate ="http://[CED-IP-Address]:8080/v1/pos?Action=Cancel&Format=XML";
	private String checkStatusTemplate="http://[CED-IP-Address]:8080/v1/pos?Action=Status&Format=XML";
	
	/**
	 * Receives status texts from the monitor thread, so its callbacks run off the caller's thread;
	 * may stay null, in which case the monitor polls but reports nothing.
	 */
	private MerchantWarehouseFacadeListener listener;
	/**
	 * The monitor most recently started; kept so endCheckStatus and the next startCheckStatus can
	 * stop it.
	 */
	private CheckStatusMonitor checkStatusAction;
	
	public MerchantWarehouseFacade(){
	}
	
	/**
	 * Replaces any earlier listener; the running monitor reads this field on each poll, so the
	 * change takes effect on its next pass.
	 */
	public void setOnMerchantWarehouseFacadeListener(MerchantWarehouseFacadeListener listener){
		this.listener = listener;
	}
	
	/**
	 * run a sale on the CED device.
	 */
	public CEDInitiateTransaction runSale(String cedIpAddress, String transportKey, int retries) throws HttpException{
		// The status must be Approved, compared case-insensitively; any other value becomes an
		// HttpException with text "status:errorMessage", so a returned object always means an
		// approved start.
		CEDInitiateTransaction initTrx;
		
		// Fills both placeholders of the sale template with the device address and the transport
		// key got from stageTransaction.
		String httpGetRequestURL =HttpUtils.prepareHttpGetURL(initiateTransactionTemplate, 
			new HttpGetURLTagValue(cedIpAddressCapturePattern, cedIpAddress),
			new HttpGetURLTagValue(transpKeyCapturePattern, transportKey));
		
		// Kept outside the try so the finally block can disconnect it on success and on every
		// failure path.
		HttpURLConnection httpConnection=null;
		
		try{
			URL cedUrl = new URL(httpGetRequestURL);
			
			httpConnection = (HttpURLConnection) cedUrl.openConnection();
			// Opening the input stream sends the GET and waits for the reply; connection and read
			// failures surface here as IOException, which feeds the retry branch below.
			InputStream in = new BufferedInputStream(httpConnection.getInputStream());
			
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = parserFactory.newSAXParser();
			initTrx = new CEDInitiateTransaction();
			
			// The CEDInitiateTransaction instance is itself the SAX handler, so after parsing it
			// holds the status and error message taken from the XML.
			saxParser.parse(in, initTrx);
			
			String correctStr = CEDInitiateTransaction.StatusCodes.Approved.name();
			if (!initTrx.getStatus().equalsIgnoreCase(correctStr))
				throw new HttpException(initTrx.getStatus() + ":" + initTrx.getErrorMessage());
			
		} catch (MalformedURLException mle) {
			throw new HttpException(mle.getMessage());
		} catch (ParserConfigurationException pce) {
			throw new HttpException(pce.getMessage());
		} catch (SAXException se) {
			throw new HttpException(se.getMessage());
		} catch (IOException ioe) {
			// Only I/O failures are retried, by calling again with one fewer retry; with retries =
			// 2 there are up to three attempts before the last I/O message is thrown. URL, parser
			// and XML errors fail at once. Each level's finally disconnects its own connection
			// after the nested call returns.
			if (retries <= 0)
				throw new HttpException(ioe.getMessage());
			else
				return runSale(cedIpAddress, transportKey, retries - 1);
		}finally{
			if (httpConnection!=null)
				httpConnection.disconnect();
		}
		
		return initTrx;
	}
	
	/**
	 * Start a transaction on the web service.
	 */
	public TransportResponse stageTransaction(String merchantName, String merchantSiteId, String merchantKey, TransportRequest request) throws SoapException, SocketTimeoutException{
		// Creates a transport-service launcher for the CreateTransaction operation; the response
		// is unwrapped to a TransportResponse, whose key is later used by runSale and
		// retrieveTransactionDetails.
		SoapLauncher soapLauncher = getSoapLauncher(this.ltNamespace, ltHost, ltPort, ltFile, "CreateTransaction");
		
		// Maps XML element names in the service namespace to entity classes so the request can be
		// serialized and the nested response, including its message list, can be built into
		// objects.
		soapLauncher.addMapping(ltNamespace, "TransportRequest", TransportRequest.class);
		soapLauncher.addMapping(ltNamespace, "CreateTransactionResponse", CreateTransactionResponse.class);
		soapLauncher.addMapping(ltNamespace, "CreateTransactionResult", TransportResponse.class);
		soapLauncher.addMapping(ltNamespace, "Messages", ArrayOfMessage.class);
		soapLauncher.addMapping(ltNamespace, "Message", Message.class);
		
		// Property names and their order form the SOAP request body; the merchant credentials are
		// sent with every call of this class.
		soapLauncher.addProperty("merchantName", merchantName);
		soapLauncher.addProperty("merchantSiteId", merchantSiteId);
		soapLauncher.addProperty("merchantKey", merchantKey);
		soapLauncher.addProperty("request", request);
		
		// executeMethod yields either the mapped result object or a String; the checks below treat
		// a String as the service's error text and any other type as a bare "Error".
		Object response = soapLauncher.executeMethod();
		
		if (response instanceof TransportResponse){
			return (TransportResponse)response;
		}else if (response instanceof String){
			throw new SoapException((String)response);
		}else{
			throw new SoapException("Error");
		}
	}
	
	public CreditResponse4 refundTransaction(String merchantName, String merchantSiteId, String merchantKey, String invoiceNumber, String token, double returnedAmount, String registerNumber, String merchantTransactionId) throws SoapException, SocketTimeoutException{
		// Refunds the transaction identified by the token, with overrideAmount set to the refunded
		// amount; the result comes back as a CreditResponse4 inside RefundResponse.
		SoapLauncher soapLauncher = getSoapLauncher(this.creditNamespace, creditHost, creditPort, creditFile, "Refund");
		
		soapLauncher.addMapping(this.creditNamespace, "RefundResponse", RefundResponse.class);
		soapLauncher.addMapping(this.creditNamespace, "CreditResponse4", CreditResponse4.class);
		
		soapLauncher.addProperty("merchantName", merchantName);
		soapLauncher.addProperty("merchantSiteId", merchantSiteId);
		soapLauncher.addProperty("merchantKey", merchantKey);
		soapLauncher.addProperty("invoiceNumber", invoiceNumber);
		soapLauncher.addProperty("token", token);
		// The amount is added as a double here, unlike applyTip, which sends its amount as text.
		soapLauncher.addProperty("overrideAmount", returnedAmount);
		soapLauncher.addProperty("registerNumber", registerNumber);
		soapLauncher.addProperty("merchantTransactionId", merchantTransactionId);
		
		Object response = soapLauncher.executeMethod();
		
		// Same unwrapping rule as every SOAP call here: expected type is returned, a String
		// becomes the exception message, anything else becomes "Error".
		if (response instanceof CreditResponse4){
			return (CreditResponse4)response;
		}else if (response instanceof String){
			throw new SoapException((String)response);
		}else{
			throw new SoapException("Error");
		}
	}
	
	/**
	 * Adds a tip to an earlier transaction identified by its token; only the credentials, token
	 * and amount are sent.
	 */
	public CreditResponse4 applyTip(String merchantName, String merchantSiteId, String merchantKey, String token, double tipAmount) throws SoapException, SocketTimeoutException{
		SoapLauncher soapLauncher = getSoapLauncher(this.creditNamespace, creditHost, creditPort, creditFile, "ApplyTip");
		
		soapLauncher.addMapping(this.creditNamespace, "ApplyTipResponse", ApplyTipResponse.class);
		soapLauncher.addMapping(this.creditNamespace, "CreditResponse4", CreditResponse4.class);
		
		soapLauncher.addProperty("merchantName", merchantName);
		soapLauncher.addProperty("merchantSiteId", merchantSiteId);
		soapLauncher.addProperty("merchantKey", merchantKey);
		soapLauncher.addProperty("token", token);
		// Sent as a decimal string, so 2.5 goes out as "2.5" and 3 as "3.0".
		soapLauncher.addProperty("tipAmount", String.valueOf(tipAmount));
		
		Object response = soapLauncher.executeMethod();
		
		if (response instanceof CreditResponse4){
			return (CreditResponse4)response;
		}else if (response instanceof String){
			throw new SoapException((String)response);
		}else{
			throw new SoapException("Error");
		}
	}
	
	/**
	 * Voids the transaction identified by the token; the request carries credentials, invoice
	 * number, token, register number and merchant transaction id, and no amount property.
	 */
	public CreditResponse4 voidTransaction(String merchantName, String merchantSiteId, String merchantKey, String invoiceNumber, String token, double returnedAmount, String registerNumber, String merchantTransactionId) throws SoapException, SocketTimeoutException{
		SoapLauncher soapLauncher = getSoapLauncher(this.creditNamespace, creditHost, creditPort, creditFile, "Void");
		
		soapLauncher.addMapping(this.creditNamespace, "VoidResponse", VoidResponse.class);
		soapLauncher.addMapping(this.creditNamespace, "CreditResponse4", CreditResponse4.class);
		
		soapLauncher.addProperty("merchantName", merchantName);
		soapLauncher.addProperty("merchantSiteId", merchantSiteId);
		soapLauncher.addProperty("merchantKey", merchantKey);
		soapLauncher.addProperty("invoiceNumber", invoiceNumber);
		soapLauncher.addProperty("token", token);
		soapLauncher.addProperty("registerNumber", registerNumber);
		soapLauncher.addProperty("merchantTransactionId", merchantTransactionId);
		
		Object response = soapLauncher.executeMethod();
		
		if (response instanceof CreditResponse4){
			return (CreditResponse4)response;
		}else if (response instanceof String){
			throw new SoapException((String)response);
		}else{
			throw new SoapException("Error");
		}
	}
	
	/**
	 * Sends a PostAuthorization for the token with overrideAmount as the amount to settle; the
	 * request has the same shape as refundTransaction, under a different operation and response
	 * wrapper.
	 */
	public CreditResponse4 postAuthorization(String merchantName, String merchantSiteId, String merchantKey, String invoiceNumber, String token, double returnedAmount, String registerNumber, String merchantTransactionId) throws SoapException, SocketTimeoutException{
		SoapLauncher soapLauncher = getSoapLauncher(this.creditNamespace, creditHost, creditPort, creditFile, "PostAuthorization");
		
		soapLauncher.addMapping(this.creditNamespace, "PostAuthorizationResponse", PostAuthorizationResponse.class);
		soapLauncher.addMapping(this.creditNamespace, "CreditResponse4", CreditResponse4.class);
		
		soapLauncher.addProperty("merchantName", merchantName);
		soapLauncher.addProperty("merchantSiteId", merchantSiteId);
		soapLauncher.addProperty("merchantKey", merchantKey);
		soapLauncher.addProperty("invoiceNumber", invoiceNumber);
		soapLauncher.addProperty("token", token);
		soapLauncher.addProperty("overrideAmount", returnedAmount);
		soapLauncher.addProperty("registerNumber", registerNumber);
		soapLauncher.addProperty("merchantTransactionId", merchantTransactionId);
		
		Object response = soapLauncher.executeMethod();
		
		if (response instanceof CreditResponse4){
			return (CreditResponse4)response;
		}else if (response instanceof String){
			throw new SoapException((String)response);
		}else{
			throw new SoapException("Error");
		}
	}
	
	/**
	 * Settles the open batch; returns true on success and throws otherwise, so the boolean is
	 * never false.
	 */
	public boolean closeBatch(String merchantName, String merchantSiteId, String merchantKey) throws SoapException, SocketTimeoutException{
		SoapLauncher soapLauncher = getSoapLauncher(this.creditNamespace, creditHost, creditPort, creditFile, "SettleBatch");
		
		soapLauncher.addMapping(this.creditNamespace, "SettleBatchResponse", SettleBatchResponse.class);
		soapLauncher.addMapping(this.creditNamespace, "BatchResponse4", BatchResponse4.class);
		
		soapLauncher.addProperty("merchantName", merchantName);
		soapLauncher.addProperty("merchantSiteId", merchantSiteId);
		soapLauncher.addProperty("merchantKey", merchantKey);
		
		Object response = soapLauncher.executeMethod();
		
		if (response instanceof BatchResponse4){
			BatchResponse4 batchResponse = (BatchResponse4)response;
			// Status and transaction count decide the outcome; a SOAP error never reaches here, as
			// it comes back as a String.
			String batchStatus = batchResponse.getBatchStatus();
			int transactionCount = batchResponse.getTransactionCount();
			
			// An empty batch counts as closed whatever its status: a status other than SUCCESS
			// with 0 transactions still returns true, while the same status with 5 transactions
			// throws with the status and error message on separate lines.
			if (batchStatus.equalsIgnoreCase(BatchResponse4.Status.SUCCESS.name()) || transactionCount==0)
				return true;
			else
				throw new SoapException(batchResponse.getBatchStatus() + ".\n" + batchResponse.getErrorMessage());
		}else if (response instanceof String){
			throw new SoapException((String)response);
		}else{
			throw new SoapException("Error");
		}
	}
	
	/**
	 * Asks the device to abandon its current transaction; returns true only when the device
	 * reports Cancelled, otherwise throws with the device's reply text, so false is never
	 * returned.
	 */
	public boolean cancelTransaction(String cedIP, int retries) throws HttpException{
		String cancelURL = HttpUtils.prepareHttpGetURL(cancelTransactionTemplate, 
			new HttpGetURLTagValue(cedIpAddressCapturePattern, cedIP));
		
		HttpURLConnection httpConnection = null;
		
		try{
			URL cedUrl = new URL(cancelURL);
			httpConnection = (HttpURLConnection) cedUrl.openConnection();
			InputStream in = new BufferedInputStream(httpConnection.getInputStream());
			
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = parserFactory.newSAXParser();
			CEDCancelResult cancelResult = new CEDCancelResult();
			
			saxParser.parse(in, cancelResult);
			
			String responseStatus = cancelResult.getStatus();
			// Compared case-insensitively against the Cancelled name; any other status, such as
			// the device being idle, counts as a failed cancel.
			if (!responseStatus.equalsIgnoreCase(CEDCancelResult.Status.Cancelled.name())){ //Response an error message
				throw new HttpException (cancelResult.getResponseMessage());
			}else{//Cancellation successfully done.
				return true;
			}
		} catch (MalformedURLException mle) {
			throw new HttpException(mle.getMessage());
		} catch (ParserConfigurationException pce) {
			throw new HttpException(pce.getMessage());
		} catch (SAXException se) {
			throw new HttpException(se.getMessage());
		} catch (IOException ioe) {
			// Same retry rule as runSale: only I/O failures are retried, with retries + 1 attempts
			// in all.
			if (retries <= 0)
				throw new HttpException(ioe.getMessage());
			else
				return cancelTransaction(cedIP, retries - 1);
		}finally{
			if (httpConnection!=null)
				httpConnection.disconnect();
		}
	}
	
	/**
	 * Fetches the final outcome of a device transaction from the reporting service using the
	 * transport key from stageTransaction.
	 */
	public TransactionResult retrieveTransactionDetails(String merchantName, String merchantSiteId, String merchantKey, String transportKey) throws SoapException, SocketTimeoutException{
		SoapLauncher soapLauncher = getSoapLauncher(this.transDetailsNamespace, transDetailsHost, transDetailsPort, transDetailsFile, "DetailsByTransportKey");
		
		soapLauncher.addMapping(this.transDetailsNamespace, "DetailsByTransportKeyResponse", DetailsByTransportKeyResponse.class);
		soapLauncher.addMapping(this.transDetailsNamespace, "TransactionResult", TransactionResult.class);
		soapLauncher.addMapping(this.transDetailsNamespace, "PaymentDetails", PaymentDetails.class);
		soapLauncher.addMapping(this.transDetailsNamespace, "PaymentDetail", PaymentDetail.class);
		soapLauncher.addMapping(this.transDetailsNamespace, "AmountDetail", AmountDetail.class);
		soapLauncher.addMapping(this.transDetailsNamespace, "SignatureDetail", SignatureDetail.class);
		soapLauncher.addMapping(this.transDetailsNamespace, "GiftDetail", GiftDetail.class);
		soapLauncher.addMapping(this.transDetailsNamespace, "LoyaltyDetail", LoyaltyDetail.class);
		// The reporting response nests payment, amount, signature, gift, loyalty and extra
		// response parameters; each element needs a mapping or the launcher cannot build that part
		// of the result.
		soapLauncher.addMapping(this.transDetailsNamespace, "AdditionalResponseParameters", AdditRespParams.class);
		soapLauncher.addMapping(this.transDetailsNamespace, "AmountDetails", AmountDetails.class);
		
		// The reporting service expects Name, SiteID and Key instead of the credit and transport
		// services' merchantName, merchantSiteId and merchantKey.
		soapLauncher.addProperty("Name", merchantName);
		soapLauncher.addProperty("SiteID", merchantSiteId);
		soapLauncher.addProperty("Key", merchantKey);
		soapLauncher.addProperty("TransportKey", transportKey);
		
		Object response = soapLauncher.executeMethod();
		
		if (response instanceof TransactionResult){
			return (TransactionResult)response;
		}else if (response instanceof String){
			throw new SoapException((String)response);
		}else{
			throw new SoapException("Error");
		}
	}
	
    //----------------------------------
    //Start continuous monitoring of CED
    //----------------------------------
	public void startCheckStatus(String cedIP) throws HttpException {
		//Stop previous monitoring action
		endCheckStatus();
		
		//Start new checkStatus action
		checkStatusAction = new CheckStatusMonitor();
    	// The address must be set before the thread starts, because run() builds its URL once on
    	// entry and ignores later changes.
    	checkStatusAction.setCEDIP(cedIP);
    	// A fresh thread per call; the old monitor is only flagged to stop, so it may finish one
    	// more poll alongside the new one.
    	new Thread(checkStatusAction).start();
	}
	
	/**
	 * Only sets the monitor's stop flag; the thread ends after its current request and pause, and
	 * a later startCheckStatus creates a new monitor instead of reusing this one.
	 */
	public void endCheckStatus(){
		if (checkStatusAction!=null)
			checkStatusAction.stop();
	}
	
	/**
	 * Builds a launcher for one operation on one service; callers then add their mappings and
	 * properties before executeMethod.
	 */
	private SoapLauncher getSoapLauncher(String namespace, String host, int port, String file, String methodName){
		// Joins namespace and operation into the SOAP action, adding a slash only when missing:
		// the credit namespace, which ends in a slash, gives namespace + "Refund", while the
		// reporting namespace gives namespace + "/DetailsByTransportKey".
		String action = namespace.endsWith("/") ? namespace + methodName : namespace + "/" + methodName;
		// The TLSv1.2 protocol string and the remaining settings are the same for all three
		// services.
		SoapLauncher soapLauncher = new SoapLauncher(namespace, host, port, file, methodName, action, 110, "TLSv1.2", true, false);
		
		// Marshalers for the enumeration-like types that appear in the credit and reporting
		// payloads; every launcher gets the full set whichever service it targets.
		soapLauncher.addMarshal(new EntryModeCreditEPMarshaling());
		soapLauncher.addMarshal(new EntryModeReportingEPMarshaling());
		soapLauncher.addMarshal(new StatusTypeMarshaling());
		soapLauncher.addMarshal(new ResponseTypeMarshaling());
		soapLauncher.addMarshal(new PaymentTypeMarshaling());
		soapLauncher.addMarshal(new TransactionTypeCreditEPMarshaling());
		soapLauncher.addMarshal(new TransactionTypeReportingEPMarshaling());
		soapLauncher.addMarshal(new SignatureTypeMarshaling());
	
		return soapLauncher;
	}
	
	/**
	 * Polling loop that runs on its own thread, reading the device status about every 50 ms plus
	 * request time and reporting it until stop() is called.
	 */
	private class CheckStatusMonitor implements Runnable {
    	private String cedIP;
    	/**
    	 * Volatile so that a stop() call on the caller's thread is seen by the polling thread on
    	 * its next loop check.
    	 */
    	private volatile boolean run = true;
    	
    	public void setCEDIP (String cedIP){
    		this.cedIP = cedIP;
    	}
    	
    	public String getCEDIP (){
    		// A missing address becomes an empty string, so the URL is built without a host and
    		// every poll fails quietly instead of hitting a null.
    		return this.cedIP==null? "": this.cedIP;
    	}
    	
    	/**
    	 * Never interrupts the thread; a request in progress finishes first.
    	 */
    	public void stop(){
    		run = false;
    	}
    	
		public void run() {
			// Built once per run, so the address read here is used for the whole life of this
			// monitor.
			String checkStatusURL = HttpUtils.prepareHttpGetURL(checkStatusTemplate, 
				new HttpGetURLTagValue(cedIpAddressCapturePattern, getCEDIP()));
			
			InputStream in;
			HttpURLConnection httpConnection = null;
			
			// Each pass opens a new connection, parses one status reply and reports it; the same
			// screen is reported again on every poll while the device stays on it.
			while (run){
				try{
					URL cedUrl = new URL(checkStatusURL);	
						
					httpConnection = (HttpURLConnection) cedUrl.openConnection();
						
					in = new BufferedInputStream(httpConnection.getInputStream());
					
					SAXParserFactory parserFactory = SAXParserFactory.newInstance();
					SAXParser saxParser = parserFactory.newSAXParser();
					CEDCheckStatus checkStatus = new CEDCheckStatus();
					
					// A new CEDCheckStatus handler per pass, so values never carry over from an
					// earlier reply.
					saxParser.parse(in, checkStatus);
					
					// Compared case-sensitively to Online, unlike the case-insensitive checks in
					// runSale and cancelTransaction.
					if (checkStatus.getStatus().equals(CEDCheckStatus.Status.Online.name())){
						if (listener!=null){
							// The reply's order number picks the screen; it is matched against
							// each CurrentScreen value's order, and a number that matches none
							// reports nothing for this pass.
							int respOrder = checkStatus.getOrder();
							if (respOrder == CEDCheckStatus.CurrentScreen.validatingTransportKey.getOrder()){
								listener.onStatusChange(VALIDATING_TRANSPORT_KEY, NotificationType.WAIT_NOTIFICATION);
							}else if (respOrder == CEDCheckStatus.CurrentScreen.mainPaymentCollection.getOrder()){
								listener.onStatusChange(MAIN_PAYMENT_COLLECTION, NotificationType.MESSAGE_NOTIFICATION);
							}else if (respOrder == CEDCheckStatus.CurrentScreen.customPaymentCollection.getOrder()){
								listener.onStatusChange(CUSTOM_PAYMENT_COLLECTION, NotificationType.MESSAGE_NOTIFICATION);
							}else if (respOrder == CEDCheckStatus.CurrentScreen.lookingIpCardBIN.getOrder()){
								listener.onStatusChange(LOOKING_IP_CARD_BIN, NotificationType.WAIT_NOTIFICATION);
							}else if (respOrder == CEDCheckStatus.CurrentScreen.waitingForAmountConfirmation.getOrder()){
								listener.onStatusChange(WAITING_FOR_AMOUNT_CONFIRMATION, NotificationType.WAIT_NOTIFICATION);
							}else if (respOrder == CEDCheckStatus.CurrentScreen.waitingForPINEntry.getOrder()){
								listener.onStatusChange(PLEASE_ENTER_PIN, NotificationType.MESSAGE_NOTIFICATION);
							}else if (respOrder == CEDCheckStatus.CurrentScreen.processingPayment.getOrder()){
								listener.onStatusChange(PROCESSING_PAYMENT, NotificationType.WAIT_NOTIFICATION);
							}else if (respOrder == CEDCheckStatus.CurrentScreen.waitingForSignature.getOrder()){
								listener.onStatusChange(WAITING_FOR_SIGNATURE, NotificationType.MESSAGE_NOTIFICATION);
							}else if (respOrder == CEDCheckStatus.CurrentScreen.processingSignatureCapture.getOrder()){
								listener.onStatusChange(PROCESSING_SIGNATURE_RESPONSE, NotificationType.WAIT_NOTIFICATION);
							}else if (respOrder == CEDCheckStatus.CurrentScreen.cancelConfirmation.getOrder()){
								listener.onStatusChange(CONFIRM_CANCELLATION, NotificationType.MESSAGE_NOTIFICATION);
							}else if (respOrder == CEDCheckStatus.CurrentScreen.runAsCreditConfirmation.getOrder()){
								listener.onStatusChange(CONFIRM_RUN_AS_CREDIT, NotificationType.MESSAGE_NOTIFICATION);
							}else if (respOrder == CEDCheckStatus.CurrentScreen.SKUDisplay.getOrder()){
								listener.onStatusChange(SKU_DISPLAY, NotificationType.MESSAGE_NOTIFICATION);
							}else if (respOrder == CEDCheckStatus.CurrentScreen.cashbackSelectionScreen.getOrder() || 
									  respOrder == CEDCheckStatus.CurrentScreen.cashbackCustomScreen.getOrder()){
								listener.onStatusChange(SELECT_CASHBACK, NotificationType.MESSAGE_NOTIFICATION);
							}else if (respOrder == CEDCheckStatus.CurrentScreen.tipSelectionScreen.getOrder() || 
									  respOrder == CEDCheckStatus.CurrentScreen.tipCustomScreen.getOrder()){
								listener.onStatusChange(SELECT_TIP, NotificationType.MESSAGE_NOTIFICATION);
							}else if (respOrder == CEDCheckStatus.CurrentScreen.donationSelectionScreen.getOrder() || 
									  respOrder == CEDCheckStatus.CurrentScreen.donationCustomScreen.getOrder()){
								listener.onStatusChange(SELECT_DONATION, NotificationType.MESSAGE_NOTIFICATION);
							}else if (respOrder == CEDCheckStatus.CurrentScreen.confirmationScreen.getOrder()){
								listener.onStatusChange(CONFIRM_ACTION, NotificationType.MESSAGE_NOTIFICATION);
							}else if (respOrder == CEDCheckStatus.CurrentScreen.errorScreen.getOrder()){
								// The error screen is the only screen reported as a finish
								// notification; all others are wait or message notifications.
								listener.onStatusChange(ERROR, NotificationType.FINISH_NOTIFICATION);
							}else if (respOrder == CEDCheckStatus.CurrentScreen.skuAmountConfirmationScreen.getOrder()){
								listener.onStatusChange(CONFIRM_SKU_AMOUNT, NotificationType.MESSAGE_NOTIFICATION);
							}
						}
					}else{
						if (listener!=null){
							// Any status other than Online is reported as a finish notification
							// with the device's status text appended, yet polling goes on until
							// stop() is called.
							listener.onStatusChange(ERROR + ": " + checkStatus.getStatus(), NotificationType.FINISH_NOTIFICATION);
						}
					}
				}catch (MalformedURLException e) {
				}catch (ParserConfigurationException e) {
				}catch (SAXException e) {
				}catch (IOException e) {
				}finally{
					// Disconnects the connection of this pass even when parsing failed; the
					// swallowed exceptions above leave the loop running, so the next pass simply
					// tries again.
					if (httpConnection!=null)
						httpConnection.disconnect();
					// Every pass pauses, a failed one too, so a device that can't be reached is not polled in a tight loop.
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
				}
			}
		}
    }
}
