/*
 * Parses an XML transaction response with SAX and copies element text into this object's fields
 * and into a nested tree of additional-parameter, amount-detail and discount objects. startElement
 * raises a boolean flag for each recognised tag and builds the nested object for container tags.
 * characters writes the buffered text into whichever field the open flags select, and endElement
 * lowers the flag again. The three callbacks share the flags and the text buffer, so one instance
 * handles one document and is read through its getters once parsing ends.
 */
package icg.android.devices.gateway.webservice.merchant.warehouse.entities;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Serves both as the SAX handler and as the result holder. Reusing one instance for a second
 * document keeps values from the first document wherever the second one lacks an element, because
 * nothing is reset between parses.
 */
public class CEDInitiateTransaction extends DefaultHandler {

    ///<summary>Tags on response xml
    private boolean STATUS;
    /**
     * Each flag is true from the start of its tag to the end of it. characters tests the flags in
     * a fixed else-if order, so if two unrelated flags are open at once, the one earlier in that
     * chain takes the text.
     */
    private boolean AMOUNT_APPROVED;
    private boolean AUTHORIZATION_CODE;
    private boolean CARD_HOLDER;
    private boolean ACCOUNT_NUMBER;
    private boolean PAYMENT_TYPE;
    private boolean ENTRY_MODE;
    private boolean ERROR_MESSAGE;
    private boolean TOKEN;
    private boolean TRANSACION_DATE;
    private boolean TRANSACTION_TYPE;
    private boolean RESPONSE_TYPE;
    private boolean VALIDATION_KEY;
    /**
     * ADDITIONAL_PARAMETERS and the flags after it act as nested scopes: a child value is written
     * only while every enclosing flag is also open. For example, a discount Amount needs
     * AdditionalParameters, AmountDetails, Discount, DiscountsApplied and DiscountApplied all
     * open.
     */
    private boolean ADDITIONAL_PARAMETERS;
    private boolean SIGNATURE_DATA;
    private boolean AMOUNT_DETAILS;
    private boolean USER_TIP;
    private boolean CASHBACK;
    private boolean DONATION;
    private boolean SURCHARGE;
    private boolean DISCOUNT;
    private boolean TOTAL;
    private boolean DISCOUNTS_APPLIED;
    private boolean DISCOUNT_APPLIED;
    private boolean DISCOUNT_AMOUNT;
    private boolean DISCOUNT_TYPE;
    private boolean DISCOUNT_MESSAGE;
    /** The text of the element open now, joined from its chunks. */
    private final StringBuilder text = new StringBuilder();

    ///<summary>Tags for parsing xml
    private String STATUS_TAG = "Status";
    /**
     * These strings are compared with equalsIgnoreCase against qName, so "amountapproved" matches
     * but a namespace-prefixed name such as "ns:AmountApproved" does not.
     */
    private String AMOUNT_APPROVED_TAG = "AmountApproved";
    private String AUTHORIZATION_CODE_TAG = "AuthorizationCode";
    private String CARD_HOLDER_TAG = "Cardholder";
    private String ACCOUNT_NUMBER_TAG = "AccountNumber";
    private String PAYMENT_TYPE_TAG = "PaymentType";
    private String ENTRY_MODE_TAG = "EntryMode";
    private String ERROR_MESSAGE_TAG = "ErrorMessage";
    private String TOKEN_TAG = "Token";
    private String TRANSACION_DATE_TAG = "TransactionDate";
    private String TRANSACTION_TYPE_TAG = "TransactionType";
    private String RESPONSE_TYPE_TAG = "ResponseType";
    private String VALIDATION_KEY_TAG = "ValidationKey";
    private String ADDITIONAL_PARAMETERS_TAG = "AdditionalParameters";
    private String SIGNATURE_DATA_TAG = "SignatureData";
    private String AMOUNT_DETAILS_TAG = "AmountDetails";
    private String USER_TIP_TAG = "UserTip";
    private String CASHBACK_TAG = "Cashback";
    private String DONATION_TAG = "Donation";
    private String SURCHARGE_TAG = "Surcharge";
    private String DISCOUNT_TAG = "Discount";
    private String TOTAL_TAG = "Total";
    private String DISCOUNTS_APPLIED_TAG = "DiscountsApplied";
    private String DISCOUNT_APPLIED_TAG = "DiscountApplied";
    /**
     * Amount, Type and Message raise their flags wherever those tags appear, but characters reads
     * these three flags only inside an open DiscountApplied.
     */
    private String DISCOUNT_AMOUNT_TAG = "Amount";
    private String DISCOUNT_TYPE_TAG = "Type";
    private String DISCOUNT_MESSAGE_TAG = "Message";

    //////Values from xml response
    private String status;
    /**
     * Returns an empty string instead of null when no Status text has been read; every other
     * String getter in this class follows the same rule.
     */
    public String getStatus() {
        return status == null?"":status;
    }
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Stays 0.0 when the response has no AmountApproved element.
     */
    private double amountApproved;
    public double getAmountApproved() {
        return amountApproved;
    }
    public void setAmountApproved(double amountApproved) {
        this.amountApproved = amountApproved;
    }

    private String authorizationCode;
    public String getAuthorizationCode() {
        return authorizationCode == null?"":authorizationCode;
    }
    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    private String cardHolder;
    public String getCardHolder() {
        return cardHolder == null?"":cardHolder;
    }
    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    private String accountNumber;
    public String getAccountNumber() {
        return accountNumber == null?"":accountNumber;
    }
    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    private String paymentType;
    public String getPaymentType() {
        return paymentType == null?"":paymentType;
    }
    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    private String entryMode;
    public String getEntryMode() {
        return entryMode == null?"":entryMode;
    }
    public void setEntryMode(String entryMode) {
        this.entryMode = entryMode;
    }

    private String errorMessage;
    public String getErrorMessage() {
        return errorMessage == null?"":errorMessage;
    }
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    private String token;
    public String getToken() {
        return token == null?"":token;
    }
    public void setToken(String token) {
        this.token = token;
    }

    private String transactionDate;
    public String getTransactionDate() {
        return transactionDate == null?"":transactionDate;
    }
    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    private String transactionType;
    public String getTransactionType() {
        return transactionType == null?"":transactionType;
    }
    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    private String responseType;
    public String getResponseType() {
        return responseType == null?"":responseType;
    }
    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }

    private String validationKey;
    public String getValidationKey() {
        return validationKey == null?"":validationKey;
    }
    public void setValidationKey(String validationKey) {
        this.validationKey = validationKey;
    }

    /**
     * Null until an AdditionalParameters element opens. This getter does not substitute a default,
     * so callers must check for null.
     */
    private CEDAdditionalParameters additionalParameters;
    public CEDAdditionalParameters getAdditionalParameters() {
        return additionalParameters;
    }
    public void setAdditionalParameters(CEDAdditionalParameters additionalParameters) {
        this.additionalParameters = additionalParameters;
    }

    ///<summary>Sax parser methods
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Clears the buffer so that text left from an earlier element, or whitespace before this
        // tag, is not joined to this element's text.
        text.setLength(0);
        if (qName.equalsIgnoreCase(STATUS_TAG)) {
            STATUS = true;
        } else if (qName.equalsIgnoreCase(AMOUNT_APPROVED_TAG)) {
            AMOUNT_APPROVED = true;
        } else if (qName.equalsIgnoreCase(AUTHORIZATION_CODE_TAG)) {
            AUTHORIZATION_CODE = true;
        } else if (qName.equalsIgnoreCase(CARD_HOLDER_TAG)) {
            CARD_HOLDER = true;
        } else if (qName.equalsIgnoreCase(ACCOUNT_NUMBER_TAG)) {
            ACCOUNT_NUMBER = true;
        }  else if (qName.equalsIgnoreCase(PAYMENT_TYPE_TAG)) {
            PAYMENT_TYPE = true;
        } else if (qName.equalsIgnoreCase(ENTRY_MODE_TAG)) {
            ENTRY_MODE = true;
        }  else if (qName.equalsIgnoreCase(ERROR_MESSAGE_TAG)) {
            ERROR_MESSAGE = true;
        } else if (qName.equalsIgnoreCase(TOKEN_TAG)) {
            TOKEN = true;
        }  else if (qName.equalsIgnoreCase(TRANSACION_DATE_TAG)) {
            TRANSACION_DATE = true;
        } else if (qName.equalsIgnoreCase(TRANSACTION_TYPE_TAG)) {
            TRANSACTION_TYPE = true;
        } else if (qName.equalsIgnoreCase(RESPONSE_TYPE_TAG)) {
            RESPONSE_TYPE = true;
        } else if (qName.equalsIgnoreCase(VALIDATION_KEY_TAG)) {
            VALIDATION_KEY = true;
        } else if (qName.equalsIgnoreCase(ADDITIONAL_PARAMETERS_TAG)) {
            ADDITIONAL_PARAMETERS = true;
            // Creates a fresh holder each time the tag opens, so a second AdditionalParameters
            // element replaces the first one and everything read into it.
            setAdditionalParameters(new CEDAdditionalParameters());
        } else if (qName.equalsIgnoreCase(SIGNATURE_DATA_TAG)) {
            SIGNATURE_DATA = true;
        } else if (qName.equalsIgnoreCase(AMOUNT_DETAILS_TAG)) {
            AMOUNT_DETAILS = true;
            // Requires an enclosing AdditionalParameters element to have opened first; otherwise
            // getAdditionalParameters() returns null and this line throws NullPointerException,
            // which ends the parse.
            getAdditionalParameters().setAmountDetails(new CEDAmountDetails());
        } else if (qName.equalsIgnoreCase(USER_TIP_TAG)) {
            USER_TIP = true;
        } else if (qName.equalsIgnoreCase(CASHBACK_TAG)) {
            CASHBACK = true;
        } else if (qName.equalsIgnoreCase(DONATION_TAG)) {
            DONATION = true;
        } else if (qName.equalsIgnoreCase(SURCHARGE_TAG)) {
            SURCHARGE = true;
        } else if (qName.equalsIgnoreCase(DISCOUNT_TAG)) {
            DISCOUNT = true;
            // Assumes AmountDetails has already opened inside AdditionalParameters; the same null
            // rule applies one level deeper.
            getAdditionalParameters().getAmountDetails().setDiscount(new CEDDiscount());
        } else if (qName.equalsIgnoreCase(TOTAL_TAG)) {
            TOTAL = true;
        } else if (qName.equalsIgnoreCase(DISCOUNTS_APPLIED_TAG)) {
            DISCOUNTS_APPLIED = true;
            // Replaces the list of applied discounts with an empty one, so only DiscountApplied
            // entries after the latest DiscountsApplied tag are kept.
            getAdditionalParameters().getAmountDetails().getDiscount().setDiscountsApplied(new CEDDiscountsApplied());
        } else if (qName.equalsIgnoreCase(DISCOUNT_APPLIED_TAG)) {
            DISCOUNT_APPLIED = true;
            // Appends one empty entry per DiscountApplied start tag, so three such elements give a
            // list of three entries, filled in document order.
            getAdditionalParameters().getAmountDetails().getDiscount().getDiscountsApplied().add(new CEDDiscountApplied());
        } else if (qName.equalsIgnoreCase(DISCOUNT_AMOUNT_TAG)) {
            DISCOUNT_AMOUNT = true;
        } else if (qName.equalsIgnoreCase(DISCOUNT_TYPE_TAG)) {
            DISCOUNT_TYPE = true;
        } else if (qName.equalsIgnoreCase(DISCOUNT_MESSAGE_TAG)) {
            DISCOUNT_MESSAGE = true;
        }
    }

    /**
     * Walks the flags from the outermost to the innermost, following the XML nesting, and sends
     * the joined text to exactly one setter.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may deliver one element's text in several calls. The chunks are joined, and each
        // call sets the field to the text so far, so the last call leaves the whole text.
        // Whitespace between tags also arrives here and is stored if a flag is still open.
        text.append(ch, start, length);
        String value = text.toString();
        if (STATUS) {
            setStatus(value);
        } else if (AMOUNT_APPROVED) {
            // Re-parsed on every chunk. Text "12.50" delivered as "12." and then "50" first sets
            // 12.0 and then 12.5. Double.parseDouble ignores surrounding whitespace but throws
            // NumberFormatException on empty or non-numeric text, and that exception stops the
            // parse.
            setAmountApproved(Double.parseDouble(value));
        } else if (AUTHORIZATION_CODE) {
            setAuthorizationCode(value);
        } else if (CARD_HOLDER) {
            setCardHolder(value);
        }  else if (ACCOUNT_NUMBER) {
            setAccountNumber(value);
        } else if (PAYMENT_TYPE) {
            setPaymentType(value);
        }  else if (ENTRY_MODE) {
            setEntryMode(value);
        } else if (ERROR_MESSAGE) {
            setErrorMessage(value);
        }   else if (TOKEN) {
            setToken(value);
        } else if (TRANSACION_DATE) {
            setTransactionDate(value);
        }  else if (TRANSACTION_TYPE) {
            setTransactionType(value);
        } else if (RESPONSE_TYPE) {
            setResponseType(value);
        }  else if (VALIDATION_KEY) {
            setValidationKey(value);
        } else if (ADDITIONAL_PARAMETERS) {
            // Whitespace between child elements arrives while only ADDITIONAL_PARAMETERS is set;
            // no inner flag matches, so that text is dropped.
            CEDAdditionalParameters additionalParameters = getAdditionalParameters();
            if (SIGNATURE_DATA) {
                additionalParameters.setSignatureData(value);
            } else if (AMOUNT_DETAILS) {
                CEDAmountDetails amountDetails = additionalParameters.getAmountDetails();
                if (USER_TIP) {
                    // Tip, cashback, donation and surcharge are numbers, so they follow the same
                    // parse and exception rule as AmountApproved.
                    amountDetails.setUserTip(Double.parseDouble(value));
                } else if (CASHBACK) {
                    amountDetails.setCashBack(Double.parseDouble(value));
                } else if (DONATION) {
                    amountDetails.setDonation(Double.parseDouble(value));
                } else if (SURCHARGE) {
                    amountDetails.setSurcharge(Double.parseDouble(value));
                } else if (DISCOUNT) {
                    CEDDiscount discount = amountDetails.getDiscount();
                    if (TOTAL) {
                        discount.setTotal(Double.parseDouble(value));
                    } else if (DISCOUNTS_APPLIED) {
                        if (DISCOUNT_APPLIED) {
                            // Fills the entry added by the latest DiscountApplied start tag. After
                            // the first such tag appliedCount is 1 and index 0 is filled; after
                            // the second it is 2 and index 1 is filled.
                            int appliedCount = discount.getDiscountsApplied().size();
                            CEDDiscountApplied discountApplied = discount.getDiscountsApplied().get(appliedCount - 1);
                            if (DISCOUNT_AMOUNT) {
                                discountApplied.setAmount(Double.parseDouble(value));
                            } else if (DISCOUNT_TYPE) {
                                discountApplied.setType(value);
                            } else if (DISCOUNT_MESSAGE) {
                                discountApplied.setMessage(value);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only lowers the flag for the closing tag. Objects built in startElement stay in place, and
     * the text buffer is cleared only by the next startElement.
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (qName.equalsIgnoreCase(STATUS_TAG)) {
            STATUS = false;
        } else if (qName.equalsIgnoreCase(AMOUNT_APPROVED_TAG)) {
            AMOUNT_APPROVED = false;
        } else if (qName.equalsIgnoreCase(AUTHORIZATION_CODE_TAG)) {
            AUTHORIZATION_CODE = false;
        } else if (qName.equalsIgnoreCase(CARD_HOLDER_TAG)) {
            CARD_HOLDER = false;
        } else if (qName.equalsIgnoreCase(ACCOUNT_NUMBER_TAG)) {
            ACCOUNT_NUMBER = false;
        }  else if (qName.equalsIgnoreCase(PAYMENT_TYPE_TAG)) {
            PAYMENT_TYPE = false;
        } else if (qName.equalsIgnoreCase(ENTRY_MODE_TAG)) {
            ENTRY_MODE = false;
        }  else if (qName.equalsIgnoreCase(ERROR_MESSAGE_TAG)) {
            ERROR_MESSAGE = false;
        } else if (qName.equalsIgnoreCase(TOKEN_TAG)) {
            TOKEN = false;
        }  else if (qName.equalsIgnoreCase(TRANSACION_DATE_TAG)) {
            TRANSACION_DATE = false;
        } else if (qName.equalsIgnoreCase(TRANSACTION_TYPE_TAG)) {
            TRANSACTION_TYPE = false;
        } else if (qName.equalsIgnoreCase(RESPONSE_TYPE_TAG)) {
            RESPONSE_TYPE = false;
        } else if (qName.equalsIgnoreCase(VALIDATION_KEY_TAG)) {
            VALIDATION_KEY = false;
        } else if (qName.equalsIgnoreCase(ADDITIONAL_PARAMETERS_TAG)) {
            ADDITIONAL_PARAMETERS = false;
        } else if (qName.equalsIgnoreCase(SIGNATURE_DATA_TAG)) {
            SIGNATURE_DATA = false;
        } else if (qName.equalsIgnoreCase(AMOUNT_DETAILS_TAG)) {
            AMOUNT_DETAILS = false;
        } else if (qName.equalsIgnoreCase(USER_TIP_TAG)) {
            USER_TIP = false;
        } else if (qName.equalsIgnoreCase(CASHBACK_TAG)) {
            CASHBACK = false;
        } else if (qName.equalsIgnoreCase(DONATION_TAG)) {
            DONATION = false;
        } else if (qName.equalsIgnoreCase(SURCHARGE_TAG)) {
            SURCHARGE = false;
        } else if (qName.equalsIgnoreCase(DISCOUNT_TAG)) {
            DISCOUNT = false;
        } else if (qName.equalsIgnoreCase(TOTAL_TAG)) {
            TOTAL = false;
        } else if (qName.equalsIgnoreCase(DISCOUNTS_APPLIED_TAG)) {
            DISCOUNTS_APPLIED = false;
        } else if (qName.equalsIgnoreCase(DISCOUNT_APPLIED_TAG)) {
            DISCOUNT_APPLIED = false;
        } else if (qName.equalsIgnoreCase(DISCOUNT_AMOUNT_TAG)) {
            DISCOUNT_AMOUNT = false;
        } else if (qName.equalsIgnoreCase(DISCOUNT_TYPE_TAG)) {
            DISCOUNT_TYPE = false;
        } else if (qName.equalsIgnoreCase(DISCOUNT_MESSAGE_TAG)) {
            DISCOUNT_MESSAGE = false;
        }
    }

   /**
    * The handler keeps ResponseType text as a plain String and does not convert it to these
    * constants.
    */
   public enum ResponseType
    {
        SINGLE,
        MULTI,
        COMPOUND
    }

    /**
     * Status text is likewise stored as a String and not mapped to these constants.
     */
    public enum StatusCodes
    {
        Approved,
        Declined,
        Error,
        UserCancelled,
        POSCancelled
    }

    /**
     * Nothing in this handler reads or sets a CardType.
     */
    public enum CardType
    {
        VISA,
        MASTERCARD,
        AMEX,
        DISCOVER,
        DEBIT,
        GIFT,
        EBT,
        LEVELUP,
        VOYAGER,
        WEX,
        JCB,
        CUP,
        UNKNOWN
    }
}
