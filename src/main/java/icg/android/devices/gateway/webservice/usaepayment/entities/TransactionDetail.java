/*
 * Lets ksoap2 read and write a transaction's amounts and invoice as four elements, Amount,
 * Invoice, Subtotal and Tip, by index. getPropertyInfo declares the three amounts as Double and
 * the invoice as a string. getProperty boxes the stored doubles, which stay 0 until set, and
 * setProperty takes Double objects and unboxes them. An unset invoice reads as the empty string.
 */
package icg.android.devices.gateway.webservice.usaepayment.entities;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * A ksoap2 mapping of a transaction's invoice and amounts. Amount is the charged total, tip
 * included; Subtotal leaves the tip out.
 */
public class TransactionDetail implements KvmSerializable {
	/**
	 * Indices in element order, shared by all four switches.
	 */
	private final int AMOUNT = 0;
	private final int INVOICE = 1;
	private final int SUBTOTAL = 2;
	private final int TIP = 3;

	private double Amount;
	private String Invoice;
	private double Subtotal;
	private double Tip;

	public void setAmount(double amount) {
		this.Amount = amount;
	}

	public double getAmount() {
		return this.Amount;
	}

	public void setInvoice(String invoice) {
		this.Invoice = invoice;
	}

	public String getInvoice() {
		return this.Invoice == null ? "" : this.Invoice;
	}

	public void setSubtotal(double subtotal) {
		this.Subtotal = subtotal;
	}

	public double getSubtotal() {
		return this.Subtotal;
	}

	public void setTip(double tip) {
		this.Tip = tip;
	}

	public double getTip() {
		return this.Tip;
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
			case AMOUNT:
				return getAmount();
			case INVOICE:
				return getInvoice();
			case SUBTOTAL:
				return getSubtotal();
			case TIP:
				return getTip();
		}
		// Indices beyond 3 give null.
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 4;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo propertyInfo) {
		switch (index) {
			case AMOUNT:
				propertyInfo.type = Double.class;
				propertyInfo.name = "Amount";
				break;
			case INVOICE:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "Invoice";
				break;
			case SUBTOTAL:
				propertyInfo.type = Double.class;
				propertyInfo.name = "Subtotal";
				break;
			case TIP:
				propertyInfo.type = Double.class;
				propertyInfo.name = "Tip";
				break;
		}
	}

	/**
	 * A null amount (a nil element) leaves the field as it was.
	 */
	@Override
	public void setProperty(int index, Object value) {
		// The check comes before the switch, so a null invoice also keeps its old value.
		if (value == null)
			return;
		switch (index) {
			case AMOUNT:
				// Only a Double is accepted here; any other type throws ClassCastException.
				setAmount((Double) value);
				break;
			case INVOICE:
				setInvoice((String) value);
				break;
			case SUBTOTAL:
				setSubtotal((Double) value);
				break;
			case TIP:
				setTip((Double) value);
				break;
		}
	}
}
