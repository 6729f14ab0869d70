/* Stand-in: the audio-jack magnetic card reader (a device). Under Robolectric, the host here, it hears the
 * phone's audio output through ShadowAudioTrack and speaks into its microphone through ShadowAudioRecord's
 * source, in the line code and frames of AudioReader's class comment. It holds no keys: the encrypted part
 * of its card block carries the tracks in clear. */
package standin;

import android.media.AudioFormat;
import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

public final class AudioJackReader implements ShadowAudioRecord.AudioRecordSource, ShadowAudioTrack.OnAudioDataWrittenListener {
	private static final int SAMPLE_RATE = 44100;
	private static final int CELL = 20;
	private static final int QUIET_CELLS = 20;
	private static final int LEVEL = 16000;
	private static final int CARD_MODE = 0x02;
	private static final int MASK_MODE = 0x03;
	private static final int CARD = 0x10;

	private short[] line = new short[0];
	private int linePos;
	private AudioTrack power;
	private boolean garble;
	/** format, track 1, track 2, track 3 */
	private int[] mode = { 3, 1, 1, 1 };
	/** mask on, clear digits at the start, at the end */
	private int[] mask = { 0, 6, 4 };

	private AudioJackReader() {
	}

	/** Plugs a reader into the jack: it takes over the microphone and listens to the audio output. */
	public static AudioJackReader plugIn() {
		AudioJackReader reader = new AudioJackReader();
		ShadowAudioRecord.setSource(reader);
		ShadowAudioTrack.addAudioDataListener(reader);
		return reader;
	}

	/** Swipes a card (tracks as on the stripe, null when absent; 10-byte key serial number); an unpowered reader sends nothing. */
	public synchronized void swipe(String track1, String track2, String track3, byte[] ksn) throws NoSuchAlgorithmException {
		if (powered())
			send(CARD, block(new String[] { track1, track2, track3 }, ksn));
	}

	/** Line noise: flips one bit of the next frame after its check is made. */
	public synchronized void garbleNextFrame() {
		garble = true;
	}

	@Override
	public synchronized void onAudioDataWritten(AudioTrack track, byte[] pcm, AudioFormat format) {
		int[] frame = frame(pcm);
		if (frame == null) {
			// anything on the output that is no frame is the power tone
			power = track;
			return;
		}
		if (!powered())
			return;
		if (frame[0] == CARD_MODE)
			mode = Arrays.copyOfRange(frame, 1, 5);
		else if (frame[0] == MASK_MODE)
			mask = Arrays.copyOfRange(frame, 1, 4);
		send(frame[0], new byte[0]);
	}

	@Override
	public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
		int n;
		synchronized (this) {
			n = Math.min(size, line.length - linePos);
			System.arraycopy(line, linePos, buffer, offset, n);
			linePos += n;
		}
		Arrays.fill(buffer, offset + n, offset + size, (short) 0);
		if (n == 0) {
			// silence comes in real time
			try {
				Thread.sleep(size * 1000L / SAMPLE_RATE);
			} catch (InterruptedException e) {
				return 0;
			}
		}
		return size;
	}

	private boolean powered() {
		return power != null && power.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
	}

	private byte[] block(String[] tracks, byte[] ksn) throws NoSuchAlgorithmException {
		ByteArrayOutputStream masked = new ByteArrayOutputStream();
		ByteArrayOutputStream clear = new ByteArrayOutputStream();
		byte[] lengths = new byte[3];
		byte[][] read = new byte[3][];
		int present = 0;
		for (int t = 0; t < 3; ++t) {
			String track = mode[t + 1] == 1 && tracks[t] != null ? tracks[t] : "";
			if (!track.isEmpty())
				present |= 1 << t;
			byte[] m = mask(track).getBytes(StandardCharsets.US_ASCII);
			lengths[t] = (byte) m.length;
			masked.writeBytes(m);
			read[t] = track.getBytes(StandardCharsets.US_ASCII);
			clear.writeBytes(read[t]);
		}
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write((present & 3) != 0 ? 1 : 0);
		out.write(mode[0] << 3 | present);
		out.write(clear.size() >> 8);
		out.write(clear.size());
		out.writeBytes(lengths);
		out.writeBytes(masked.toByteArray());
		out.writeBytes(clear.toByteArray());
		out.writeBytes(sha1.digest(read[0]));
		out.writeBytes(sha1.digest(read[1]));
		out.writeBytes(ksn);
		return out.toByteArray();
	}

	private String mask(String track) {
		Matcher pan = Pattern.compile("\\d{" + (mask[1] + mask[2] + 1) + ",}").matcher(track);
		if (mask[0] == 0 || !pan.find())
			return track;
		String digits = pan.group();
		return track.substring(0, pan.start()) + digits.substring(0, mask[1]) + "*".repeat(digits.length() - mask[1] - mask[2])
				+ digits.substring(digits.length() - mask[2]) + track.substring(pan.end());
	}

	/** Frames the payload and queues its samples on the line after 100 ms of silence. */
	private void send(int type, byte[] payload) {
		byte[] f = new byte[payload.length + 5];
		f[0] = (byte) 0xFF;
		f[1] = (byte) type;
		f[2] = (byte) (payload.length >> 8);
		f[3] = (byte) payload.length;
		System.arraycopy(payload, 0, f, 4, payload.length);
		for (int i = 1; i < f.length - 1; ++i)
			f[f.length - 1] ^= f[i];
		if (garble)
			f[f.length / 2] ^= 0x04;
		garble = false;

		int bits = f.length * 8;
		int quiet = SAMPLE_RATE / 10;
		short[] s = new short[line.length - linePos + quiet + (bits + 2 * QUIET_CELLS) * CELL];
		System.arraycopy(line, linePos, s, 0, line.length - linePos);
		int k = line.length - linePos + quiet;
		int level = LEVEL;
		for (int i = -QUIET_CELLS; i < bits + QUIET_CELLS; ++i) {
			boolean one = i >= 0 && i < bits && (f[i / 8] & 0x80 >> i % 8) != 0;
			for (int j = 0; j < CELL; ++j) {
				if (one && j == CELL / 2)
					level = -level;
				s[k++] = (short) level;
			}
			level = -level;
		}
		line = s;
		linePos = 0;
	}

	/**
	 * Reads a frame from 16-bit PCM: half-wave lengths, then bits (one full cell = 0, two half cells = 1),
	 * then bytes from the first 1. Returns the type followed by the payload, or null when there is no
	 * frame or its check fails.
	 */
	private static int[] frame(byte[] pcm) {
		List<Integer> runs = new ArrayList<Integer>();
		int n = pcm.length / 2;
		for (int i = 1, start = 0; i <= n; ++i) {
			if (i == n || (pcm[2 * i + 1] < 0) != (pcm[2 * i - 1] < 0)) {
				runs.add(i - start);
				start = i;
			}
		}
		StringBuilder bits = new StringBuilder();
		for (int i = 0; i < runs.size(); ++i) {
			if (runs.get(i) > CELL * 3 / 4)
				bits.append('0');
			else if (++i < runs.size())
				bits.append('1');
		}
		int first = bits.indexOf("1");
		if (first < 0)
			return null;
		int[] b = new int[(bits.length() - first) / 8];
		for (int i = 0; i < b.length; ++i)
			b[i] = Integer.parseInt(bits.substring(first + 8 * i, first + 8 * i + 8), 2);
		if (b.length < 5 || b[0] != 0xFF)
			return null;
		int size = b[2] << 8 | b[3];
		if (b.length < size + 5)
			return null;
		int lrc = 0;
		for (int i = 1; i < size + 4; ++i)
			lrc ^= b[i];
		if (lrc != b[size + 4])
			return null;
		int[] frame = Arrays.copyOfRange(b, 3, size + 4);
		frame[0] = b[1];
		return frame;
	}
}
