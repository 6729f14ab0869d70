/*
 * Connects the point-of-sale payment plugin interface to a remote card gateway reached through a
 * web-service facade. setConfiguration must run first, because it builds the number formatter, the
 * facade and the security token that every gateway call then reuses. The sale, refund and
 * tip-adjust paths share one shape: a builder turns the caller's TransactionRequest into a gateway
 * request object, the facade sends it, and the result code picks between filling a
 * TransactionResponse and throwing ElectronicPaymentException. Void, batch close and search follow
 * the same flow with their own calls, and any operation the gateway lacks throws "Operation not
 * supported".
 */
package icg.android.devices.gateway;

import icg.android.devices.gateway.webservice.facades.USAEPayFacade;
import icg.android.devices.gateway.webservice.soap.SoapException;
import icg.android.devices.gateway.webservice.usaepayment.entities.CreditCardData;
import icg.android.devices.gateway.webservice.usaepayment.entities.SearchParam;
import icg.android.devices.gateway.webservice.usaepayment.entities.SearchParamArray;
import icg.android.devices.gateway.webservice.usaepayment.entities.TransactionDetail;
import icg.android.devices.gateway.webservice.usaepayment.entities.TransactionObject;
import icg.android.devices.gateway.webservice.usaepayment.entities.TransactionRequestObject;
import icg.android.devices.gateway.webservice.usaepayment.entities.TransactionSearchResult;
import icg.android.devices.gateway.webservice.usaepayment.entities.UeHash;
import icg.android.devices.gateway.webservice.usaepayment.entities.UeSecurityToken;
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

import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class USAEPayment implements IElectronicPaymentGateway {

    /**
     * Built in setConfiguration with the US locale and the pattern "0.00", so every amount in a
     * response carries two decimals and a dot separator; for example 12.5 becomes "12.50".
     */
    private DecimalFormat df;
    /**
     * Created from the configured environment in setConfiguration and used by every gateway call,
     * so calling any of them before configuration throws NullPointerException.
     */
    private USAEPayFacade ePaymentFacade;
    /**
     * Called without a null check in sale, refund, batchClose, adjustTips and perfomVoid, so a
     * listener must be set before any of them runs.
     */
    private IElectronicPaymentGatewayListener listener;
    /**
     * Built once per setConfiguration and sent unchanged with every request; its pin hash is
     * seeded with the time at which the token was built, not the time of each call.
     */
    private UeSecurityToken token;
    /**
     * Reported by isInitialized(); set only by initialize() and never reset, including by close().
     */
    private boolean isInitialized = false;
    
    private static final String TRANSACTION_SUCCESSFULLY = "Transaction completed successfully";
    private static final String CLOSING_BATCH = "Closing batch";
    private static final String BATCH_CLOSED = "Batch closed";
    private static final String VOIDING_TRANSACTION = "Voiding transaction";
    private static final String TRANSACTION_VOIDED = "Transaction voided";
    private static final String ERROR_VOIDING_TRANSACTION = "Error while voiding transaction";
    private static final String ERROR_CLOSING_BATCH = "Error while closing batch";
    private static final String OPERATION_NOT_SUPPORTED = "Operation not supported";
    
    @Override
    public String getPluginName() {
        return Gateway.USAEPayment.getName();
    }

    @Override
    public PluginType getPluginType() {
        return PluginType.ELECTRONIC_PAYMENT;
    }

    @Override
    public void setOnElectronicPaymentGatewayListener(IElectronicPaymentGatewayListener listener) {
        this.listener  = listener;
    }

    /**
     * Only sets the flag; the gateway connection objects come from setConfiguration, not from
     * here.
     */
    @Override
    public void initialize() throws ElectronicPaymentException {
        isInitialized = true;
    }

    @Override
    public void requestTransparentLoginAccess(ElectronicPaymentConfiguration config) throws ElectronicPaymentException {
        throw new ElectronicPaymentException(OPERATION_NOT_SUPPORTED);
    }

    @Override
    public void disableTransparentLogin(ElectronicPaymentConfiguration config) throws ElectronicPaymentException {
        throw new ElectronicPaymentException(OPERATION_NOT_SUPPORTED);
    }

    @Override
    public void setConfiguration(ElectronicPaymentConfiguration config) {
        // Each call makes a fresh formatter, so the plugin can be reconfigured at any time.
        df = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
        df.applyPattern("0.00");
        ePaymentFacade = new USAEPayFacade(config.environment);
        // The token depends on the config's source key, pin and client IP, so changing any of them
        // needs another call here.
        token = generateSecurityToken(config);
    }

    @Override
    public TransactionResponse sale(TransactionRequest transRequest) throws ElectronicPaymentException {
        // A negative sale is sent to the gateway as a credit rather than a sale, and the same flag
        // later picks the credit response builder.
        boolean isCredit = transRequest.isNegativeSale();
        TransactionRequestObject transRequestObject;

          if(!isCredit)
            transRequestObject = generateTransactionRequestObject4Sale(transRequest);
        else
            transRequestObject = generateTransactionRequestObject4Credit(transRequest);
        try {
            icg.android.devices.gateway.webservice.usaepayment.entities.TransactionResponse transResponse ;
            if(!isCredit)
                transResponse = ePaymentFacade.runSale(token, transRequestObject);
            else
                transResponse = ePaymentFacade.runCredit(token, transRequestObject);
            String resultCode = transResponse.getResultCode();
            // Only "A" yields a response. "D" combines the result text and the error, "E" passes
            // on the error alone, and any other code gives a bare "Error".
            if (resultCode.equals("A")) {
                listener.onEventNotified("Transaction executed successfully", NotificationType.MESSAGE_NOTIFICATION);
                // The response type follows isCredit: Sale for a normal sale, Credit for a
                // negative one.
                return !isCredit ? fillPaymentResponse(transRequest, transResponse) : fillCreditResponse(transRequest, transResponse);
            }
            else if (resultCode.equals("D")) {
                // For example, a result of "Declined" with an error of "Insufficient funds" gives
                // the message "Declined: Insufficient funds".
                String declinedMessage = transResponse.getResult() + ": " + transResponse.getError();
                throw new ElectronicPaymentException(declinedMessage);
            }
            else if (resultCode.equals("E")) {
                throw new ElectronicPaymentException(transResponse.getError());
            }
            else {
                throw new ElectronicPaymentException("Error");
            }

        }
        catch (SoapException se) {
            throw new ElectronicPaymentException(se.getMessage());
        }
        catch (SocketTimeoutException ie) {
            // A timeout is the only failure here that carries the extra code 2, so callers can
            // tell it apart from a declined or rejected sale.
            throw new ElectronicPaymentException(ie.getMessage(), 2);
        }
    }

    @Override
    public TransactionResponse searchTransaction(TransactionRequest transRequest) throws ElectronicPaymentException {
        try {
            // One condition, the gateway invoice equal to the request's e-payment number, is what
            // the search is narrowed by; amounts are checked afterwards in the loop.
            SearchParamArray searchParamsArray = new SearchParamArray();
            SearchParam searchParam = new SearchParam();
            searchParam.setField("Invoice");
            searchParam.setType("eq");
            searchParam.setValue(transRequest.getEPaymentNumber());
            searchParamsArray.add(searchParam);
            // The invoice set by the sale builder is the same e-payment number, which is what lets
            // a sale whose reply was lost be found again here.
            TransactionSearchResult transSearchResult = ePaymentFacade.searchTransactions(token, searchParamsArray, true, 0, 20, "");
            // The first transaction whose invoice and total (amount + tip) match the request wins
            for (TransactionObject transObject : transSearchResult.getTransactions()) {
                String requestTransId = transRequest.getEPaymentNumber();
                double requestAmount = transRequest.getTotalAmount() + transRequest.getTipAmount();
                String gatewayInvoice = transObject.getDetails().getInvoice();
                double gatewayAmount = transObject.getDetails().getAmount();
                // The amounts are compared in cents, so total plus tip, for example 0.10 + 0.20,
                // matches the 0.30 the gateway keeps.
                if (requestTransId.equals(gatewayInvoice) && Math.round(requestAmount * 100) == Math.round(gatewayAmount * 100)) {
                    return fillPaymentResponse(transRequest, transObject.getResponse());
                }
            }
        }
        catch (SoapException seInternal) {
            throw new ElectronicPaymentException(seInternal.getMessage());
        }
        catch (SocketTimeoutException ie) {
            throw new ElectronicPaymentException(ie.getMessage(), 2);
        }
        // Reached when no returned transaction matches both invoice and amount, including an empty
        // result, so callers get null rather than an exception.
        return null;
    }

    @Override
    public TransactionResponse refund(TransactionRequest transRequest) throws ElectronicPaymentException {
        try {
            // The transaction id must parse as an integer. A non-numeric id throws
            // NumberFormatException, which is unchecked and passes out of this method unconverted.
            // Only the total amount is sent, without any tip.
            icg.android.devices.gateway.webservice.usaepayment.entities.TransactionResponse transResponse = ePaymentFacade.runRefund(token, Integer.valueOf(transRequest.getTransactionId()), transRequest.getTotalAmount());
            String resultCode = transResponse.getResultCode();
            if (resultCode.equals("A")) {
                listener.onEventNotified("Transaction executed successfully", NotificationType.MESSAGE_NOTIFICATION);
                // The original transaction is fetched again by the same id so the response can
                // carry its card number, holder and card type, which the refund reply does not
                // supply.
                TransactionObject refSaleResponse = ePaymentFacade.getTransaction(token, Integer.valueOf(transRequest.getTransactionId()));
                return fillReturnResponse(transRequest, transResponse, refSaleResponse);
            }
            else if (resultCode.equals("D")) {
                throw new ElectronicPaymentException(transResponse.getResult() + ": " + transResponse.getError());
            }
            else if (resultCode.equals("E")) {
                throw new ElectronicPaymentException(transResponse.getError());
            }
            else {
                throw new ElectronicPaymentException("Error");
            }
        }
        catch (SoapException se) {
            throw new ElectronicPaymentException(se.getMessage());
        }
        catch (SocketTimeoutException ie) {
            throw new ElectronicPaymentException(ie.getMessage());
        }
    }

    @Override
    public void cancel() throws ElectronicPaymentException {
        throw new ElectronicPaymentException(OPERATION_NOT_SUPPORTED);
    }

    @Override
    public TransactionResponse preAuthorization(TransactionRequest request) throws ElectronicPaymentException {
        throw new ElectronicPaymentException(OPERATION_NOT_SUPPORTED);
    }

    @Override
    public TransactionResponse postAuthorization(TransactionRequest request) throws ElectronicPaymentException {
        throw new ElectronicPaymentException(OPERATION_NOT_SUPPORTED);
    }

    @Override
    public TransactionResponse batchClose(TransactionRequest request) throws ElectronicPaymentException {
        try {
            // The wait notice goes out before the remote call, so the listener sees it even when
            // closing then fails.
            listener.onEventNotified(CLOSING_BATCH, NotificationType.WAIT_NOTIFICATION);
            boolean batchClosed = ePaymentFacade.closeBatch(token, 0);
            TransactionResponse batchCloseResponse = new TransactionResponse();
            GatewayBatchCloseResponse gatewayBatchCloseResponse = new GatewayBatchCloseResponse();
            // A false result from the gateway still returns normally: the single batch result
            // holds canBeClosed false and the error message instead of throwing.
            gatewayBatchCloseResponse.canBeClosed = batchClosed;
            gatewayBatchCloseResponse.message = batchClosed ? BATCH_CLOSED : ERROR_CLOSING_BATCH;
            batchCloseResponse.getBatchCloseResults().add(gatewayBatchCloseResponse);
            return batchCloseResponse;
        }
        catch (SoapException se) {
            // A failure whose message contains that code becomes the fixed text "No batch to
            // close."; every other failure gets the prefix "At closing batch: ".
            if (se.getMessage().contains("40027")) {
                throw new ElectronicPaymentException("No batch to close.");
            }
            else {
                throw new ElectronicPaymentException("At closing batch: " + se.getMessage());
            }
        }
        catch (SocketTimeoutException ie) {
            throw new ElectronicPaymentException(ie.getMessage());
        }
    }

    @Override
    public TransactionResponse adjustTips(TransactionRequest request) throws ElectronicPaymentException {
        // The request object is built outside the try block, so any exception from building it is
        // not converted by the catch clauses below.
        TransactionRequestObject transReqObject = generateTransactionRequestObject4AdjustTips(request);
        try {
            icg.android.devices.gateway.webservice.usaepayment.entities.TransactionResponse transResponse = ePaymentFacade.adjustTips(token, transReqObject);
            String resultCode = transResponse.getResultCode();
            if (resultCode.equals("A")) {
                listener.onEventNotified(TRANSACTION_SUCCESSFULLY, NotificationType.MESSAGE_NOTIFICATION);
                // After the adjustment is accepted, the transaction is read again so the
                // response's approved amount reflects what the gateway now holds.
                TransactionObject transactionObject = ePaymentFacade.getTransaction(token, Integer.valueOf(request.getTransactionId()));
                return fillAdjustTipsResponse(request, transResponse, transactionObject);
            }
            else if (resultCode.equals("D")) {
                throw new ElectronicPaymentException(transResponse.getResult() + ": " + transResponse.getError());
            }
            else if (resultCode.equals("E")) {
                throw new ElectronicPaymentException(transResponse.getError());
            }
            else {
                throw new ElectronicPaymentException("Error");
            }
        }
        catch (SoapException se) {
            throw new ElectronicPaymentException(se.getMessage());
        }
        catch (SocketTimeoutException ie) {
            throw new ElectronicPaymentException(ie.getMessage());
        }
    }

    @Override
    public TransactionResponse perfomVoid(TransactionRequest request) throws ElectronicPaymentException {
        try {
            // The wait notice is sent first; the finish notice follows only when the gateway
            // reports true.
            listener.onEventNotified(VOIDING_TRANSACTION, NotificationType.WAIT_NOTIFICATION);
            // Integer.valueOf runs inside the try, and a non-numeric id is turned into
            // ElectronicPaymentException by the NumberFormatException clause below.
            boolean response = ePaymentFacade.voidTransaction(token, Integer.valueOf(request.getTransactionId()));
            // A false reply from the gateway is treated as failure and becomes an exception
            // instead of a response with the voided flag unset.
            if (!response) {
                throw new ElectronicPaymentException(ERROR_VOIDING_TRANSACTION);
            }
            else {
                listener.onEventNotified(TRANSACTION_VOIDED, NotificationType.FINISH_NOTIFICATION);
                TransactionResponse returnResponse = new TransactionResponse();
                returnResponse.setTransactionVoided(true);
                return returnResponse;
            }
        }
        catch (SoapException se) {

            throw new ElectronicPaymentException(se.getMessage());
        }
        catch (NumberFormatException nfe) {

            throw new ElectronicPaymentException(nfe.getMessage());
        }
        catch (SocketTimeoutException ie) {
            throw new ElectronicPaymentException(ie.getMessage());
        }
    }

    @Override
    public TransactionResponse performReversion(TransactionRequest request) throws ElectronicPaymentException {
        throw new ElectronicPaymentException(OPERATION_NOT_SUPPORTED);
    }

    @Override
    public boolean isInitialized() {
        return isInitialized;
    }

    @Override
    public List<TenderType> getSupportedTenderType() {
        // A new list is built on each call, so a caller may change it without affecting later
        // calls.
        List<TenderType> supportedTenderTypes = new ArrayList<>();
        supportedTenderTypes.add(TenderType.CREDIT);
        supportedTenderTypes.add(TenderType.DEBIT);
        supportedTenderTypes.add(TenderType.EBT_FOODSTAMP);
        return supportedTenderTypes;
    }

    @Override
    public Gateway getGateway() {
        return Gateway.USAEPayment;
    }

    @Override
    public boolean supportsSearchTransaction() {
        return true;
    }

    @Override
    public boolean supportsNegativeSales() {
        return true;
    }

    @Override
    public boolean needExternalCardInput() {
        return true;
    }

    @Override
    public boolean managesCardInput() {
        return false;
    }

    @Override
    public boolean supportsManualCardInput() {
        return true;
    }

    @Override
    public boolean needSpecialPaymentMethodsSelection() {
        return false;
    }

    @Override
    public boolean supportsTipAdjustment() {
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
    public boolean supportsPartialRefund() {
        return true;
    }

    @Override
    public boolean supportsReversion() {
        return false;
    }

    @Override
    public PaymentMethodsByCurrency getSpecialPaymentMethods() {
        // No special payment methods exist here, matching the false from
        // needSpecialPaymentMethodsSelection.
        return null;
    }

    /**
     * Card data arrives with the request because managesCardInput is false, so starting and
     * stopping card reading have nothing to do.
     */
    @Override
    public void startCardReading() {
    }

    @Override
    public void stopCardReading() {
    }

    @Override
    public boolean managesCashTaxFree() {
        return false;
    }

    @Override
    public TransactionResponse performCashTaxFree(TransactionRequest request) throws ElectronicPaymentException {
        throw new ElectronicPaymentException(OPERATION_NOT_SUPPORTED);
    }

    @Override
    public void close() {
       
    }

    /**
     * Client IP and source key are copied as they are, and the pin hash is added only when the
     * digest could be computed; if MD5 is unavailable the token goes out without a pin hash.
     */
    private UeSecurityToken generateSecurityToken(ElectronicPaymentConfiguration config) {
        UeSecurityToken token = new UeSecurityToken();
        token.setClientIp(config.clientIP);
        token.setSourceKey(config.sourceKey);
        UeHash pinHash = generateUeHash(config.sourceKey, config.pin);
        if (pinHash != null) {
            token.setPinHash(pinHash);
        }
        return token;
    }

    private UeHash generateUeHash(String sourceKey, String pin) {
        UeHash hash = new UeHash();
        // The seed is the current time in milliseconds; it is sent beside the hash so the receiver
        // can repeat the same digest.
        String seed = String.valueOf(System.currentTimeMillis());
        hash.setType("md5");
        hash.setSeed(seed);
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The digest input is source key, seed and pin joined in that order, encoded with the
            // platform default charset by getBytes().
            String string2hash = sourceKey + seed + pin;
            byte[] array = md.digest(string2hash.getBytes());
            StringBuffer hashValue = new StringBuffer();
            // two zero-padded lowercase hex digits per byte
            for (int i = 0; i < array.length; ++i) {
                // OR-ing with 0x100 forces three hex digits, and substring(1, 3) keeps the last
                // two; for example the byte 0x0A becomes "10a" and then "0a", and -1 becomes "1ff"
                // and then "ff".
                hashValue.append(Integer.toHexString(0x100 | (array[i] & 0xFF)).substring(1, 3));
            }
            hash.setHashValue(hashValue.toString());
        }
        catch (NoSuchAlgorithmException e) {
            // A null return makes generateSecurityToken leave the pin hash unset instead of
            // sending an empty one.
            hash = null;
        }
        return hash;
    }

    private TransactionRequestObject generateTransactionRequestObject4Sale(TransactionRequest request) {
        TransactionRequestObject requestObject = new TransactionRequestObject();
        // The command is set explicitly here; the credit builder below sets every other field the
        // same way but never calls setCommand.
        requestObject.setCommand("sale");
        requestObject.setAccountHolder(request.getCardHolder());
        CreditCardData creditCard = new CreditCardData();
        creditCard.setCardNumber(request.getCardNumber());
        creditCard.setCardExpiration(request.getExpirationMonth() + request.getExpirationYear());
        // The card is marked present whenever the holder name is non-empty; a null holder throws
        // NullPointerException here.
        creditCard.setCardPresent(!request.getCardHolder().isEmpty());
        requestObject.setCreditCardData(creditCard);
        TransactionDetail transDetail = new TransactionDetail();
        transDetail.setInvoice(request.getEPaymentNumber());
        // The amount is subtotal plus tip, so with a total of 10.00 and a tip of 1.50 the gateway
        // gets amount 11.50, subtotal 10.00 and tip 1.50.
        transDetail.setAmount(request.getTotalAmount() + request.getTipAmount());
        transDetail.setSubtotal(request.getTotalAmount());
        transDetail.setTip(request.getTipAmount());
        requestObject.setDetails(transDetail);
        return requestObject;
    }

    /**
     * Used only when sale sees a negative sale; the facade's runCredit call, not a command field,
     * decides how it is handled.
     */
    private TransactionRequestObject generateTransactionRequestObject4Credit(TransactionRequest request) {
        TransactionRequestObject requestObject = new TransactionRequestObject();
        requestObject.setAccountHolder(request.getCardHolder());
        CreditCardData creditCard = new CreditCardData();
        creditCard.setCardNumber(request.getCardNumber());
        creditCard.setCardExpiration(request.getExpirationMonth() + request.getExpirationYear());
        creditCard.setCardPresent(!request.getCardHolder().isEmpty());
        requestObject.setCreditCardData(creditCard);
        TransactionDetail transDetail = new TransactionDetail();
        transDetail.setInvoice(request.getEPaymentNumber());
        transDetail.setAmount(request.getTotalAmount() + request.getTipAmount());
        transDetail.setSubtotal(request.getTotalAmount());
        transDetail.setTip(request.getTipAmount());
        requestObject.setDetails(transDetail);
        return requestObject;
    }

    private TransactionRequestObject generateTransactionRequestObject4AdjustTips(TransactionRequest request) {
        TransactionRequestObject requestObject = new TransactionRequestObject();
        // The adjustment refers to the earlier transaction through the reference number, and no
        // card data is sent.
        requestObject.setCommand("cc:adjust");
        requestObject.setRefNum(request.getTransactionId());

        TransactionDetail transDetail = new TransactionDetail();
        transDetail.setInvoice(request.getEPaymentNumber());
        // The new amount is the request total plus the new tip, with no subtotal set, unlike the
        // sale builder.
        transDetail.setAmount(request.getTotalAmount() + request.getTipAmount());
        transDetail.setTip(request.getTipAmount());
        requestObject.setDetails(transDetail);

        return requestObject;
    }

    /**
     * The transaction id is the gateway's reference number, and it is what refund, void and
     * adjustTips later parse back into an integer.
     */
    private TransactionResponse fillPaymentResponse(TransactionRequest transRequest,
                                                    icg.android.devices.gateway.webservice.usaepayment.entities.TransactionResponse transResponse){
        TransactionResponse response = new TransactionResponse();
        response.setTransactionType(TransactionType.Sale.name());
        response.setTransactionId(String.valueOf(transResponse.getRefNum()));
        response.setAuthorizationId(transResponse.getAuthCode());
        response.setOrderNumber(transRequest.getEPaymentNumber());
        // The approved amount comes from the gateway's authorized amount, while the total and tip
        // shown come from the request, so a partial approval shows up as a difference between
        // them.
        response.setApprovedAmount(df.format(transResponse.getAuthAmount()));
        response.setTotalAmount(df.format(transRequest.getTotalAmount() + transRequest.getTipAmount()));
        response.setTip(df.format(transRequest.getTipAmount()));
        // Only a run of exactly twelve leading digits is masked; for example "1234567890123456"
        // becomes "************3456", while a number with spaces or fewer than twelve leading
        // digits passes through unchanged.
        response.setCardNumber(transRequest.getCardNumber().replaceAll("^\\d{12}", "************"));
        response.setCardHolder(transRequest.getCardHolder());
        response.setCardBrand(transResponse.getCardLevelResult());
        return response;
    }
    /**
     * Fills the same fields as fillPaymentResponse from the same sources, with the type Credit
     * instead of Sale.
     */
    private TransactionResponse fillCreditResponse(TransactionRequest transRequest,
                                                    icg.android.devices.gateway.webservice.usaepayment.entities.TransactionResponse transResponse){
        TransactionResponse response = new TransactionResponse();
        response.setTransactionType(TransactionType.Credit.name());
        response.setTransactionId(String.valueOf(transResponse.getRefNum()));
        response.setAuthorizationId(transResponse.getAuthCode());
        response.setOrderNumber(transRequest.getEPaymentNumber());
        response.setApprovedAmount(df.format(transResponse.getAuthAmount()));
        response.setTotalAmount(df.format(transRequest.getTotalAmount() + transRequest.getTipAmount()));
        response.setTip(df.format(transRequest.getTipAmount()));
        response.setCardNumber(transRequest.getCardNumber().replaceAll("^\\d{12}", "************"));
        response.setCardHolder(transRequest.getCardHolder());
        response.setCardBrand(transResponse.getCardLevelResult());
        return response;
    }
    
    /**
     * Amounts come from the refund request, and card number, holder and card type come from the
     * fetched original transaction, not from the request.
     */
    private TransactionResponse fillReturnResponse(TransactionRequest transRequest,
                                                   icg.android.devices.gateway.webservice.usaepayment.entities.TransactionResponse transResponse,
                                                   TransactionObject transObject) {
        TransactionResponse response = new TransactionResponse();
        response.setTransactionType(TransactionType.Return.name());
        response.setTransactionId(String.valueOf(transResponse.getRefNum()));
        response.setAuthorizationId(transResponse.getAuthCode());
        response.setOrderNumber(transRequest.getEPaymentNumber());
        // Total and approved amount are both set to the requested refund amount, which makes no
        // use of the amount in the gateway reply.
        response.setTotalAmount(df.format(transRequest.getTotalAmount()));
        response.setApprovedAmount(df.format(transRequest.getTotalAmount()));
        // The gateway returns a masked number with x or X characters, which are turned into
        // asterisks, so "XXXXXXXXXXXX1234" becomes "************1234".
        response.setCardNumber(transObject.getCreditCardData().getCardNumber().replaceAll("[xX]","*"));
        response.setCardHolder(transObject.getAccountHolder());
        response.setCardBrand(transObject.getCreditCardData().getCardType());
        return response;
    }

    /**
     * The transaction type is a fixed text rather than a TransactionType name, and no card fields
     * or order number are filled.
     */
    private TransactionResponse fillAdjustTipsResponse(TransactionRequest transRequest,
                                                       icg.android.devices.gateway.webservice.usaepayment.entities.TransactionResponse transResponse,
                                                       TransactionObject transObject) {
        TransactionResponse response = new TransactionResponse();
        response.setTransactionType("Adjust tips");
        response.setTransactionId(String.valueOf(transResponse.getRefNum()));
        response.setAuthorizationId(transResponse.getAuthCode());
        response.setTip(df.format(transRequest.getTipAmount()));
        // The approved amount is read from the transaction fetched after the adjustment, so it
        // reflects the amount the gateway stored.
        response.setApprovedAmount(df.format(transObject.getDetails().getAmount()));
        // The total shown is the request's total without the tip, while the approved amount above
        // includes it.
        response.setTotalAmount(df.format(transRequest.getTotalAmount()));
        return response;
    }

}
