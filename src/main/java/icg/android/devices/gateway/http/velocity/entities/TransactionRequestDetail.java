/*
 * Holds the string fields of one transaction detail and renders them as a flat XML fragment
 * wrapped in a DETAIL element. Setters store values as given, and getters turn an unset field into
 * an empty string. serializeToXML writes an element only for fields that are non-null and
 * non-empty, in the fixed order of its blocks, and passes each value through escapeXml. No call
 * order is needed beyond setting fields before serializing, and each call rebuilds the XML from
 * the current field values.
 */
package icg.android.devices.gateway.http.velocity.entities;

public class TransactionRequestDetail {
    /**
     * Every field starts null; while null, its getter reads "" and serializeToXML leaves its
     * element out.
     */
    private String aci;
    private String address;
    /**
     * Amounts are kept as text and copied into the XML unchanged, so the caller decides their
     * number format; nothing here parses or rounds them.
     */
    private String amount;
    private String cashBkAmount;
    private String city;
    private String firstName;
    private String invoiceNBR;
    private String lastName;
    private String orderNBR;
    private String referenceNBR;
    private String softDescriptor;
    private String softDescriptor2;
    private String startDate;
    private String state;
    private String taxAmt;
    private String taxExempt;
    private String taxExemptValues;
    private String tipAmt;
    private String tranNBR;
    private String tranType;
    private String userData1;
    private String userData2;
    private String userData3;
    private String userData4;
    private String userData5;
    private String userData6;
    private String userData7;
    private String userData8;
    private String userData9;
    private String userData10;
    private String zipCode;

    /**
     * Each getter maps null to "", so a caller cannot tell an unset field from one set to the
     * empty string; both are also omitted from the XML.
     */
    public String getAci() {
        return aci == null ? "" : aci;
    }

    /**
     * Each setter stores the reference as given, including null or whitespace, with no trimming or
     * validation.
     */
    public void setAci(String aci) {
        this.aci = aci;
    }

    public String getAddress() {
        return address == null ? "" : address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAmount() {
        return amount == null ? "" : amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCashBkAmount() {
        return cashBkAmount == null ? "" : cashBkAmount;
    }

    public void setCashBkAmount(String cashBkAmount) {
        this.cashBkAmount = cashBkAmount;
    }

    public String getCity() {
        return city == null ? "" : city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getFirstName() {
        return firstName == null ? "" : firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getInvoiceNBR() {
        return invoiceNBR == null ? "" : invoiceNBR;
    }

    public void setInvoiceNBR(String invoiceNBR) {
        this.invoiceNBR = invoiceNBR;
    }

    public String getLastName() {
        return lastName == null ? "" : lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getOrderNBR() {
        return orderNBR == null ? "" : orderNBR;
    }

    public void setOrderNBR(String orderNBR) {
        this.orderNBR = orderNBR;
    }

    public String getReferenceNBR() {
        return referenceNBR == null ? "" : referenceNBR;
    }

    public void setReferenceNBR(String referenceNBR) {
        this.referenceNBR = referenceNBR;
    }

    public String getSoftDescriptor() {
        return softDescriptor == null ? "" : softDescriptor;
    }

    public void setSoftDescriptor(String softDescriptor) {
        this.softDescriptor = softDescriptor;
    }

    public String getSoftDescriptor2() {
        return softDescriptor2 == null ? "" : softDescriptor2;
    }

    public void setSoftDescriptor2(String softDescriptor2) {
        this.softDescriptor2 = softDescriptor2;
    }

    public String getState() {
        return state == null ? "" : state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStartDate() {
        return startDate == null ? "" : startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getTaxAmt() {
        return taxAmt == null ? "" : taxAmt;
    }

    public void setTaxAmt(String taxAmt) {
        this.taxAmt = taxAmt;
    }

    public String getTaxExempt() {
        return taxExempt == null ? "" : taxExempt;
    }

    public void setTaxExempt(String taxExempt) {
        this.taxExempt = taxExempt;
    }

    public String getTaxExemptValues() {
        return taxExemptValues == null ? "" : taxExemptValues;
    }

    public void setTaxExemptValues(String taxExemptValues) {
        this.taxExemptValues = taxExemptValues;
    }

    public String getTipAmt() {
        return tipAmt == null ? "" : tipAmt;
    }

    public void setTipAmt(String tipAmt) {
        this.tipAmt = tipAmt;
    }

    public String getTranNBR() {
        return tranNBR == null ? "" : tranNBR;
    }

    public void setTranNBR(String tranNBR) {
        this.tranNBR = tranNBR;
    }

    public String getTranType() {
        return tranType == null ? "" : tranType;
    }

    public void setTranType(String tranType) {
        this.tranType = tranType;
    }

    public String getUserData1() {
        return userData1 == null ? "" : userData1;
    }

    public void setUserData1(String userData1) {
        this.userData1 = userData1;
    }

    public String getUserData2() {
        return userData2 == null ? "" : userData2;
    }

    public void setUserData2(String userData2) {
        this.userData2 = userData2;
    }

    public String getUserData3() {
        return userData3 == null ? "" : userData3;
    }

    public void setUserData3(String userData3) {
        this.userData3 = userData3;
    }

    public String getUserData4() {
        return userData4 == null ? "" : userData4;
    }

    public void setUserData4(String userData4) {
        this.userData4 = userData4;
    }

    public String getUserData5() {
        return userData5 == null ? "" : userData5;
    }

    public void setUserData5(String userData5) {
        this.userData5 = userData5;
    }

    public String getUserData6() {
        return userData6 == null ? "" : userData6;
    }

    public void setUserData6(String userData6) {
        this.userData6 = userData6;
    }

    public String getUserData7() {
        return userData7 == null ? "" : userData7;
    }

    public void setUserData7(String userData7) {
        this.userData7 = userData7;
    }

    public String getUserData8() {
        return userData8 == null ? "" : userData8;
    }

    public void setUserData8(String userData8) {
        this.userData8 = userData8;
    }

    public String getUserData9() {
        return userData9 == null ? "" : userData9;
    }

    public void setUserData9(String userData9) {
        this.userData9 = userData9;
    }

    public String getUserData10() {
        return userData10 == null ? "" : userData10;
    }

    public void setUserData10(String userData10) {
        this.userData10 = userData10;
    }

    public String getZipCode() {
        return zipCode == null ? "" : zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    /**
     * Builds the XML in one pass with no indentation or declaration. For example, with only amount
     * "10.00" and city "A&B" set, the result is
     * "<DETAIL><AMOUNT>10.00</AMOUNT><CITY>A&amp;B</CITY></DETAIL>".
     */
    public String serializeToXML() {
        StringBuilder xmlBuilder = new StringBuilder();

        // The wrapper is written unconditionally, so an object with no fields set still serializes
        // to "<DETAIL></DETAIL>" rather than an empty string.
        xmlBuilder.append("<DETAIL>");
        // The test reads the raw field, not the getter; a whitespace-only value such as " " counts
        // as content and is emitted as "<ACI> </ACI>".
        if (hasStringContent(aci)) {
            // The field is known non-null here, so the getter returns it unchanged and escapeXml
            // never receives null.
            xmlBuilder.append("<ACI>" + escapeXml(getAci()) + "</ACI>");
        }
        if (hasStringContent(address)) {
            xmlBuilder.append("<ADDRESS>" + escapeXml(getAddress()) + "</ADDRESS>");
        }
        if (hasStringContent(amount)) {
            xmlBuilder.append("<AMOUNT>" + escapeXml(getAmount()) + "</AMOUNT>");
        }
        if (hasStringContent(cashBkAmount)) {
            // Tag names are literal strings and do not always mirror the field names (cashBkAmount
            // becomes CASH_BK_AMT), so renaming a field leaves the output unchanged.
            xmlBuilder.append("<CASH_BK_AMT>" + escapeXml(getCashBkAmount()) + "</CASH_BK_AMT>");
        }
        if (hasStringContent(city)) {
            xmlBuilder.append("<CITY>" + escapeXml(getCity()) + "</CITY>");
        }
        if (hasStringContent(firstName)) {
            xmlBuilder.append("<FIRST_NAME>" + escapeXml(getFirstName()) + "</FIRST_NAME>");
        }
        if (hasStringContent(invoiceNBR)) {
            xmlBuilder.append("<INVOICE_NBR>" + escapeXml(getInvoiceNBR()) + "</INVOICE_NBR>");
        }
        if (hasStringContent(lastName)) {
            xmlBuilder.append("<LAST_NAME>" + escapeXml(getLastName()) + "</LAST_NAME>");
        }
        if (hasStringContent(orderNBR)) {
            xmlBuilder.append("<ORDER_NBR>" + escapeXml(getOrderNBR()) + "</ORDER_NBR>");
        }
        if (hasStringContent(referenceNBR)) {
            xmlBuilder.append("<REFERENCE_NBR>" + escapeXml(getReferenceNBR()) + "</REFERENCE_NBR>");
        }
        if (hasStringContent(softDescriptor)) {
            xmlBuilder.append("<SOFT_DESCRIPTOR>" + escapeXml(getSoftDescriptor()) + "</SOFT_DESCRIPTOR>");
        }
        if (hasStringContent(softDescriptor2)) {
            xmlBuilder.append("<SOFT_DESCRIPTOR2>" + escapeXml(getSoftDescriptor2()) + "</SOFT_DESCRIPTOR2>");
        }
        // Output order follows these blocks, not the field declarations: STATE is written before
        // START_DATE even though startDate is declared first. Moving a block changes the element
        // order in the XML.
        if (hasStringContent(state)) {
            xmlBuilder.append("<STATE>" + escapeXml(getState()) + "</STATE>");
        }
        if (hasStringContent(startDate)) {
            xmlBuilder.append("<START_DATE>" + escapeXml(getStartDate()) + "</START_DATE>");
        }
        if (hasStringContent(taxAmt)) {
            xmlBuilder.append("<TAX_AMT>" + escapeXml(getTaxAmt()) + "</TAX_AMT>");
        }
        if (hasStringContent(taxExempt)) {
            xmlBuilder.append("<TAX_EXEMPT>" + escapeXml(getTaxExempt()) + "</TAX_EXEMPT>");
        }
        if (hasStringContent(taxExemptValues)) {
            xmlBuilder.append("<TAX_EXEMPT_VALUES>" + escapeXml(getTaxExemptValues()) + "</TAX_EXEMPT_VALUES>");
        }
        if (hasStringContent(tipAmt)) {
            xmlBuilder.append("<TIP_AMT>" + escapeXml(getTipAmt()) + "</TIP_AMT>");
        }
        if (hasStringContent(tranNBR)) {
            xmlBuilder.append("<TRAN_NBR>" + escapeXml(getTranNBR()) + "</TRAN_NBR>");
        }
        if (hasStringContent(tranType)) {
            xmlBuilder.append("<TRAN_TYPE>" + escapeXml(getTranType()) + "</TRAN_TYPE>");
        }
        // The ten user data slots are written in numeric order, USER_DATA_1 through USER_DATA_10,
        // each only when set.
        if (hasStringContent(userData1)) {
            xmlBuilder.append("<USER_DATA_1>" + escapeXml(getUserData1()) + "</USER_DATA_1>");
        }
        if (hasStringContent(userData2)) {
            xmlBuilder.append("<USER_DATA_2>" + escapeXml(getUserData2()) + "</USER_DATA_2>");
        }
        if (hasStringContent(userData3)) {
            xmlBuilder.append("<USER_DATA_3>" + escapeXml(getUserData3()) + "</USER_DATA_3>");
        }
        if (hasStringContent(userData4)) {
            xmlBuilder.append("<USER_DATA_4>" + escapeXml(getUserData4()) + "</USER_DATA_4>");
        }
        if (hasStringContent(userData5)) {
            xmlBuilder.append("<USER_DATA_5>" + escapeXml(getUserData5()) + "</USER_DATA_5>");
        }
        if (hasStringContent(userData6)) {
            xmlBuilder.append("<USER_DATA_6>" + escapeXml(getUserData6()) + "</USER_DATA_6>");
        }
        if (hasStringContent(userData7)) {
            xmlBuilder.append("<USER_DATA_7>" + escapeXml(getUserData7()) + "</USER_DATA_7>");
        }
        if (hasStringContent(userData8)) {
            xmlBuilder.append("<USER_DATA_8>" + escapeXml(getUserData8()) + "</USER_DATA_8>");
        }
        if (hasStringContent(userData9)) {
            xmlBuilder.append("<USER_DATA_9>" + escapeXml(getUserData9()) + "</USER_DATA_9>");
        }
        if (hasStringContent(userData10)) {
            xmlBuilder.append("<USER_DATA_10>" + escapeXml(getUserData10()) + "</USER_DATA_10>");
        }
        // ZIP_CODE is the last optional element, just before the wrapper closes.
        if (hasStringContent(zipCode)) {
            xmlBuilder.append("<ZIP_CODE>" + escapeXml(getZipCode()) + "</ZIP_CODE>");
        }
        xmlBuilder.append("</DETAIL>");

        return xmlBuilder.toString();
    }

    /**
     * A value has content when it is non-null and has at least one character; whitespace counts.
     * Every optional element in serializeToXML depends on this check.
     */
    private boolean hasStringContent(String data) {
        return data != null && !data.isEmpty();
    }

    /**
     * Replaces the five characters that have predefined XML entities, so values cannot break the
     * surrounding markup. For example, "A&B <x>" becomes "A&amp;B &lt;x&gt;". All other
     * characters, including control characters, are copied unchanged. The builder is sized to the
     * input length, and it grows when entities make the output longer. The value must not be null;
     * serializeToXML only calls this after hasStringContent has passed.
     */
    private String escapeXml(String value) {
        StringBuilder escaped = new StringBuilder(value.length());
        // The loop walks UTF-16 code units. A character outside the Basic Multilingual Plane
        // arrives as two surrogate units, neither matches a case, and both are copied in order, so
        // the character survives intact.
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                // Quotes and apostrophes are escaped too, even though the values land in element
                // content, so the same output would also be valid inside an attribute.
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&apos;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
