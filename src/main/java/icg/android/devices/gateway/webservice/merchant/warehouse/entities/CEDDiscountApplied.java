/*
 * Holds one applied discount: an amount plus type and message strings. The string getters turn an
 * unset value into an empty string, so callers need no null checks.
 */
package icg.android.devices.gateway.webservice.merchant.warehouse.entities;

/**
 * One DiscountApplied of a device transaction response.
 */
public class CEDDiscountApplied {

    /**
     * A primitive double, so an amount never set reads as 0.0.
     */
    private double amount;
    public double getAmount() {
        return amount;
    }
    public void setAmount(double amount) {
        this.amount = amount;
    }

    private String type;
    public String getType() {
        return type == null?"":type;
    }
    public void setType(String type) {
        this.type = type;
    }

    private String message;
    public String getMessage() {
        return message == null?"":message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
}
