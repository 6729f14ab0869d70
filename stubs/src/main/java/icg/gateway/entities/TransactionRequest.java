/* Stand-in for the point-of-sale host application's plug-in API (outside code): only what the plug-ins use. */
package icg.gateway.entities;

public class TransactionRequest {
	public enum CardInputMethod {
		Keyed, Swiped
	}

	private TransactionType transactionType;
	private boolean negativeSale;
	private boolean signatureCapture;
	private double totalAmount;
	private double tipAmount;
	private double taxAmount;
	private double discount;
	private TenderType tenderType;
	private String employeeId;
	private String zipCode;
	private String street;
	private String extData;
	private String authorizationId;
	private String transactionId;
	private String lastTransactionId;
	private String ePaymentNumber;
	private String cardEncryptedData = ""; // none read: the host sends an empty text
	private String ksn;
	private String cardNumber;
	private String expirationMonth;
	private String expirationYear;
	private String specialPaymentMethod;
	private String systemTraceNumber;
	private String posID;
	private String shopName;
	private String softwareName;
	private String softwareVersion;
	private String token;
	private String cardHolder;
	private String cardType;
	private String CVV;
	private CardInputMethod cardInputMethod;
	private String track1;

	public TransactionType getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(TransactionType transactionType) {
		this.transactionType = transactionType;
	}

	public boolean isNegativeSale() {
		return negativeSale;
	}

	public void setNegativeSale(boolean negativeSale) {
		this.negativeSale = negativeSale;
	}

	public boolean isSignatureCapture() {
		return signatureCapture;
	}

	public void setSignatureCapture(boolean signatureCapture) {
		this.signatureCapture = signatureCapture;
	}

	public double getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}

	public double getTipAmount() {
		return tipAmount;
	}

	public void setTipAmount(double tipAmount) {
		this.tipAmount = tipAmount;
	}

	public double getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(double taxAmount) {
		this.taxAmount = taxAmount;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public TenderType getTenderType() {
		return tenderType;
	}

	public void setTenderType(TenderType tenderType) {
		this.tenderType = tenderType;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getExtData() {
		return extData;
	}

	public void setExtData(String extData) {
		this.extData = extData;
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

	public String getLastTransactionId() {
		return lastTransactionId;
	}

	public void setLastTransactionId(String lastTransactionId) {
		this.lastTransactionId = lastTransactionId;
	}

	public String getEPaymentNumber() {
		return ePaymentNumber;
	}

	public void setEPaymentNumber(String ePaymentNumber) {
		this.ePaymentNumber = ePaymentNumber;
	}

	public String getCardEncryptedData() {
		return cardEncryptedData;
	}

	public void setCardEncryptedData(String cardEncryptedData) {
		this.cardEncryptedData = cardEncryptedData;
	}

	public String getKsn() {
		return ksn;
	}

	public void setKsn(String ksn) {
		this.ksn = ksn;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getExpirationMonth() {
		return expirationMonth;
	}

	public void setExpirationMonth(String expirationMonth) {
		this.expirationMonth = expirationMonth;
	}

	public String getExpirationYear() {
		return expirationYear;
	}

	public void setExpirationYear(String expirationYear) {
		this.expirationYear = expirationYear;
	}

	public String getSpecialPaymentMethod() {
		return specialPaymentMethod;
	}

	public void setSpecialPaymentMethod(String specialPaymentMethod) {
		this.specialPaymentMethod = specialPaymentMethod;
	}

	public String getSystemTraceNumber() {
		return systemTraceNumber;
	}

	public void setSystemTraceNumber(String systemTraceNumber) {
		this.systemTraceNumber = systemTraceNumber;
	}

	public String getPosID() {
		return posID;
	}

	public void setPosID(String posID) {
		this.posID = posID;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getSoftwareName() {
		return softwareName;
	}

	public void setSoftwareName(String softwareName) {
		this.softwareName = softwareName;
	}

	public String getSoftwareVersion() {
		return softwareVersion;
	}

	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getCardHolder() {
		return cardHolder;
	}

	public void setCardHolder(String cardHolder) {
		this.cardHolder = cardHolder;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCVV() {
		return CVV;
	}

	public void setCVV(String CVV) {
		this.CVV = CVV;
	}

	public CardInputMethod getCardInputMethod() {
		return cardInputMethod;
	}

	public void setCardInputMethod(CardInputMethod cardInputMethod) {
		this.cardInputMethod = cardInputMethod;
	}

	public String getTrack1() {
		return track1;
	}

	public void setTrack1(String track1) {
		this.track1 = track1;
	}
}
