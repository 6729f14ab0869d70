package icg.android.devices.gateway.webservice.merchant.warehouse.entities;

/**
 * AdditionalParameters of a device transaction response: the captured signature and the amount details.
 */
public class CEDAdditionalParameters {

    private String signatureData;
    public String getSignatureData() {
        return signatureData == null?"":signatureData;
    }
    public void setSignatureData(String signatureData) {
        this.signatureData = signatureData;
    }

    private CEDAmountDetails amountDetails;
    public CEDAmountDetails getAmountDetails() {
        return amountDetails;
    }
    public void setAmountDetails(CEDAmountDetails amountDetails) {
        this.amountDetails = amountDetails;
    }
}
