/* Stand-in for the point-of-sale host application's plug-in API (outside code): only what the plug-ins use. */
package icg.android.plugin.interfaces;

import java.util.List;

import icg.android.plugin.PluginType;
import icg.gateway.PaymentMethodsByCurrency;
import icg.gateway.entities.ElectronicPaymentConfiguration;
import icg.gateway.entities.ElectronicPaymentException;
import icg.gateway.entities.Gateway;
import icg.gateway.entities.IElectronicPaymentGatewayListener;
import icg.gateway.entities.TenderType;
import icg.gateway.entities.TransactionRequest;
import icg.gateway.entities.TransactionResponse;

public interface IElectronicPaymentGateway {
	String getPluginName();

	PluginType getPluginType();

	void setOnElectronicPaymentGatewayListener(IElectronicPaymentGatewayListener listener);

	void setConfiguration(ElectronicPaymentConfiguration config);

	void initialize() throws ElectronicPaymentException;

	boolean isInitialized();

	void close();

	void cancel() throws ElectronicPaymentException;

	TransactionResponse sale(TransactionRequest request) throws ElectronicPaymentException;

	TransactionResponse refund(TransactionRequest request) throws ElectronicPaymentException;

	TransactionResponse adjustTips(TransactionRequest request) throws ElectronicPaymentException;

	TransactionResponse batchClose(TransactionRequest request) throws ElectronicPaymentException;

	TransactionResponse searchTransaction(TransactionRequest request) throws ElectronicPaymentException;

	TransactionResponse preAuthorization(TransactionRequest request) throws ElectronicPaymentException;

	TransactionResponse postAuthorization(TransactionRequest request) throws ElectronicPaymentException;

	TransactionResponse perfomVoid(TransactionRequest request) throws ElectronicPaymentException;

	TransactionResponse performReversion(TransactionRequest request) throws ElectronicPaymentException;

	TransactionResponse performCashTaxFree(TransactionRequest request) throws ElectronicPaymentException;

	void disableTransparentLogin(ElectronicPaymentConfiguration config) throws ElectronicPaymentException;

	void requestTransparentLoginAccess(ElectronicPaymentConfiguration config) throws ElectronicPaymentException;

	List<TenderType> getSupportedTenderType();

	Gateway getGateway();

	boolean supportsSearchTransaction();

	boolean supportsTipAdjustment();

	boolean supportsNegativeSales();

	boolean supportsCancel();

	boolean supportsBatchClose();

	boolean supportsPartialRefund();

	boolean supportsReversion();

	boolean supportsManualCardInput();

	boolean needExternalCardInput();

	boolean managesCardInput();

	boolean managesCashTaxFree();

	boolean needSpecialPaymentMethodsSelection();

	PaymentMethodsByCurrency getSpecialPaymentMethods();

	void startCardReading();

	void stopCardReading();
}
