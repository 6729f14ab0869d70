package com.mirivo.audioreader;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Magnetic card reader on the audio jack. The reader draws its power from a tone on the audio output (a
 * square wave at a quarter of the sample rate, looped) and takes commands as frames on the same output;
 * it answers with frames on the microphone input, which AudioReaderRecorder splits on silence and decodes.
 *
 * Line code, both ways (the plainest one the recorder's decoders read): F2F at 44100 samples/s with a bit
 * cell of 20 samples; the level flips at every cell border and once more in the middle of a 1. A frame goes
 * out as 20 zero cells, its bytes MSB first, 20 zero cells.
 *
 * Frame: SYNC 0xFF (its first bit is the first 1 the decoder aligns on), type, payload length (2 bytes,
 * big-endian), payload, LRC = XOR of the type, length and payload bytes. A frame whose LRC fails is
 * dropped; bytes decoded after the LRC are ignored.
 *
 * Types: the commands STATUS (0x01, no payload), CARD_MODE (0x02: format, track 1, track 2, track 3 on)
 * and MASK_MODE (0x03: mask on, clear digits at the start, clear digits at the end), each answered by the
 * powered reader with a frame of the same type; CARD (0x10), sent by the reader on a swipe: the card type
 * (0 = not recognised), then the card block.
 */
public class AudioReader implements AudioReaderRecorder.RecorderListener {
	private static final int SAMPLE_RATE = 44100;
	private static final int CELL = 20;
	private static final int QUIET_CELLS = 20;
	private static final int LEVEL = 16000;
	private static final int SYNC = 0xFF;
	private static final int STATUS = 0x01;
	private static final int CARD_MODE = 0x02;
	private static final int MASK_MODE = 0x03;
	private static final int CARD = 0x10;
	private static final int ANSWER_TIMEOUT = 3000;

	public static class CardInfo {
		/** 0 when the reader did not recognise the swipe. */
		public int cardType;
	}

	public static class FinancialCard {
		/**
		 * Card block: the block format in the top 5 bits of data[0] (3 = encrypted) and the tracks read in
		 * its low 3 bits; the length of the encrypted data (2 bytes, big-endian); the lengths of masked
		 * tracks 1, 2 and 3; those tracks; the encrypted data; the SHA-1 of tracks 1 and 2 (40 bytes); the
		 * key serial number (10 bytes).
		 */
		public byte[] data;
	}

	private final AudioManager mAudioManager;
	private final AudioReaderRecorder mRecorder;
	private final Map<Integer, byte[]> mReceived = new HashMap<Integer, byte[]>();
	private boolean mCancelled;
	private AudioTrack mPower;
	private AudioTrack mOutput;
	private FinancialCard mCard;

	AudioReader(Context context) {
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mRecorder = new AudioReaderRecorder(SAMPLE_RATE, this);
	}

	/**
	 * Plays the power tone, starts listening and waits until the reader answers.
	 */
	public void powerOn() throws AudioReaderException {
		// The tone only powers the reader at full volume
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		mRecorder.start();
		if (mPower == null) {
			ByteArrayOutputStream tone = new ByteArrayOutputStream();
			for (int i = 0; i < SAMPLE_RATE / 10; i += 2)
				pcm(tone, i % 4 == 0 ? LEVEL : -LEVEL, 2);
			mPower = track(AudioTrack.MODE_STATIC, tone.size());
			mPower.write(tone.toByteArray(), 0, tone.size());
			mPower.setLoopPoints(0, tone.size() / 2, -1);
		}
		mPower.play();
		command(STATUS);
	}

	/**
	 * Sets the block format (3 = encrypted) and which tracks (1 = on) the reader sends.
	 */
	public void setMagneticCardMode(int format, int track1, int track2, int track3) throws AudioReaderException {
		command(CARD_MODE, format, track1, track2, track3);
	}

	/**
	 * Sets whether the reader masks the card number in the clear tracks, keeping the first and last digits.
	 */
	public void setMagneticCardMaskMode(boolean mask, int first, int last) throws AudioReaderException {
		command(MASK_MODE, mask ? 1 : 0, first, last);
	}

	/**
	 * Waits for a swipe; fails on timeout or cancel.
	 */
	public CardInfo waitForCard(int timeout) throws AudioReaderException {
		byte[] payload = await(CARD, timeout);
		CardInfo info = new CardInfo();
		info.cardType = payload[0];
		mCard = new FinancialCard();
		mCard.data = Arrays.copyOfRange(payload, 1, payload.length);
		return info;
	}

	/**
	 * Returns the block of the card last returned by waitForCard.
	 */
	public FinancialCard getFinancialCardData() {
		return mCard;
	}

	/**
	 * Ends a waitForCard running on another thread.
	 */
	public void cancel() {
		synchronized (mReceived) {
			mCancelled = true;
			mReceived.notifyAll();
		}
	}

	public void powerOff() {
		if (mPower != null)
			mPower.stop();
	}

	public void stop() {
		mRecorder.stop();
	}

	public void close() {
		mRecorder.stop();
		if (mPower != null)
			mPower.release();
		if (mOutput != null)
			mOutput.release();
		mPower = null;
		mOutput = null;
	}

	@Override
	public void onDataReceiving(int tick) {
	}

	@Override
	public boolean onPacketReceived(int level, int[] packet, int offset, int length) {
		if (length < 5 || packet[offset] != SYNC)
			return false;
		int size = packet[offset + 2] << 8 | packet[offset + 3];
		if (length < size + 5)
			return false;
		int lrc = 0;
		for (int i = offset + 1; i < offset + size + 4; ++i)
			lrc ^= packet[i];
		if (lrc != packet[offset + size + 4])
			return false;
		byte[] payload = new byte[size];
		for (int i = 0; i < size; ++i)
			payload[i] = (byte) packet[offset + 4 + i];
		synchronized (mReceived) {
			mReceived.put(packet[offset + 1], payload);
			mReceived.notifyAll();
		}
		return true;
	}

	private void command(int type, int... args) throws AudioReaderException {
		synchronized (mReceived) {
			mReceived.remove(type);
		}
		if (mOutput == null) {
			mOutput = track(AudioTrack.MODE_STREAM, AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) * 4);
			mOutput.play();
		}
		byte[] tones = tones(type, args);
		mOutput.write(tones, 0, tones.length);
		await(type, ANSWER_TIMEOUT);
	}

	private byte[] await(int type, int timeout) throws AudioReaderException {
		long end = System.currentTimeMillis() + timeout;
		synchronized (mReceived) {
			mCancelled = false;
			while (!mReceived.containsKey(type)) {
				long left = end - System.currentTimeMillis();
				if (mCancelled)
					throw new AudioReaderException("Cancelled");
				if (left <= 0)
					throw new AudioReaderException("No answer from the reader");
				try {
					mReceived.wait(left);
				} catch (InterruptedException e) {
					throw new AudioReaderException("Interrupted");
				}
			}
			return mReceived.remove(type);
		}
	}

	private static AudioTrack track(int mode, int size) {
		return new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, size, mode);
	}

	/**
	 * Frames a command and returns it as 16-bit PCM samples.
	 */
	private static byte[] tones(int type, int... payload) {
		int[] frame = new int[payload.length + 5];
		frame[0] = SYNC;
		frame[1] = type;
		frame[2] = payload.length >> 8;
		frame[3] = payload.length & 0xFF;
		System.arraycopy(payload, 0, frame, 4, payload.length);
		for (int i = 1; i < frame.length - 1; ++i)
			frame[frame.length - 1] ^= frame[i];

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int bits = frame.length * 8;
		int level = LEVEL;
		for (int i = -QUIET_CELLS; i < bits + QUIET_CELLS; ++i) {
			if (i >= 0 && i < bits && (frame[i / 8] & 0x80 >> i % 8) != 0) {
				pcm(out, level, CELL / 2);
				level = -level;
				pcm(out, level, CELL / 2);
			} else
				pcm(out, level, CELL);
			level = -level;
		}
		return out.toByteArray();
	}

	private static void pcm(ByteArrayOutputStream out, int level, int count) {
		for (int i = 0; i < count; ++i) {
			out.write(level);
			out.write(level >> 8);
		}
	}
}
