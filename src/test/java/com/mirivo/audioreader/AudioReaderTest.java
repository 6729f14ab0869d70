/*
 * Robolectric tests drive an AudioReader, taken from AudioReaderManager for a built activity,
 * against the AudioJackReader device plugged in before each test. In each test the device plays a
 * swipe, and the reader must report a card and its data block, fail on a garbled frame, end a wait
 * on cancel, keep listening after a tone that ends in a spike, and resume after a microphone read
 * error. Setup powers the reader on and sets the card and mask modes. Teardown powers it off,
 * stops it and closes it, in that order.
 */
package com.mirivo.audioreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.media.AudioRecord;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import standin.AudioJackReader;

@RunWith(RobolectricTestRunner.class)
public class AudioReaderTest {
	private static final String TRACK1 = "%B4111111111111111^TEST/CARD^29121010000000000000000?";
	private static final String TRACK2 = ";4111111111111111=29121010000000000000?";
	/**
	 * This key must come back unchanged as the last ten bytes of the card block.
	 */
	private static final byte[] KSN = { (byte) 0xFF, (byte) 0xFF, (byte) 0x98, 0x76, 0x54, 0x32, 0x10, (byte) 0xE0, 0x00, 0x01 };

	private AudioJackReader device;
	private AudioReader reader;

	@Before
	public void powerOn() throws Exception {
		device = AudioJackReader.plugIn();
		reader = AudioReaderManager.getReader(Robolectric.buildActivity(Activity.class).setup().get());
		reader.powerOn();
		reader.setMagneticCardMode(3, 1, 1, 1);
		// Masking keeps the first six and the last four digits of the number, which the swipe test
		// checks as ;411111******1111=2912.
		reader.setMagneticCardMaskMode(true, 6, 4);
	}

	@After
	public void close() {
		reader.powerOff();
		reader.stop();
		reader.close();
	}

	@Test
	public void swipeGivesTheCardBlock() throws Exception {
		device.swipe(TRACK1, TRACK2, null, KSN);

		assertEquals(1, reader.waitForCard(10000).cardType);
		byte[] data = reader.getFinancialCardData().data;
		// The byte is widened to int before the shift, so the check passes only for a first byte
		// from 24 to 31, e.g. 0x18 >>> 3 = 3.
		assertEquals(3, data[0] >>> 3);
		String block = new String(data, StandardCharsets.US_ASCII);
		assertTrue(block, block.contains(";411111******1111=2912"));
		// The unmasked tracks also appear, back to back, in the order they were swiped.
		assertTrue(block, block.contains(TRACK1 + TRACK2));
		assertArrayEquals(KSN, Arrays.copyOfRange(data, data.length - 10, data.length));
	}

	@Test(expected = AudioReaderException.class)
	public void frameFailingItsCheckIsNoCard() throws Exception {
		// Only the next frame is garbled, so the wait must throw AudioReaderException within 3000
		// ms instead of returning a card.
		device.garbleNextFrame();
		device.swipe(TRACK1, TRACK2, null, KSN);

		reader.waitForCard(3000);
	}

	@Test
	public void cancelEndsWaitForCard() throws Exception {
		// The helper thread cancels 300 ms into the wait. The wait must throw, and the 5000 ms
		// bound, half the 10000 ms timeout, shows that the cancel ended it and not the timeout.
		new Thread(() -> {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			reader.cancel();
		}).start();
		long start = System.currentTimeMillis();
		try {
			reader.waitForCard(10000);
			fail();
		} catch (AudioReaderException e) {
			assertTrue(System.currentTimeMillis() - start < 5000);
		}
	}

	@Test
	public void toneEndingInASpikeLeavesTheReaderListening() throws Exception {
		// a steady tone of 16384 half-waves, then a 4-sample spike and one more half-wave
		short[] tone = new short[16384 * 20 + 4];
		// Half-wave 16383 is 4 samples long and every other one is 20, so the total is 16383×20 +
		// 4 + 20 = 16384×20 + 4. The level flips sign after each half-wave.
		for (int i = 0, h = 0, level = 16000; i < tone.length; level = -level, ++h)
			for (int end = i + (h == 16383 ? 4 : 20); i < end; ++i)
				tone[i] = (short) level;
		// The recorder gets the tone first, in the chunk sizes it asks for. Once the tone is used
		// up, reads go to the device, so the swipe arrives only after the whole tone.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private int pos;

			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				if (pos == tone.length)
					return device.readInShortArray(buffer, offset, size, blocking);
				int n = Math.min(size, tone.length - pos);
				System.arraycopy(tone, pos, buffer, offset, n);
				pos += n;
				return n;
			}
		});
		device.swipe(TRACK1, TRACK2, null, KSN);

		assertEquals(1, reader.waitForCard(10000).cardType);
	}

	@Test
	public void readerListensAgainAfterTheMicrophoneFails() throws Exception {
		AtomicReference<Thread> failed = new AtomicReference<Thread>();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				// compareAndSet lets only the very first read fail and records the thread that
				// made it; every later read reaches the device.
				if (failed.compareAndSet(null, Thread.currentThread()))
					return AudioRecord.ERROR_DEAD_OBJECT;
				return device.readInShortArray(buffer, offset, size, blocking);
			}
		});
		// The test waits until the failing read has happened, then joins that thread so its read
		// loop has ended before the power cycle.
		while (failed.get() == null)
			Thread.sleep(10);
		failed.get().join();

		// Cycling the power restarts listening, and the swipe made afterwards must be read as a
		// card.
		reader.powerOff();
		reader.powerOn();
		device.swipe(TRACK1, TRACK2, null, KSN);
		assertEquals(1, reader.waitForCard(10000).cardType);
	}
}
