/*
 * Drives the BACCredomatic plug-in through PosHost under Robolectric, with an audio-jack reader
 * plugged in, to check card reading. One test swipes from a background thread until the host's
 * request holds encrypted card data, then sells with what was read. The other starts reading on
 * its own thread, runs a keyed sale the gateway refuses, and checks that the failure comes quickly
 * and that stopCardReading ends the reading thread. Each test starts the services, plugs the
 * reader in and starts the host before any job runs.
 */
package icg.android.devices.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import icg.gateway.entities.ElectronicPaymentConfiguration;
import icg.gateway.entities.ElectronicPaymentException;
import icg.gateway.entities.TransactionResponse;
import standin.AudioJackReader;
import standin.PosHost;
import standin.StandIns;

/**
 * Robolectric runs the test so that a real Android Activity can be built and placed in the
 * configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class BACCredomaticCardReadingTest {

	/** A card swiped on the audio-jack reader is read by the plug-in and sold with its encrypted track. */
	@Test
	public void swipedCardIsReadAndSold() throws Exception {
		StandIns.start();
		// The device handle is kept so the swipe thread can push tracks into it.
		AudioJackReader device = AudioJackReader.plugIn();
		ElectronicPaymentConfiguration config = PosHost.defaultConfiguration("BACCredomatic");
		config.activity = Robolectric.buildActivity(Activity.class).setup().get();
		config.terminal = "HN-SWIPE";
		PosHost host = new PosHost(new BACCredomatic());
		host.start(config);

		// Swipes repeat every 300 ms, up to 100 times (about 30 s), and stop once the request has
		// encrypted data, so a swipe sent before reading begins is simply retried.
		Thread swiping = new Thread(() -> {
			try {
				// the reader only sends a swipe while it is powered
				for (int i = 0; i < 100 && host.getRequest().getCardEncryptedData().isEmpty(); i++) {
					// The last argument carries the bytes the reader reports with the swipe; the
					// KSN assertion below depends on them.
					device.swipe("%B4111111111111111^PEREZ/ANA^30121010000000000000000?", ";4111111111111111=30121010000000000000?", null,
							new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0x98, 0x76, 0x54, 0x32, 0x10, (byte) 0xE0, 0x00, 0x01 });
					Thread.sleep(300);
				}
			} catch (Exception e) {
				// Wrapped because the lambda cannot throw checked exceptions; it ends only this
				// thread, so the test then fails on the assertions below.
				throw new RuntimeException(e);
			}
		});
		swiping.start();
		// startCardReading runs on the test thread while the swipe thread feeds the reader.
		host.run("startCardReading");
		// Joining ensures the swipe loop has finished before the request is inspected.
		swiping.join();
		// The KSN read with the swipe must have been stored on the host's request.
		assertEquals("FFFF9876543210E00001", host.getRequest().getKsn());

		// No card fields are passed: the sale uses the card data the swipe left on the request,
		// and the number comes back with only the first six and last four digits shown.
		TransactionResponse sale = (TransactionResponse) host.run("sale", "ePaymentNumber=61", "totalAmount=20");
		// A swiped sale needs no customer authentication, unlike the keyed sale in
		// BACCredomaticTest.
		assertFalse(sale.isCustomerAuthenticationRequired());
		assertEquals("PEREZ/ANA", sale.getCardHolder());
		assertEquals("411111******1111", sale.getCardNumber());
	}

	/** A keyed sale that fails while the reader waits for a swipe fails at once, and stop ends the wait. */
	@Test
	public void failedSaleAndStopDoNotWaitForTheSwipe() throws Exception {
		StandIns.start();
		AudioJackReader.plugIn();
		ElectronicPaymentConfiguration config = PosHost.defaultConfiguration("BACCredomatic");
		config.activity = Robolectric.buildActivity(Activity.class).setup().get();
		// An empty gateway password makes the authorizer refuse the credentials, so the sale fails
		// with code 3.
		config.gatewayPassword = "";
		BACCredomatic gateway = new BACCredomatic();
		PosHost host = new PosHost(gateway);
		host.start(config);

		// startCardReading is called directly on its own thread so the test thread stays free to
		// run the sale while reading waits.
		Thread reading = new Thread(gateway::startCardReading);
		reading.start();
		// Two seconds let reading get under way before the sale starts.
		Thread.sleep(2000);
		// The sale, including its failure, must finish within four seconds, which shows it does
		// not wait on the pending swipe.
		long start = System.currentTimeMillis();
		try {
			host.run("sale", "cardNumber=4111111111111111", "expirationYear=30", "expirationMonth=12", "totalAmount=10");
			fail();
		} catch (ElectronicPaymentException e) {
			assertEquals(3, e.getCode());
		}
		assertTrue(System.currentTimeMillis() - start < 4000);
		gateway.stopCardReading();
		// Waits at most four seconds; if stopCardReading did not end the wait, the thread is still
		// alive and the next assertion fails.
		reading.join(4000);
		assertFalse(reading.isAlive());
	}
}
