/*
 * Adapts a card-payment web service to the IElectronicPaymentGateway plugin interface. It turns
 * each TransactionRequest into a CLSWSRequestData call on BACCredomaticFacade and maps the
 * CLSWSResponseData that comes back into a TransactionResponse. Behaviour forks on gatewayName
 * through isHonduras() and isCostaRica(). The isHonduras() branches send the configured
 * terminalId; the others send the terminal id carried by each request's special payment method,
 * picked from the per-currency table that getSpecialPaymentMethods builds. setConfiguration must
 * run before initialize and any transaction, because credentials and that table come only from it.
 * Failed sales record their terminal in lastPaymentTerminalId so performReversion can reverse them
 * later, and a separate path drives an audio card reader and hands the encrypted track data and
 * KSN to the listener.
 */
package icg.android.devices.gateway;

import android.app.Activity;

import com.mirivo.audioreader.AudioReader;
import com.mirivo.audioreader.AudioReaderException;
import com.mirivo.audioreader.AudioReaderManager;

import icg.android.devices.gateway.webservice.baccredomatic.entities.CLSAutenticationHeader;
import icg.android.devices.gateway.webservice.baccredomatic.entities.CLSWSRequestData;
import icg.android.devices.gateway.webservice.baccredomatic.entities.CLSWSResponseData;
import icg.android.devices.gateway.webservice.baccredomatic.entities.EntryMode;
import icg.android.devices.gateway.webservice.baccredomatic.entities.TransactionTypes;
import icg.android.devices.gateway.webservice.base.encoders.Base16;
import icg.android.devices.gateway.webservice.facades.BACCredomaticFacade;
import icg.android.devices.gateway.webservice.soap.SoapException;
import icg.android.devices.gateway.webservice.utils.StringUtils;
import icg.android.plugin.PluginType;
import icg.android.plugin.interfaces.IElectronicPaymentGateway;
import icg.cloud.messages.MsgCloud;
import icg.gateway.PaymentMethodsByCurrency;
import icg.gateway.entities.Currency;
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

import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BACCredomatic implements IElectronicPaymentGateway {
	/**
	 * Passed to AudioReaderManager.getReader when card reading starts; it is assigned only by
	 * setConfiguration.
	 */
	private Activity context;
	/**
	 * Receives progress messages and card data; the transaction methods null-check it before every
	 * notification.
	 */
	private IElectronicPaymentGatewayListener listener;
	/**
	 * Shared by every instance. The pattern "0.00" always gives two decimals and no grouping, and
	 * the constructor forces US symbols so the separator is a dot: 1234.5 formats as "1234.50".
	 */
	private static DecimalFormat amountFormatter = new DecimalFormat("0.00");
	/**
	 * Static, so all instances share one reader. It is non-null only while startCardReading holds
	 * it, which is what isInitialized reports.
	 */
	private static AudioReader audioReader = null;
	/**
	 * userName and password go into the header of every request; terminalId is read only in
	 * isHonduras() branches.
	 */
	private String userName;
	private String password;
	private String terminalId;
	/**
	 * Drives every isHonduras()/isCostaRica() branch. The constructor default makes isHonduras()
	 * true until setConfiguration replaces it, and a null value also counts as isHonduras().
	 */
	public String gatewayName;
	/**
	 * Written by sale when the call fails for communication or unexpected reasons, and read by
	 * performReversion. Both sides access it under the instance lock.
	 */
	private String lastPaymentTerminalId;
	/**
	 * These two flags are consulted only when isCostaRica(); otherwise supportsTipAdjustment and
	 * supportsManualCardInput return true.
	 */
	private boolean canAdjustTips;
	private boolean supportsManualCardInput;
	
	
	/**
	 * The twenty fields below each hold a terminal id for one payment plan. The bacColones fields
	 * feed the CRC entry and the bacDollars fields feed the USD entry of getSpecialPaymentMethods,
	 * which skips null or blank ones.
	 */
	private String bacColonesCreditCard;
	private String bacColonesTasaCeroTresMeses;
	private String bacColonesTasaCeroSeisMeses;
	private String bacColonesTasaCeroDiezMeses;
	private String bacColonesTasaCeroDoceMeses;
	private String bacColonesMinicuotaDoceMeses;
	private String bacColonesMinicuotaDieciochoMeses;
	private String bacColonesMinicuotaVeinticuatroMeses;
	private String bacColonesMinicuotaTreintaiseisMeses;
	private String bacColonesGanePremios;
	private String bacDollarsCreditCard;
	private String bacDollarsTasaCeroTresMeses;
	private String bacDollarsTasaCeroSeisMeses;
	private String bacDollarsTasaCeroDiezMeses;
	private String bacDollarsTasaCeroDoceMeses;
	private String bacDollarsMinicuotaDoceMeses;
	private String bacDollarsMinicuotaDieciochoMeses;
	private String bacDollarsMinicuotaVeinticuatroMeses;
	private String bacDollarsMinicuotaTreintaiseisMeses;
	private String bacDollarsGanePremios;
	
	/**
	 * User-visible notification and error texts.
	 */
	private static final String CARD_READER_NOT_CONNECTED = "El lector de tarjetas no está conectado";
	private static final String WEBSERVICE_COMMUNICATION_ERROR = "Error de comunicación con el webservice";
	private static final String EPAYMENT_INIT_ERROR = "Error de inicialización del cobro electrónico";
	private static final String NOT_SUPPORTED_OPERATION = "Operación no soportada";
	private static final String ELECTRONIC_PAYMENT_ERROR = "Error del cobro electrónico";
	private static final String UNKNOWN_ERROR = "Error desconocido";
	private static final String STARTING_SALE = "Empezando venta";
	private static final String STARTING_REFUND = "Empezando anulación";
	private static final String STARTING_ADJUST = "Empezando ajuste de propinas";
	private static final String STARTING_CLOSE_BATCH = "Empezando cierre de batch";
	private static final String CLOSING_BATCH = "Cerrando el batch";
	private static final String BATCH_CLOSED = "Batch cerrado";
	private static final String PROCESSING_CARD = "Procesando tarjeta";
	private static final String PROCESSING_CARD_ERROR = "Error en la lectura de la tarjeta";
	private static final String WITHOUT_TRANSACTIONS = "Sin transacciones";
	private static final String RESPONSE_CODE = "Código de respuesta";
	private static final String END_CLOSE_BATCH = "Cierre de batch finalizado";
	private static final String END_SALE = "Venta finalizada";
	private static final String END_REFUND = "Anulación finalizada";
	private static final String END_ADJUST = "Ajuste de propinas finalizado";
	/**
	 * These plan labels also serve as the keys of the payment-method table, so the chosen label's
	 * value becomes the terminal id of a sale.
	 */
	private static final String CREDIT_CARD = "Tarjeta crédito";
	private static final String NO_COMMISSION_3_MONTHS = "Tasa cero 3 meses";
	private static final String NO_COMMISSION_6_MONTHS = "Tasa cero 6 meses";
	private static final String NO_COMMISSION_10_MONTHS = "Tasa cero 10 meses";
	private static final String NO_COMMISSION_12_MONTHS = "Tasa cero 12 meses";
	
	private static final String WITH_COMMISSION_12_MONTHS = "Minicuotas 12 meses";
	private static final String WITH_COMMISSION_18_MONTHS = "Minicuotas 18 meses";
	private static final String WITH_COMMISSION_24_MONTHS = "Minicuotas 24 meses";
	private static final String WITH_COMMISSION_36_MONTHS = "Minicuotas 36 meses";
	
	private static final String WIN_PRIZES = "Gane premios";
	private static final String REVERSING_LAST_OPERATION = "Revirtiendo la última operación realizada";
	private static final String BAD_SALE_RESPONSE_REVERSING_IT = "Respuesta de última venta fallida. Intentando reversión.";
	private static final String REVERSION_FAILED_RETRY_IT = "Hay una reversión pendiente. Vuleva a intentar la transacción.";
	private static final String REVERSION_COMPLETED = "Venta revertida con éxtito";
	private static final String REVERSE_FINISHED = "Reversión finalizada";

	/**
	 * volatile so that the unlocked read inside startCardReading's wait loop sees a write made by
	 * stopCardReading on another thread.
	 */
	private volatile boolean stopCardReading = false;

	public BACCredomatic() {
		// The formatter is static, so every new instance repeats this call; repeating it has no
		// further effect.
		amountFormatter.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
		// This default keeps isHonduras() true until a configuration arrives.
		gatewayName = Gateway.BACCredomatic.getName();
	}

	@Override
	public String getPluginName() {
		// Only an exact match on the default name yields the short label; the CR name and any
		// other non-null name get the longer one.
		if(gatewayName.equals(Gateway.BACCredomatic.getName()))
			return "BAC Credomatic";
		else
			return "BAC Credomatic CR";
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
		// Copies each setting without checking it; the null checks happen in initialize.
		context = config.activity;
		userName = config.gatewayUser;
		password = config.gatewayPassword;
		terminalId = config.terminal;
		// Assigning null here makes isHonduras() true and isCostaRica() false.
		gatewayName = config.gatewayName;
		canAdjustTips = config.canAdjustTips;
		supportsManualCardInput = config.supportsManualCardInput;
		
		bacColonesCreditCard = config.bacColonesCreditCard;
		bacColonesTasaCeroTresMeses = config.bacColonesTasaCeroTresMeses;
		bacColonesTasaCeroSeisMeses = config.bacColonesTasaCeroSeisMeses;
		bacColonesTasaCeroDiezMeses = config.bacColonesTasaCeroDiezMeses;
		bacColonesTasaCeroDoceMeses = config.bacColonesTasaCeroDoceMeses;
		bacColonesMinicuotaDoceMeses = config.bacColonesMinicuotaDoceMeses;
		bacColonesMinicuotaDieciochoMeses = config.bacColonesMinicuotaDieciochoMeses;
		bacColonesMinicuotaVeinticuatroMeses = config.bacColonesMinicuotaVeinticuatroMeses;
		bacColonesMinicuotaTreintaiseisMeses = config.bacColonesTreintaiseisMeses;
		bacColonesGanePremios = config.bacColonesGanePremios;
		bacDollarsCreditCard = config.bacDollarsCreditCard;
		bacDollarsTasaCeroTresMeses = config.bacDollarsTasaCeroTresMeses;
		bacDollarsTasaCeroSeisMeses = config.bacDollarsTasaCeroSeisMeses;
		bacDollarsTasaCeroDiezMeses = config.bacDollarsTasaCeroDiezMeses;
		bacDollarsTasaCeroDoceMeses = config.bacDollarsTasaCeroDoceMeses;
		bacDollarsMinicuotaDoceMeses = config.bacDollarsMinicuotaDoceMeses;
		bacDollarsMinicuotaDieciochoMeses = config.bacDollarsMinicuotaDieciochoMeses;
		bacDollarsMinicuotaVeinticuatroMeses = config.bacDollarsMinicuotaVeinticuatroMeses;
		bacDollarsMinicuotaTreintaiseisMeses = config.bacDollarsMinicuotaTreintaiseisMeses;
		bacDollarsGanePremios = config.bacDollarsGanePremios;
	}

	@Override
	public void initialize() throws ElectronicPaymentException {
		// Only isHonduras() needs a fixed terminalId, because other configurations take the
		// terminal from each request. Empty strings pass this check; only nulls fail.
		if(userName == null || password == null || (isHonduras() && terminalId == null))
			throw new ElectronicPaymentException(EPAYMENT_INIT_ERROR);
	}

	@Override
	public TransactionResponse sale(TransactionRequest transRequest) throws ElectronicPaymentException {
		TransactionResponse ePayTransResponse = null;

		try {
			if(listener != null)
				listener.onEventNotified(STARTING_SALE, NotificationType.LOG_MESSAGE);
			BACCredomaticFacade facade;
			CLSWSResponseData saleResponse;
			CLSAutenticationHeader header = new CLSAutenticationHeader();
			header.userName = userName;
			header.password = password;
			
			CLSWSRequestData requestData = new CLSWSRequestData();
			// A non-blank encrypted block selects swiped entry (MSE) with track data and KSN;
			// otherwise the sale is keyed in (MNL) with the card number and expiration.
			if(transRequest.getCardEncryptedData().trim().length() > 0){
				requestData.entryMode = EntryMode.MSE.name();
				requestData.trackData = transRequest.getCardEncryptedData();
				requestData.ksn = transRequest.getKsn();
			}else{
				requestData.entryMode = EntryMode.MNL.name();
				requestData.accountNumber = transRequest.getCardNumber();
				// The expiration value is built from the year followed by the month.
				requestData.expirationDate = transRequest.getExpirationYear() + transRequest.getExpirationMonth();
			}
			requestData.transactionType = TransactionTypes.SALE.name();
			// isHonduras() uses the configured terminal; every other configuration uses the
			// terminal id carried as the request's special payment method.
			if(isHonduras())
				requestData.terminalId = terminalId;
			else
				requestData.terminalId = transRequest.getSpecialPaymentMethod();
			requestData.invoice = transRequest.getEPaymentNumber();
			double totalAmount = transRequest.getTotalAmount();
			double tipAmount = transRequest.getTipAmount();
			double taxAmount = transRequest.getTaxAmount();
			// The total sent includes the tip. For example, totalAmount 100.00 and tipAmount 10.00
			// send totalAmount 110.00 and tipAmount 10.00.
			requestData.totalAmount = totalAmount + tipAmount;
			requestData.tipAmount = tipAmount;
			// Tax is left off the request only when isCostaRica().
			if(!isCostaRica())
				requestData.taxAmount = taxAmount;

			
			// The wait notice goes out just before the blocking web-service call.
			if(listener != null)
				listener.onEventNotified(STARTING_SALE, NotificationType.WAIT_NOTIFICATION);

			// A new facade is built for each call from the current gatewayName.
			facade = new BACCredomaticFacade(gatewayName);
			saleResponse = facade.executeTransaction(header, requestData);

			if (listener != null)
				listener.onEventNotified(RESPONSE_CODE + ": " + saleResponse.responseCode, NotificationType.LOG_MESSAGE);

			// Only "00" and "08" are accepted. Any other code becomes an exception that the catch
			// below re-wraps with ELECTRONIC_PAYMENT_ERROR.
			if(!validateTransaction(saleResponse.responseCode))
				throw new ElectronicPaymentException(saleResponse.responseCode + "-" + saleResponse.responseCodeDescription);

			ePayTransResponse = fillSaleTransactionResponse(transRequest, saleResponse);
		}catch(SocketTimeoutException ste){
			synchronized (this) {
				lastPaymentTerminalId = transRequest.getSpecialPaymentMethod();
			}
			throw new ElectronicPaymentException(WEBSERVICE_COMMUNICATION_ERROR + ": " + ste.getMessage(), 2);
		}catch(ElectronicPaymentException epe){
			throw new ElectronicPaymentException(ELECTRONIC_PAYMENT_ERROR + ": " + epe.getMessage());
		}catch(SoapException se){
			synchronized (this) {
				lastPaymentTerminalId = transRequest.getSpecialPaymentMethod();
			}
			throw new ElectronicPaymentException(WEBSERVICE_COMMUNICATION_ERROR + ": " + se.getMessage(), 3);
		}catch(Exception e){
			synchronized (this) {
				lastPaymentTerminalId = transRequest.getSpecialPaymentMethod();
			}
			throw new ElectronicPaymentException(UNKNOWN_ERROR + e.getClass() + ": " + e.getMessage(), 3);
		}finally{
			// Runs on both success and failure, after any catch has built its exception.
			if(listener != null)
				listener.onEventNotified(END_SALE, NotificationType.LOG_MESSAGE);
		}

		// Reached only when no exception escaped, so the value is always the filled response.
		return ePayTransResponse;
	}

	@Override
	public TransactionResponse refund(TransactionRequest transRequest) throws ElectronicPaymentException {
		TransactionResponse ePayTransResponse = null;

		try {
			if(listener != null)
				listener.onEventNotified(STARTING_REFUND, NotificationType.LOG_MESSAGE);

			BACCredomaticFacade facade;
			CLSWSResponseData refundResponse;
			CLSAutenticationHeader header = new CLSAutenticationHeader();
			header.userName = userName;
			header.password = password;
			
			CLSWSRequestData requestData = new CLSWSRequestData();
			// A VOID identifies the original sale by its authorization, reference and system trace
			// numbers. No amounts are sent.
			requestData.transactionType = TransactionTypes.VOID.name();
			if(isHonduras())
				requestData.terminalId = terminalId;
			else
				requestData.terminalId = transRequest.getSpecialPaymentMethod();
			requestData.authorizationNumber = transRequest.getAuthorizationId();
			requestData.referenceNumber = transRequest.getTransactionId();
			requestData.systemTraceNumber = transRequest.getSystemTraceNumber();
			
			if(listener != null)
				listener.onEventNotified(STARTING_REFUND, NotificationType.WAIT_NOTIFICATION);

			facade = new BACCredomaticFacade(gatewayName);
			refundResponse = facade.executeTransaction(header, requestData);

			if (listener != null)
				listener.onEventNotified(RESPONSE_CODE + ": " + refundResponse.responseCode, NotificationType.LOG_MESSAGE);

			if(!validateTransaction(refundResponse.responseCode))
				throw new ElectronicPaymentException(refundResponse.responseCode + "-" + refundResponse.responseCodeDescription);

			ePayTransResponse = fillRefundTransactionResponse(transRequest, refundResponse);
		}catch(ElectronicPaymentException epe){
			throw new ElectronicPaymentException(ELECTRONIC_PAYMENT_ERROR + ": " + epe.getMessage());
		}catch(SocketTimeoutException ste){
			throw new ElectronicPaymentException(WEBSERVICE_COMMUNICATION_ERROR + ": " + ste.getMessage());
		}catch(SoapException se){
			throw new ElectronicPaymentException(WEBSERVICE_COMMUNICATION_ERROR + ": " + se.getMessage());
		}catch(Exception e){
			throw new ElectronicPaymentException(UNKNOWN_ERROR + e.getClass() + ": " + e.getMessage());
		}finally{
			if(listener != null)
				listener.onEventNotified(END_REFUND, NotificationType.LOG_MESSAGE);
		}

		return ePayTransResponse;
	}

	@Override
	public TransactionResponse adjustTips(TransactionRequest transRequest) throws ElectronicPaymentException {
		TransactionResponse ePayTransResponse = null;
		try {
			if(listener != null)
				listener.onEventNotified(STARTING_ADJUST, NotificationType.LOG_MESSAGE);

			BACCredomaticFacade facade;
			CLSWSResponseData adjustResponse;
			CLSAutenticationHeader header = new CLSAutenticationHeader();
			header.userName = userName;
			header.password = password;
			
			CLSWSRequestData requestData = new CLSWSRequestData();
			// An ADJUST identifies the original sale the same way as a refund and also resends the
			// amounts.
			requestData.transactionType = TransactionTypes.ADJUST.name();
			if(isHonduras())
				requestData.terminalId = terminalId;
			else
				requestData.terminalId = transRequest.getSpecialPaymentMethod();
			requestData.authorizationNumber = transRequest.getAuthorizationId();
			requestData.referenceNumber = transRequest.getTransactionId();
			requestData.systemTraceNumber = transRequest.getSystemTraceNumber();

			// As in sale, the total sent includes the tip. For example, 100.00 plus a 15.00 tip
			// sends 115.00.
			double totalAmount = transRequest.getTotalAmount() + transRequest.getTipAmount();
			double tipAmount = transRequest.getTipAmount();
			double taxAmount = transRequest.getTaxAmount();
			requestData.totalAmount = totalAmount;
			requestData.tipAmount = tipAmount;
			if(!isCostaRica())
				requestData.taxAmount = taxAmount;
			
			if(listener != null)
				listener.onEventNotified(STARTING_ADJUST, NotificationType.WAIT_NOTIFICATION);

			facade = new BACCredomaticFacade(gatewayName);
			adjustResponse = facade.executeTransaction(header, requestData);

			if (listener != null)
				listener.onEventNotified(RESPONSE_CODE + ": " + adjustResponse.responseCode, NotificationType.LOG_MESSAGE);

			if(!validateTransaction(adjustResponse.responseCode))
				throw new ElectronicPaymentException(adjustResponse.responseCode + "-" + adjustResponse.responseCodeDescription);

			ePayTransResponse = fillAdjustTransactionResponse(transRequest, adjustResponse);
		}catch(ElectronicPaymentException epe){
			throw new ElectronicPaymentException(ELECTRONIC_PAYMENT_ERROR + ": " + epe.getMessage());
		}catch(SocketTimeoutException ste){
			throw new ElectronicPaymentException(WEBSERVICE_COMMUNICATION_ERROR + ": " + ste.getMessage());
		}catch(SoapException se){
			throw new ElectronicPaymentException(WEBSERVICE_COMMUNICATION_ERROR + ": " + se.getMessage());
		}catch(Exception e){
			throw new ElectronicPaymentException(UNKNOWN_ERROR + e.getClass() + ": " + e.getMessage());
		}finally{
			if(listener != null)
				listener.onEventNotified(END_ADJUST, NotificationType.LOG_MESSAGE);
		}

		return ePayTransResponse;
	}

	@Override
	public TransactionResponse batchClose(TransactionRequest transRequest) throws ElectronicPaymentException {
		TransactionResponse ePayResponse = null;
		
		try {
			if(listener != null)
				listener.onEventNotified(STARTING_CLOSE_BATCH, NotificationType.LOG_MESSAGE);

			// isHonduras() closes only the configured terminal, so the result list holds exactly
			// one entry.
			if(isHonduras()){
				ePayResponse = new TransactionResponse();
				GatewayBatchCloseResponse gatewayBatchCloseResponse = performBatchCloseForTerminal(terminalId);
				ePayResponse.getBatchCloseResults().add(gatewayBatchCloseResponse);
			}else{
				ePayResponse = new TransactionResponse();
				// Otherwise one settlement is sent per table entry whose terminal id is non-blank,
				// in the table's iteration order. Each entry adds one result.
				PaymentMethodsByCurrency paymentMethodsByCurrency = getSpecialPaymentMethods();
				for(Currency currency : paymentMethodsByCurrency.keySet()){
					PaymentMethodsByCurrency.PaymentMethods paymentMethods = paymentMethodsByCurrency.get(currency);
					for(String paymentMethodName : paymentMethods.keySet()){
						// This local shadows the terminalId field inside the loop.
						String terminalId = paymentMethods.get(paymentMethodName);
						if(terminalId != null && terminalId.trim().length() > 0){
							GatewayBatchCloseResponse gatewayBatchCloseResponse = performBatchCloseForTerminal(terminalId);
							ePayResponse.getBatchCloseResults().add(gatewayBatchCloseResponse);
						}
					}
				}
			}
		}catch(ElectronicPaymentException epe){
			throw new ElectronicPaymentException(ELECTRONIC_PAYMENT_ERROR + ": " + epe.getMessage());
		}catch(SocketTimeoutException ste){
			throw new ElectronicPaymentException(WEBSERVICE_COMMUNICATION_ERROR + ": " + ste.getMessage());
		}catch(SoapException se){
			throw new ElectronicPaymentException(WEBSERVICE_COMMUNICATION_ERROR + ": " + se.getMessage());
		}catch(Exception e){
			throw new ElectronicPaymentException(UNKNOWN_ERROR + e.getClass() + ": " + e.getMessage());
		}finally{
			if(listener != null)
				listener.onEventNotified(END_CLOSE_BATCH, NotificationType.LOG_MESSAGE);
		}

		return ePayResponse;
	}

	/**
	 * Sends one BATCH_SETTLEMENT for the given terminal and returns its outcome. An accepted code
	 * gives canBeClosed true, and code "21" gives canBeClosed false with a message naming the
	 * terminal. Every other code throws.
	 */
	private GatewayBatchCloseResponse performBatchCloseForTerminal(String terminalId) throws Exception{
		GatewayBatchCloseResponse gatewayBatchCloseResponse = null;

		BACCredomaticFacade facade;
		CLSWSResponseData batchCloseResponse;

		CLSAutenticationHeader header = new CLSAutenticationHeader();
		header.userName = userName;
		header.password = password;
		
		CLSWSRequestData requestData = new CLSWSRequestData();
		requestData.transactionType = TransactionTypes.BATCH_SETTLEMENT.name();
		requestData.terminalId = terminalId;

		if(listener != null)
			listener.onEventNotified(CLOSING_BATCH, NotificationType.WAIT_NOTIFICATION);

		facade = new BACCredomaticFacade(gatewayName);
		batchCloseResponse = facade.executeTransaction(header, requestData);

		if (listener != null)
			listener.onEventNotified(RESPONSE_CODE + ": " + batchCloseResponse.responseCode, NotificationType.LOG_MESSAGE);

		gatewayBatchCloseResponse = new GatewayBatchCloseResponse();
		
		if(validateTransaction(batchCloseResponse.responseCode)){
			if(listener != null)
				listener.onEventNotified(BATCH_CLOSED, NotificationType.LOG_MESSAGE);

			gatewayBatchCloseResponse.canBeClosed = true;
			gatewayBatchCloseResponse.message = BATCH_CLOSED;
			gatewayBatchCloseResponse.terminalId = terminalId;
			// The host's authorizationNumber becomes the batch reference. salesAmount is read as
			// an integer with two implied decimals, so 150075 becomes 1500.75.
			gatewayBatchCloseResponse.batchReferenceNumber = batchCloseResponse.authorizationNumber;
			gatewayBatchCloseResponse.batchTotalAmount = getResponseFormattedAmount(batchCloseResponse.salesAmount);
		}else{
			// Code "21" is reported back to the caller instead of failing the whole batch close.
			if(batchCloseResponse.responseCode.equals("21")){
				gatewayBatchCloseResponse.canBeClosed = false;
				gatewayBatchCloseResponse.message = MsgCloud.getMessage("Terminal") + ": " + terminalId + ". " + batchCloseResponse.responseCodeDescription;
			}else
				throw new ElectronicPaymentException(batchCloseResponse.responseCode + "-" + batchCloseResponse.responseCodeDescription);
		}
		return gatewayBatchCloseResponse;
	}


	@Override
	public TransactionResponse performReversion(TransactionRequest request) throws ElectronicPaymentException {
		TransactionResponse reversionResult;
		try{
			if(listener != null)
				listener.onEventNotified(BAD_SALE_RESPONSE_REVERSING_IT, NotificationType.WAIT_NOTIFICATION);
		
			if(listener != null)
				listener.onEventNotified(REVERSING_LAST_OPERATION, NotificationType.LOG_MESSAGE);
		
			// isHonduras() reverses on the configured terminal. Other configurations use the
			// terminal recorded by the last failed sale.
			if(isHonduras())
				reversionResult = performReversionForTerminal(terminalId, request.getLastTransactionId());
			else{
				// The lock is held across the network call, so a sale recording a new failed
				// terminal waits until this reversion finishes.
				synchronized (this) {
					if(lastPaymentTerminalId != null)
						reversionResult = performReversionForTerminal(lastPaymentTerminalId, request.getLastTransactionId());
					else{
						// With no recorded terminal, the result reports success without contacting
						// the host.
						reversionResult = new TransactionResponse();
						reversionResult.setTransactionReversed(true);
						reversionResult.setTransactionReversedMessage(REVERSION_COMPLETED);
					}
				}
			}
		}catch(SocketTimeoutException e){
			// Every failure becomes reversed=false with the retry message instead of an exception,
			// so callers learn the outcome from the flag.
			reversionResult = new TransactionResponse();
			reversionResult.setTransactionType(TransactionType.Reverse.name());
			reversionResult.setTransactionReversed(false);
			reversionResult.setTransactionReversedMessage(REVERSION_FAILED_RETRY_IT);
		}catch(SoapException e){
			reversionResult = new TransactionResponse();
			reversionResult.setTransactionType(TransactionType.Reverse.name());
			reversionResult.setTransactionReversed(false);
			reversionResult.setTransactionReversedMessage(REVERSION_FAILED_RETRY_IT);
		}catch(Exception e){
			reversionResult = new TransactionResponse();
			reversionResult.setTransactionType(TransactionType.Reverse.name());
			reversionResult.setTransactionReversed(false);
			reversionResult.setTransactionReversedMessage(REVERSION_FAILED_RETRY_IT);
		}finally{
			if(listener != null)
				listener.onEventNotified(REVERSE_FINISHED, NotificationType.LOG_MESSAGE);
		}
		return reversionResult;
	}


	/**
	 * Sends a REVERSE with the transaction id in the invoice field. The reversed flag follows
	 * validateTransaction, and exceptions propagate to performReversion.
	 */
	private TransactionResponse performReversionForTerminal(String terminalId, String transactionIdToReverse) throws Exception{
		BACCredomaticFacade facade;
		CLSWSResponseData reverseResponse;
		
		CLSAutenticationHeader header = new CLSAutenticationHeader();
		header.userName = userName;
		header.password = password;
		
		CLSWSRequestData requestData = new CLSWSRequestData();
		requestData.transactionType = TransactionTypes.REVERSE.name();
		requestData.terminalId = terminalId;
		requestData.invoice = transactionIdToReverse;
		facade = new BACCredomaticFacade(gatewayName);
		reverseResponse = facade.executeTransaction(header, requestData);

		TransactionResponse reversionResult = new TransactionResponse();
		reversionResult.setTransactionType(TransactionType.Reverse.name());
		if (validateTransaction(reverseResponse.responseCode)) {
			reversionResult.setTransactionReversed(true);
			reversionResult.setTransactionReversedMessage(REVERSION_COMPLETED);
		}else{
			reversionResult.setTransactionReversed(false);
			reversionResult.setTransactionReversedMessage(REVERSION_FAILED_RETRY_IT);
		}
		return reversionResult;
	}

	private boolean isCardReaderPluggedIn(){
		return true;
	}
	
	// Splits the reader's encrypted block into the hex track data and the hex KSN
	public static String[] getTrackDataAndKNS(byte[] data) {
		// Bytes 0 and 1 are skipped. Bytes 2, 3 and 4 give the three track lengths, read unsigned
		// through the 0xFF mask.
		int i = 2;
		int track1Len = data[i++] & 0xFF;
		int track2Len = data[i++] & 0xFF;
		int track3Len = data[i++] & 0xFF;

		// Moves i past the three tracks. For example, lengths 10, 20 and 0 leave i at 5 + 30 = 35.
		i += track1Len > 0? track1Len: 0;
		i += track2Len > 0? track2Len: 0;
		i += track3Len > 0? track3Len: 0;
		
		String[] trackDataAndKNS = new String[2];
		
		// When tracks 1 and 2 are both empty, both entries stay null, and startCardReading then
		// sends nothing to the listener.
		if (track1Len + track2Len > 0) {
			// The encrypted block runs from i up to 50 bytes before the end. With a 200-byte array
			// and i = 35, it is 115 bytes and ends at 150.
			byte[] encData = new byte[data.length - i - 50];
			System.arraycopy(data, i, encData, 0, encData.length);
			i += encData.length;
			trackDataAndKNS[0] = Base16.byteArrayToHexStringCredomatic(encData);
			// Skipping 40 more bytes leaves i at data.length - 10 (190 in the example), so the
			// second entry is the hex of the final ten bytes.
			i += 40;

			byte[] knsData = new byte[10];
			System.arraycopy(data, i, knsData, 0, knsData.length);
			i += knsData.length;
			trackDataAndKNS[1] = Base16.byteArrayToHexStringCredomatic(knsData);
		}
		return trackDataAndKNS;
	}

	@Override
	public boolean isInitialized(){
		// True only while startCardReading holds a reader.
		return audioReader != null && isCardReaderPluggedIn();
	}

	@Override
	public List<TenderType> getSupportedTenderType() {
		List<TenderType> tenderType = new ArrayList<TenderType>();
		// Credit is always offered; debit is added unless isCostaRica().
		tenderType.add(TenderType.CREDIT);
		
		if(!isCostaRica())
			tenderType.add(TenderType.DEBIT);
		return tenderType;
	}

	@Override
	public Gateway getGateway() {
		// Null and every name other than the CR one map to the default gateway.
		if(gatewayName != null && gatewayName.equals(Gateway.BACCredomaticCR.getName()))
			return Gateway.BACCredomaticCR;
		else
			return Gateway.BACCredomatic;
	}

	@Override
	public boolean supportsNegativeSales() {
		return false;
	}

	@Override
	public boolean supportsTipAdjustment() {
		// Only isCostaRica() reads the configured flags; other configurations always support tip
		// adjustment and manual entry.
		if(isCostaRica())
			return canAdjustTips;
		else
			return true;
	}

	@Override
	public boolean supportsManualCardInput() {
		if(isCostaRica())
			return supportsManualCardInput;
		else
			return true;
	}
	
	@Override
	public boolean supportsCancel() {
		return false;
	}

	@Override
	public boolean supportsBatchClose() {
		return true;
	}

	@Override
	public boolean needExternalCardInput() {
		return true;
	}

	@Override
	public boolean supportsPartialRefund() {
		return false;
	}

	@Override
	public boolean supportsSearchTransaction() {
		return false;
	}

	@Override
	public boolean supportsReversion() {
		return true;
	}

	@Override
	public boolean managesCashTaxFree() {
		return false;
	}

	@Override
	public boolean needSpecialPaymentMethodsSelection() {
		// Only configurations outside isHonduras() need a plan choice, because the chosen plan
		// supplies the terminal id.
		return !isHonduras();
	}

	@Override
	public PaymentMethodsByCurrency getSpecialPaymentMethods() {
		// Returns null unless isCostaRica(). When isCostaRica(), both the CRC and USD entries are
		// present, even if one ends up empty.
		PaymentMethodsByCurrency allPaymentMethodsByCurrency = null;

		if(isCostaRica()){
			allPaymentMethodsByCurrency = new PaymentMethodsByCurrency();
		
			PaymentMethodsByCurrency.PaymentMethods paymentMethods = new PaymentMethodsByCurrency.PaymentMethods();
			// The currency entry is stored before it is filled. The table keeps this map object,
			// so the puts below still land in it.
			allPaymentMethodsByCurrency.put(Currency.CRC, paymentMethods);
			
			// Null or blank terminal ids are left out, so that plan never appears for selection or
			// batch close.
			if(bacColonesCreditCard != null && bacColonesCreditCard.trim().length() > 0){
				paymentMethods.put(CREDIT_CARD, bacColonesCreditCard);
			}
			
			if(bacColonesTasaCeroTresMeses != null && bacColonesTasaCeroTresMeses.trim().length() > 0){
				paymentMethods.put(NO_COMMISSION_3_MONTHS, bacColonesTasaCeroTresMeses);
			}
			
			if(bacColonesTasaCeroSeisMeses != null && bacColonesTasaCeroSeisMeses.trim().length() > 0){
				paymentMethods.put(NO_COMMISSION_6_MONTHS, bacColonesTasaCeroSeisMeses);
			}
			
			if(bacColonesTasaCeroDiezMeses != null && bacColonesTasaCeroDiezMeses.trim().length() > 0){
				paymentMethods.put(NO_COMMISSION_10_MONTHS, bacColonesTasaCeroDiezMeses);
			}
			
			if(bacColonesTasaCeroDoceMeses != null && bacColonesTasaCeroDoceMeses.trim().length() > 0){
				paymentMethods.put(NO_COMMISSION_12_MONTHS, bacColonesTasaCeroDoceMeses);
			}
			
			if(bacColonesMinicuotaDoceMeses != null && bacColonesMinicuotaDoceMeses.trim().length() > 0){
				paymentMethods.put(WITH_COMMISSION_12_MONTHS, bacColonesMinicuotaDoceMeses);
			}
			
			if(bacColonesMinicuotaDieciochoMeses != null && bacColonesMinicuotaDieciochoMeses.trim().length() > 0){
				paymentMethods.put(WITH_COMMISSION_18_MONTHS, bacColonesMinicuotaDieciochoMeses);
			}
			
			if(bacColonesMinicuotaVeinticuatroMeses != null && bacColonesMinicuotaVeinticuatroMeses.trim().length() > 0){
				paymentMethods.put(WITH_COMMISSION_24_MONTHS, bacColonesMinicuotaVeinticuatroMeses);
			}
			
			if(bacColonesMinicuotaTreintaiseisMeses != null && bacColonesMinicuotaTreintaiseisMeses.trim().length() > 0){
				paymentMethods.put(WITH_COMMISSION_36_MONTHS, bacColonesMinicuotaTreintaiseisMeses);
			}
			
			if(bacColonesGanePremios != null && bacColonesGanePremios.trim().length() > 0){
				paymentMethods.put(WIN_PRIZES, bacColonesGanePremios);
			}
			
			// The variable is reused for a fresh USD map; the CRC map stays stored under its key.
			paymentMethods = new PaymentMethodsByCurrency.PaymentMethods();
			allPaymentMethodsByCurrency.put(Currency.USD, paymentMethods);
			
			if(bacDollarsCreditCard != null && bacDollarsCreditCard.trim().length() > 0){
				paymentMethods.put(CREDIT_CARD, bacDollarsCreditCard);
			}
			
			if(bacDollarsTasaCeroTresMeses != null && bacDollarsTasaCeroTresMeses.trim().length() > 0){
				paymentMethods.put(NO_COMMISSION_3_MONTHS, bacDollarsTasaCeroTresMeses);
			}
			
			if(bacDollarsTasaCeroSeisMeses != null && bacDollarsTasaCeroSeisMeses.trim().length() > 0){
				paymentMethods.put(NO_COMMISSION_6_MONTHS, bacDollarsTasaCeroSeisMeses);
			}
			
			if(bacDollarsTasaCeroDiezMeses != null && bacDollarsTasaCeroDiezMeses.trim().length() > 0){
				paymentMethods.put(NO_COMMISSION_10_MONTHS, bacDollarsTasaCeroDiezMeses);
			}
			
			if(bacDollarsTasaCeroDoceMeses != null && bacDollarsTasaCeroDoceMeses.trim().length() > 0){
				paymentMethods.put(NO_COMMISSION_12_MONTHS, bacDollarsTasaCeroDoceMeses);
			}
			
			if(bacDollarsMinicuotaDoceMeses != null && bacDollarsMinicuotaDoceMeses.trim().length() > 0){
				paymentMethods.put(WITH_COMMISSION_12_MONTHS, bacDollarsMinicuotaDoceMeses);
			}
			
			if(bacDollarsMinicuotaDieciochoMeses != null && bacDollarsMinicuotaDieciochoMeses.trim().length() > 0){
				paymentMethods.put(WITH_COMMISSION_18_MONTHS, bacDollarsMinicuotaDieciochoMeses);
			}
			
			if(bacDollarsMinicuotaVeinticuatroMeses != null && bacDollarsMinicuotaVeinticuatroMeses.trim().length() > 0){
				paymentMethods.put(WITH_COMMISSION_24_MONTHS, bacDollarsMinicuotaVeinticuatroMeses);
			}
			
			if(bacDollarsMinicuotaTreintaiseisMeses != null && bacDollarsMinicuotaTreintaiseisMeses.trim().length() > 0){
				paymentMethods.put(WITH_COMMISSION_36_MONTHS, bacDollarsMinicuotaTreintaiseisMeses);
			}
			
			if(bacDollarsGanePremios != null && bacDollarsGanePremios.trim().length() > 0){
				paymentMethods.put(WIN_PRIZES, bacDollarsGanePremios);
			}
		}
		return allPaymentMethodsByCurrency;
	}



	@Override
	public boolean managesCardInput() {
		return true;
	}

	@Override
	public void startCardReading() {
		AudioReader.CardInfo cardInfo = null;
		AudioReader.FinancialCard creditCard = null;

		try {
			// Clears any stop request left over from an earlier session before waiting begins.
			synchronized (this) {
				stopCardReading = false;
			}
			if(isCardReaderPluggedIn()){
				// The reader is stored in the static field so stopCardReading and close can reach
				// it from another thread.
				audioReader = AudioReaderManager.getReader(context);
				audioReader.powerOn();
				
				audioReader.setMagneticCardMode(3, 1, 1, 1);
				audioReader.setMagneticCardMaskMode(true, 6, 4);

				// Card type 0 means the swipe could not be recognized; keep waiting
				while (cardInfo == null || cardInfo.cardType == 0) {
					try {
						// The wait holds no lock, so stopCardReading and the sale's error handling
						// never wait for it. stopCardReading sets the flag before it calls cancel()
						// to break a wait that is already running; a wait that starts in between
						// ends at its timeout and then sees the flag.
						if (!stopCardReading) {
							cardInfo = audioReader.waitForCard(10000);
						}else{
							cardInfo = null;
							break;
						}
					} catch (AudioReaderException e) {
						// A reader error discards the attempt and retries after 50 ms instead of
						// ending the session.
						cardInfo = null;
						try {
							Thread.sleep(50);
						} catch (InterruptedException ie) {
						}
					}
				}

				// cardInfo is non-null here only when the loop ended on a recognized card; a stop
				// request leaves it null.
				if (cardInfo != null) {
					// The listener is used here without a null check, so it must be set before
					// reading starts.
					listener.onEventNotified(PROCESSING_CARD, NotificationType.WAIT_NOTIFICATION);

					creditCard = audioReader.getFinancialCardData();
					// The first byte shifted right by three must equal 3. Only first bytes 0x18 to
					// 0x1F match, and a byte with its top bit set sign-extends and never does.
					int ecryptionType = creditCard.data[0] >>> 3;
					if (ecryptionType == 3) {
						// The first byte is dropped so getTrackDataAndKNS sees its length bytes at
						// offsets 2 to 4.
						byte[] encData = new byte[creditCard.data.length - 1];
						System.arraycopy(creditCard.data, 1, encData, 0, encData.length);

						String[] encryptedDataAndKSN = BACCredomatic.getTrackDataAndKNS(encData);

						if (encryptedDataAndKSN[0] != null && encryptedDataAndKSN[1] != null) {

							if (listener != null)
								listener.onCardDataReaded(encryptedDataAndKSN[0], encryptedDataAndKSN[1]);
						}
					}
				}
				// Releases the reader on the normal path. The finally block repeats this on the
				// error path and skips it once the field is null.
				if(audioReader != null){
					try{
						audioReader.powerOff();
						audioReader.stop();
						audioReader.close();
						audioReader = null;
					}catch(Exception e1){}
				}
			}else{
				listener.onEventNotified(CARD_READER_NOT_CONNECTED, NotificationType.MESSAGE_NOTIFICATION);
			}
		} catch (Exception e) {
			// Failures are reported to the listener as a message, not thrown.
			listener.onEventNotified(PROCESSING_CARD_ERROR + ". " + e.getClass() + ": " +
										e.getMessage(), NotificationType.MESSAGE_NOTIFICATION);
		} finally {
			if(audioReader != null){
				try{
					audioReader.powerOff();
					audioReader.stop();
					audioReader.close();
					audioReader = null;
				}catch(Exception e1){}
			}
		}
	}

	@Override
	public void stopCardReading() {
		synchronized (this) {
			// The flag is set before cancel() so a wait that cancel() breaks sees it when the loop
			// re-checks.
			stopCardReading = true;
		}
		try {
			// With no reader held, the exception from this call is swallowed, so the only effect
			// is the flag, which the next startCardReading clears.
			audioReader.cancel();
		} catch (Exception e) {
		}
	}

	@Override
	public void disableTransparentLogin(ElectronicPaymentConfiguration config) throws ElectronicPaymentException {
		// Transparent login is refused in both directions.
		throw new ElectronicPaymentException("OPERACIÓN NO SOPORTADA");
	}

	@Override
	public void requestTransparentLoginAccess(ElectronicPaymentConfiguration config) throws ElectronicPaymentException {
		throw new ElectronicPaymentException("OPERACIÓN NO SOPORTADA");
	}

	/**
	 * Does nothing; supportsCancel reports false.
	 */
	@Override
	public void cancel() {

	}


	private boolean validateTransaction(String responseCode){
		// A null code fails. "08" passes like "00", and sale marks it as requiring customer
		// authentication.
		return responseCode != null && (responseCode.equals("00") || responseCode.equals("08"));
	}

	private TransactionResponse fillSaleTransactionResponse(TransactionRequest transRequest, CLSWSResponseData transResponse){
		TransactionResponse ePayResponse = new TransactionResponse();

		if(transResponse != null){
			ePayResponse.setTransactionType(TransactionType.Sale.name());
			
			// True only for "08", the second code validateTransaction accepts.
			ePayResponse.setCustomerAuthenticationRequired(transResponse.responseCode.equals("08"));
			
			ePayResponse.setAuthorizationId(transResponse.authorizationNumber);
			ePayResponse.setTransactionId(transResponse.referenceNumber);
			ePayResponse.setSystemTraceNumber(transResponse.systemTraceNumber);
			
			// isCostaRica() sets the special payment method here, and the non-Honduras branch
			// below sets the same value again.
			if(isCostaRica())
				ePayResponse.setSpecialPaymentMethod(transRequest.getSpecialPaymentMethod());
			
			ePayResponse.setInvoiceNumber(transResponse.invoice);
			if(isHonduras())
				ePayResponse.setTerminalNumber(terminalId);
			else{
				ePayResponse.setTerminalNumber(transRequest.getSpecialPaymentMethod());
				ePayResponse.setSpecialPaymentMethod(transRequest.getSpecialPaymentMethod());
			}

			ePayResponse.setTransactionDate(getDateFormatted(transResponse.hostDate));		
			ePayResponse.setTransactionTime(getTimeFormatted(transResponse.hostTime));
			ePayResponse.setCardHolder(transResponse.clientName);
			ePayResponse.setCardNumber(transResponse.maskedCard);
			
			double tipAmount = transRequest.getTipAmount();
			double taxAmount = transRequest.getTaxAmount();
			// The host's taxDiscount uses two implied decimals. For example, total 113.00, tip
			// 10.00, tax 13.00 and taxDiscount 200 give discount 2.00, total 121.00 and subtotal
			// 100.00.
			double discountAmount = getResponseFormattedAmount(transResponse.taxDiscount);
			double totalTransaction = (transRequest.getTotalAmount() + tipAmount) - discountAmount;
			double subtotal = transRequest.getTotalAmount() - taxAmount;
			
			// Tax and discount lines are filled only for isHonduras().
			if(isHonduras()){
				ePayResponse.setTax(getFormattedAmount(taxAmount));
				ePayResponse.setDiscount(getFormattedAmount(discountAmount));
			}
			
			ePayResponse.setSubtotal(getFormattedAmount(subtotal));
			ePayResponse.setTip(getFormattedAmount(tipAmount));
			ePayResponse.setTotalAmount(getFormattedAmount(totalTransaction));
		}
		return ePayResponse;
	}

	private TransactionResponse fillRefundTransactionResponse(TransactionRequest transRequest, CLSWSResponseData transResponse){
		TransactionResponse ePayResponse = new TransactionResponse();

		if(transResponse != null){
			ePayResponse.setTransactionType(TransactionType.Return.name());
			ePayResponse.setAuthorizationId(transResponse.authorizationNumber);
			ePayResponse.setTransactionId(transResponse.referenceNumber);
			ePayResponse.setSystemTraceNumber(transResponse.systemTraceNumber);

			ePayResponse.setInvoiceNumber(transResponse.invoice);
			if(isHonduras())
				ePayResponse.setTerminalNumber(terminalId);
			else{
				ePayResponse.setTerminalNumber(transRequest.getSpecialPaymentMethod());
				ePayResponse.setSpecialPaymentMethod(transRequest.getSpecialPaymentMethod());
			}

			ePayResponse.setCardHolder(transResponse.clientName);
			ePayResponse.setCardNumber(transResponse.maskedCard);
			// This host-based total is overwritten below by the request total minus the original
			// discount, which is the value callers see.
			ePayResponse.setTotalAmount(getFormattedAmount(getResponseFormattedAmount(transResponse.salesAmount)));
			ePayResponse.setTransactionDate(getDateFormatted(transResponse.hostDate));
			ePayResponse.setTransactionTime(getTimeFormatted(transResponse.hostTime));
			
			double originalTransactionDiscount = transRequest.getDiscount();
			double totalTransaction = transRequest.getTotalAmount();
			
			ePayResponse.setDiscount(getFormattedAmount(originalTransactionDiscount));
			ePayResponse.setTotalAmount(getFormattedAmount(totalTransaction - originalTransactionDiscount));
		}
		return ePayResponse;
	}

	private TransactionResponse fillAdjustTransactionResponse(TransactionRequest transRequest, CLSWSResponseData transResponse){
		TransactionResponse ePayResponse = new TransactionResponse();

		if(transResponse != null){
			ePayResponse.setTransactionType(TransactionType.AdjustTips.name());
			ePayResponse.setAuthorizationId(transResponse.authorizationNumber);
			ePayResponse.setTransactionId(transResponse.referenceNumber);
			ePayResponse.setSystemTraceNumber(transResponse.systemTraceNumber);

			ePayResponse.setInvoiceNumber(transResponse.invoice);
			if(isHonduras())
				ePayResponse.setTerminalNumber(terminalId);
			else{
				ePayResponse.setTerminalNumber(transRequest.getSpecialPaymentMethod());
				ePayResponse.setSpecialPaymentMethod(transRequest.getSpecialPaymentMethod());
			}
			
			ePayResponse.setTransactionDate(getDateFormatted(transResponse.hostDate));
			ePayResponse.setTransactionTime(getTimeFormatted(transResponse.hostTime));
			
			double taxAmount = transRequest.getTaxAmount();
			double totalTransaction = transRequest.getTotalAmount();
			double tipAmount = transRequest.getTipAmount();
			double originalTransactionDiscount = transRequest.getDiscount();
			
			if(isHonduras()){
				ePayResponse.setTax(getFormattedAmount(taxAmount));
				ePayResponse.setDiscount(getFormattedAmount(originalTransactionDiscount));
			}
			
			// For example, total 113.00, tax 13.00, tip 10.00 and discount 2.00 give subtotal
			// 100.00 and total 121.00.
			ePayResponse.setSubtotal(getFormattedAmount(totalTransaction - taxAmount));
			ePayResponse.setTip(getFormattedAmount(tipAmount));
			ePayResponse.setTotalAmount(getFormattedAmount(totalTransaction + tipAmount - originalTransactionDiscount));
		}
		return ePayResponse;
	}

	private String getFormattedAmount(double amount){
		return amountFormatter.format(amount);
	}

	private double getResponseFormattedAmount(int amount){
		// Pads to at least three digits and puts a dot before the last two. So 5 becomes "005" and
		// then "0.05", and 12345 becomes "123.45"; a string that does not parse yields 0.0.
		String amountStr = String.valueOf(amount);
		if(amountStr != null && amountStr.length() < 3){
			StringBuilder amountStrBuilder = new StringBuilder();
			for(int i = amountStr.length(); i < 3; i++){
				amountStrBuilder.append("0");
			}
			amountStrBuilder.append(amountStr);
			amountStr = amountStrBuilder.toString();
		}
		
		String doubleValueStr = amountStr.substring(0, amountStr.length()-2) + "." + amountStr.substring(amountStr.length()-2, amountStr.length());

		double d = 0.0;
		try{ d = Double.parseDouble(doubleValueStr); }catch(NumberFormatException nfe){}
		return d;
	}

	private String getDateFormatted(String hostDate){
		String dateFormatted = "";
		// Anything other than an eight-character string yields "". Characters 0-1 become the month
		// abbreviation, 2-3 the day and 6-7 the two-digit year, giving "Mmm dd, yy".
		if(hostDate != null && hostDate.length() == 8){
			String monthStr = getMonthLit(hostDate.substring(0, 2));
			String dayStr = hostDate.substring(2, 4);
			String yearStr = hostDate.substring(6, 8);
			dateFormatted = monthStr + " " + dayStr + ", " + yearStr;
		}
		return dateFormatted;
	}

	private String getMonthLit(String monthNum){
		String monthLit = "";
		// Only "01" to "12" map to an abbreviation; any other input, including null, gives "".
		if(monthNum != null && monthNum.length() == 2){
			if(monthNum.equals("01")) monthLit = "Ene";
			else if(monthNum.equals("02")) monthLit = "Feb";
			else if(monthNum.equals("03")) monthLit = "Mar";
			else if(monthNum.equals("04")) monthLit = "Abr";
			else if(monthNum.equals("05")) monthLit = "May";
			else if(monthNum.equals("06")) monthLit = "Jun";
			else if(monthNum.equals("07")) monthLit = "Jul";
			else if(monthNum.equals("08")) monthLit = "Ago";
			else if(monthNum.equals("09")) monthLit = "Sep";
			else if(monthNum.equals("10")) monthLit = "Oct";
			else if(monthNum.equals("11")) monthLit = "Nov";
			else if(monthNum.equals("12")) monthLit = "Dic";
		}
		return monthLit;
	}

	private String getTimeFormatted(String hostTime){
		String timeFormatted = "";
		// Only a six-character value is split into two-character pieces joined by colons; anything
		// else yields "".
		if(hostTime != null && hostTime.length() == 6){
			String[] timeUnitsSplited = StringUtils.splitByLength(hostTime, 2);
			timeFormatted = timeUnitsSplited[0] + ":" + timeUnitsSplited[1] + ":" + timeUnitsSplited[2];
		}
		return timeFormatted;
	}

	@Override
	public void close() {
		// The reader is closed but the static field keeps its reference.
		if (audioReader != null)
			audioReader.close();
	}
	
	private boolean isCostaRica(){
		// Exact match on the CR name; null is never isCostaRica().
		return gatewayName != null && gatewayName.equals(Gateway.BACCredomaticCR.getName());
	}
	
	private boolean isHonduras(){
		// Null or the default name. A name matching neither helper takes the non-Honduras branches
		// elsewhere, and getSpecialPaymentMethods returns null for it.
		return gatewayName == null || gatewayName.equals(Gateway.BACCredomatic.getName());
	}

	@Override
	public TransactionResponse searchTransaction(TransactionRequest request) throws ElectronicPaymentException {
		// These five operations always throw NOT_SUPPORTED_OPERATION.
		throw new ElectronicPaymentException(NOT_SUPPORTED_OPERATION);
	}

	@Override
	public TransactionResponse perfomVoid(TransactionRequest request) throws ElectronicPaymentException {
		throw new ElectronicPaymentException(NOT_SUPPORTED_OPERATION);
	}

	@Override
	public TransactionResponse preAuthorization(TransactionRequest request) throws ElectronicPaymentException {
		throw new ElectronicPaymentException(NOT_SUPPORTED_OPERATION);
	}

	@Override
	public TransactionResponse postAuthorization(TransactionRequest request) throws ElectronicPaymentException {
		throw new ElectronicPaymentException(NOT_SUPPORTED_OPERATION);
	}

	@Override
	public TransactionResponse performCashTaxFree(TransactionRequest request) throws ElectronicPaymentException {
		throw new ElectronicPaymentException(NOT_SUPPORTED_OPERATION);
	}
}
