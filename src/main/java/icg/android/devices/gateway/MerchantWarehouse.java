/*
 * Adapts a pin-pad card payment web service to the plugin's electronic payment gateway interface.
 * setConfiguration must be called first with a merchant name, site id, key and pin pad IP: it
 * stores them and creates the service facade that every transaction method uses. Most transaction
 * methods bracket their facade calls with startCheckStatus and a finally endCheckStatus, convert
 * the reply into a TransactionResponse, and turn SOAP, HTTP and socket timeout failures into
 * ElectronicPaymentException. Sale and pre-authorization first stage the transaction on the
 * service, then run it on the pin pad, and accept the result only when both validation keys match.
 * Those two methods record each returned token's transport key so searchTransaction can look up
 * details later. Status changes reported by the facade come back through onStatusChange and are
 * forwarded to the host listener.
 */
package icg.android.devices.gateway;

import icg.android.devices.gateway.webservice.facades.MerchantWarehouseFacade;
import icg.android.devices.gateway.webservice.facades.MerchantWarehouseFacadeListener;
import icg.android.devices.gateway.webservice.http.HttpException;
import icg.android.devices.gateway.webservice.merchant.warehouse.entities.CEDInitiateTransaction;
import icg.android.devices.gateway.webservice.merchant.warehouse.entities.CreditResponse4;
import icg.android.devices.gateway.webservice.merchant.warehouse.entities.Message;
import icg.android.devices.gateway.webservice.merchant.warehouse.entities.TransactionResult;
import icg.android.devices.gateway.webservice.merchant.warehouse.entities.TransactionTypeCreditEP;
import icg.android.devices.gateway.webservice.merchant.warehouse.entities.TransportRequest;
import icg.android.devices.gateway.webservice.merchant.warehouse.entities.TransportResponse;
import icg.android.devices.gateway.webservice.soap.SoapException;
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

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements both the gateway plugin contract used by the host and the facade's listener contract,
 * so the facade can push pin pad status updates into this object while a call is in progress.
 */
public class MerchantWarehouse implements IElectronicPaymentGateway, MerchantWarehouseFacadeListener {
    /**
     * May stay null if the host never registers one, so every use checks for null first.
     */
    private IElectronicPaymentGatewayListener listener;
    /**
     * Created only by a setConfiguration call that passes all four checks; until then it is null
     * and any transaction method would fail on its first facade call.
     */
    private MerchantWarehouseFacade serviceFacade;

    /**
     * The merchant credentials are passed unchanged to every service call, and cedIP is the pin
     * pad address given to startCheckStatus and runSale.
     */
    private String merchantName;
    private String merchantSiteId;
    private String merchantKey;
    private String cedIP;
    /**
     * Transport key of each transaction run on the pin pad, by its token: the host hands back only the token,
     * and transaction details are looked up by transport key.
     */
    private final Map<String, String> transportKeys = new HashMap<>();

    /**
     * Fixed US symbols keep a dot as decimal separator whatever the device locale, and the pattern
     * always shows two decimals, for example 7.5 becomes "7.50".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
    /**
     * Passed to runSale as its retry count when the pin pad transaction is run.
     */
    private static final int NUM_RETRIES = 5;

    /**
     * Fixed message texts used as notification titles and exception messages.
     */
    private static final String CLOSING_BATCH = "Closing batch";
    private static final String NOT_SUPPORTED_OPERATION = "Not supported operation";
    private static final String VALIDATION_KEY_ERROR = "Error on validation key";
    private static final String TRANSACTION_FAILED = "Transaction failed";

    @Override
    public String getPluginName() {
        return Gateway.MerchantWarehouse.getName();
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
        // Each setting counts only if it is neither null nor empty.
        boolean isCommerceNameRight, isCommerceSiteIdRight, isSourceKeyRight, isCEDIPRight;

        isCommerceNameRight = (config.commerceName != null && !config.commerceName.isEmpty());
        isCommerceSiteIdRight = (config.commerceCode != null && !config.commerceCode.isEmpty());
        isSourceKeyRight = (config.sourceKey != null && !config.sourceKey.isEmpty());
        isCEDIPRight = (config.pinPadIP != null && !config.pinPadIP.isEmpty());

        // If any check fails, nothing is changed: earlier values and facade stay as they were, and
        // on a first call the facade remains null.
        if (isCommerceNameRight && isCommerceSiteIdRight && isSourceKeyRight && isCEDIPRight) {
            merchantName = config.commerceName;
            merchantSiteId = config.commerceCode;
            merchantKey = config.sourceKey;
            cedIP = config.pinPadIP;

            // A new facade is built on each accepted configuration and registers this object as
            // its listener, so its status events reach onStatusChange.
            serviceFacade = new MerchantWarehouseFacade();
            serviceFacade.setOnMerchantWarehouseFacadeListener(this);
        }
    }

    @Override
    public void initialize() throws ElectronicPaymentException {
        boolean isCommerceNameRight, isCommerceSiteIdRight, isSourceKeyRight, isCEDIPRight;

        // Repeats the same non-null, non-empty checks on the stored values, so initialize fails
        // with "Configuration error" whenever no configuration has yet been accepted by
        // setConfiguration.
        isCommerceNameRight = (merchantName != null && !merchantName.isEmpty());
        isCommerceSiteIdRight = (merchantSiteId != null && !merchantSiteId.isEmpty());
        isSourceKeyRight = (merchantKey != null && !merchantKey.isEmpty());
        isCEDIPRight = (cedIP != null && !cedIP.isEmpty());

        if (!isCommerceNameRight || !isCommerceSiteIdRight || !isSourceKeyRight || !isCEDIPRight)
            throw new ElectronicPaymentException("Configuration error");
    }

    @Override
    public TransactionResponse sale(TransactionRequest transRequest) throws ElectronicPaymentException {
        TransportRequest request;
        TransportResponse response;
        CEDInitiateTransaction transResponse;
        TransactionResponse response2return;

        try {
            // Status checking is started before any request and stopped in the finally block, so
            // it is ended on success and on every thrown exception alike.
            serviceFacade.startCheckStatus(cedIP);

            request = new TransportRequest();

            // BigDecimal.valueOf uses the double's shortest decimal text, so rounding happens on
            // that text: a total of 10.005 becomes 10.01 and a tip of 1.5 becomes 1.50, giving
            // 11.51 sent as the amount.
            BigDecimal amount = BigDecimal.valueOf(transRequest.getTotalAmount());
            BigDecimal tip = BigDecimal.valueOf(transRequest.getTipAmount());
            amount = amount.setScale(2, RoundingMode.HALF_UP);
            tip = tip.setScale(2, RoundingMode.HALF_UP);

            request.setTransactionType(TransactionTypeCreditEP.SALE.name());
            request.setAmount(amount.add(tip).doubleValue());
            // The host's electronic payment number serves as both transaction id and order number
            // in the staged request.
            request.setTransactionId(transRequest.getEPaymentNumber());
            request.setOrderNumber(transRequest.getEPaymentNumber());
            request.setClerkId(transRequest.getPosID());
            request.setDba(transRequest.getShopName());
            request.setSoftwareName(transRequest.getSoftwareName());
            request.setSoftwareVersion(transRequest.getSoftwareVersion());

            // Staging registers the transaction with the service and returns the transport key
            // that the pin pad needs and the validation key used to check its answer.
            response = serviceFacade.stageTransaction(merchantName, merchantSiteId, merchantKey, request);

            // An empty transport key means staging was refused; every returned message is appended
            // as "field : information" on its own line after the failure title, for example
            // "Transaction failed\nAmount : invalid\n".
            if (response.getTransportKey().isEmpty()) {
                StringBuilder errorMessageGenerator = new StringBuilder();
                errorMessageGenerator.append(TRANSACTION_FAILED + "\n");

                for (Message msg : response.getMessages()){
                    errorMessageGenerator.append(msg.getField() + " : " + msg.getInformation());
                    errorMessageGenerator.append("\n");
                }
                throw new ElectronicPaymentException(errorMessageGenerator.toString());
            } else {
                String transportKey = response.getTransportKey();
                String validationKey = response.getValidationKey();

                // The pin pad at cedIP runs the staged transaction identified by the transport
                // key, with up to NUM_RETRIES retries.
                transResponse = serviceFacade.runSale(cedIP, transportKey, NUM_RETRIES);

                // The pin pad result is accepted only if its validation key equals the one handed
                // out at staging; any mismatch raises the validation key error and no response is
                // built.
                if (transResponse.getValidationKey().equals(validationKey)) {
                    response2return = new TransactionResponse();

                    response2return.setTransactionType(getTransactionType(transRequest.getTransactionType()));
                    // The total shown is the request's total without the tip, while the approved
                    // amount comes from the pin pad and may include it.
                    response2return.setTotalAmount(decimalFormat.format(transRequest.getTotalAmount()));
                    response2return.setApprovedAmount(decimalFormat.format(transResponse.getAmountApproved()));
                    response2return.setAuthorizationId(transResponse.getAuthorizationCode());
                    response2return.setTransactionToken(transResponse.getToken());
                    // Remembers which transport key produced this token so that a later
                    // searchTransaction with the token can look up details by transport key.
                    transportKeys.put(transResponse.getToken(), transportKey);
                    response2return.setTransactionId(request.getTransactionId());
                    response2return.setCardBrand(transResponse.getPaymentType());
                    response2return.setCardHolder(transResponse.getCardHolder());
                    response2return.setCardNumber(transResponse.getAccountNumber());
                    response2return.setEntryMode(transResponse.getEntryMode());
                    response2return.setTimeStamp(transResponse.getTransactionDate());
                    // The card holder is taken as having signed on the pin pad whenever the device
                    // returned any signature data.
                    response2return.setSignedInPinpad(!transResponse.getAdditionalParameters().getSignatureData().isEmpty());
                } else
                    throw new ElectronicPaymentException(VALIDATION_KEY_ERROR);
            }
        } catch (SoapException se){
            throw new ElectronicPaymentException(se.getMessage());
        } catch (HttpException he) {
            throw new ElectronicPaymentException(he.getMessage());
        } catch (SocketTimeoutException ie) {
            // Only sale passes the extra code 2 with a timeout; the other operations wrap timeouts
            // with the message alone.
            throw new ElectronicPaymentException(ie.getMessage(), 2);
        } finally {
            serviceFacade.endCheckStatus();
        }

        return response2return;
    }

    @Override
    public void cancel() throws ElectronicPaymentException {
        throw new ElectronicPaymentException(NOT_SUPPORTED_OPERATION);
    }

    @Override
    public TransactionResponse refund(TransactionRequest transRequest) throws ElectronicPaymentException {
        CreditResponse4 refundResponse;
        TransactionResponse transResponse;
        String approvalStatus;
        String cardBrand;

        try {
            serviceFacade.startCheckStatus(cedIP);

            // Both amounts are rounded to cents, and the refund is sent for total plus tip, as the
            // sale charged them, for example 20.00 and 5.00 give 25.00.
            BigDecimal totalAmount = BigDecimal.valueOf(transRequest.getTotalAmount());
            BigDecimal tipAmount = BigDecimal.valueOf(transRequest.getTipAmount());
            totalAmount = totalAmount.setScale(2, RoundingMode.HALF_UP);
            tipAmount = tipAmount.setScale(2, RoundingMode.HALF_UP);

            refundResponse = serviceFacade.refundTransaction(merchantName, merchantSiteId, merchantKey,
                    transRequest.getTransactionId(), transRequest.getToken(),
                    totalAmount.add(tipAmount).doubleValue(),
                    transRequest.getEPaymentNumber(), transRequest.getEPaymentNumber());

            // Only a status equal to APPROVED, ignoring case, builds a response; every other
            // status becomes an exception.
            approvalStatus = refundResponse.getApprovalStatus();

            if (approvalStatus.equalsIgnoreCase(CreditResponse4.ApprovalStatus.APPROVED.name())) {
                transResponse = new TransactionResponse();

                transResponse.setTransactionType(getTransactionType(transRequest.getTransactionType()));
                // Unlike sale, the refunded amount is converted with String.valueOf rather than
                // through decimalFormat, so its text may not have two decimals.
                transResponse.setTotalAmount(String.valueOf(refundResponse.getAmount()));
                transResponse.setAuthorizationId(refundResponse.getAuthorizationCode());
                transResponse.setTransactionId(refundResponse.getInvoiceNumber());
                transResponse.setTransactionToken(refundResponse.getToken());
                // The numeric card type is used as an index into the CardType constants in
                // declaration order, for example 0 gives the first constant; a number outside that
                // range throws ArrayIndexOutOfBoundsException, which none of the catch blocks here
                // handle.
                cardBrand = (CEDInitiateTransaction.CardType.values()[refundResponse.getCardType()]).name();
                transResponse.setCardBrand(cardBrand);
                transResponse.setCardNumber(refundResponse.getCardNumber());
                transResponse.setCardHolder(refundResponse.getCardHolder());
                transResponse.setTimeStamp(refundResponse.getTransactionDate());
            } else {
                // The service's error message is preferred; when it is empty the authorization
                // code text is used as the exception message instead.
                if (!refundResponse.getErrorMessage().isEmpty())
                    throw new ElectronicPaymentException(refundResponse.getErrorMessage());
                else
                    throw new ElectronicPaymentException(refundResponse.getAuthorizationCode());
            }
        } catch (SoapException se){
            throw new ElectronicPaymentException(se.getMessage());
        } catch (HttpException he) {
            throw new ElectronicPaymentException(he.getMessage());
        } catch (SocketTimeoutException ie) {
            throw new ElectronicPaymentException(ie.getMessage());
        } finally {
            serviceFacade.endCheckStatus();
        }

        return transResponse;
    }

    @Override
    public TransactionResponse searchTransaction(TransactionRequest transRequest) throws ElectronicPaymentException {
        TransactionResult transDetails;

        try {
            // If the token is not in the map, for example because it came from an earlier run of
            // the app, the token itself is sent in place of a transport key.
            serviceFacade.startCheckStatus(cedIP);

            // The transaction is looked up by the transport key its token was run with, and the
            // details are printed but not mapped, so this always returns null on success.
            transDetails = serviceFacade.retrieveTransactionDetails(merchantName, merchantSiteId, merchantKey,
                    transportKeys.getOrDefault(transRequest.getToken(), transRequest.getToken()));

            // The details go only to standard output and are not copied into any response.
            System.out.println("TRANS DETAILS > " + transDetails);
        } catch (SoapException se){
            throw new ElectronicPaymentException(se.getMessage());
        } catch (HttpException he) {
            throw new ElectronicPaymentException(he.getMessage());
        } catch (SocketTimeoutException ie) {
            throw new ElectronicPaymentException(ie.getMessage());
        } finally {
            serviceFacade.endCheckStatus();
        }

        return null;
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    @Override
    public List<TenderType> getSupportedTenderType() {
        // A fresh list is built on every call and holds only the credit tender type.
        final List<TenderType> supportedTenderList = new ArrayList<>();

        Collections.addAll(supportedTenderList, TenderType.CREDIT);
        return supportedTenderList;
    }

    @Override
    public Gateway getGateway() {
        return Gateway.MerchantWarehouse;
    }

    @Override
    public boolean supportsSearchTransaction() {
        return false;
    }

    @Override
    public boolean supportsNegativeSales() {
        return false;
    }

    @Override
    public boolean supportsTipAdjustment() {
        return false;
    }

    @Override
    public boolean supportsManualCardInput() {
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
    public boolean needExternalCardInput() {
        return false;
    }

    @Override
    public boolean supportsReversion() {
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
    public void startCardReading() {}

    @Override
    public void stopCardReading() {}

    @Override
    public boolean needSpecialPaymentMethodsSelection() {
        return false;
    }

    @Override
    public PaymentMethodsByCurrency getSpecialPaymentMethods() {
        // No special payment methods exist, consistent with needSpecialPaymentMethodsSelection
        // returning false.
        return null;
    }

    /**
     * Releases nothing; the facade and the token map are left in place.
     */
    @Override
    public void close() {}

    @Override
    public TransactionResponse perfomVoid(TransactionRequest request) throws ElectronicPaymentException {
        throw new ElectronicPaymentException(NOT_SUPPORTED_OPERATION);
    }

    @Override
    public void disableTransparentLogin(ElectronicPaymentConfiguration config) throws ElectronicPaymentException {
        throw new ElectronicPaymentException(NOT_SUPPORTED_OPERATION);
    }

    @Override
    public void requestTransparentLoginAccess(ElectronicPaymentConfiguration config) throws ElectronicPaymentException {
        throw new ElectronicPaymentException(NOT_SUPPORTED_OPERATION);
    }

    @Override
    public TransactionResponse preAuthorization(TransactionRequest transRequest) throws ElectronicPaymentException {
        TransactionResponse preauthResponse;
        TransportRequest request;
        TransportResponse response;
        CEDInitiateTransaction transResponse;

        try {
            serviceFacade.startCheckStatus(cedIP);

            request = new TransportRequest();

            // Total and tip are rounded to cents and sent combined, as in sale.
            BigDecimal amount = BigDecimal.valueOf(transRequest.getTotalAmount());
            BigDecimal tipAmount = BigDecimal.valueOf(transRequest.getTipAmount());
            amount = amount.setScale(2, RoundingMode.HALF_UP);
            tipAmount = tipAmount.setScale(2, RoundingMode.HALF_UP);

            request.setTransactionType(TransactionTypeCreditEP.PREAUTH.name());
            request.setAmount(amount.add(tipAmount).doubleValue());
            request.setTransactionId(transRequest.getEPaymentNumber());
            request.setOrderNumber(transRequest.getEPaymentNumber());
            request.setClerkId(transRequest.getPosID());
            request.setDba(transRequest.getShopName());
            request.setSoftwareName(transRequest.getSoftwareName());
            request.setSoftwareVersion(transRequest.getSoftwareVersion());

            response = serviceFacade.stageTransaction(merchantName, merchantSiteId, merchantKey, request);

            if (response.getTransportKey().isEmpty()) {
                StringBuilder errorMessageGenerator = new StringBuilder();
                errorMessageGenerator.append(TRANSACTION_FAILED + "\n");

                for (Message msg : response.getMessages()){
                    errorMessageGenerator.append(msg.getField() + " : " + msg.getInformation());
                    errorMessageGenerator.append("\n");
                }
                throw new ElectronicPaymentException(errorMessageGenerator.toString());
            } else {
                String transportKey = response.getTransportKey();
                String validationKey = response.getValidationKey();

                transResponse = serviceFacade.runSale(cedIP, transportKey, NUM_RETRIES);

                if (transResponse.getValidationKey().equals(validationKey)) {
                    preauthResponse = new TransactionResponse();

                    preauthResponse.setTransactionType(getTransactionType(transRequest.getTransactionType()));
                    preauthResponse.setTotalAmount(decimalFormat.format(transRequest.getTotalAmount()));
                    preauthResponse.setApprovedAmount(decimalFormat.format(transResponse.getAmountApproved()));
                    preauthResponse.setAuthorizationId(transResponse.getAuthorizationCode());
                    preauthResponse.setTransactionToken(transResponse.getToken());
                    // Pre-authorization tokens are recorded in the same map as sale tokens so
                    // either can be searched.
                    transportKeys.put(transResponse.getToken(), transportKey);
                    preauthResponse.setTransactionId(request.getTransactionId());
                    preauthResponse.setCardBrand(transResponse.getPaymentType());
                    preauthResponse.setCardHolder(transResponse.getCardHolder());
                    preauthResponse.setCardNumber(transResponse.getAccountNumber());
                    preauthResponse.setEntryMode(transResponse.getEntryMode());
                    preauthResponse.setSignedInPinpad(!transResponse.getAdditionalParameters().getSignatureData().isEmpty());
                } else
                    throw new ElectronicPaymentException(VALIDATION_KEY_ERROR);
            }
        } catch (SoapException se){
            throw new ElectronicPaymentException(se.getMessage());
        } catch (HttpException he) {
            throw new ElectronicPaymentException(he.getMessage());
        } catch (SocketTimeoutException ie) {
            throw new ElectronicPaymentException(ie.getMessage());
        } finally {
            serviceFacade.endCheckStatus();
        }

        return preauthResponse;
    }

    @Override
    public TransactionResponse postAuthorization(TransactionRequest transRequest) throws ElectronicPaymentException {
        TransactionResponse transResponse;
        CreditResponse4 postAuthResponse;
        String approvalStatus;
        String cardBrand;

        try {
            serviceFacade.startCheckStatus(cedIP);

            BigDecimal totalAmount = BigDecimal.valueOf(transRequest.getTotalAmount());
            BigDecimal tipAmount = BigDecimal.valueOf(transRequest.getTipAmount());
            totalAmount = totalAmount.setScale(2, RoundingMode.HALF_UP);
            tipAmount = tipAmount.setScale(2, RoundingMode.HALF_UP);

            postAuthResponse = serviceFacade.postAuthorization(merchantName, merchantSiteId, merchantKey,
                    transRequest.getTransactionId(), transRequest.getToken(),
                    totalAmount.add(tipAmount).doubleValue(),
                    transRequest.getEPaymentNumber(), transRequest.getEPaymentNumber());

            approvalStatus = postAuthResponse.getApprovalStatus();

            if (approvalStatus.equalsIgnoreCase(CreditResponse4.ApprovalStatus.APPROVED.name())) {
                transResponse = new TransactionResponse();

                // The response carries the tip formatted to two decimals but no total amount,
                // timestamp or transaction id.
                transResponse.setTransactionType(getTransactionType(transRequest.getTransactionType()));
                transResponse.setTip(decimalFormat.format(transRequest.getTipAmount()));
                transResponse.setAuthorizationId(postAuthResponse.getAuthorizationCode());
                transResponse.setTransactionToken(postAuthResponse.getToken());
                cardBrand = (CEDInitiateTransaction.CardType.values()[postAuthResponse.getCardType()]).name();
                transResponse.setCardBrand(cardBrand);
                transResponse.setCardNumber(postAuthResponse.getCardNumber());
                transResponse.setCardHolder(postAuthResponse.getCardHolder());
            } else {
                // Failure text falls back in order: the service's error message, then the approval
                // status itself, then the fixed word "Error".
                if (!postAuthResponse.getErrorMessage().isEmpty())
                    throw new ElectronicPaymentException(postAuthResponse.getErrorMessage());
                else if (!postAuthResponse.getApprovalStatus().isEmpty())
                    throw new ElectronicPaymentException(postAuthResponse.getApprovalStatus());
                else
                    throw new ElectronicPaymentException("Error");
            }
        } catch (SoapException se){
            throw new ElectronicPaymentException(se.getMessage());
        } catch (HttpException he) {
            throw new ElectronicPaymentException(he.getMessage());
        } catch (SocketTimeoutException ie) {
            throw new ElectronicPaymentException(ie.getMessage());
        } finally {
            serviceFacade.endCheckStatus();
        }

        return transResponse;
    }

    @Override
    public TransactionResponse batchClose(TransactionRequest request) throws ElectronicPaymentException {
        boolean batchClosed;
        TransactionResponse transResponse;
        GatewayBatchCloseResponse batchCloseResponse;

        try {
            batchClosed = serviceFacade.closeBatch(merchantName, merchantSiteId, merchantKey);

            // A false result from the service is reported as a generic "Error" without detail.
            if (!batchClosed)
                throw new ElectronicPaymentException("Error");

            // The waiting notification is sent only after the service has already confirmed the
            // close, just before the result is built.
            if (listener != null)
                listener.onEventNotified(CLOSING_BATCH, NotificationType.WAIT_NOTIFICATION);

            transResponse = new TransactionResponse();
            batchCloseResponse = new GatewayBatchCloseResponse();
            // The result holds a single batch entry, marked as closable, since the service returns
            // no per-batch detail.
            batchCloseResponse.canBeClosed = true;
            transResponse.getBatchCloseResults().add(batchCloseResponse);
        } catch (SoapException e) {
            throw new ElectronicPaymentException(e.getMessage());
        } catch (SocketTimeoutException ie) {
            throw new ElectronicPaymentException(ie.getMessage());
        }

        return transResponse;
    }

    @Override
    public TransactionResponse adjustTips(TransactionRequest transRequest) throws ElectronicPaymentException {
        TransactionResponse transResponse;
        CreditResponse4 adjustTipsResponse;
        String approvalStatus;
        String cardBrand;

        try {
            serviceFacade.startCheckStatus(cedIP);

            adjustTipsResponse = serviceFacade.applyTip(merchantName, merchantSiteId, merchantKey,
                    transRequest.getToken(), transRequest.getTipAmount());

            approvalStatus = adjustTipsResponse.getApprovalStatus();

            if (approvalStatus.equalsIgnoreCase(CreditResponse4.ApprovalStatus.APPROVED.name())) {
                transResponse = new TransactionResponse();

                transResponse.setTransactionType(getTransactionType(transRequest.getTransactionType()));
                transResponse.setTip(decimalFormat.format(transRequest.getTipAmount()));
                transResponse.setAuthorizationId(adjustTipsResponse.getAuthorizationCode());
                transResponse.setTransactionToken(adjustTipsResponse.getToken());
                // Uses the same ordinal lookup of the card type as refund, with the same
                // out-of-range behaviour.
                cardBrand = (CEDInitiateTransaction.CardType.values()[adjustTipsResponse.getCardType()]).name();
                transResponse.setCardBrand(cardBrand);
                transResponse.setCardNumber(adjustTipsResponse.getCardNumber());
                transResponse.setCardHolder(adjustTipsResponse.getCardHolder());
            } else {
                // Uses the same three-step fallback for the failure message as postAuthorization.
                if (!adjustTipsResponse.getErrorMessage().isEmpty())
                    throw new ElectronicPaymentException(adjustTipsResponse.getErrorMessage());
                else if (!adjustTipsResponse.getApprovalStatus().isEmpty())
                    throw new ElectronicPaymentException(adjustTipsResponse.getApprovalStatus());
                else
                    throw new ElectronicPaymentException("Error");
            }
        } catch (SoapException se){
            throw new ElectronicPaymentException(se.getMessage());
        } catch (HttpException httpe) {
            throw new ElectronicPaymentException(httpe.getMessage());
        } catch (SocketTimeoutException ie) {
            throw new ElectronicPaymentException(ie.getMessage());
        } finally {
            serviceFacade.endCheckStatus();
        }

        return transResponse;
    }

    @Override
    public TransactionResponse performReversion(TransactionRequest request) throws ElectronicPaymentException {
        throw new ElectronicPaymentException(NOT_SUPPORTED_OPERATION);
    }

    @Override
    public TransactionResponse performCashTaxFree(TransactionRequest request) throws ElectronicPaymentException {
        throw new ElectronicPaymentException(NOT_SUPPORTED_OPERATION);
    }

    @Override
    public void onStatusChange(String statusTitle, NotificationType notificationType) {
        if (listener != null)
            listener.onEventNotified(statusTitle, notificationType);
    }

    /**
     * Maps only Sale, AdjustTips and Return to their constant names; any other kind yields an
     * empty string, and a null kind throws NullPointerException from the switch.
     */
    private String getTransactionType(TransactionType transkind) {
        String s;

        switch (transkind){
            case Sale:
                s = TransactionType.Sale.name();
                break;
            case AdjustTips:
                s = TransactionType.AdjustTips.name();
                break;
            case Return:
                s = TransactionType.Return.name();
                break;
            default:
                s = "";
                break;
        }
        return s;
    }
}
