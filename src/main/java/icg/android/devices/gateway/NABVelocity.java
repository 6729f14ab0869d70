/*
 * Adapts the plugin's electronic-payment interface to a remote bankcard gateway reached through
 * NABVelocityFacade. setConfiguration builds and configures the facade, and initialize signs on
 * and caches the service information. The transaction methods then turn each TransactionRequest
 * into gateway entities, send them, and map the reply back into a TransactionResponse.
 * setConfiguration must run before any call that touches the facade, and initialize must run
 * before batchClose, which reads the cached service information. Sale, refund, batch close and tip
 * adjustment report progress to an optional listener and write their closing log line in a finally
 * block. Failed statuses and RestExceptions both surface as ElectronicPaymentException.
 */
package icg.android.devices.gateway;

import icg.android.devices.gateway.webservice.facades.NABVelocityFacade;
import icg.android.devices.gateway.webservice.nabvelocity.entities.AuthorizeTransaction;
import icg.android.devices.gateway.webservice.nabvelocity.entities.BankcardTenderData;
import icg.android.devices.gateway.webservice.nabvelocity.entities.BankcardTransaction;
import icg.android.devices.gateway.webservice.nabvelocity.entities.BankcardTransactionData;
import icg.android.devices.gateway.webservice.nabvelocity.entities.BankcardTransactionResponsePro;
import icg.android.devices.gateway.webservice.nabvelocity.entities.CVDataProvided;
import icg.android.devices.gateway.webservice.nabvelocity.entities.CaptureState;
import icg.android.devices.gateway.webservice.nabvelocity.entities.CardData;
import icg.android.devices.gateway.webservice.nabvelocity.entities.CardSecurityData;
import icg.android.devices.gateway.webservice.nabvelocity.entities.CustomerPresent;
import icg.android.devices.gateway.webservice.nabvelocity.entities.EntryMode;
import icg.android.devices.gateway.webservice.nabvelocity.entities.ReturnUnlinked;
import icg.android.devices.gateway.webservice.nabvelocity.entities.ServiceInformation;
import icg.android.devices.gateway.webservice.nabvelocity.entities.Status;
import icg.android.devices.gateway.webservice.nabvelocity.entities.TransactionDetail;
import icg.android.devices.gateway.webservice.nabvelocity.entities.TypeCardType;
import icg.android.devices.gateway.webservice.rest.RestException;
import icg.android.plugin.PluginType;
import icg.android.plugin.interfaces.IElectronicPaymentGateway;
import icg.gateway.PaymentMethodsByCurrency;
import icg.gateway.entities.CreditCardType;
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NABVelocity implements IElectronicPaymentGateway
{
    /**
     * Filled by initialize; batchClose reads only the first entry of its bankcardServices list to
     * decide whether the gateway batches on its own.
     */
    private ServiceInformation serviceInformation;
    /**
     * Null until setConfiguration runs; every gateway call and both request builders read their
     * profile ids from it.
     */
    private NABVelocityFacade facade;
    /**
     * Optional; every notification below is guarded by a null check, so the gateway works with no
     * listener set.
     */
    private IElectronicPaymentGatewayListener listener;
    /**
     * Produces local time to the second with no zone suffix, in the device's default time zone; it
     * is shared by every request built through getCurrentFormattedDateTime.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");



    @Override
    public PluginType getPluginType()
    {
        return PluginType.ELECTRONIC_PAYMENT;
    }

    @Override
    public String getPluginName()
    {
        return Gateway.NABVelocity.getName();
    }

    @Override
    public void setOnElectronicPaymentGatewayListener(IElectronicPaymentGatewayListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void setConfiguration(ElectronicPaymentConfiguration config)
    {
        // Each call builds a fresh facade, so any state held by the previous one is dropped and
        // credentials are always taken from the latest configuration.
        facade = new NABVelocityFacade();
        facade.applicationProfileID = config.applicationProfileId;
        facade.merchantProfileID = config.merchantProfileId;
        facade.serviceKey = config.serviceKey;
        facade.serviceId = config.serviceId;
        facade.merchantId = config.merchantId;
        facade.agentBank = config.agentBank;
        facade.identityToken = config.identityToken;
        // Environment values 1, 2 and 3 all select DEVELOPMENT; any other value, including 0 or a
        // negative number, selects REAL.
        switch (config.environment)
        {
            case 1:
            case 2:
            case 3:
                facade.selectEnvironment(NABVelocityFacade.Environment.DEVELOPMENT);
                break;
            default:
                facade.selectEnvironment(NABVelocityFacade.Environment.REAL);
                break;
        }
    }

    @Override
    public void initialize() throws ElectronicPaymentException
    {
        try
        {
            // The wait notification goes out before the network calls so the user sees progress
            // while sign-on blocks.
            if(listener != null)
                listener.onEventNotified(CONNECTING_TO_SERVER, NotificationType.WAIT_NOTIFICATION);
            // Sign-on comes first because the service information request is made on the signed-on
            // facade.
            facade.signOn();
            serviceInformation = facade.getServiceInformation();
        }
        catch (RestException re)
        {
            // Only RestException is wrapped here; any other runtime failure from the facade
            // propagates unchanged.
            throw new ElectronicPaymentException(CONNECTION_TO_SERVER_FAILED + ": " + re.getMessage());
        }
    }

    @Override
    public TransactionResponse sale(TransactionRequest transRequest) throws ElectronicPaymentException
    {
        BankcardTransactionResponsePro saleResponse ;

        try
        {
            // A negative sale is sent as an unlinked return with the absolute amount, not as an
            // authorization.
            boolean isNegativeSale = transRequest.isNegativeSale();

            if(listener != null)
            {
                listener.onEventNotified(STARTING_SALE, NotificationType.LOG_MESSAGE);
                listener.onEventNotified(STARTING_SALE, NotificationType.WAIT_NOTIFICATION);
            }

            if (!isNegativeSale)
            {
                AuthorizeTransaction authorizeRequest = prepareAuthorizeRequest(transRequest);

                saleResponse = facade.authorizeTransaction(authorizeRequest);

                // A reply that arrives but carries any status other than Successful is turned into
                // an exception with the gateway's status message.
                if (!saleResponse.status.equals(Status.Successful))
                {
                    throw new ElectronicPaymentException(SALE_TRANSACTION_FAILURE + ": " + saleResponse.statusMessage);
                }
                else
                {
                    if(listener != null)
                    {
                        listener.onEventNotified(TRANSACTION_OK + ": " + saleResponse.status.name() + ", " + saleResponse.statusMessage,
                                NotificationType.LOG_MESSAGE);
                        listener.onEventNotified(TRANSACTION_OK, NotificationType.MESSAGE_NOTIFICATION);
                    }

                    // The response type is Sale here because isNegativeSale is false on this
                    // branch.
                    return fillAuthorizeTransactionResponse(transRequest, saleResponse);
                }
            }
            else
            {
                ReturnUnlinked returnUnlinked = prepareReturnUnlinkedRequest(transRequest);

                // The unlinked return needs no earlier transaction id; the card data in the
                // request identify the account to credit.
                saleResponse = facade.returnUnlinkedTransaction(returnUnlinked);

                if (!saleResponse.status.equals(Status.Successful))
                {
                    throw new ElectronicPaymentException(SALE_TRANSACTION_FAILURE + ": " + saleResponse.statusMessage);
                }
                else
                {
                    if(listener != null)
                    {
                        listener.onEventNotified(TRANSACTION_OK + ": " + saleResponse.status.name() + ", " + saleResponse.statusMessage,
                                NotificationType.LOG_MESSAGE);
                        listener.onEventNotified(TRANSACTION_OK, NotificationType.MESSAGE_NOTIFICATION);
                    }

                    // The same filler is used for both branches; it marks this response as Credit
                    // because the request is a negative sale.
                    return fillAuthorizeTransactionResponse(transRequest, saleResponse);
                }
            }
        }
        catch (RestException re)
        {
            // Transport failures use a newline after the prefix, while gateway status failures use
            // a colon, so the two cases read differently in the message.
            throw new ElectronicPaymentException(SALE_TRANSACTION_FAILURE + "\n" + re.getMessage());
        }
        finally
        {
            // END_SALE is logged on success, on a failed status and on a transport error alike.
            if(listener != null)
                listener.onEventNotified(END_SALE, NotificationType.LOG_MESSAGE);
        }
    }

    @Override
    public TransactionResponse refund(TransactionRequest transRequest) throws ElectronicPaymentException
    {
        try
        {
            if(listener != null)
            {
                listener.onEventNotified(STARTING_RETURN, NotificationType.LOG_MESSAGE);
                listener.onEventNotified(STARTING_RETURN, NotificationType.WAIT_NOTIFICATION);
            }

            TransactionDetail transDetail ;
            BankcardTransactionResponsePro refundResponse = null;

            // After a tip adjustment the adjusted transaction carries the current amount, so the
            // last transaction id, when present (not null nor empty, as in adjustTips), is what
            // gets looked up and returned.
            boolean isThereAnAdjustAssociated = transRequest.getLastTransactionId() != null && !transRequest.getLastTransactionId().isEmpty();
            String searchKey = isThereAnAdjustAssociated ? transRequest.getLastTransactionId() : transRequest.getTransactionId();

            // The detail lookup tells whether the transaction is still only authorized or already
            // captured, which decides the path below.
            transDetail = this.facade.getTransactionDetail(searchKey);

            // An authorized but uncaptured transaction cannot be returned directly, so it is first
            // captured for the full amount in its detail record and then returned.
            if (transDetail != null && transDetail.captureState.equals(CaptureState.ReadyForCapture.name()))
            {
                // Capture uses the amount from the transaction detail, not the refund amount, so
                // the whole authorization settles before the partial or full return.
                BankcardTransactionResponsePro captureResponse = this.facade.captureTransaction(transDetail.amount, transDetail.transactionId);

                if (!captureResponse.status.equals(Status.Successful))
                    throw new ElectronicPaymentException(CAPTURE_TRANSACTION_FAILURE + ": " + captureResponse.statusMessage);

                // The return uses the request's total, not the captured amount, which is how
                // partial refunds work; the id comes from the detail record, not from the request.
                refundResponse = this.facade.returnTransaction(transRequest.getTotalAmount(), transDetail.transactionId, getCurrentFormattedDateTime());
            }
            else
            {
                // Captured transactions are returned directly. A missing detail leaves
                // refundResponse null, which the check below reports as UNKNOWN_ERROR.
                if (transDetail != null)
                    refundResponse = this.facade.returnTransaction(transRequest.getTotalAmount(), transDetail.transactionId, getCurrentFormattedDateTime());
            }

            if (refundResponse == null || !refundResponse.status.equals(Status.Successful))
            {
                // The UNKNOWN_ERROR fallback covers both a missing response and a failed response
                // with no status message.
                throw new ElectronicPaymentException(RETURN_TRANSACTION_FAILURE + ": " + ((refundResponse == null || refundResponse.statusMessage == null) ? UNKNOWN_ERROR : refundResponse.statusMessage));
            }
            else
            {
                if(listener != null)
                {
                    listener.onEventNotified(TRANSACTION_OK + ": " + refundResponse.status.name() + ", " + refundResponse.statusMessage,
                            NotificationType.LOG_MESSAGE);
                    listener.onEventNotified(TRANSACTION_OK, NotificationType.MESSAGE_NOTIFICATION);
                }

                return fillReturnResponse(transRequest, refundResponse);
            }
        }
        catch (RestException re)
        {
            throw new ElectronicPaymentException(RETURN_TRANSACTION_FAILURE + "\n" + re.getMessage());
        }
        finally
        {
            if(listener != null)
                listener.onEventNotified(END_RETURN, NotificationType.LOG_MESSAGE);
        }
    }

    @Override
    public TransactionResponse batchClose(TransactionRequest request) throws ElectronicPaymentException
    {
        try
        {
            // When there are no bankcard services, or the first one batches automatically, success
            // is reported without contacting the gateway and without the starting notifications.
            if(serviceInformation.bankcardServices == null || serviceInformation.bankcardServices.isEmpty() || serviceInformation.bankcardServices.get(0).autoBatch)
            {
                TransactionResponse transactionResponse = new TransactionResponse();
                GatewayBatchCloseResponse batchCloseResult = new GatewayBatchCloseResponse();
                // canBeClosed is set to true so the caller treats the batch as closed even though
                // no capture was sent on this path.
                batchCloseResult.canBeClosed = true;
                batchCloseResult.message = BATCH_CLOSED;
                transactionResponse.getBatchCloseResults().add(batchCloseResult);
                return transactionResponse;
            }
            else
            {
                if(listener != null)
                {
                    listener.onEventNotified(STARTING_BATCH_CLOSE, NotificationType.LOG_MESSAGE);
                    listener.onEventNotified(STARTING_BATCH_CLOSE, NotificationType.WAIT_NOTIFICATION);
                }

                // Manual batching settles every pending authorization in one
                // captureAllTransactions call; only a Successful status counts as a closed batch.
                BankcardTransactionResponsePro batchCloseResponse = facade.captureAllTransactions();

                if(batchCloseResponse.status.equals(Status.Successful))
                {
                    TransactionResponse transactionResponse = new TransactionResponse();
                    GatewayBatchCloseResponse batchCloseResult = new GatewayBatchCloseResponse();
                    batchCloseResult.canBeClosed = true;
                    batchCloseResult.message = BATCH_CLOSED;
                    transactionResponse.getBatchCloseResults().add(batchCloseResult);
                    return transactionResponse;
                }
                else
                {
                    throw new ElectronicPaymentException(BATCH_CLOSE_ERROR + ": " + batchCloseResponse.statusMessage);
                }
            }
        }
        catch (RestException re)
        {
            // Unlike the other operations, transport errors here carry only the exception message
            // with no operation prefix.
            throw new ElectronicPaymentException(re.getMessage());
        }
        finally
        {
            // BATCH_CLOSED is logged in every outcome, including failures and the auto-batch
            // shortcut.
            if(listener != null)
                listener.onEventNotified(BATCH_CLOSED, NotificationType.LOG_MESSAGE);
        }
    }

    @Override
    public TransactionResponse adjustTips(TransactionRequest request) throws ElectronicPaymentException
    {
        try
        {
            if (listener != null)
            {
                listener.onEventNotified(START_ADJUSTING, NotificationType.LOG_MESSAGE);
                listener.onEventNotified(START_ADJUSTING, NotificationType.WAIT_NOTIFICATION);
            }

            // A non-empty last transaction id means the tip has been adjusted before, and the new
            // adjustment must build on that adjusted transaction.
            boolean isThereLastAdjustment = request.getLastTransactionId() != null && !request.getLastTransactionId().isEmpty();

            // The base transaction is always looked up, even without an earlier adjustment,
            // although its amount is only used when one exists.
            TransactionDetail baseTransactionDetail = facade.getTransactionDetail(request.getTransactionId());
            TransactionDetail lastAdjustmentTransDetail = isThereLastAdjustment ? facade.getTransactionDetail(request.getLastTransactionId()) : null;

            // The difference is the tip already applied. For example, a base of 50.00 adjusted
            // earlier to 55.00 gives 5.00; a new tip of 8.00 is then sent as a change of 3.00 with
            // a full tip of 8.00.
            double differenceFromLastAdjustment = isThereLastAdjustment ? lastAdjustmentTransDetail.amount - baseTransactionDetail.amount : 0.0;

            // The adjustment targets the latest adjusted transaction when there is one, otherwise
            // the original; the second argument is the change in tip and the third is the full
            // tip.
            BankcardTransactionResponsePro adjustTipsResponse = facade.adjustTransaction(
                    isThereLastAdjustment ? request.getLastTransactionId() : request.getTransactionId(),
                    request.getTipAmount() - differenceFromLastAdjustment,
                    request.getTipAmount());

            if (!adjustTipsResponse.status.equals(Status.Successful))
            {
                throw new ElectronicPaymentException(ADJUST_TRANSACTION_FAILURE + ": " + adjustTipsResponse.statusMessage);
            }
            else
            {
                if(listener != null)
                {
                    // Unlike sale and refund, no log line with the gateway status is written on
                    // success, only the message notification.
                    listener.onEventNotified(TRANSACTION_OK, NotificationType.MESSAGE_NOTIFICATION);
                }
                return fillAdjustTipsResponse(request, adjustTipsResponse);
            }
        }
        catch (RestException re)
        {
            throw new ElectronicPaymentException(ADJUST_TRANSACTION_FAILURE + "\n" + re.getMessage());
        }
        finally
        {
            if (listener != null)
                listener.onEventNotified(END_ADJUSTING, NotificationType.LOG_MESSAGE);
        }
    }

    @Override
    public TransactionResponse performReversion(TransactionRequest request) throws ElectronicPaymentException
    {
        // Reversion, search, pre-authorization, void, cash tax free and transparent login all
        // throw this same exception, matching the false values returned by the related supports
        // methods.
        throw new ElectronicPaymentException(NOT_SUPPORTED_OPERATION);
    }

    @Override
    public TransactionResponse searchTransaction(TransactionRequest transRequest) throws ElectronicPaymentException
    {
        throw new ElectronicPaymentException(NOT_SUPPORTED_OPERATION);
    }

    //<editor-fold desc="Override methods">
    @Override
    public void cancel()
    {

    }

    @Override
    public void close()
    {

    }

    @Override
    public boolean isInitialized()
    {
        // Returns true whether or not initialize has run or succeeded.
        return true;
    }

    @Override
    public List<TenderType> getSupportedTenderType()
    {
        // A new list is built on each call, so callers may change it freely; credit is the only
        // tender offered.
        List<TenderType> tenderTypes  = new ArrayList<>();
        tenderTypes.add(TenderType.CREDIT);
        return tenderTypes;
    }

    @Override
    public Gateway getGateway()
    {
        return Gateway.NABVelocity;
    }

    @Override
    public boolean managesCardInput()
    {
        return false;
    }

    @Override
    public void startCardReading()
    {

    }

    @Override
    public void stopCardReading()
    {

    }

    @Override
    public boolean needExternalCardInput()
    {
        // Card data must come from outside in the TransactionRequest, since this class neither
        // reads cards itself nor manages card input.
        return true;
    }

    @Override
    public boolean needSpecialPaymentMethodsSelection()
    {
        return false;
    }

    @Override
    public PaymentMethodsByCurrency getSpecialPaymentMethods()
    {
        return null;
    }

    @Override
    public boolean supportsNegativeSales()
    {
        // True because sale sends negative sales through the unlinked return path.
        return true;
    }

    @Override
    public boolean supportsTipAdjustment()
    {
        return true;
    }

    @Override
    public boolean supportsManualCardInput()
    {
        return true;
    }

    @Override
    public boolean supportsCancel()
    {
        return false;
    }

    @Override
    public boolean supportsBatchClose()
    {
        return true;
    }

    @Override
    public boolean supportsSearchTransaction()
    {
        return false;
    }

    @Override
    public boolean supportsPartialRefund()
    {
        // Backed by refund, which returns the request's total rather than the original transaction
        // amount.
        return true;
    }

    @Override
    public boolean supportsReversion()
    {
        return false;
    }

    @Override
    public boolean managesCashTaxFree()
    {
        return false;
    }

    @Override
    public TransactionResponse preAuthorization(TransactionRequest request) throws ElectronicPaymentException
    {
        throw new ElectronicPaymentException(NOT_SUPPORTED_OPERATION);
    }

    @Override
    public TransactionResponse postAuthorization(TransactionRequest request) throws ElectronicPaymentException
    {
        return null;
    }

    @Override
    public TransactionResponse perfomVoid(TransactionRequest request) throws ElectronicPaymentException
    {
        throw new ElectronicPaymentException(NOT_SUPPORTED_OPERATION);
    }

    @Override
    public TransactionResponse performCashTaxFree(TransactionRequest request) throws ElectronicPaymentException
    {
        throw new ElectronicPaymentException(NOT_SUPPORTED_OPERATION);
    }

    @Override
    public void disableTransparentLogin(ElectronicPaymentConfiguration config) throws ElectronicPaymentException
    {
        throw new ElectronicPaymentException(NOT_SUPPORTED_OPERATION);
    }

    @Override
    public void requestTransparentLoginAccess(ElectronicPaymentConfiguration config) throws ElectronicPaymentException
    {
        throw new ElectronicPaymentException(NOT_SUPPORTED_OPERATION);
    }
    //</editor-fold>

    //<editor-fold desc="Private methods">
    /** Builds the bankcard transaction data for an Authorization request based on the TransactionRequest. */
    private AuthorizeTransaction prepareAuthorizeRequest(TransactionRequest transactionRequest)
    {
        AuthorizeTransaction authorizeTransaction = new AuthorizeTransaction();

        // Profile ids come from the facade, so setConfiguration must have run before a sale is
        // built.
        authorizeTransaction.applicationProfileId = facade.applicationProfileID;
        authorizeTransaction.merchantProfileId = facade.merchantProfileID;

        authorizeTransaction.transaction = new BankcardTransaction();
        BankcardTransaction transaction = authorizeTransaction.transaction;

        transaction.bankcardTenderData = new BankcardTenderData();
        transaction.bankcardTenderData.cardData = new CardData();

        CardData cardData = transaction.bankcardTenderData.cardData;

        cardData.cardholderName = transactionRequest.getCardHolder();
        // Unknown or null card types are sent as NotSet rather than rejected.
        cardData.cardType = parseCardType(transactionRequest.getCardType());
        cardData.pan = transactionRequest.getCardNumber();

        cardData.expire = transactionRequest.getExpirationMonth() + transactionRequest.getExpirationYear();

        // Swiped cards send only track 1 data; keyed entry sends the CVV instead, so a swiped sale
        // never carries card security data.
        if (transactionRequest.getCardInputMethod().equals(TransactionRequest.CardInputMethod.Swiped))
        {
            String formattedTrack1 = transactionRequest.getTrack1();

            if (formattedTrack1 != null)
            {
                // The question mark is escaped because replaceFirst takes a regular expression.
                // Only the first '%' and the first '?' are removed, and a null track passes
                // through as null.
                formattedTrack1 = formattedTrack1.replaceFirst("%", "").replaceFirst("\\?", "");
            }

            cardData.track1Data = formattedTrack1;
        }
        else
        {
            // An empty CVV leaves cardSecurityData unset, so the gateway receives no CV data block
            // at all.
            if (!transactionRequest.getCVV().isEmpty())
            {
                transaction.bankcardTenderData.cardSecurityData = new CardSecurityData();

                CardSecurityData cardSecData = transaction.bankcardTenderData.cardSecurityData;

                cardSecData.cvDataProvided = CVDataProvided.Provided.name();
                cardSecData.cvData = transactionRequest.getCVV();
            }
        }

        transaction.bankcardTransactionData = new BankcardTransactionData();

        BankcardTransactionData transactionData = transaction.bankcardTransactionData;

        // The amount sent includes the tip. For example, a total of 20.00 with a 3.00 tip
        // authorizes 23.00, with tipAmount set to 3.00.
        transactionData.amount = transactionRequest.getTotalAmount() + transactionRequest.getTipAmount();
        transactionData.tipAmount = transactionRequest.getTipAmount();
        // Currency is always USD, whatever the request contains.
        transactionData.currencyCode = Currency.USD.name();
        transactionData.transactionDateTime = getCurrentFormattedDateTime();
        transactionData.customerPresent = CustomerPresent.Present.name();

        transactionData.employeeId = transactionRequest.getEmployeeId();
        transactionData.entryMode = parseEntryMode(transactionRequest.getCardInputMethod());
        // The invoice number is the request's transaction id and the order number is its e-payment
        // number; the response filler later reports the e-payment number as the invoice.
        transactionData.invoiceNumber = transactionRequest.getTransactionId();
        transactionData.orderNumber = transactionRequest.getEPaymentNumber();
        transactionData.signatureCaptured = transactionRequest.isSignatureCapture();

        return authorizeTransaction;
    }

    /** Prepares a negative sale. */
    private ReturnUnlinked prepareReturnUnlinkedRequest(TransactionRequest transRequest)
    {
        ReturnUnlinked returnUnlinked = new ReturnUnlinked();

        returnUnlinked.applicationProfileId = facade.applicationProfileID;
        returnUnlinked.merchantProfileId = facade.merchantProfileID;

        returnUnlinked.transaction = new BankcardTransaction();
        BankcardTransaction bankcardReturn = returnUnlinked.transaction;

        bankcardReturn.bankcardTransactionData = new BankcardTransactionData();
        BankcardTransactionData transData = bankcardReturn.bankcardTransactionData;

        transData.orderNumber = transRequest.getEPaymentNumber();
        transData.employeeId = transRequest.getEmployeeId();
        // Negative sales arrive with negative totals, so the sign is dropped: -15.00 is sent as
        // 15.00. No tip, cardholder name or CVV is sent on this path.
        transData.amount = Math.abs(transRequest.getTotalAmount());
        transData.transactionDateTime = getCurrentFormattedDateTime();
        transData.currencyCode = Currency.USD.name();
        transData.customerPresent = CustomerPresent.Present.name();
        transData.entryMode = parseEntryMode(transRequest.getCardInputMethod());

        bankcardReturn.bankcardTenderData = new BankcardTenderData();
        BankcardTenderData tenderData = bankcardReturn.bankcardTenderData;

        tenderData.cardData = new CardData();

        tenderData.cardData.pan = transRequest.getCardNumber();
        tenderData.cardData.expire = transRequest.getExpirationMonth() + transRequest.getExpirationYear();
        tenderData.cardData.cardType = parseCardType(transRequest.getCardType());

        if (transRequest.getCardInputMethod().equals(TransactionRequest.CardInputMethod.Swiped))
        {
            // The sentinels are removed as in the authorization, e.g. "%B4111^NAME^2512?" becomes "B4111^NAME^2512".
            tenderData.cardData.track1Data = transRequest.getTrack1() == null ? null : transRequest.getTrack1().replaceFirst("%", "").replaceFirst("\\?", "");
        }

        return returnUnlinked;
    }

    /** Prepares a transaction response from an Authorization response. */
    private TransactionResponse fillAuthorizeTransactionResponse(TransactionRequest transRequest, BankcardTransactionResponsePro authResponse)
    {
        TransactionResponse transactionResponse = new TransactionResponse();

        // Credit is used for negative sales, which share this filler with authorizations.
        transactionResponse.setTransactionType(!transRequest.isNegativeSale() ?
                TransactionType.Sale.name() :
                TransactionType.Credit.name());
        transactionResponse.setMessage(authResponse.status.name());
        transactionResponse.setTransactionId(authResponse.transactionId);
        transactionResponse.setAuthorizationId(authResponse.approvalCode);
        transactionResponse.setOrderNumber(authResponse.orderId);
        transactionResponse.setInvoiceNumber(transRequest.getEPaymentNumber());
        transactionResponse.setHostRefNum(authResponse.reference);


        // The US symbols force '.' as the decimal separator whatever the device locale is, and the
        // pattern has no grouping, so 1234.5 becomes "1234.50".
        DecimalFormat df = new DecimalFormat("0.00");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        df.setDecimalFormatSymbols(symbols);

        // The absolute value keeps amounts from negative sales positive in the response.
        transactionResponse.setApprovedAmount(df.format(Math.abs(authResponse.amount)));
        // The total includes the tip, mirroring the authorized amount: a total of 20.00 with a
        // 3.00 tip gives "23.00". A negative sale of -15.00 with no tip gives "15.00".
        transactionResponse.setTotalAmount(df.format(Math.abs(transRequest.getTotalAmount() + transRequest.getTipAmount())));
        // The tip is formatted without taking the absolute value, unlike the two amounts above.
        transactionResponse.setTip(df.format(transRequest.getTipAmount()));

        transactionResponse.setCardNumber(authResponse.maskedPAN);
        transactionResponse.setCardHolder(transRequest.getCardHolder());
        transactionResponse.setCardBrand(authResponse.cardType);

        return transactionResponse;
    }

    //</editor-fold>

    /** Prepares a transaction response from a Return response. */
    public TransactionResponse fillReturnResponse(TransactionRequest transRequest, BankcardTransactionResponsePro returnResponse)
    {
        // Used by refund; the public modifier lets it be called from outside this class as well.
        TransactionResponse transactionResponse = new TransactionResponse();

        transactionResponse.setTransactionType(TransactionType.Return.name());
        transactionResponse.setMessage(returnResponse.status.name());
        transactionResponse.setTransactionId(returnResponse.transactionId);
        transactionResponse.setAuthorizationId(returnResponse.approvalCode);
        transactionResponse.setOrderNumber(returnResponse.orderId);
        transactionResponse.setInvoiceNumber(transRequest.getEPaymentNumber());
        transactionResponse.setHostRefNum(returnResponse.reference);

        DecimalFormat df = new DecimalFormat("0.00");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        df.setDecimalFormatSymbols(symbols);

        // The total is made positive, while the approved amount below is formatted with whatever
        // sign the gateway returned.
        transactionResponse.setTotalAmount(df.format(Math.abs(transRequest.getTotalAmount())));
        transactionResponse.setApprovedAmount(df.format(returnResponse.amount));

        transactionResponse.setCardNumber(returnResponse.maskedPAN);
        transactionResponse.setCardHolder(transRequest.getCardHolder());
        transactionResponse.setCardBrand(returnResponse.cardType);

        return transactionResponse;
    }

    private TransactionResponse fillAdjustTipsResponse(TransactionRequest transactionRequest, BankcardTransactionResponsePro adjustTipsResponse)
    {
        TransactionResponse response = new TransactionResponse();

        // A literal label is used here rather than a TransactionType name.
        response.setTransactionType("Adjust tips");
        response.setTransactionId(adjustTipsResponse.transactionId);
        response.setAuthorizationId(adjustTipsResponse.approvalCode);

        DecimalFormat df = new DecimalFormat("0.00");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        df.setDecimalFormatSymbols(symbols);

        // Both total and approved amount come from the gateway's adjusted amount, which includes
        // the new tip.
        response.setTotalAmount(df.format(adjustTipsResponse.amount));
        response.setApprovedAmount(df.format(adjustTipsResponse.amount));
        response.setTip(df.format(transactionRequest.getTipAmount()));

        return response;
    }

    /**
     * Every request built here is stamped with the device clock at build time, not at send time.
     */
    private String getCurrentFormattedDateTime()
    {
        Date currentDate = new Date(System.currentTimeMillis());

        return dateFormatter.format(currentDate);
    }

    /**
     * Maps the plugin's card-type names to the gateway's: Mastercard becomes MasterCard and AMEX
     * becomes AmericanExpress. Matching is exact and case-sensitive, so any other spelling falls
     * back to NotSet.
     */
    private String parseCardType(String cardType)
    {
        String parsedType = TypeCardType.NotSet.name();

        if (cardType != null)
        {
            if (cardType.equals(CreditCardType.Visa.name()))
                parsedType = TypeCardType.Visa.name();
            else if (cardType.equals(CreditCardType.Mastercard.name()))
                parsedType = TypeCardType.MasterCard.name();
            else if (cardType.equals(CreditCardType.DinersClub.name()))
                parsedType = TypeCardType.DinersClub.name();
            else if (cardType.equals(CreditCardType.Discover.name()))
                parsedType = TypeCardType.Discover.name();
            else if (cardType.equals(CreditCardType.AMEX.name()))
                parsedType = TypeCardType.AmericanExpress.name();
            else if (cardType.equals(CreditCardType.JCB.name()))
                parsedType = TypeCardType.JCB.name();
        }

        return parsedType;
    }

    /**
     * Only Swiped maps to magnetic-stripe track data; every other input method, including manual
     * entry, is reported as Keyed.
     */
    private String parseEntryMode(TransactionRequest.CardInputMethod cardInputMethod)
    {
        String entryMode;

        switch (cardInputMethod)
        {
            case Swiped:
                entryMode = EntryMode.TrackDataFromMSR.name();
                break;
            default:
                entryMode = EntryMode.Keyed.name();
                break;
        }

        return entryMode;
    }

    //<editor-fold desc="String constants">
    private static final String STARTING_SALE = "Starting sale";
    /**
     * These texts serve both as listener notifications and as prefixes of exception messages, so
     * changing one changes what callers and users see.
     */
    private static final String END_SALE = "Sale finished";
    private static final String STARTING_RETURN = "Starting refund";
    private static final String END_RETURN = "Return finished";
    private static final String START_ADJUSTING = "Start adjusting";
    private static final String END_ADJUSTING = "Adjust finished";
    private static final String BATCH_CLOSED = "Batch closed";
    private static final String NOT_SUPPORTED_OPERATION = "Method not supported";
    private static final String CONNECTING_TO_SERVER = "Trying to login with the server";
    private static final String CONNECTION_TO_SERVER_FAILED = "Login with server has failed";
    private static final String STARTING_BATCH_CLOSE = "Starting batch close";
    private static final String UNKNOWN_ERROR = "Unknown error";
    private static final String TRANSACTION_OK = "Transaction executed successfully";
    private static final String SALE_TRANSACTION_FAILURE = "Sale transaction has failed";
    private static final String CAPTURE_TRANSACTION_FAILURE = "Capture transaction has failed";
    private static final String RETURN_TRANSACTION_FAILURE = "Refund transaction has failed";
    private static final String BATCH_CLOSE_ERROR = "Error closing batch";
    private static final String ADJUST_TRANSACTION_FAILURE = "Adjust transaction has failed";
    //</editor-fold>
}
