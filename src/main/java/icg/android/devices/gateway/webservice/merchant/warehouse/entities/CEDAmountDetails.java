/*
 * Keeps the amounts a device reply lists as added by the customer: four plain amounts, with the
 * discount held as its own object.
 */
package icg.android.devices.gateway.webservice.merchant.warehouse.entities;

/**
 * AmountDetails of a device transaction response: the amounts the customer added on the device.
 */
public class CEDAmountDetails {

    /**
     * An amount that is never set stays 0.0, so a zero tip and a missing tip look the same.
     */
    private double userTip;
    public double getUserTip() {
        return userTip;
    }
    public void setUserTip(double userTip) {
        this.userTip = userTip;
    }

    private double cashBack;
    public double getCashBack() {
        return cashBack;
    }
    public void setCashBack(double cashBack) {
        this.cashBack = cashBack;
    }

    private double donation;
    public double getDonation() {
        return donation;
    }
    public void setDonation(double donation) {
        this.donation = donation;
    }

    private double surcharge;
    public double getSurcharge() {
        return surcharge;
    }
    public void setSurcharge(double surcharge) {
        this.surcharge = surcharge;
    }

    /**
     * Null until a discount is set; callers must check before reading it.
     */
    private CEDDiscount discount;
    public CEDDiscount getDiscount() {
        return discount;
    }
    public void setDiscount(CEDDiscount discount) {
        this.discount = discount;
    }
}
