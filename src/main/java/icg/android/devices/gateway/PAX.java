/*
 * Connects the plugin's electronic-payment interface to a networked PAX terminal through the
 * POSLink library. setConfiguration stores the storage path, IP and port, and initialize builds
 * the TCP comm settings and the PosLink instance that the operations use. Each operation clears
 * the PosLink request and response slots, fills one request object from the TransactionRequest,
 * runs ProcessTrans and converts the reply into a TransactionResponse, throwing
 * ElectronicPaymentException when the link or the result code is not OK. Payment-style operations
 * also start a polling thread that turns terminal status changes into listener prompts, and both
 * sides share the PAX instance lock. Amounts travel as digit strings without a decimal point, so
 * helpers convert both ways, and an inner SAX handler reads tip, tax, card and entry-mode fields
 * from the reply's ExtData.
 */
package icg.android.devices.gateway;

import com.pax.poslink.BatchRequest;
import com.pax.poslink.BatchResponse;
import com.pax.poslink.CommSetting;
import com.pax.poslink.PaymentRequest;
import com.pax.poslink.PaymentResponse;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;
import com.pax.poslink.ReportRequest;
import com.pax.poslink.ReportResponse;

import icg.android.plugin.PluginType;
import icg.android.plugin.interfaces.IElectronicPaymentGateway;
import icg.gateway.PaymentMethodsByCurrency;
import icg.gateway.entities.ElectronicPaymentConfiguration;
import icg.gateway.entities.ElectronicPaymentException;
import icg.gateway.entities.Gateway;
import icg.gateway.entities.GatewayBatchCloseResponse;
import icg.gateway.entities.IElectronicPaymentGatewayListener;
import icg.gateway.entities.NotificationType;
import icg.gateway.entities.TenderType;
import icg.gateway.entities.TransactionRequest;
import icg.gateway.entities.TransactionResponse;
import icg.gateway.entities.TransactionType;
import icg.tpv.entities.utilities.ParseUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PAX implements IElectronicPaymentGateway {
	/**
	 * Optional. Each notification checks it for null first, so the operations also run without a
	 * listener.
	 */
	private IElectronicPaymentGatewayListener listener;
	private String pinpadIP;
	private String pinpadPort;
	private String internalStoragePath;
	/**
	 * The instance created here is never started; scanStatus replaces it with a fresh thread for
	 * each operation, and stopScanning or close act on whichever instance is current.
	 */
	private TransMonitorObject monitorThread = new TransMonitorObject();
	/**
	 * Gate for scanStatus; when false, no status-polling thread is started.
	 */
	private boolean scan = true;
	/**
	 * Created in initialize and used by the request fill methods and processTransactionResponse,
	 * so initialize must run before any transaction.
	 */
	private DecimalFormat df;
	/**
	 * Shared buffer reused by prepareXMLResponse and prepareStackTraceMessage; each clears it
	 * before writing and returns a String built from it.
	 */
	private final StringBuilder messageBuilder = new StringBuilder();
	/**
	 * Written into the comm setting as the decimal string "120000".
	 */
	private static final int TIMEOUT = 120000;
	private static final String REFUND_FINISHED = "Refund finished";
	private static final String END_ADJUST = "Adjust finished";
	private static final String START_ADJUST = "Starting adjust";
	private static final String END_QUERY = "Query finished";
	private static final String START_QUERY = "Starting query";
	private static final String RESPONSE = "Response";
	private static final String START_BATCH_CLOSE = "Starting batch close";
	private static final String START_REFUND = "Starting refund";
	private static final String END_BATCH_CLOSE = "Batch close finised";
	private static final String START_SALE = "Starting sale";
	private static final String SALE_FINISHED = "Sale finished";
	private static final String CONFIGURATION_ERROR = "Configuration error";
	private static final String ERROR = "Error";
	private static final String STARTING_CREDIT = "Starting credit";
	private static final String CLOSING_BATCH = "Closing batch...";
	private static final String BATCH_CLOSED = "Batch closed";
	private static final String OPERATION_NOT_SUPPORTED = "Operation not supported";
	private static final String END_CREDIT = "Credit finished";
	private static final String ENTRY_MODE_CONTACTLESS = "Contactless";
	private static final String ENTRY_MODE_MANUAL = "Manual";
	private static final String ENTRY_MODE_SCANNER = "Scanner";
	private static final String ENTRY_MODE_SWIPE = "Swipe";
	/**
	 * Status codes compared with posLink.GetReportedStatus() in TransMonitorObject.notifyStatus;
	 * CARD_INPUT and READY_CARD_REPLC produce the same card prompt.
	 */
	private static final int CARD_INPUT = 0;
	private static final int PIN_ENTRY = 1;
	private static final int READY_SIGNATURE = 2;
	private static final int ONLINE_PROCESS = 3;
	private static final int READY_CARD_REPLC = 4;

	/**
	 * Null until initialize saves the comm settings successfully. Every operation except cancel
	 * uses it without a null check, so a call before a successful initialize fails with a
	 * NullPointerException, which the operations wrap in ElectronicPaymentException.
	 */
	private PosLink posLink;
	/**
	 * Set to true only when the comm settings were saved and posLink was created.
	 */
	private boolean isInitialized = false;
	
	@Override
	public String getPluginName() {
		return Gateway.PAX.getName();
	}

	@Override
	public PluginType getPluginType() {
		return PluginType.ELECTRONIC_PAYMENT;
	}

	@Override
	public void setOnElectronicPaymentGatewayListener(IElectronicPaymentGatewayListener listener) {
		this.listener = listener;
	}

	@Override
	public void setConfiguration(ElectronicPaymentConfiguration config) {
		this.internalStoragePath = config.internalStoragePath;
		this.pinpadIP = config.pinPadIP;
		this.pinpadPort = config.pinPadPort;
	}

	@Override
	public void initialize() throws ElectronicPaymentException {
		// Locale.US keeps the decimal separator a dot whatever the device locale. The pattern
		// "0.00" always gives two decimals, so 3.5 formats as "3.50", which parseCorrectlyFloat
		// then turns into "350".
		df = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
		df.applyPattern("0.00");
		// The file path is built before the check, but it is read only when a storage path is set.
		String settingIniFile = internalStoragePath + "/setting.ini";
		CommSetting commSetting;
		// A non-empty storage path loads earlier settings from setting.ini; otherwise a default
		// CommSetting is used.
		if (internalStoragePath != null && !internalStoragePath.isEmpty()) {
			commSetting = SettingINI.getCommSettingFromFile(settingIniFile);
		} else {
			commSetting = new CommSetting();
		}

		// IP, port, timeout and link type are applied after loading, so the values from
		// setConfiguration win over whatever the file held and get written back on save.
		commSetting.setDestIP(pinpadIP);
		commSetting.setDestPort(pinpadPort);
		commSetting.setTimeOut(String.valueOf(TIMEOUT));
		commSetting.setType("TCP");
	
		// PosLink is created, pointed at the storage folder and given the settings only when the
		// save succeeds.
		if(SettingINI.saveCommSettingToFile(settingIniFile, commSetting)) {
			posLink = new PosLink();
			posLink.appDataFolder = this.internalStoragePath;
			posLink.SetCommSetting(commSetting);
			isInitialized = true;
		}	
		else {
			// On a failed save nothing is created and isInitialized stays false; the configuration
			// exception is raised only when a listener is registered.
			if (listener != null)
				throw new ElectronicPaymentException(CONFIGURATION_ERROR);
		}		
	}

	@Override
	public void cancel() {
		// Does nothing before initialize has created posLink.
		if (posLink != null) {
			posLink.CancelTrans();
		}
	}

	@Override
	public TransactionResponse sale(TransactionRequest transRequest)
			throws ElectronicPaymentException {
		TransactionResponse transResponse = null;
		// A negative sale runs through the same path as a sale but is labelled as a credit in the
		// log events and processed as TransactionType.NegativeSale.
		boolean isCredit = transRequest.isNegativeSale();
		try {
			if (listener != null)
				listener.onEventNotified(isCredit ? STARTING_CREDIT : START_SALE, NotificationType.LOG_MESSAGE);
				
			clearPosLink();
			PaymentRequest pRequest = new PaymentRequest();
			// This changes the caller's request object, so setTransType sends the Return code (3)
			// and getTransactionType later labels the response "Refund".
			if (isCredit)
				transRequest.setTransactionType(TransactionType.Return);
			
			fillTransactionRequestObject(transRequest, pRequest);
			// Set after fillTransactionRequestObject, so it replaces any ExtData copied from the
			// request. It requests signature capture only when the request asks for it, and
			// ReportStatus so the terminal reports the status codes the monitor thread polls.
			pRequest.ExtData = "<SignatureCapture>" + (transRequest.isSignatureCapture() ? "1" : "0") + "</SignatureCapture><ReportStatus>1</ReportStatus>";
			posLink.PaymentRequest = pRequest;
			// The monitor starts before ProcessTrans because that call does not return until the
			// terminal replies, and prompts must reach the listener in the meantime.
			scanStatus();
			
			ProcessTransResult transResult = posLink.ProcessTrans();

			if (listener != null) {
				listener.onEventNotified(RESPONSE + ": "
						+ prepareXMLResponse(transResult),
						NotificationType.LOG_XML_RESPONSE);
			}

			// The monitor polls while holding this same lock, so once stopScanning runs here no
			// poll is in progress and the thread exits at its next check, before the response is
			// converted.
			synchronized (this) {
				monitorThread.stopScanning();
				transResponse = processTransactionResponse(isCredit ? TransactionType.NegativeSale : TransactionType.Sale, transRequest, transResult);
			}
			
			// The partial-payment test below reads back the approved amount value produced by this
			// call.
			transResponse.setApprovedAmountValue(Gateway.PAX);
			// Partial Approval?
			// We have the precision that PAX returns, so we need to have the same precision for the total amount
			int decimalPlaces = 2;
			// The number of decimals in the approved amount's Double text sets the scale for the
			// request total. Example: approved 10.0 gives "10.0" and one decimal; a total of 10.00
			// plus a tip of 2.50 gives 12.5 at scale 1, which differs from 10.0, so the payment is
			// flagged as partial. If 12.5 is approved, the values match and no flag is set.
			String amountStr = Double.toString(Math.abs(transResponse.getApprovedAmountValue()));
			int indexDecimal = amountStr.indexOf('.');
			decimalPlaces = amountStr.length() - indexDecimal - 1;
			// The tip is included because the terminal's approved amount covers both the total and
			// the tip.
			double transactionAmount = transRequest.getTotalAmount() + transRequest.getTipAmount();
			
			BigDecimal bdTransactionAmount = BigDecimal.valueOf(transactionAmount);
			bdTransactionAmount = bdTransactionAmount.setScale(decimalPlaces, RoundingMode.HALF_UP);
			
			if (bdTransactionAmount.doubleValue() != transResponse.getApprovedAmountValue())
				transResponse.setPartialPayment(true);
			
			
		} catch (Exception e) {
			// Gateway exceptions from processTransactionResponse pass through unchanged so the
			// terminal's result text reaches the caller. Other exceptions are first reported as a
			// stack trace, then wrapped with only their message.
			if(e instanceof ElectronicPaymentException)
				throw (ElectronicPaymentException) e;
			if (listener != null)
				listener.onEventNotified(prepareStackTraceMessage(e), NotificationType.STACKTRACE);
			throw new ElectronicPaymentException(e.getMessage());
		} finally {
			// Runs on success and on failure, so every sale or credit emits a matching finished
			// event.
			if (listener != null)
				listener.onEventNotified(isCredit ? END_CREDIT : SALE_FINISHED, NotificationType.LOG_MESSAGE);
		}
		return transResponse;
	}
	

	@Override
	public TransactionResponse searchTransaction(TransactionRequest transRequest)
			throws ElectronicPaymentException {
		try {
			if (listener != null)
				listener.onEventNotified(START_QUERY, NotificationType.LOG_MESSAGE);

			// Search sends a ReportRequest and starts no monitor thread, so no pinpad prompts are
			// sent during it.
			clearPosLink();

			ReportRequest rRequest = new ReportRequest();
			fillReportRequest(transRequest, rRequest);
			posLink.ReportRequest = rRequest;
			ProcessTransResult transResult = posLink.ProcessTrans();

			if (listener != null) {
				listener.onEventNotified(RESPONSE +": "
						+ prepareXMLResponse(transResult),
						NotificationType.LOG_XML_RESPONSE);
			}

			// Converted as Search, which reads posLink.ReportResponse instead of PaymentResponse.
			return processTransactionResponse(TransactionType.Search, transRequest, transResult);

		} catch (Exception e) {
			if(e instanceof ElectronicPaymentException)
				throw (ElectronicPaymentException) e;
			if (listener != null)
				listener.onEventNotified(prepareStackTraceMessage(e), NotificationType.STACKTRACE);
			throw new ElectronicPaymentException(e.getMessage());
		} finally {
			if (listener != null)
				listener.onEventNotified(END_QUERY, NotificationType.LOG_MESSAGE);
		}
	}

	@Override
	public TransactionResponse postAuthorization(
			TransactionRequest transRequest) throws ElectronicPaymentException {
		TransactionResponse transResponse = null;
		try {
			if (listener != null)
				listener.onEventNotified(END_QUERY, NotificationType.LOG_MESSAGE);
			
			clearPosLink();
			
			PaymentRequest pRequest = new PaymentRequest();
			fillTransactionRequestObject(transRequest, pRequest);
			// Overrides any ExtData from the request, and asks only for status reporting without
			// signature capture.
			pRequest.ExtData = "<ReportStatus>1</ReportStatus>";
			posLink.PaymentRequest = pRequest;
			scanStatus();
			
			ProcessTransResult transResult = posLink.ProcessTrans();
			if (listener != null)
				listener.onEventNotified(prepareXMLResponse(transResult), NotificationType.LOG_XML_RESPONSE);
			// Same lock hand-off as in sale: polling stops before the reply is converted.
			synchronized(this) {
				monitorThread.stopScanning();
				transResponse = processTransactionResponse(TransactionType.PostAuthorization, transRequest, transResult);
			}
			
		} 
		catch (Exception e) {
			// Every exception is wrapped again with its message only, including an
			// ElectronicPaymentException, and no stack trace is sent to the listener.
			throw new ElectronicPaymentException(e.getMessage());
		}
		finally {
			if(listener != null)
				listener.onEventNotified(END_QUERY, NotificationType.LOG_MESSAGE);
		}
		return transResponse;
	}

	@Override
	public TransactionResponse preAuthorization(
			TransactionRequest transRequest) throws ElectronicPaymentException {
		TransactionResponse transResponse = null;
		try {
			// Sends no log events. Apart from that it follows the sale steps, including the
			// signature-capture flag.
			clearPosLink();

			PaymentRequest pRequest = new PaymentRequest();
			fillTransactionRequestObject(transRequest, pRequest);
			pRequest.ExtData = "<SignatureCapture>" + (transRequest.isSignatureCapture() ? "1" : "0") + "</SignatureCapture><ReportStatus>1</ReportStatus>";
			posLink.PaymentRequest = pRequest;
			scanStatus();
			
			ProcessTransResult transResult = posLink.ProcessTrans();
			synchronized(this) {
				monitorThread.stopScanning();
				transResponse = processTransactionResponse(TransactionType.PreAuthorization, transRequest, transResult);
			}
			
		} catch (Exception e) {
			throw new ElectronicPaymentException(e.getMessage());
		}
		return transResponse;
	}

	@Override
	public TransactionResponse adjustTips(TransactionRequest request)
			throws ElectronicPaymentException {
		TransactionResponse transResponse = null;
		try {
			if (listener != null)
				listener.onEventNotified(START_ADJUST, NotificationType.LOG_MESSAGE);

			clearPosLink();

			PaymentRequest pRequest = new PaymentRequest();
			// Uses the adjust-tips filler, which puts the tip into Amount instead of TipAmt and
			// sends no tax.
			fillTransactionRequestObject4AdjustTips(request, pRequest);
			pRequest.ExtData = "<ReportStatus>1</ReportStatus>";
			posLink.PaymentRequest = pRequest;
			scanStatus();
			
			ProcessTransResult transResult = posLink.ProcessTrans();
			if (listener!= null)
				listener.onEventNotified(RESPONSE + ": " + prepareXMLResponse(transResult), NotificationType.LOG_XML_RESPONSE);
			
			synchronized(this) {
				monitorThread.stopScanning();
				transResponse = processTransactionResponse(TransactionType.AdjustTips, request, transResult);
			}
			
		} catch (Exception e) {
			if(e instanceof ElectronicPaymentException)
				throw (ElectronicPaymentException) e;
			if (listener != null)
				listener.onEventNotified(prepareStackTraceMessage(e), NotificationType.STACKTRACE);
			throw new ElectronicPaymentException(e.getMessage());
		} finally {
			if (listener != null)
				listener.onEventNotified(END_ADJUST, NotificationType.LOG_MESSAGE);
		}
		return transResponse;
	}

	@Override
	public TransactionResponse refund(TransactionRequest transRequest)
			throws ElectronicPaymentException {
		TransactionResponse transResponse = null;
		try {
			if (listener != null)
				listener.onEventNotified(START_REFUND, NotificationType.LOG_MESSAGE);

			clearPosLink();

			PaymentRequest pRequest = new PaymentRequest();
			// The transaction type is taken from the request as given; the response is converted
			// as TransactionType.Return.
			fillTransactionRequestObject(transRequest, pRequest);
			pRequest.ExtData = "<ReportStatus>1</ReportStatus>";
			posLink.PaymentRequest = pRequest;
			scanStatus();
			
			ProcessTransResult transResult = posLink.ProcessTrans();
			if (listener != null) {	
				listener.onEventNotified(RESPONSE + ": "
						+ prepareXMLResponse(transResult),
						NotificationType.LOG_XML_RESPONSE);
			}

			synchronized(this) {
				monitorThread.stopScanning();
				transResponse = processTransactionResponse(TransactionType.Return, transRequest, transResult);
			}
			
		} catch (Exception e) {
			if(e instanceof ElectronicPaymentException)
				throw (ElectronicPaymentException) e;
			if (listener != null)
				listener.onEventNotified(prepareStackTraceMessage(e), NotificationType.STACKTRACE);
			throw new ElectronicPaymentException(e.getMessage());
		} finally {
			if (listener != null)
				listener.onEventNotified(REFUND_FINISHED, NotificationType.LOG_MESSAGE);
		}
		return transResponse;
	}

	@Override
	public TransactionResponse perfomVoid(TransactionRequest request)
			throws ElectronicPaymentException {
		TransactionResponse transResponse = null;
		try {
			// Sends no log events, and every failure is wrapped with its message only.
			clearPosLink();

			PaymentRequest pRequest = new PaymentRequest();
			fillTransactionRequestObject(request, pRequest);
			pRequest.ExtData = "<ReportStatus>1</ReportStatus>";
			posLink.PaymentRequest = pRequest;
			scanStatus();
			
			ProcessTransResult transResult = posLink.ProcessTrans();
			synchronized(this) {
				monitorThread.stopScanning();
				transResponse = processTransactionResponse(TransactionType.Void, request, transResult);
			}
			
		} catch (Exception e) {
			throw new ElectronicPaymentException(e.getMessage());
		}
		return transResponse;
	}

	@Override
	public TransactionResponse batchClose(TransactionRequest request)
			throws ElectronicPaymentException {
		try {
			if (listener != null) {
				listener.onEventNotified(START_BATCH_CLOSE, NotificationType.LOG_MESSAGE);
				listener.onEventNotified(CLOSING_BATCH, NotificationType.WAIT_NOTIFICATION);
			}

	        // Drops the previous operation's request, which ProcessTrans would otherwise send first.
	        clearPosLink();
	        // BatchRequest codes are fixed constants; unlike payments, no monitor thread is
	        // started, so the listener gets only the wait notification sent above.
	        BatchRequest bRequest = new BatchRequest();
	        bRequest.TransType = 1;
	        bRequest.EDCType = 0;
	        posLink.BatchRequest = bRequest;
	        ProcessTransResult transResult = posLink.ProcessTrans();
	        if (listener != null)
	        	listener.onEventNotified(RESPONSE + ": " + prepareXMLResponse(transResult), NotificationType.LOG_XML_RESPONSE);
	        // Converted as BatchClose, which adds a single GatewayBatchCloseResponse when the
	        // result code is OK.
	        return processTransactionResponse(TransactionType.BatchClose, request, transResult);
		} catch (Exception e) {
			if(e instanceof ElectronicPaymentException)
				throw (ElectronicPaymentException) e;
			if (listener != null)
				listener.onEventNotified(prepareStackTraceMessage(e), NotificationType.STACKTRACE);
			throw new ElectronicPaymentException(e.getMessage());
		} finally {
			if (listener != null)
				listener.onEventNotified(END_BATCH_CLOSE, NotificationType.LOG_MESSAGE);
		}
		
	}
	

	@Override
	public List<TenderType> getSupportedTenderType() {
		// A new list is built on each call, so callers may change it without affecting later
		// calls.
		ArrayList<TenderType> supportedTenderTypes = new ArrayList<TenderType>();
		supportedTenderTypes.add(TenderType.CREDIT);
		supportedTenderTypes.add(TenderType.DEBIT);
		supportedTenderTypes.add(TenderType.EBT_FOODSTAMP);
		return supportedTenderTypes;
	}

	@Override
	public boolean supportsSearchTransaction() {
		return false;
	}

	@Override
	public boolean supportsTipAdjustment() {
		return true;
	}

	@Override
	public boolean supportsNegativeSales() {
		return true;
	}

	@Override
	public boolean supportsCancel() {
		return true;
	}

	@Override
	public boolean supportsBatchClose() {
		return true;
	}

	@Override
	public boolean supportsPartialRefund() {
		return true;
	}

	@Override
	public boolean supportsReversion() {
		return false;
	}

	@Override
	public Gateway getGateway() {
		return Gateway.PAX;
	}

	@Override
	public boolean isInitialized() {
		return isInitialized;
	}

	@Override
	public boolean needExternalCardInput() {
		return false;
	}

	@Override
	public boolean supportsManualCardInput() {
		return false;
	}

	@Override
	public boolean managesCashTaxFree() {
		return false;
	}

	@Override
	public boolean managesCardInput() {
		return false;
	}

	@Override
	public void startCardReading() {
	}

	@Override
	public void stopCardReading() {
	}
	
	@Override
	public boolean needSpecialPaymentMethodsSelection() {
		return false;
	}
	
	@Override
	public PaymentMethodsByCurrency getSpecialPaymentMethods() {
		return null;
	}
	
	@Override
	public void close() {
		// Stops only the most recently started monitor thread.
		monitorThread.stopScanning();
	}
	
	/**
	 * Turns the ProcessTrans outcome into a TransactionResponse or an exception. Anything other
	 * than Code OK throws with the link message. With OK, the response object matching
	 * transactionKind must carry result code "000000", or its ResultTxt is thrown. Search and
	 * BatchClose read only a few fields; all other kinds read the full PaymentResponse.
	 */
	private TransactionResponse processTransactionResponse(TransactionType transactionKind, TransactionRequest transactionRequest, ProcessTransResult transResult) throws ElectronicPaymentException {
		TransactionResponse transResponse = new TransactionResponse();
		switch (transResult.Code) {
		case OK:
			if(transactionKind == TransactionType.Search || transactionKind == TransactionType.BatchClose) {
				if(transactionKind == TransactionType.Search) {
					ReportResponse rResponse = posLink.ReportResponse;
					if(isResultCodeOk(rResponse.ResultCode))
						fillAttributes(transResponse, rResponse);
					else 
						throw new ElectronicPaymentException(rResponse.ResultTxt);
				}
				else if(transactionKind == TransactionType.BatchClose) {
					BatchResponse bResponse = posLink.BatchResponse;
					if(isResultCodeOk(bResponse.ResultCode)) {
						// Only the authorization code is copied for a batch close; the batch
						// totals appear only in the XML log.
						fillAttributes(transResponse, bResponse);
						GatewayBatchCloseResponse batchCloseResponse = new GatewayBatchCloseResponse();
						batchCloseResponse.canBeClosed = true;
						batchCloseResponse.message = BATCH_CLOSED;
						transResponse.getBatchCloseResults().add(batchCloseResponse);
						
					}
					else 
						throw new ElectronicPaymentException(bResponse.ResultTxt);
				}
				else {
					throw new ElectronicPaymentException(ERROR);
				}
			}
			else {
				PaymentResponse pResponse = posLink.PaymentResponse;
				if(isResultCodeOk(pResponse.ResultCode)) {
					// Uses the request's transaction type, which sale has already switched to
					// Return for negative sales.
					transResponse.setTransactionType(getTransactionType(transactionRequest));
					fillAttributes(transactionRequest, transResponse, pResponse);
					// These values are set after fillAttributes has parsed ExtData, so the
					// approved tip from the PaymentResponse replaces any tip the ExtData handler
					// stored. Cents strings become decimals through parseAmount, with
					// BigDecimal.ZERO passed as the default, and are then formatted with df:
					// "1250" becomes "12.50".
					BigDecimal tipAmount = ParseUtils.stringToBigDecimal(parseAmount(pResponse.ApprovedTipAmount), BigDecimal.ZERO);
					BigDecimal totalAmount  = ParseUtils.stringToBigDecimal(parseAmount(pResponse.ApprovedAmount), BigDecimal.ZERO);
					transResponse.setTip(df.format(tipAmount));
					transResponse.setTotalAmount(df.format(totalAmount));
					// The card BIN is copied only when card info is present; otherwise the
					// response keeps its previous value.
					if(pResponse != null && pResponse.CardInfo != null && pResponse.CardInfo.CardBin != null)
						transResponse.setCardBin(pResponse.CardInfo.CardBin);
				}
				
				else {
					throw new ElectronicPaymentException(pResponse.ResultTxt);
				}
			}
			break;
		default:
			throw new ElectronicPaymentException(transResult.Msg);	
		}
		return transResponse;
	}
	
	/**
	 * A Thread can be started only once, so each call creates a new monitor. The previous one must
	 * already have been stopped, or two threads would poll at the same time.
	 */
	private void scanStatus() {
		if(scan) {
			monitorThread = new TransMonitorObject();
			monitorThread.start();
		}
	}
	
	/**
	 * Reads the terminal's amount as cents and inserts a decimal point before the last two digits.
	 * Examples: "1250" gives "12.50", "50" gives "0.50", "5" gives "0.05", and "" gives "0.00". A
	 * null input throws NullPointerException.
	 */
	private String parseAmount(String paxAmount) {
		StringBuilder correctAmount = new StringBuilder();

		if (paxAmount.length() <= 2) {
			for (int i = paxAmount.length(); i < 3; i++) {
				if (correctAmount.length() == 0)
					correctAmount.append("0.");
				else
					correctAmount.append("0");
			}

			correctAmount.append(paxAmount);
		} else {
			correctAmount.append(paxAmount.substring(0, paxAmount.length() - 2));
			correctAmount.append(".");
			correctAmount.append(paxAmount.substring(paxAmount.length() - 2,
					paxAmount.length()));
		}

		return correctAmount.toString();
	}
	
	/**
	 * Reads a 14-character yyyyMMddHHmmss stamp and rewrites it as MM/dd/yyyy HH:mm:ss by slicing
	 * fixed positions. Any other length gives an empty string.
	 */
	private String parseTimeStamp(String paxTimeStamp) {
		StringBuilder timeStamp = new StringBuilder();
		if(paxTimeStamp.length() == 14) {
			timeStamp.append(paxTimeStamp.substring(4, 6));//month
			timeStamp.append("/");
			timeStamp.append(paxTimeStamp.substring(6 , 8));//day
			timeStamp.append("/");
			timeStamp.append(paxTimeStamp.substring(0, 4));//year
			timeStamp.append(" ");
			timeStamp.append(paxTimeStamp.subSequence(8, 10));//hours
			timeStamp.append(":");
			timeStamp.append(paxTimeStamp.subSequence(10, 12));//minutes
			timeStamp.append(":");
			timeStamp.append(paxTimeStamp.subSequence(12, 14));//seconds

		}

		return timeStamp.toString();
	}
	
	/**
	 * Builds the display label for the response. Types other than Sale, AdjustTips and Return get
	 * an empty string.
	 */
	private String getTransactionType(TransactionRequest transRequest) {
		String s = "";	
		switch (transRequest.getTransactionType()) {
			case Sale:
				s = transRequest.isNegativeSale() ? "Credit" : "Sale";
				break;
			case AdjustTips:
				s = "Adjust tips";
				break;
			case Return:
				s = "Refund";
				break;
			default:
				break;
		}
		return s;
	}
	
	/**
	 * Copies the payment reply into the response. The masked account number is left-padded to 16
	 * characters, and ExtData is parsed last so its fields can add to what the plain fields set.
	 */
	private void fillAttributes(TransactionRequest transactionRequest, TransactionResponse transactionResponse, PaymentResponse paymentResponse) {
		transactionResponse.setTimeStamp(parseTimeStamp(paymentResponse.Timestamp));
		transactionResponse.setAuthorizationId(paymentResponse.AuthCode);
		transactionResponse.setTransactionId(paymentResponse.RefNum);
		transactionResponse.setInvoiceNumber(transactionRequest.getEPaymentNumber());
		transactionResponse.setHostRefNum(paymentResponse.HostCode);
		transactionResponse.setApprovedAmount(paymentResponse.ApprovedAmount);
		transactionResponse.setResultTxt(paymentResponse.ResultTxt);
		transactionResponse.setMessage(paymentResponse.Message);
		transactionResponse.setCardBrand(paymentResponse.CardType);
		transactionResponse.setCardNumber(generateCorrectCreditCard(paymentResponse.BogusAccountNum));
		parseExtData(transactionResponse, paymentResponse.ExtData);
	}
	
	/**
	 * Used for batch close; only the authorization code is taken.
	 */
	private void fillAttributes(TransactionResponse transactionResponse, BatchResponse batchResponse) {
		transactionResponse.setAuthorizationId(batchResponse.AuthCode);
	}
	
	/**
	 * Used for search; takes the authorization code, reference number and approved amount.
	 */
	private void fillAttributes(TransactionResponse transactionResponse, ReportResponse reportResponse) {
		transactionResponse.setAuthorizationId(reportResponse.AuthCode);
		transactionResponse.setTransactionId(reportResponse.RefNum);
		transactionResponse.setApprovedAmount(reportResponse.ApprovedAmount);
	}
	
	

	/**
	 * Reads ExtData with ExtDataHandler, which writes straight into transactionResponse. Parser
	 * failures are swallowed, so fields stored before an error stay set and the rest are left
	 * unchanged.
	 */
	private void parseExtData(TransactionResponse transactionResponse, String extData) {
		SAXParser parser;
		try {	
			// ExtData is a run of sibling elements, and wrapping it in one root makes it a
			// well-formed document. Example:
			// "<TipAmount>150</TipAmount><PLEntryMode>2</PLEntryMode>" sets tip "1.50" and entry
			// mode Contactless.
			String dataToParse = "<body>"+ extData + "</body>";
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// the data comes from the terminal, so external entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser = factory.newSAXParser();	
			ExtDataHandler handler = new ExtDataHandler();
			handler.setTransactionResponse(transactionResponse);
			InputStream is = new ByteArrayInputStream(dataToParse.getBytes("UTF-8"));
			parser.parse(is, handler);	
		} catch (ParserConfigurationException | SAXException | IOException e) {

		}
	}
	
	/**
	 * Turns a df-formatted amount into the digit string the terminal expects: the first match of
	 * up to six digits, a dot or comma and two digits, with separators and leading zeros removed.
	 * "12.50" gives "1250" and "0.50" gives "50". A minus sign lies outside the match, so "-5.00"
	 * gives "500". With no match the result is "0".
	 */
	private String parseCorrectlyFloat(String strFloat){
		Pattern pttrn = Pattern.compile("\\d{1,6}[\\.,]\\d{2}");
        Matcher mtch = pttrn.matcher(strFloat.trim());
        if (mtch.find()) {
            return mtch.group().replaceAll("[-\\.,]", "").replaceAll("^0*(?=[1-9]+)", "");
        }
        return "0";
	}
	
	/**
	 * Left-pads with asterisks up to 16 characters, so "1234" becomes twelve asterisks followed by
	 * "1234". Numbers of 16 or more characters come back unchanged, and a null input throws.
	 */
	private String generateCorrectCreditCard(String creditCardNumber) {
		if (creditCardNumber.length() < 16) {
			int totalToFill = 16 - creditCardNumber.length();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < totalToFill; i++) {
				sb.append("*");
			}
			sb.append(creditCardNumber);
			creditCardNumber = sb.toString();
		}

		return creditCardNumber;
	}

	/**
	 * Only the exact text "000000" counts as success. A null code throws NullPointerException,
	 * which the operations wrap.
	 */
	private boolean isResultCodeOk(String resultCode) {
		return resultCode.equals("000000");
	}
	
	/**
	 * Copies the request into the POSLink payment request. Zero amounts and null strings are
	 * skipped, so those fields keep the PaymentRequest defaults.
	 */
	private void fillTransactionRequestObject(TransactionRequest transRequest, PaymentRequest pRequest) {
		// Set tender type
		setTenderType(transRequest, pRequest);

		// Set transaction type
		setTransType(transRequest, pRequest);

		// The amount goes through df then parseCorrectlyFloat, so 12.5 is sent as "1250".
		if (transRequest.getTotalAmount() != 0f)
			pRequest.Amount = parseCorrectlyFloat(df.format(transRequest.getTotalAmount()));

		// set tip amount
		if (transRequest.getTipAmount() != 0)
			pRequest.TipAmt = parseCorrectlyFloat(df.format(transRequest.getTipAmount()));

		// If credit card send tax
		if (transRequest.getTaxAmount() != 0
				&& transRequest.getTenderType() != null
				&& transRequest.getTenderType().equals(TenderType.CREDIT))
			pRequest.TaxAmt = parseCorrectlyFloat(df.format(transRequest.getTaxAmount()));
		
		// set employee id
		if (transRequest.getEmployeeId() != null)
			pRequest.ClerkID = transRequest.getEmployeeId();
		
		// set zip code of customer
		if (transRequest.getZipCode()!= null)
			pRequest.Zip = transRequest.getZipCode();
		
		// set street of customer
		if(transRequest.getStreet() != null)
			pRequest.Street = transRequest.getStreet();
		
		if(transRequest.getTransactionId() != null)
			pRequest.OrigRefNum = transRequest.getTransactionId(); //RefNum

		// Invoice and ECR reference both receive the last six characters of the e-payment number,
		// for example "12345678" becomes "345678".
		if(transRequest.getEPaymentNumber() != null) {
			pRequest.InvNum = getSixDigitEPaymentNumber(transRequest.getEPaymentNumber());
			pRequest.ECRRefNum = getSixDigitEPaymentNumber(transRequest.getEPaymentNumber());
		}
		
		if(transRequest.getAuthorizationId() != null)
			pRequest.AuthCode = transRequest.getAuthorizationId();
		
		if(transRequest.getExtData() != null)
			pRequest.ExtData = transRequest.getExtData();
	}
	
	/**
	 * Ignores transRequest; every search sends the same fixed report codes.
	 */
	private void fillReportRequest(TransactionRequest transRequest,ReportRequest rRequest) {
        rRequest.TransType = 4;
        rRequest.EDCType = 0;
	}
	
	/**
	 * Same as fillTransactionRequestObject except that the tip amount is sent in Amount, and
	 * neither TipAmt nor TaxAmt is set.
	 */
	private void fillTransactionRequestObject4AdjustTips(TransactionRequest transRequest, PaymentRequest pRequest) {
		// Set tender type
		setTenderType(transRequest, pRequest);

		// Set transaction type
		setTransType(transRequest, pRequest);

		// set tip amount
		if (transRequest.getTipAmount() != 0)
			pRequest.Amount = parseCorrectlyFloat(df.format(transRequest.getTipAmount()));
		
		// set employee id
		if (transRequest.getEmployeeId() != null)
			pRequest.ClerkID = transRequest.getEmployeeId();
		
		// set zip code of customer
		if (transRequest.getZipCode()!= null)
			pRequest.Zip = transRequest.getZipCode();
		
		// set street of customer
		if(transRequest.getStreet() != null)
			pRequest.Street = transRequest.getStreet();
		
		if(transRequest.getTransactionId() != null)
			pRequest.OrigRefNum = transRequest.getTransactionId(); //RefNum
		
		if(transRequest.getEPaymentNumber() != null) {
			pRequest.InvNum = getSixDigitEPaymentNumber(transRequest.getEPaymentNumber());
			pRequest.ECRRefNum = getSixDigitEPaymentNumber(transRequest.getEPaymentNumber());
		}
			
		if(transRequest.getAuthorizationId() != null)
			pRequest.AuthCode = transRequest.getAuthorizationId();
		
		if(transRequest.getExtData() != null)
			pRequest.ExtData = transRequest.getExtData();
	}

	/**
	 * Maps the tender enum to the POSLink integer code. A null tender, or a constant without a
	 * case, leaves pRequest.TenderType unchanged.
	 */
	private void setTenderType(TransactionRequest transReq,
			PaymentRequest pRequest) {
		if (transReq.getTenderType() != null) {
			switch (transReq.getTenderType()) {
			case CASH:
				pRequest.TenderType = 8;
				break;
			case CHECK:
				pRequest.TenderType = 3;
				break;
			case CREDIT:
				pRequest.TenderType = 1;
				break;
			case DEBIT:
				pRequest.TenderType = 2;
				break;
			case EBT:
				pRequest.TenderType = 9;
				break;
			case EBT_CASHBENEFIT:
				pRequest.TenderType = 5;
				break;
			case EBT_FOODSTAMP:
				pRequest.TenderType = 4;
				break;
			case GIFT:
				pRequest.TenderType = 6;
				break;
			case LOYALITY:
				pRequest.TenderType = 7;
				break;
			
			}
		}
	}
	
	/**
	 * Public form of the mapping used by setTenderType, returning -1 for constants it does not
	 * list instead of leaving a field unchanged.
	 */
	public int getTenderType(TenderType tenderType) {
		int tenderTypeCode;
		switch (tenderType) {
		case CASH:
			tenderTypeCode = 8;
		break;
		case CHECK:
			tenderTypeCode = 3;
		break;
		case CREDIT:
			tenderTypeCode = 1;
		break;
		case DEBIT:
			tenderTypeCode = 2;
		break;
		case EBT:
			tenderTypeCode = 9;
		break;
		case EBT_CASHBENEFIT:
			tenderTypeCode = 5;
		break;
		case EBT_FOODSTAMP:
			tenderTypeCode = 4;
		break;
		case GIFT:
			tenderTypeCode = 6;
		break;
		case LOYALITY:
			tenderTypeCode = 7;
		break;
		default:
			tenderTypeCode = -1;
		break;
		}
		return tenderTypeCode;
	}

	/**
	 * Maps the transaction type to the POSLink TransType code. Types without a case, such as
	 * NegativeSale or Search, leave the field unchanged, which is why sale switches negative sales
	 * to Return first.
	 */
	private void setTransType(TransactionRequest transReq,
			PaymentRequest pRequest) {
		if (transReq.getTransactionType() != null) {
			switch (transReq.getTransactionType()) {
			case Sale:
				pRequest.TransType = 2;
				break;
			case AdjustTips:
				pRequest.TransType = 10;
				break;
			case Return:
				pRequest.TransType = 3;
				break;
			case Cancellation:
				pRequest.TransType = 15;
				break;
			case PostAuthorization:
				pRequest.TransType = 5;
				break;
			case PreAuthorization:
				pRequest.TransType = 1;
				break;
			case Void:
				pRequest.TransType = 4;
				break;
			}
		}
	}
	
	/**
	 * Drops earlier requests and responses so the next ProcessTrans carries only the request set
	 * afterwards. PaymentResponse is not reset here.
	 */
	private void clearPosLink() {
		posLink.BatchRequest = null;
		posLink.BatchResponse = null;
		posLink.ManageRequest = null;
		posLink.ManageResponse = null;
		posLink.PaymentRequest = null;
		posLink.ReportRequest = null;
		posLink.ReportResponse = null;
	}
	
	/**
	 * Maps the terminal's entry-mode id: "0" gives Manual, "1" Swipe, "2" Contactless and "3"
	 * Scanner; any other id gives an empty string.
	 */
	private String getCardEntryMode(String entryModeId) {
		return entryModeId.equals("0") ? ENTRY_MODE_MANUAL : 
			entryModeId.equals("1") ? ENTRY_MODE_SWIPE : 
			entryModeId.equals("2") ? ENTRY_MODE_CONTACTLESS : 
			entryModeId.equals("3") ? ENTRY_MODE_SCANNER : "";		
	}

	/**
	 * Builds a log-only XML text of the link result plus the first non-null response, checked in
	 * the order payment, report, batch. Exceptions while reading fields are swallowed and the text
	 * built so far is returned.
	 */
	private String prepareXMLResponse(ProcessTransResult transResult) {
		messageBuilder.delete(0, messageBuilder.length());
		try {
			
			// Values are concatenated without escaping, so a null field appears as the text
			// "null".
			messageBuilder.append("<ProcessTransResult><Code>"+transResult.Code+"</Code>"+"<Msg>"+transResult.Msg+"</Msg>"+"</ProcessTransResult>");
			
			if(posLink.PaymentResponse != null) {
				PaymentResponse pResponse = posLink.PaymentResponse;
				messageBuilder.append("<PaymentResponse>");
				messageBuilder.append("<ApprovedAmount>"+ pResponse.ApprovedAmount +"</ApprovedAmount>");
				messageBuilder.append("<AuthCode>"+ pResponse.AuthCode +"</AuthCode>");
				messageBuilder.append("<AvsResponse>"+ pResponse.AvsResponse +"</AvsResponse>");
				messageBuilder.append("<BogusAccountNumber>"+ pResponse.BogusAccountNum +"</BogusAccountNumber>");				
				messageBuilder.append("<CardType>"+ pResponse.CardType +"</CardType>");				
				messageBuilder.append("<CvResponse>"+ pResponse.CvResponse +"</CvResponse>");						
				messageBuilder.append("<ExtData>"+ pResponse.ExtData +"</ExtData>");
				messageBuilder.append("<ExtraBalance>"+ pResponse.ExtraBalance +"</ExtraBalance>");								
				messageBuilder.append("<HostCode>"+ pResponse.HostCode +"</HostCode>");
				messageBuilder.append("<HostResponse>"+ pResponse.HostResponse +"</HostResponse>");				
				messageBuilder.append("<Message>"+ pResponse.Message +"</Message>");				
				messageBuilder.append("<RawResponse>"+ pResponse.RawResponse +"</RawResponse>");								
				messageBuilder.append("<RefNum>"+ pResponse.RefNum +"</RefNum>");
				messageBuilder.append("<RemainingBalance>"+ pResponse.RemainingBalance +"</RemainingBalance>");				
				messageBuilder.append("<RequestedAmount>"+ pResponse.RequestedAmount +"</RequestedAmount>");				
				messageBuilder.append("<ResultCode>"+ pResponse.ResultCode +"</ResultCode>");								
				messageBuilder.append("<ResultText>"+ pResponse.ResultTxt +"</ResultText>");
				messageBuilder.append("</PaymentResponse>");
			}
			else if(posLink.ReportResponse != null) {
				ReportResponse rResponse = posLink.ReportResponse;
				messageBuilder.append("<ReportResponse>");
				messageBuilder.append("<ApprovedAmount>"+ rResponse.ApprovedAmount +"</ApprovedAmount>");
				messageBuilder.append("<AuthCode>"+ rResponse.AuthCode +"</AuthCode>");
				messageBuilder.append("<BatchNumber>"+ rResponse.BatchNum +"</BatchNumber>");				
				messageBuilder.append("<BogusAccountNum>"+ rResponse.BogusAccountNum +"</BogusAccountNum>");				
				messageBuilder.append("<CardType>"+ rResponse.CardType +"</CardType>");						
				messageBuilder.append("<CashAmount>"+ rResponse.CashAmount +"</CashAmount>");
				messageBuilder.append("<CashCount>"+ rResponse.CashCount +"</CashCount>");
				messageBuilder.append("<CHECKAmount>"+ rResponse.CHECKAmount +"</CHECKAmount>");
				messageBuilder.append("<CHECKCount>"+ rResponse.CHECKCount +"</CHECKCount>");				
				messageBuilder.append("<ClerkId>"+ rResponse.ClerkID +"</ClerkId>");				
				messageBuilder.append("<CreditAmount>"+ rResponse.CreditAmount +"</CreditAmount>");								
				messageBuilder.append("<CreditCount>"+ rResponse.CreditCount +"</CreditCount>");
				messageBuilder.append("<CvResponse>"+ rResponse.CvResponse +"</CvResponse>");				
				messageBuilder.append("<DebitAmount>"+ rResponse.DebitAmount +"</DebitAmount>");				
				messageBuilder.append("<DebitCount>"+ rResponse.DebitCount +"</DebitCount>");								
				messageBuilder.append("<EBTAmount>"+ rResponse.EBTAmount +"</EBTAmount>");
				messageBuilder.append("<EBTCount>"+ rResponse.EBTCount +"</EBTCount>");				
				messageBuilder.append("<ECRRefNum>"+ rResponse.ECRRefNum +"</ECRRefNum>");				
				messageBuilder.append("<EDCType>"+ rResponse.EDCType +"</EDCType>");								
				messageBuilder.append("<ExtData>"+ rResponse.ExtData +"</ExtData>");
				messageBuilder.append("<ExtraBalance>"+ rResponse.ExtraBalance +"</ExtraBalance>");				
				messageBuilder.append("<GiftAmount>"+ rResponse.GiftAmount +"</GiftAmount>");
				messageBuilder.append("<GiftCount>"+ rResponse.GiftCount +"</GiftCount>");				
				messageBuilder.append("<HostCode>"+ rResponse.HostCode +"</HostCode>");				
				messageBuilder.append("<HostResponse>"+ rResponse.HostResponse +"</HostResponse>");								
				messageBuilder.append("<HostTraceNum>"+ rResponse.HostTraceNum +"</HostTraceNum>");
				messageBuilder.append("<LoyalityAmount>"+ rResponse.LoyaltyAmount +"</LoyalityAmount>");				
				messageBuilder.append("<LoyalityCount>"+ rResponse.LoyaltyCount +"</LoyalityCount>");				
				messageBuilder.append("<Message>"+ rResponse.Message +"</Message>");								
				messageBuilder.append("<OrigPaymentType>"+ rResponse.OrigPaymentType +"</OrigPaymentType>");
				messageBuilder.append("<PaymentType>"+ rResponse.PaymentType +"</PaymentType>");				
				messageBuilder.append("<RecordNumber>"+ rResponse.RecordNumber +"</RecordNumber>");				
				messageBuilder.append("<RefNum>"+ rResponse.RefNum +"</RefNum>");								
				messageBuilder.append("<RemainingBalance>"+ rResponse.RemainingBalance +"</RemainingBalance>");
				messageBuilder.append("<ReportType>"+ rResponse.ReportType +"</ReportType>");				
				messageBuilder.append("<ResultCode>"+ rResponse.ResultCode +"</ResultCode>");
				messageBuilder.append("<ResultTxt>"+ rResponse.ResultTxt +"</ResultTxt>");				
				messageBuilder.append("<ShiftID>"+ rResponse.ShiftID +"</ShiftID>");								
				messageBuilder.append("<Timestamp>"+ rResponse.Timestamp +"</Timestamp>");
				messageBuilder.append("<TotalRecord>"+ rResponse.TotalRecord +"</TotalRecord>");				
				messageBuilder.append("<TransTotal>"+ rResponse.TransTotal +"</TransTotal>");				
				messageBuilder.append("</ReportResponse>");
			}
			else if(posLink.BatchResponse != null) {
				BatchResponse bResponse = posLink.BatchResponse;
				messageBuilder.append("<BatchResponse>");
				messageBuilder.append("<AuthCode>"+ bResponse.AuthCode +"</AuthCode>");
				messageBuilder.append("<BatchNum>"+ bResponse.BatchNum +"</BatchNum>");
				messageBuilder.append("<CashAmount>"+ bResponse.CashAmount +"</CashAmount>");				
				messageBuilder.append("<CashCount>"+ bResponse.CashCount +"</CashCount>");				
				messageBuilder.append("<CHECKAmount>"+ bResponse.CHECKAmount +"</CHECKAmount>");								
				messageBuilder.append("<CHECKCount>"+ bResponse.CHECKCount +"</CHECKCount>");
				messageBuilder.append("<CreditAmount>"+ bResponse.CreditAmount +"</CreditAmount>");				
				messageBuilder.append("<CreditCount>"+ bResponse.CreditCount +"</CreditCount>");				
				messageBuilder.append("<DebitAmount>"+ bResponse.DebitAmount +"</DebitAmount>");								
				messageBuilder.append("<DebitCount>"+ bResponse.DebitCount +"</DebitCount>");
				messageBuilder.append("<EBTAmount>"+ bResponse.EBTAmount +"</EBTAmount>");				
				messageBuilder.append("<EBTCount>"+ bResponse.EBTCount +"</EBTCount>");				
				messageBuilder.append("<ExtData>"+ bResponse.ExtData +"</ExtData>");								
				messageBuilder.append("<GiftAmount>"+ bResponse.GiftAmount +"</GiftAmount>");
				messageBuilder.append("<GiftCount>"+ bResponse.GiftCount +"</GiftCount>");
				messageBuilder.append("<HostCode>"+ bResponse.HostCode +"</HostCode>");				
				messageBuilder.append("<HostResponse>"+ bResponse.HostResponse +"</HostResponse>");								
				messageBuilder.append("<HostTraceNumber>"+ bResponse.HostTraceNum +"</HostTraceNumber>");
				messageBuilder.append("<LoyalityAmount>"+ bResponse.LoyaltyAmount +"</LoyalityAmount>");				
				messageBuilder.append("<LoyalityCount>"+ bResponse.LoyaltyCount +"</LoyalityCount>");				
				messageBuilder.append("<Message>"+ bResponse.Message +"</Message>");								
				messageBuilder.append("<MID>"+ bResponse.MID +"</MID>");
				messageBuilder.append("<ResultCode>"+ bResponse.ResultCode +"</ResultCode>");				
				messageBuilder.append("<ResultTxt>"+ bResponse.ResultTxt +"</ResultTxt>");				
				messageBuilder.append("<TID>"+ bResponse.TID +"</TID>");				
				messageBuilder.append("<Timestamp>"+ bResponse.Timestamp +"</Timestamp>");				
				messageBuilder.append("</BatchResponse>");
			}

		} catch (Exception e) {

		}
		return messageBuilder.toString();
	}
	
	/**
	 * Formats the exception class, its message and one frame per line for the STACKTRACE
	 * notification.
	 */
	private String prepareStackTraceMessage(Throwable throwable) {
		messageBuilder.delete(0, messageBuilder.length());
		StackTraceElement[] stackTraceElems = throwable.getStackTrace();
		messageBuilder.append(throwable.getClass() + ":" + throwable.getMessage() + "\n");
		for (StackTraceElement element : stackTraceElems) {
			messageBuilder.append(element.toString() + "\n");
		}
		return messageBuilder.toString();
	}
	
	/**
	 * Keeps at most the last six characters: "12345678" gives "345678", and "1234" stays "1234". A
	 * null input throws.
	 */
	public String getSixDigitEPaymentNumber(String originalEPaymentNumber) {
		if(originalEPaymentNumber.length() < 6)
			return originalEPaymentNumber;
		else return originalEPaymentNumber.substring(originalEPaymentNumber.length() - 6, originalEPaymentNumber.length());
	}
	
	/**
	 * Matches supportsReversion and managesCashTaxFree, which return false; these entry points
	 * throw instead of doing anything.
	 */
	@Override
	public TransactionResponse performCashTaxFree(TransactionRequest request) throws ElectronicPaymentException {
		throw new ElectronicPaymentException(OPERATION_NOT_SUPPORTED);
	}

	@Override
	public TransactionResponse performReversion(TransactionRequest request) throws ElectronicPaymentException {
		throw new ElectronicPaymentException(OPERATION_NOT_SUPPORTED);
	}

	@Override
	public void disableTransparentLogin(ElectronicPaymentConfiguration config) throws ElectronicPaymentException {
		throw new ElectronicPaymentException(OPERATION_NOT_SUPPORTED);
	}

	@Override
	public void requestTransparentLoginAccess(ElectronicPaymentConfiguration config) throws ElectronicPaymentException {
		throw new ElectronicPaymentException(OPERATION_NOT_SUPPORTED);
	}
	
	/**
	 * Polls posLink.GetReportedStatus() every half second while a transaction runs, and notifies
	 * the listener only when the status changes. An exception inside the inner loop restarts it
	 * without ending the thread, so only stopScanning ends the polling.
	 */
	private class TransMonitorObject extends Thread {
		/**
		 * Starts at -1 so that the first status read always counts as a change; it lasts across
		 * restarts, so a repeated status is not announced twice.
		 */
		private int lastScannedStatus = -1;
		/**
		 * Volatile so the change made by stopScanning on the operation thread is seen by the
		 * polling thread.
		 */
		private volatile boolean isRunning = true;

		public void run() {
			while (true) {
				try {
					while (true) {
						// Holding the PAX lock here lets the operation methods stop the monitor in
						// their own synchronized block without a poll racing their response
						// handling.
						synchronized(PAX.this) {
							if (!isRunning)
								return;
							
							int status = posLink.GetReportedStatus();

							if (status != lastScannedStatus) {
								notifyStatus(status);
								lastScannedStatus = status;
							}
						}
						// The sleep sits outside the lock so the operation thread can take it
						// between polls.
						Thread.sleep(500);
					}
				} catch (Exception e) {
					// keep polling until scanning is stopped
				}
			}
		}

		/**
		 * Runs inside the PAX lock. Statuses without a case send nothing.
		 */
		private void notifyStatus(int status) {
			if (listener == null)
				return;
			switch (status) {
			// Both card statuses ask the customer to present a card, as an INTERACT_WITH_PINPAD
			// event.
			case READY_CARD_REPLC:
			case CARD_INPUT:
				listener.onEventNotified(
						"Insert / Tap / Swipe Your Card / Device",
						NotificationType.INTERACT_WITH_PINPAD);
				break;
			case PIN_ENTRY:
				listener.onEventNotified("Please enter pin",
						NotificationType.MESSAGE_NOTIFICATION);
				break;
			case READY_SIGNATURE:
				listener.onEventNotified("Please enter signature",
						NotificationType.MESSAGE_NOTIFICATION);
				break;
			case ONLINE_PROCESS:
				listener.onEventNotified("Processing transaction",
						NotificationType.WAIT_NOTIFICATION);
				break;
			default:
				break;
			}
		}

		/**
		 * Only sets the flag; the thread ends at its next check, within one polling interval.
		 */
		public void stopScanning() {
			isRunning = false;
		}
	}
	
	/**
	 * Tracks which ExtData element is open with one flag per field. Text is applied while its flag
	 * is set, and if the parser delivers a text node in several chunks, the last chunk wins, except
	 * for the expiry date, whose chunks are joined.
	 */
	private class ExtDataHandler extends DefaultHandler {
		/**
		 * Receives the parsed values directly; it must be set before parsing starts.
		 */
		private TransactionResponse transResponse;
		/**
		 * One flag per ExtData element, set by startElement and cleared by endElement; characters
		 * applies text to the first flag that is set.
		 */
		private boolean isTip = false;
		private boolean isTax = false;
		private boolean isCardEntryMode = false;
		private boolean isCardNum = false;
		private boolean isOwnersName = false;
		private boolean isZipCode = false;
		private boolean isExpDate = false;
		/**
		 * Collects the expiry text across chunks and is reset when each ExpDate element opens.
		 */
		private String expDate = "";

		private static final String OWNERS_NAME = "PLNameOnCard";
		private static final String CARD_NUM = "";
		private static final String ZIP_CODE = "PLZip";
		private static final String TIP_AMOUNT = "TipAmount";
		private static final String TAX_AMOUNT = "TaxAmount";
		private static final String EXP_DATE = "ExpDate";
		private static final String CARD_ENTRY_MODE = "PLEntryMode";

		public void setTransactionResponse(
				TransactionResponse transResponse) {
			this.transResponse = transResponse;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// Element names are compared by qName against the constants below.
			super.startElement(uri, localName, qName, attributes);
			if (qName.equals(OWNERS_NAME)) {
				isOwnersName = true;
			} else if (qName.equals(TIP_AMOUNT)) {
				isTip = true;
			} else if (qName.equals(TAX_AMOUNT)) {
				isTax = true;
			} else if (qName.equals(CARD_ENTRY_MODE)) {
				isCardEntryMode = true;
			} else if (qName.equals(CARD_NUM)) {
				isCardNum = true;
			} else if (qName.equals(EXP_DATE)) {
				isExpDate = true;
				// Clearing here stops a second ExpDate element from adding to the previous value.
				expDate = "";
			} else if (qName.equals(ZIP_CODE)) {
				isZipCode = true;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			// Whitespace between elements trims to an empty string, but it only matters while a
			// flag is set.
			String data = new String(ch, start, length).trim();
			if (isOwnersName) {
				transResponse.setCardHolder(data);
			} else if (isTip) {
				// Tip and tax arrive as cents, so "150" is stored as "1.50".
				transResponse.setTip(parseAmount(data));
			} else if (isTax) {
				transResponse.setTax(parseAmount(data));
			} else if (isCardEntryMode) {
				// An id of "2" maps to Contactless, which also marks the response as contactless.
				transResponse.setEntryMode(getCardEntryMode(data));
				if(transResponse.getEntryMode().equalsIgnoreCase(ENTRY_MODE_CONTACTLESS))
					transResponse.setContactless(true);
			} else if (isCardNum) {
				transResponse.setCardNumber(data);
			} else if (isExpDate) {
				// MMYY is rewritten as MM/YY, so "1225" becomes "12/25". Text shorter than four
				// characters is kept as it came.
				expDate += data;
				transResponse.setExpDate(expDate.length() < 4 ? expDate : expDate.substring(0, 2) + "/"
						+ expDate.substring(2, 4));
			} else if (isZipCode) {
				transResponse.setZipCode(data);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			// Clearing the flag stops later text, such as text between elements, from overwriting
			// the stored value.
			if (qName.equals(OWNERS_NAME)) {
				isOwnersName = false;
			} else if (qName.equals(TIP_AMOUNT)) {
				isTip = false;
			} else if (qName.equals(TAX_AMOUNT)) {
				isTax = false;
			} else if (qName.equals(CARD_ENTRY_MODE)) {
				isCardEntryMode = false;
			} else if (qName.equals(CARD_NUM)) {
				isCardNum = false;
			} else if (qName.equals(EXP_DATE)) {
				isExpDate = false;
			} else if (qName.equals(ZIP_CODE)) {
				isZipCode = false;
			}
		}
	}
}
