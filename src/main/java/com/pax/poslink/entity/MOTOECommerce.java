/*
 * Holds mail/telephone order and e-commerce fields as public strings starting empty; none carries
 * an extension-data key.
 */
package com.pax.poslink.entity;

/**
 * Mail/telephone order and e-commerce data.
 */
public class MOTOECommerce {
    public String MOTOECommerceMode = "";
    public String TransactionType = "";
    public String SecureType = "";
    public String OrderNumber = "";
    public String Installments = "";
    public String CurrentInstallment = "";
}
