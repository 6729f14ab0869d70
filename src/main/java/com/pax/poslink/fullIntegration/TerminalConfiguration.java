/*
 * Holds EMV terminal settings as eight string properties, each with a plain getter and setter.
 * Every field starts as "", so an untouched setting reads as "" rather than null. Setters store
 * the given value unchanged, null included, with no format or length check.
 */
package com.pax.poslink.fullIntegration;

/**
 * EMV terminal settings sent with an account input; empty fields leave the terminal's own.
 */
public class TerminalConfiguration {
    private String emvKernelConfigurationSelection = "";
    /**
     * Date and time are separate strings; nothing here ties them together or fills them from the
     * clock.
     */
    private String transactionDate = "";
    private String transactionTime = "";
    private String currencyCode = "";
    /**
     * Kept as text like the other fields, so no numeric range is enforced here.
     */
    private String currencyExponent = "";
    private String merchantCategoryCode = "";
    private String transactionSequenceNumber = "";
    private String transactionCVMLimit = "";

    public String getEmvKernelConfigurationSelection() {
        return emvKernelConfigurationSelection;
    }

    /**
     * Storing null here replaces the "" default, so a caller reading the field must then handle
     * null.
     */
    public void setEmvKernelConfigurationSelection(String emvKernelConfigurationSelection) {
        this.emvKernelConfigurationSelection = emvKernelConfigurationSelection;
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

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCurrencyExponent() {
        return currencyExponent;
    }

    public void setCurrencyExponent(String currencyExponent) {
        this.currencyExponent = currencyExponent;
    }

    public String getMerchantCategoryCode() {
        return merchantCategoryCode;
    }

    public void setMerchantCategoryCode(String merchantCategoryCode) {
        this.merchantCategoryCode = merchantCategoryCode;
    }

    public String getTransactionSequenceNumber() {
        return transactionSequenceNumber;
    }

    public void setTransactionSequenceNumber(String transactionSequenceNumber) {
        this.transactionSequenceNumber = transactionSequenceNumber;
    }

    public String getTransactionCVMLimit() {
        return transactionCVMLimit;
    }

    public void setTransactionCVMLimit(String transactionCVMLimit) {
        this.transactionCVMLimit = transactionCVMLimit;
    }
}
