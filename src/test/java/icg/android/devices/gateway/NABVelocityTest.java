/*
 * Runs NABVelocity jobs through PosHost against the services started by StandIns, with a fresh
 * host logged in before each test. One helper makes a keyed Visa sale and another checks that a
 * job fails with an exact message. Later jobs on the same host, such as adjustTips, refund and
 * batchClose, act on the sale made before them. Other tests renew a lapsed session and refuse a
 * login that has no identity token.
 */
package icg.android.devices.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

import icg.gateway.entities.ElectronicPaymentConfiguration;
import icg.gateway.entities.ElectronicPaymentException;
import icg.gateway.entities.TransactionResponse;
import standin.NABVelocityService;
import standin.PosHost;
import standin.StandIns;

public class NABVelocityTest {
	private PosHost host;

	@Before
	public void start() throws Exception {
		StandIns.start();
		host = new PosHost(new NABVelocity());
		host.start(PosHost.defaultConfiguration("NABVelocity"));
	}

	private TransactionResponse run(String operation, String... fields) throws Exception {
		return (TransactionResponse) host.run(operation, fields);
	}

	private TransactionResponse sale(String amount, String cardNumber) throws Exception {
		// Every card field for a keyed Visa expiring 12/29; only the amount and card number vary.
		return run("sale", "totalAmount=" + amount, "cardNumber=" + cardNumber, "expirationMonth=12", "expirationYear=29",
				"cardType=Visa", "CVV=123", "cardInputMethod=Keyed");
	}

	/**
	 * Fails the test unless call throws an ElectronicPaymentException with exactly this message;
	 * any other exception passes out of the test.
	 */
	private static void assertFails(String message, PosHostCall call) throws Exception {
		try {
			call.run();
			fail("expected: " + message);
		} catch (ElectronicPaymentException e) {
			assertEquals(message, e.getMessage());
		}
	}

	/**
	 * Lets assertFails take a lambda that throws checked exceptions, which Runnable cannot.
	 */
	private interface PosHostCall {
		void run() throws Exception;
	}

	@Test
	public void keyedSaleIsAuthorized() throws Exception {
		TransactionResponse response = sale("12.50", "4111111111111111");
		assertEquals("Sale", response.getTransactionType());
		assertEquals("12.50", response.getApprovedAmount());
		assertEquals("Visa", response.getCardBrand());
		// The card number is masked with X except for the last four digits.
		assertEquals("XXXXXXXXXXXX1111", response.getCardNumber());
	}

	@Test
	public void swipedSaleSendsTrack1() throws Exception {
		// Only track 1 is sent; the number comes from it, and the brand returns as MasterCard even
		// though Mastercard was sent.
		TransactionResponse response = run("sale", "totalAmount=3", "cardInputMethod=Swiped", "cardType=Mastercard",
				"track1=%B5454545454545454^DOE/JANE^2912101?");
		assertEquals("3.00", response.getApprovedAmount());
		assertEquals("MasterCard", response.getCardBrand());
		assertEquals("XXXXXXXXXXXX5454", response.getCardNumber());
	}

	@Test
	public void cardFailingLuhnCheckIsDeclined() throws Exception {
		// 4111111111111112 differs from the valid number only in the check digit, so it fails the
		// Luhn check.
		assertFails("Sale transaction has failed: Declined: invalid card number", () -> sale("12.50", "4111111111111112"));
	}

	@Test
	public void negativeSaleIsAnUnlinkedReturn() throws Exception {
		// A negative amount becomes a Credit, with the approved amount reported as a positive
		// 5.00.
		TransactionResponse response = sale("-5", "4111111111111111");
		assertEquals("Credit", response.getTransactionType());
		assertEquals("5.00", response.getApprovedAmount());
	}

	@Test
	public void tipAdjustmentRaisesTheAuthorizedAmount() throws Exception {
		sale("10", "4111111111111111");
		// adjustTips on the sale of 10: 10 + 2 = 12.00.
		TransactionResponse response = run("adjustTips", "tipAmount=2");
		assertEquals("12.00", response.getApprovedAmount());
		assertEquals("2.00", response.getTip());
		// a second adjustment replaces the tip: it starts from the first
		assertEquals("13.00", run("adjustTips", "tipAmount=3").getApprovedAmount());
	}

	@Test
	public void refundCapturesThenReturnsPartOfTheSale() throws Exception {
		sale("12.50", "4111111111111111");
		// an empty last transaction id means there is no adjustment: the sale itself is refunded
		TransactionResponse response = run("refund", "totalAmount=5", "lastTransactionId=");
		assertEquals("Return", response.getTransactionType());
		// Only 5 of the 12.50 sale is returned.
		assertEquals("5.00", response.getApprovedAmount());
	}

	@Test
	public void batchCloseCapturesEverySale() throws Exception {
		sale("7", "4111111111111111");
		// batchClose captures the open sale, after which adjustTips on it is refused.
		assertTrue(run("batchClose").getBatchCloseResults().get(0).canBeClosed);
		// a captured sale can no longer be adjusted
		assertFails("Adjust transaction has failed: The transaction can no longer be adjusted", () -> run("adjustTips", "tipAmount=1"));
	}

	@Test
	public void lapsedSessionIsRenewed() throws Exception {
		// Ends the service's sessions, so the next sale finds its session lapsed and must log in
		// again.
		NABVelocityService.endSessions();
		assertEquals("1.00", sale("1", "4111111111111111").getApprovedAmount());
	}

	@Test
	public void loginWithoutIdentityTokenFails() throws Exception {
		ElectronicPaymentConfiguration config = PosHost.defaultConfiguration("NABVelocity");
		// An empty identity token makes the login inside start fail; the message carries the HTTP
		// status and the service's reason body.
		config.identityToken = "";
		assertFails("Login with server has failed: HTTP 401: {\"Reason\":\"No identity token\"}",
				() -> new PosHost(new NABVelocity()).start(config));
	}
}
