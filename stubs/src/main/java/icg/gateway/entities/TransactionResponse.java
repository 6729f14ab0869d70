/* Stand-in for the point-of-sale host application's plug-in API (outside code): only what the plug-ins use. */
package icg.gateway.entities;

import java.util.ArrayList;
import java.util.List;

public class TransactionResponse {
	private final List<GatewayBatchCloseResponse> batchCloseResults = new ArrayList<GatewayBatchCloseResponse>();
	private double approvedAmountValue;

	public List<GatewayBatchCloseResponse> getBatchCloseResults() {
		return batchCloseResults;
	}

	/** The approved amount as a number: PAX gives implied cents ("1250" is 12.50), the others a decimal text. */
	public void setApprovedAmountValue(Gateway gateway) {
		try {
			double value = Double.parseDouble(approvedAmount.trim());
			approvedAmountValue = gateway == Gateway.PAX ? value / 100 : value;
		} catch (RuntimeException e) {
			approvedAmountValue = 0;
		}
	}

	public double getApprovedAmountValue() {
		return approvedAmountValue;
	}

	private String transactionType;
	private String authorizationId;
	private String transactionId;
	private String cardNumber;
	private String cardHolder;
	private String cardBrand;
	private String totalAmount;
	private String tip;
	private String approvedAmount;
	private String timeStamp;
	private String invoiceNumber;
	private String hostRefNum;
	private String resultTxt;
	private String message;
	private String cardBin;
	private String tax;
	private String entryMode;
	private String expDate;
	private String zipCode;
	private String systemTraceNumber;
	private String specialPaymentMethod;
	private String terminalNumber;
	private String transactionDate;
	private String transactionTime;
	private String discount;
	private String subtotal;
	private String transactionReversedMessage;
	private String transactionToken;
	private String orderNumber;
	private boolean partialPayment;
	private boolean contactless;
	private boolean customerAuthenticationRequired;
	private boolean transactionReversed;
	private boolean signedInPinpad;
	private boolean transactionVoided;

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	public String getAuthorizationId() {
		return authorizationId;
	}

	public void setAuthorizationId(String authorizationId) {
		this.authorizationId = authorizationId;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getCardHolder() {
		return cardHolder;
	}

	public void setCardHolder(String cardHolder) {
		this.cardHolder = cardHolder;
	}

	public String getCardBrand() {
		return cardBrand;
	}

	public void setCardBrand(String cardBrand) {
		this.cardBrand = cardBrand;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getApprovedAmount() {
		return approvedAmount;
	}

	public void setApprovedAmount(String approvedAmount) {
		this.approvedAmount = approvedAmount;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public String getHostRefNum() {
		return hostRefNum;
	}

	public void setHostRefNum(String hostRefNum) {
		this.hostRefNum = hostRefNum;
	}

	public String getResultTxt() {
		return resultTxt;
	}

	public void setResultTxt(String resultTxt) {
		this.resultTxt = resultTxt;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCardBin() {
		return cardBin;
	}

	public void setCardBin(String cardBin) {
		this.cardBin = cardBin;
	}

	public String getTax() {
		return tax;
	}

	public void setTax(String tax) {
		this.tax = tax;
	}

	public String getEntryMode() {
		return entryMode;
	}

	public void setEntryMode(String entryMode) {
		this.entryMode = entryMode;
	}

	public String getExpDate() {
		return expDate;
	}

	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getSystemTraceNumber() {
		return systemTraceNumber;
	}

	public void setSystemTraceNumber(String systemTraceNumber) {
		this.systemTraceNumber = systemTraceNumber;
	}

	public String getSpecialPaymentMethod() {
		return specialPaymentMethod;
	}

	public void setSpecialPaymentMethod(String specialPaymentMethod) {
		this.specialPaymentMethod = specialPaymentMethod;
	}

	public String getTerminalNumber() {
		return terminalNumber;
	}

	public void setTerminalNumber(String terminalNumber) {
		this.terminalNumber = terminalNumber;
	}

	public String getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(String transactionDate) {
		this.transactionDate = transactionDate;
	}

	public String getTransactionTime() {
		return transactionTime;
	}

	public void setTransactionTime(String transactionTime) {
		this.transactionTime = transactionTime;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getSubtotal() {
		return subtotal;
	}

	public void setSubtotal(String subtotal) {
		this.subtotal = subtotal;
	}

	public String getTransactionReversedMessage() {
		return transactionReversedMessage;
	}

	public void setTransactionReversedMessage(String transactionReversedMessage) {
		this.transactionReversedMessage = transactionReversedMessage;
	}

	public String getTransactionToken() {
		return transactionToken;
	}

	public void setTransactionToken(String transactionToken) {
		this.transactionToken = transactionToken;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public boolean isPartialPayment() {
		return partialPayment;
	}

	public void setPartialPayment(boolean partialPayment) {
		this.partialPayment = partialPayment;
	}

	public boolean isContactless() {
		return contactless;
	}

	public void setContactless(boolean contactless) {
		this.contactless = contactless;
	}

	public boolean isCustomerAuthenticationRequired() {
		return customerAuthenticationRequired;
	}

	public void setCustomerAuthenticationRequired(boolean customerAuthenticationRequired) {
		this.customerAuthenticationRequired = customerAuthenticationRequired;
	}

	public boolean isTransactionReversed() {
		return transactionReversed;
	}

	public void setTransactionReversed(boolean transactionReversed) {
		this.transactionReversed = transactionReversed;
	}

	public boolean isSignedInPinpad() {
		return signedInPinpad;
	}

	public void setSignedInPinpad(boolean signedInPinpad) {
		this.signedInPinpad = signedInPinpad;
	}

	public boolean isTransactionVoided() {
		return transactionVoided;
	}

	public void setTransactionVoided(boolean transactionVoided) {
		this.transactionVoided = transactionVoided;
	}
}
