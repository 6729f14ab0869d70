/*
 * Calls each PAX plug-in job directly, without PosHost, against a card terminal served on a
 * loopback port. The terminal starts once for the class. Before each test a new PAX gets a fresh
 * temporary storage directory, the terminal's address and port, and a listener that records each
 * notification as its type and text, and initialize runs before any job. One helper builds every
 * request from a type, total, tip and reference, and follow-up jobs such as capture, adjust,
 * refund and void pass the earlier response's transaction id as their reference.
 */
package icg.android.devices.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import icg.gateway.entities.ElectronicPaymentConfiguration;
import icg.gateway.entities.ElectronicPaymentException;
import icg.gateway.entities.IElectronicPaymentGatewayListener;
import icg.gateway.entities.NotificationType;
import icg.gateway.entities.TenderType;
import icg.gateway.entities.TransactionRequest;
import icg.gateway.entities.TransactionResponse;
import icg.gateway.entities.TransactionType;
import standin.CardTerminal;

/** Each job of the PAX plug-in against the stand-in terminal on loopback. */
public class PAXTest {
	private static int port;
	private PAX pax;
	private Path storage;
	private final List<String> events = new CopyOnWriteArrayList<>();

	@BeforeClass
	public static void startTerminal() throws Exception {
		// start returns the port the terminal listens on, which every test's configuration uses as
		// the pin pad port.
		port = CardTerminal.start(0);
	}

	@Before
	public void setUp() throws Exception {
		// A new directory per test keeps each setting.ini apart.
		storage = Files.createTempDirectory("pax");
		ElectronicPaymentConfiguration config = new ElectronicPaymentConfiguration();
		config.internalStoragePath = storage.toString();
		config.pinPadIP = "127.0.0.1";
		config.pinPadPort = String.valueOf(port);
		pax = new PAX();
		pax.setOnElectronicPaymentGatewayListener(new IElectronicPaymentGatewayListener() {
			@Override
			public void onEventNotified(String text, NotificationType type) {
				events.add(type + " " + text);
			}

			@Override
			public void onCardDataReaded(String track, String ksn) {
			}
		});
		pax.setConfiguration(config);
		// initialize writes setting.ini into the storage path from the pin pad address and port,
		// as the first test checks.
		pax.initialize();
	}

	/**
	 * Builds a credit request; reference becomes the transaction id and stays null for a new sale.
	 */
	private static TransactionRequest request(TransactionType type, double total, double tip, String reference) {
		TransactionRequest request = new TransactionRequest();
		request.setTransactionType(type);
		request.setTenderType(TenderType.CREDIT);
		request.setTotalAmount(total);
		request.setTipAmount(tip);
		request.setTransactionId(reference);
		return request;
	}

	private TransactionResponse sale(double total) throws ElectronicPaymentException {
		return pax.sale(request(TransactionType.Sale, total, 0, null));
	}

	@Test
	public void initializeKeepsTheLinkInSettingIni() throws Exception {
		// setting.ini is read as ISO-8859-1 and must hold the terminal's port as DestPort.
		String ini = new String(Files.readAllBytes(storage.resolve("setting.ini")), "ISO-8859-1");
		assertTrue(ini, ini.contains("DestPort=" + port));
		// SettingINI parses the same file and finds a TCP link.
		assertEquals("TCP", SettingINI.getCommSettingFromFile(storage.resolve("setting.ini").toString()).getType());
	}

	@Test
	public void saleIsApprovedForTheAmountWithThePinPadPrompts() throws Exception {
		TransactionRequest request = request(TransactionType.Sale, 12.5, 0, null);
		// With signature capture on, the pin pad's signature prompt is relayed as well.
		request.setSignatureCapture(true);
		TransactionResponse response = pax.sale(request);
		assertEquals("12.50", response.getTotalAmount());
		assertEquals("Sale", response.getTransactionType());
		assertTrue(events.contains("INTERACT_WITH_PINPAD Insert / Tap / Swipe Your Card / Device"));
		assertTrue(events.contains("MESSAGE_NOTIFICATION Please enter signature"));
		assertTrue(events.contains("WAIT_NOTIFICATION Processing transaction"));
	}

	@Test
	public void negativeSaleIsSentAsAReturn() throws Exception {
		TransactionRequest request = request(TransactionType.Sale, -5, 0, null);
		// With the negative-sale flag set, the sale is sent as a return and reported as Refund for
		// 5.00.
		request.setNegativeSale(true);
		TransactionResponse response = pax.sale(request);
		assertEquals("Refund", response.getTransactionType());
		assertEquals("5.00", response.getTotalAmount());
	}

	@Test
	public void postAuthorizationCapturesThePreAuthorization() throws Exception {
		TransactionResponse auth = pax.preAuthorization(request(TransactionType.PreAuthorization, 30, 0, null));
		// Captures 25 of the 30 authorized, under the same transaction id.
		TransactionResponse capture = pax.postAuthorization(
				request(TransactionType.PostAuthorization, 25, 0, auth.getTransactionId()));
		assertEquals(auth.getTransactionId(), capture.getTransactionId());
		assertEquals("25.00", capture.getTotalAmount());
	}

	@Test
	public void tipAdjustmentAddsTheTip() throws Exception {
		TransactionResponse sale = sale(10);
		// Total 10 plus tip 1.5 gives 11.50.
		TransactionResponse adjusted = pax.adjustTips(request(TransactionType.AdjustTips, 10, 1.5, sale.getTransactionId()));
		assertEquals("1.50", adjusted.getTip());
		assertEquals("11.50", adjusted.getTotalAmount());
	}

	@Test
	public void refundOfASaleIsApproved() throws Exception {
		TransactionResponse sale = sale(8);
		TransactionResponse refund = pax.refund(request(TransactionType.Return, 8, 0, sale.getTransactionId()));
		assertEquals("8.00", refund.getTotalAmount());
	}

	@Test
	public void voidOfASaleIsApprovedAndOfAnUnknownReferenceRefused() throws Exception {
		TransactionResponse sale = sale(7);
		assertEquals(sale.getTransactionId(),
				pax.perfomVoid(request(TransactionType.Void, 7, 0, sale.getTransactionId())).getTransactionId());
		try {
			// A reference the terminal never issued is refused, with the terminal's text as the
			// exception message.
			pax.perfomVoid(request(TransactionType.Void, 7, 0, "999999"));
			fail();
		} catch (ElectronicPaymentException e) {
			assertEquals("ORIGINAL TRANS NOT FOUND", e.getMessage());
		}
	}

	@Test
	public void searchFindsTheLastTransaction() throws Exception {
		TransactionResponse sale = sale(6.25);
		// An empty request finds the last transaction; its approved amount comes back without a
		// decimal point, 6.25 as 625.
		TransactionResponse found = pax.searchTransaction(new TransactionRequest());
		assertEquals(sale.getTransactionId(), found.getTransactionId());
		assertEquals("625", found.getApprovedAmount());
	}

	@Test
	public void batchCloseAfterASaleClosesTheBatch() throws Exception {
		sale(3);
		TransactionResponse closed = pax.batchClose(new TransactionRequest());
		// The batch close's authorization id starts with B.
		assertTrue(closed.getAuthorizationId().startsWith("B"));
		assertTrue(closed.getBatchCloseResults().get(0).canBeClosed);
	}

	@Test
	public void cancelFromAnotherThreadEndsTheSaleWithAnError() throws Exception {
		// Calls cancel from another thread 700 ms after start, so it arrives while the sale is in
		// progress.
		Thread canceller = new Thread(() -> {
			try {
				Thread.sleep(700);
			} catch (InterruptedException e) {
				// If interrupted, the cancel is skipped.
				return;
			}
			pax.cancel();
		});
		canceller.start();
		try {
			sale(4);
			fail();
		} catch (ElectronicPaymentException e) {
			// A cancelled sale throws with the message ABORTED.
			assertEquals("ABORTED", e.getMessage());
		}
		// Joining ensures the canceller has finished before the next test builds a new PAX.
		canceller.join();
	}
}
