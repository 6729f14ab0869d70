/*
 * Runs USAePay jobs through PosHost, with each test building its own host by calling host(), which
 * starts the services and the plug-in. A sale with a fixed test card comes first, and later jobs
 * on the same host (adjustTips, search, refund, void, batchClose) act on it. failure() runs a job
 * that must throw and returns its message, so tests compare the service's error text, including
 * the refusal of a void or batch close repeated after success.
 */
package icg.android.devices.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import icg.gateway.entities.ElectronicPaymentException;
import icg.gateway.entities.TransactionResponse;
import standin.PosHost;
import standin.StandIns;

/** Each job of the USAePay plug-in, run by the host against the stand-in service. */
public class USAEPaymentTest {
	private static final String CARD = "cardNumber=4111111111111111";

	/**
	 * Calls StandIns.start on every call, so each test gets its own started host.
	 */
	private static PosHost host() throws Exception {
		StandIns.start();
		PosHost host = new PosHost(new USAEPayment());
		host.start(PosHost.defaultConfiguration("USAEPayment"));
		return host;
	}

	private static TransactionResponse sale(PosHost host, String amount) throws Exception {
		return (TransactionResponse) host.run("sale", "totalAmount=" + amount, CARD, "expirationMonth=12", "expirationYear=29");
	}

	/**
	 * Returns the ElectronicPaymentException message, and a job that returns normally fails the
	 * test; the final return only satisfies Java's rule that the method return a value.
	 */
	private static String failure(PosHost host, String operation, String... fields) throws Exception {
		try {
			host.run(operation, fields);
		} catch (ElectronicPaymentException e) {
			return e.getMessage();
		}
		fail(operation + " should fail");
		return null;
	}

	@Test
	public void saleIsApproved() throws Exception {
		TransactionResponse sale = sale(host(), "12.50");
		assertEquals("Sale", sale.getTransactionType());
		assertEquals("12.50", sale.getApprovedAmount());
		// All digits are masked with * except the last four.
		assertEquals("************1111", sale.getCardNumber());
		assertEquals("Visa", sale.getCardBrand());
		assertTrue(sale.getTransactionId().matches("\\d+"));
	}

	@Test
	public void negativeSaleIsACredit() throws Exception {
		TransactionResponse credit = sale(host(), "-5");
		assertEquals("Credit", credit.getTransactionType());
		// The credit keeps its sign: -5.00.
		assertEquals("-5.00", credit.getApprovedAmount());
	}

	@Test
	public void cardFailingTheCheckIsDeclined() throws Exception {
		assertEquals("Declined: Card number is not valid",
				failure(host(), "sale", "totalAmount=3", "cardNumber=4111111111111112", "expirationMonth=12", "expirationYear=29"));
	}

	@Test
	public void adjustTipsChargesTheTip() throws Exception {
		PosHost host = host();
		sale(host, "10");
		TransactionResponse adjusted = (TransactionResponse) host.run("adjustTips", "tipAmount=2");
		assertEquals("12.00", adjusted.getApprovedAmount());
		assertEquals("2.00", adjusted.getTip());
	}

	@Test
	public void searchFindsTheSaleByInvoiceAndAmount() throws Exception {
		PosHost host = host();
		// The invoice number is set on the host's request before the sale, so search can match on
		// it.
		host.getRequest().setEPaymentNumber("INV-SEARCH");
		TransactionResponse sale = sale(host, "7.25");
		assertEquals(sale.getTransactionId(), ((TransactionResponse) host.run("search")).getTransactionId());
		// Changing the amount to 7.30 gives no match, so search compares the amount as well as the
		// invoice.
		assertNull(host.run("search", "totalAmount=7.30"));
	}

	@Test
	public void searchFindsASaleWhoseTotalAndTipAddUpInexactly() throws Exception {
		PosHost host = host();
		host.getRequest().setEPaymentNumber("INV-TIP");
		// 0.10 plus 0.20 is not exactly 0.30 in double arithmetic, yet search still finds the
		// sale.
		TransactionResponse sale = (TransactionResponse) host.run("sale", "totalAmount=0.10", "tipAmount=0.20", CARD, "expirationMonth=12", "expirationYear=29");
		assertEquals(sale.getTransactionId(), ((TransactionResponse) host.run("search")).getTransactionId());
	}

	@Test
	public void refundReturnsPartOfTheSale() throws Exception {
		PosHost host = host();
		TransactionResponse sale = sale(host, "20");
		TransactionResponse refund = (TransactionResponse) host.run("refund", "totalAmount=5");
		assertEquals("Return", refund.getTransactionType());
		assertEquals("5.00", refund.getApprovedAmount());
		assertEquals("************1111", refund.getCardNumber());
		// The refund gets its own transaction id, not the sale's.
		assertNotEquals(sale.getTransactionId(), refund.getTransactionId());
	}

	@Test
	public void voidVoidsTheSaleOnce() throws Exception {
		PosHost host = host();
		sale(host, "4");
		assertTrue(((TransactionResponse) host.run("void")).isTransactionVoided());
		// Voiding again fails with the service's message.
		assertEquals("Error while voiding transaction", failure(host, "void"));
	}

	@Test
	public void batchCloseClosesTheOpenBatchThenFindsItEmpty() throws Exception {
		PosHost host = host();
		sale(host, "9");
		TransactionResponse closed = (TransactionResponse) host.run("batchClose");
		assertTrue(closed.getBatchCloseResults().get(0).canBeClosed);
		// A second close finds no open batch.
		assertEquals("No batch to close.", failure(host, "batchClose"));
	}
}
