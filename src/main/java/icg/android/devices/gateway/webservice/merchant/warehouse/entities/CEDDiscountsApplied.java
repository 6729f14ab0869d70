package icg.android.devices.gateway.webservice.merchant.warehouse.entities;

import java.util.ArrayList;

/**
 * DiscountsApplied of a device transaction response, in document order.
 */
public class CEDDiscountsApplied extends ArrayList<CEDDiscountApplied> {
    private static final long serialVersionUID = 1L;
}
