package icg.android.devices.gateway.webservice.merchant.warehouse.entities;

/**
 * Discount of a device transaction response: its total and the discounts applied.
 */
public class CEDDiscount {

    private double total;
    public double getTotal() {
        return total;
    }
    public void setTotal(double total) {
        this.total = total;
    }

    private CEDDiscountsApplied discountsApplied;
    public CEDDiscountsApplied getDiscountsApplied() {
        return discountsApplied;
    }
    public void setDiscountsApplied(CEDDiscountsApplied discountsApplied) {
        this.discountsApplied = discountsApplied;
    }
}
