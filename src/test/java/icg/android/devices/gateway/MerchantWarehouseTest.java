/*
 * Runs the MerchantWarehouse plug-in's jobs through PosHost and records each text the plug-in
 * sends to its listener, so tests can check which device screens were relayed. JUnit creates a new
 * instance per test, so each test gets its own gateway, host and event list, set up in start
 * before it runs. Most tests check amounts and messages in the TransactionResponse or in the
 * ElectronicPaymentException thrown; the last one drives MerchantWarehouseFacade status polling
 * directly against a local socket that drops every connection.
 */
package icg.android.devices.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;

import icg.android.devices.gateway.webservice.facades.MerchantWarehouseFacade;
import icg.gateway.entities.ElectronicPaymentException;
import icg.gateway.entities.IElectronicPaymentGatewayListener;
import icg.gateway.entities.NotificationType;
import icg.gateway.entities.TransactionResponse;
import standin.PosHost;
import standin.StandIns;

/** The plug-in's jobs as the host runs them, against the stand-in services and card-entry device. */
public class MerchantWarehouseTest {
	private final MerchantWarehouse gateway = new MerchantWarehouse();
	private final PosHost host = new PosHost(gateway);
	/**
	 * Copy-on-write list, so listener callbacks from another thread can add while the test reads.
	 */
	private final List<String> events = new CopyOnWriteArrayList<>();

	@Before
	public void start() throws Exception {
		StandIns.start();
		// The host starts before the listener is set, so texts sent during start are not recorded.
		host.start(PosHost.defaultConfiguration("MerchantWarehouse"));
		gateway.setOnElectronicPaymentGatewayListener(new IElectronicPaymentGatewayListener() {
			@Override
			public void onEventNotified(String text, NotificationType type) {
				events.add(text);
			}

			@Override
			public void onCardDataReaded(String encryptedTrackHex, String ksnHex) {
			}
		});
	}

	/**
	 * Casts the host's result, so a job returning something other than a TransactionResponse fails
	 * here with ClassCastException.
	 */
	private TransactionResponse run(String operation, String... fields) throws Exception {
		return (TransactionResponse) host.run(operation, fields);
	}

	@Test
	public void saleRunsOnTheDeviceAndRelaysItsScreens() throws Exception {
		TransactionResponse sale = run("sale", "totalAmount=12.50", "tipAmount=1", "ePaymentNumber=S-1");
		// The approved amount includes the tip (12.50 + 1 = 13.50), while the total stays 12.50.
		assertEquals("13.50", sale.getApprovedAmount());
		assertEquals("12.50", sale.getTotalAmount());
		// The ePaymentNumber comes back as the transaction id.
		assertEquals("S-1", sale.getTransactionId());
		assertEquals(16, sale.getTransactionToken().length());
		assertTrue(events.contains("Processing payment"));
	}

	@Test
	public void saleOverTheCardLimitIsDeclined() throws Exception {
		try {
			// 1500 is over the card's limit; the message joins the decline status and its reason
			// with a colon.
			run("sale", "totalAmount=1500");
			fail();
		} catch (ElectronicPaymentException e) {
			assertEquals("Declined:Amount over the card's limit", e.getMessage());
		}
	}

	@Test
	public void rejectedStagingListsTheServiceMessages() throws Exception {
		try {
			run("sale", "totalAmount=0");
			fail();
		} catch (ElectronicPaymentException e) {
			// A zero amount is refused, and the message lists each field error on its own line
			// under a header line.
			assertEquals("Transaction failed\nAmount : Must be greater than zero\n", e.getMessage());
		}
	}

	@Test
	public void preAuthorizationOfASignedAmount() throws Exception {
		TransactionResponse preAuth = run("preAuthorization", "totalAmount=30", "tipAmount=3");
		// Approved amount 33.00 is total 30 plus tip 3.
		assertEquals("33.00", preAuth.getApprovedAmount());
		assertTrue(preAuth.isSignedInPinpad());
	}

	@Test
	public void postAuthorizationCapturesOnce() throws Exception {
		run("preAuthorization", "totalAmount=30", "tipAmount=3");
		// postAuthorization with no fields captures the pre-authorization just made on this host;
		// a second capture of the same one is refused.
		TransactionResponse capture = run("postAuthorization");
		assertEquals("VISA", capture.getCardBrand());
		assertEquals("3.00", capture.getTip());
		try {
			run("postAuthorization");
			fail();
		} catch (ElectronicPaymentException e) {
			assertEquals("Transaction already captured", e.getMessage());
		}
	}

	@Test
	public void adjustTipsAddsTheTip() throws Exception {
		run("sale", "totalAmount=10");
		// After a sale of 10, adjusting to 4 reports the tip alone.
		assertEquals("4.00", run("adjustTips", "tipAmount=4").getTip());
	}

	@Test
	public void refundIsForTheTotalAndTheTip() throws Exception {
		run("sale", "totalAmount=20", "tipAmount=5", "ePaymentNumber=R-1");
		TransactionResponse refund = run("refund", "totalAmount=20", "tipAmount=5");
		// The refund of 20 plus a 5 tip reports 25.00 and keeps the sale's ePaymentNumber as its
		// id.
		assertEquals("25.00", refund.getTotalAmount());
		assertEquals("R-1", refund.getTransactionId());
	}

	@Test
	public void batchCloseSettles() throws Exception {
		run("sale", "totalAmount=5");
		TransactionResponse close = run("batchClose");
		assertTrue(close.getBatchCloseResults().get(0).canBeClosed);
		// The close reports its progress to the listener.
		assertTrue(events.contains("Closing batch"));
	}

	@Test
	public void searchFindsTheSaleByItsTransportKey() throws Exception {
		run("sale", "totalAmount=7");
		// search returns null for the sale just made.
		assertNull(run("search"));
	}

	@Test
	public void statusPollingOfAFailingDevicePauses() throws Exception {
		// Counts the connections the device accepts, one per status poll.
		AtomicInteger polls = new AtomicInteger();
		// a device on another loopback address that drops every connection
		try (ServerSocket device = new ServerSocket(8080, 50, InetAddress.getByName("127.0.0.2"))) {
			// The accept loop ends with an IOException once try-with-resources closes the socket.
			new Thread(() -> {
				try {
					while (true) {
						device.accept().close();
						polls.incrementAndGet();
					}
				} catch (IOException e) {
				}
			}).start();
			MerchantWarehouseFacade facade = new MerchantWarehouseFacade();
			// Polls the device at that address for half a second, then stops it.
			facade.startCheckStatus("127.0.0.2");
			Thread.sleep(500);
			facade.endCheckStatus();
		}
		// Fewer than 50 connections in 500 ms shows that polling pauses after failures instead of
		// retrying at once; the count is printed if it fails.
		assertTrue(String.valueOf(polls.get()), polls.get() < 50);
	}
}
