/*
 * Runs each BAC job (sale, decline, refund, tip adjustment, reversion and batch close) through
 * PosHost on a BACCredomatic plug-in. The services start once for the class, and each Honduras
 * test builds its own host with a distinct terminal so that its batch holds only its own sales.
 * Jobs on one host share its request, so refund, adjustTips and performReversion act on the sale
 * made just before without naming its card again. The last test switches to the Costa Rica
 * gateway, where each special payment method has its own terminal and batch.
 */
package icg.android.devices.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import icg.gateway.entities.ElectronicPaymentConfiguration;
import icg.gateway.entities.ElectronicPaymentException;
import icg.gateway.entities.Gateway;
import icg.gateway.entities.GatewayBatchCloseResponse;
import icg.gateway.entities.TransactionResponse;
import standin.PosHost;
import standin.StandIns;

/** The BAC jobs through the plug-in, as PosHost drives it, against the stand-in authorizer. */
public class BACCredomaticTest {
	/**
	 * Card fields for a keyed sale; tests append job-specific fields with concat.
	 */
	private static final String[] KEYED = { "cardNumber=4111111111111111", "expirationYear=30", "expirationMonth=12" };

	@BeforeClass
	public static void startStandIns() throws Exception {
		StandIns.start();
	}

	/** A Honduras host with its own terminal, so each test has its own batch. */
	private static PosHost honduras(String terminal) throws Exception {
		ElectronicPaymentConfiguration config = PosHost.defaultConfiguration("BACCredomatic");
		config.terminal = terminal;
		PosHost host = new PosHost(new BACCredomatic());
		host.start(config);
		return host;
	}

	/**
	 * Returns a new array with b after a, leaving KEYED unchanged so each test starts from the
	 * same card fields; concat(KEYED, "totalAmount=10") gives four fields.
	 */
	private static String[] concat(String[] a, String... b) {
		String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	/**
	 * Runs batchClose and requires exactly one result, as a Honduras host has a single terminal.
	 */
	private static GatewayBatchCloseResponse close(PosHost host) throws Exception {
		List<GatewayBatchCloseResponse> results = ((TransactionResponse) host.run("batchClose")).getBatchCloseResults();
		assertEquals(1, results.size());
		return results.get(0);
	}

	@Test
	public void keyedSaleIsApprovedWithIdentification() throws Exception {
		// Totals: 100 plus tip 10 gives 110.00, and the subtotal 88.00 is 100 minus the 12 tax.
		TransactionResponse sale = (TransactionResponse) honduras("HN-SALE").run("sale",
				concat(KEYED, "ePaymentNumber=11", "totalAmount=100", "tipAmount=10", "taxAmount=12"));
		assertEquals("Sale", sale.getTransactionType());
		// A keyed card needs customer authentication, unlike the swiped sale in the card-reading
		// test.
		assertTrue(sale.isCustomerAuthenticationRequired());
		assertEquals("411111******1111", sale.getCardNumber());
		// The ePaymentNumber comes back as the invoice number.
		assertEquals("11", sale.getInvoiceNumber());
		assertEquals("110.00", sale.getTotalAmount());
		assertEquals("88.00", sale.getSubtotal());
		assertEquals("HN-SALE", sale.getTerminalNumber());
	}

	@Test
	public void declinedCardsAndFaults() throws Exception {
		PosHost host = honduras("HN-DECLINE");
		try {
			// Only the last card digit differs from the approved card, and the sale is declined.
			host.run("sale", "ePaymentNumber=21", "totalAmount=10", "cardNumber=4111111111111112", "expirationYear=30", "expirationMonth=12");
			fail();
		} catch (ElectronicPaymentException e) {
			// A decline throws with code 0 and carries the authorizer's response text in the
			// message.
			assertEquals(0, e.getCode());
			assertTrue(e.getMessage(), e.getMessage().contains("14-"));
		}
		// a fault (credentials refused) is a service error: code 3, which starts the host's reversal
		ElectronicPaymentConfiguration config = PosHost.defaultConfiguration("BACCredomatic");
		// Same defaults as honduras but with an empty password and no terminal set.
		config.gatewayPassword = "";
		PosHost refused = new PosHost(new BACCredomatic());
		refused.start(config);
		try {
			refused.run("sale", concat(KEYED, "totalAmount=10"));
			fail();
		} catch (ElectronicPaymentException e) {
			assertEquals(3, e.getCode());
		}
	}

	@Test
	public void refundVoidsTheSale() throws Exception {
		PosHost host = honduras("HN-REFUND");
		TransactionResponse sale = (TransactionResponse) host.run("sale", concat(KEYED, "ePaymentNumber=31", "totalAmount=40"));
		// refund takes no fields; it acts on the sale just made and reports the same transaction
		// id.
		TransactionResponse refund = (TransactionResponse) host.run("refund");
		assertEquals("Return", refund.getTransactionType());
		assertEquals(sale.getTransactionId(), refund.getTransactionId());
		assertEquals("40.00", refund.getTotalAmount());
		// After the refund the batch has nothing to settle, so close reports it cannot be closed.
		assertFalse(close(host).canBeClosed);
	}

	@Test
	public void adjustedTipIsSettled() throws Exception {
		PosHost host = honduras("HN-ADJUST");
		host.run("sale", concat(KEYED, "ePaymentNumber=41", "totalAmount=100", "tipAmount=10"));
		// adjustTips replaces the tip of 10 with 15: 100 plus 15 gives 115.00.
		TransactionResponse adjust = (TransactionResponse) host.run("adjustTips", "tipAmount=15");
		assertEquals("AdjustTips", adjust.getTransactionType());
		assertEquals("115.00", adjust.getTotalAmount());
		// A second sale with no tip adds 20.50 to the same batch.
		host.run("sale", concat(KEYED, "ePaymentNumber=42", "totalAmount=20.50", "tipAmount=0"));
		GatewayBatchCloseResponse batch = close(host);
		assertTrue(batch.canBeClosed);
		assertEquals("HN-ADJUST", batch.terminalId);
		// Batch total is the adjusted 115.00 plus 20.50, which is 135.50.
		assertEquals(135.50, batch.batchTotalAmount, 0.001);
		// Closing again finds the batch already settled.
		assertFalse(close(host).canBeClosed);
	}

	@Test
	public void reversionTakesTheSaleOut() throws Exception {
		PosHost host = honduras("HN-REVERSE");
		host.run("sale", concat(KEYED, "ePaymentNumber=51", "totalAmount=30"));
		// lastTransactionId names the sale by the ePaymentNumber it was sent with.
		TransactionResponse reversed = (TransactionResponse) host.run("performReversion", "lastTransactionId=51");
		assertTrue(reversed.isTransactionReversed());
		// With the sale reversed, the batch has nothing to close.
		assertFalse(close(host).canBeClosed);
		// A second reversion reports no reversal.
		assertFalse(((TransactionResponse) host.run("performReversion")).isTransactionReversed());
	}

	@Test
	public void costaRicaSellsAndClosesByPlanTerminal() throws Exception {
		ElectronicPaymentConfiguration config = PosHost.defaultConfiguration("BACCredomatic");
		// The gateway name selects the Costa Rica behaviour; the two fields below set the
		// terminals for a colones plan and for dollar credit cards.
		config.gatewayName = Gateway.BACCredomaticCR.getName();
		config.bacColonesTasaCeroTresMeses = "CR-CRC-3";
		config.bacDollarsCreditCard = "CR-USD";
		BACCredomatic plugin = new BACCredomatic();
		PosHost host = new PosHost(plugin);
		host.start(config);
		// getSpecialPaymentMethods groups the configured terminals by currency, then by plan
		// label.
		assertEquals("{CRC={Tasa cero 3 meses=CR-CRC-3}, USD={Tarjeta crédito=CR-USD}}", plugin.getSpecialPaymentMethods().toString());

		// specialPaymentMethod picks the terminal, and the response reports it as the terminal
		// number; no tax comes back even though 3 was sent.
		TransactionResponse sale = (TransactionResponse) host.run("sale", concat(KEYED, "specialPaymentMethod=CR-USD", "totalAmount=25", "taxAmount=3"));
		assertEquals("CR-USD", sale.getTerminalNumber());
		assertEquals(null, sale.getTax());
		List<GatewayBatchCloseResponse> batches = ((TransactionResponse) host.run("batchClose")).getBatchCloseResults();
		// One batch result per configured terminal: first the colones terminal, which had no
		// sales, then the dollar terminal holding the 25 sale.
		assertEquals(2, batches.size());
		assertFalse(batches.get(0).canBeClosed);
		assertEquals("Terminal: CR-CRC-3. Sin transacciones", batches.get(0).message);
		assertTrue(batches.get(1).canBeClosed);
		assertEquals(25.0, batches.get(1).batchTotalAmount, 0.001);
	}
}
