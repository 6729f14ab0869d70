/*
 * Records mono 16-bit PCM audio on a background thread, splits the stream into packets bounded by
 * silence, and decodes each packet into bytes from the spacing of the waveform's sign changes. The
 * thread's read loop feeds update, which optionally smooths each sample, adapts the silence
 * threshold and collects samples in mBuffer until mEndLength quiet samples in a row end the
 * packet. Up to three decoders turn the packet into interval lengths in mPeaks. decodeBits then
 * classifies those intervals as bits and decodeData packs the bits into bytes, all in place in
 * mPeaks. The listener is offered each result until it accepts one; start, stop and restart are
 * synchronized, and listener callbacks run on the recorder thread.
 */
package com.mirivo.audioreader;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class AudioReaderRecorder {
	private static final String LOG_TAG = "AudioReaderRecorder";
	/**
	 * Initial capacity of the sample buffer in shorts; addSample grows it by 64K when full, and
	 * the peak array starts at one eighth of it.
	 */
	private static final int BUFFER_SIZE = 128 * 1024;
	/**
	 * Percentage tolerance around half the reference interval in decodeBits: with zeroBlock 20 the
	 * short limit is 10-6=4 and the long limit is 10+6=16.
	 */
	private static final int FREQ_THRES = 60;
	private static final int AUTO_THRES = 25;
	private static final int SILENCE_THRES = 500;
	private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
	private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * A UI tick is sent every 4410 buffered samples, which is 0.1 s at 44100 Hz.
	 */
	private static final int ON_RECEIVEING_LENGTH = 4410;
	/**
	 * Default packet end: 441 consecutive quiet samples, which is 10 ms at 44100 Hz.
	 */
	private static final int END_LENGTH = 441;
	private static boolean debugEnabled = false;
	private static String LOG_FILE = null;
	/**
	 * Static settings are shared by every instance; SMOOTHING is read on each sample, while
	 * LOG_FILE and MEDIA_SOURCE take effect on the next start.
	 */
	private static boolean SMOOTHING = true;	 
	private static int MEDIA_SOURCE = MediaRecorder.AudioSource.MIC;
	private int mSampleRate;
	private RecorderListener mListener;
	/**
	 * Number of consecutive samples at or below mSilenceThres that ends a packet.
	 */
	private int mEndLength;
	/**
	 * Samples of the packet being collected; mBufferLength 0 means no packet has started yet.
	 */
	private short[] mBuffer;
	private int mSilenceThres;
	private int mBufferLength;
	private int mPauseLength;
	/**
	 * Reused in place: first interval lengths, then bits, then decoded byte values, with
	 * mPeaksLength counting the current contents.
	 */
	private int[] mPeaks;
	private int mPeaksLength;
	private int[] mSmoothing;
	private List<Short> mLog;
	private MyRecorderThread mRecorder;

	/**
	 * Callbacks come from the recorder thread. onDataReceiving gets the buffered sample count, and
	 * onPacketReceived gets the decoder number 1 to 3 with byte values 0 to 255; returning true
	 * stops the remaining decoders.
	 */
	public static interface RecorderListener {
		public void onDataReceiving(int tick);
		public boolean onPacketReceived(int level, int[] packet, int packetOffset, int packetLength);
	}
	
	/**
	 * Enable or disable debug logging.
	 *
	 * @param debug True to enable debug logging, otherwise false.
	 */
	public static void setDebug(boolean debug) {
		debugEnabled = debug;
	}
	
	/**
	 * Change log file name
	 *
	 * @param logFile Log file name
	 */
	public static void setLogFile(String logFile) {
		LOG_FILE = logFile;
	}
	
	/**
	 * Change smoothing state
	 *
	 * @param smoothing Smoothing flag
	 */
	public static void setSmooting(boolean smoothing) {
		SMOOTHING = smoothing;
	}

	/**
	 * Change Media Source audio recorder
	 * 
	 * @param mediaSource see MediaRecorder.AudioSource
	 */
	public static void setMediaSource(int mediaSource) {
		MEDIA_SOURCE = mediaSource;
	}
	
	/**
	 * Constructs recorder.
	 *
	 * @param listener		Recorder listener.
	 */
	public AudioReaderRecorder(RecorderListener listener) {
		this(44100, listener);
	}

	/**
	 * Constructs recorder.
	 *
	 * @param sampleRate 	Sample rate.
	 * @param listener		Recorder listener.
	 */
	public AudioReaderRecorder(int sampleRate, RecorderListener listener) {
		if (debugEnabled)
			Log.d(LOG_TAG, "Create recorder instance");
		
		mSampleRate = sampleRate;
		mListener = listener;		
		mEndLength = END_LENGTH;
		mSilenceThres = SILENCE_THRES;		
		mBuffer = new short[BUFFER_SIZE];
		mPeaks = new int[BUFFER_SIZE / 8];
		mSmoothing = new int[3];
		reset();				
	}

	/**
	 * Change sample rate of recorder
	 *
	 * @param sampleRate 	Sample rate.
	 */
	public void setSampleRate(int sampleRate) {
		mSampleRate = sampleRate;
	}
	
    /**
     * Returns sample rate of recorder.
     *
     * @return Sample rate.
     */
    public int getSampleRate() { 
    	return mSampleRate;
    }

    /**
     * Returns running state of recorder. 
     *
     * @return True if the recorder thread is running, otherwise false.
     */
    public synchronized boolean isActive() {
    	return mRecorder != null && mRecorder.isActive();
    }
    
	/**
	 * Start recorder.
	 */
	public synchronized void start() {
		if (debugEnabled)
			Log.d(LOG_TAG, "Start recorder");
		// A new thread is created only when none is running, so repeated start calls don't open a
		// second AudioRecord.
		if (mRecorder == null || !mRecorder.isActive()) {
			mRecorder = new MyRecorderThread();
			mRecorder.start();
		}
		if (LOG_FILE != null && !LOG_FILE.isEmpty()) {
			// The log list is created after the thread starts, so samples read before this point
			// are not logged.
			mLog = new ArrayList<Short>(BUFFER_SIZE);
			System.gc();
		}
	}
	
	/**
	 * Stop recorder.
	 */
	public synchronized void stop() {
		if (mRecorder != null) {
			// The flag only ends the read loop after the current read returns; join waits for the
			// AudioRecord to be released before mLog is written.
			mRecorder.stopRecorder();
			synchronized (mRecorder) {
				try {
					mRecorder.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mRecorder = null;
		}		
		
		if (mLog != null) {
			// Save log
			try {
				if (debugEnabled)
					Log.d(LOG_TAG, "Creating log file");
				// Writes every logged sample as a decimal line, overwriting the file; any write
				// failure is swallowed and the log is dropped.
				try (OutputStream out = new BufferedOutputStream(new FileOutputStream(LOG_FILE, false), 1024 * 1024)) {
					for (Short v : mLog) {
						String s = new StringBuilder(v.toString()).append("\n").toString();  
						out.write(s.getBytes());
					}
					out.flush();
				}
			} catch (Exception ex) {

			}
			mLog = null;
		}	
		
		if (debugEnabled)
			Log.d(LOG_TAG, "Recorder is stopped");
	}

	/**
	 * Restart recorder.
	 */
	public synchronized void restart() {
		stop();
		start();
	}
	
	/**
	 * Change end set length.
	 *
	 * @param ms	Milliseconds
	 */
	public void setEndLength(int ms) {
		// Uses the current sample rate, so setSampleRate should be called first: 20 ms at 44100
		// gives 44100*20/1000 = 882 samples.
		mEndLength = mSampleRate * ms / 1000;
	}
	
	private void reset() {
		mBufferLength = 0;
		mPeaksLength = 0;
		mPauseLength = 0;
		mSilenceThres = SILENCE_THRES;
		for (int i = 0; i < mSmoothing.length; ++i)
			mSmoothing[i] = 0;
	}
	
	private void addSample(short v) {
		// Grows by 64K shorts; the tick check below uses the total length, so ticks continue
		// across growth.
		if (mBuffer.length == mBufferLength) {
			short[] tmp = new short[mBuffer.length + 1024 * 64];
			System.arraycopy(mBuffer, 0, tmp, 0, mBuffer.length);
			mBuffer = tmp;
		}
		mBuffer[mBufferLength] = v;
		++mBufferLength;						
		
		if (mBufferLength % ON_RECEIVEING_LENGTH == 0)	// Send UI tick
			mListener.onDataReceiving(mBufferLength);
	}
	
	private void addPeak(int v) {
		if (mPeaks.length == mPeaksLength) {
			int[] tmp = new int[mPeaks.length + 1024 * 8];
			System.arraycopy(mPeaks, 0, tmp, 0, mPeaksLength);
			mPeaks = tmp;
		}
		mPeaks[mPeaksLength] = v;
		++mPeaksLength;
	}
	
	private void update(short[] samples, int length) {
		for (int i = 0; i < length; ++i) {
			short v = samples[i];	
			
			if (SMOOTHING) {
				// Three cascaded halving averages act as a low-pass filter whose state persists
				// across reads until reset. From zero, a sample of 1000 gives 500, 250 and then
				// 125 as the output.
				mSmoothing[2] = (mSmoothing[2] + v) / 2;
				mSmoothing[1] = (mSmoothing[1] + mSmoothing[2]) / 2;
				mSmoothing[0] = (mSmoothing[0] + mSmoothing[1]) / 2;				
				
				update((short)mSmoothing[0]);	
			}
			else
				update(v);					
		}	
	}
	
	private void update(short v) {			
		int absVal = Math.abs(v);
		
		if (mLog != null)
			mLog.add(v);
		
		// The silence threshold only ever rises, to 25% of the loudest sample seen, until a packet
		// ends; reset() then puts it back to its start value.
		int silenceThres = absVal * AUTO_THRES / 100;
		if (mSilenceThres < silenceThres)
			mSilenceThres = silenceThres;
		
		// Before a packet starts, quiet samples are discarded; the first sample louder than the
		// threshold opens the packet.
		if (mBufferLength == 0) {
			if (absVal > mSilenceThres) {		
				if (debugEnabled)
					Log.d(LOG_TAG, "Start packet receiving");
				addSample(v);
			}
		} else {
			boolean ok = false;
			
			if (absVal > mSilenceThres)
				mPauseLength = 0;
			else
				++mPauseLength;
			
			// Quiet samples shorter than the end run are kept, so the buffer includes up to
			// mEndLength-1 trailing quiet samples; the sample that completes the run is not added.
			if (mPauseLength < mEndLength) {		
				addSample(v);
			} else {
				if (debugEnabled)
					Log.d(LOG_TAG, "Process samples data");
				// TRY #1
				if (!ok) {
					// Each try clears the intervals, because every decoder rebuilds mPeaks from
					// the same samples; a try that yields no bytes is not offered to the listener.
					mPeaksLength = 0;
					decodeSamples1(mBuffer, mBufferLength, mSilenceThres);
					if (mPeaksLength > 0)
						ok = mListener.onPacketReceived(1, mPeaks, 0, mPeaksLength);
				}
				// TRY #2
				if (!ok) {
					mPeaksLength = 0;
					decodeSamples2(mBuffer, mBufferLength);				
					if (mPeaksLength > 0)
						ok = mListener.onPacketReceived(2, mPeaks, 0, mPeaksLength);
				}	
				// TRY #3
				if (!ok) {
					mPeaksLength = 0;
					decodeSamples3(mBuffer, mBufferLength);				
					if (mPeaksLength > 0)
						ok = mListener.onPacketReceived(3, mPeaks, 0, mPeaksLength);
				}
				// The packet is discarded after the tries whether or not the listener accepted it,
				// and the threshold and smoothing state restart.
				reset();
			}				
		}		
	}
			
	private static final boolean isEqualSign(int x, int y) {
		// True when both values have the same sign, with zero counted as positive.
		return (x >= 0 ^ y < 0);
	}
	
	private void decodeSamples1(short[] buffer, int length, int silenceThres) {		
		// Measures the distance between the starts of successive half-waves; quiet samples of the
		// other sign don't end a half-wave, and the last half-wave adds no interval.
		for (int ppeak = 0, peak = 0, i = 0; i < length; ) {
			int peakValue = 0;
			peak = i;
			for (; i < length; ++i) {										
				int newValue = Math.abs(buffer[i]);														
				if (newValue <= silenceThres || isEqualSign(buffer[i], buffer[peak])) {
					if (newValue > peakValue) { 
						peakValue = newValue;
					}
				}
				else
					break;
			}
			// The threshold follows the amplitude of the last half-wave
			silenceThres = peakValue * AUTO_THRES / 100;			
			// Rescans from the half-wave start with the threshold derived from its own peak. The
			// first sample always matches its own sign, so i moves past peak and the loop
			// advances.
			for (i = peak; i < length; ++i) {
				if (Math.abs(buffer[i]) <= silenceThres || isEqualSign(buffer[i], buffer[peak])) {
					continue;  
				}
				else
					break;  
			}						
			
			if (peak - ppeak > 0) {
				addPeak(peak - ppeak);			
				ppeak = peak;				
			}
		}
		
		int bitLength = decodeBits(mPeaks, mPeaksLength);
		mPeaksLength = decodeData(mPeaks, bitLength);
	}
	
	private void decodeSamples2(short[] buffer, int length) {
		// Records the distance between the loudest samples of successive same-sign runs; the first
		// entry is measured from index 0 and may be 0.
		for (int peak = 0, i = 0; i < length; ++i) {			
			int ppeak = peak;
			peak = i;
			int peakMax = Math.abs(buffer[i]);
			for (i++; i < length && isEqualSign(buffer[i], buffer[peak]); ++i) {
				int newPeakMax = Math.abs(buffer[i]);
				if (peakMax < newPeakMax) {
					peak = i;
					peakMax = newPeakMax;
				}
			}				
			addPeak(peak - ppeak);				
		}
		
		int bitLength = decodeBits(mPeaks, mPeaksLength);
		mPeaksLength = decodeData(mPeaks, bitLength);
	}

	private void decodeSamples3(short[] buffer, int length) {
		for (int peak = 0, i = 0; i < length; ++i) {
			int ppeak = peak;
			peak = i;
			// Records the distance between successive sign-change positions, so each entry
			// approximates one half-wave length.
			for (i++; i < length && isEqualSign(buffer[i], buffer[peak]); ++i) {}
			peak = i;
			addPeak(peak - ppeak);				
		}
		
		int bitLength = decodeBits(mPeaks, mPeaksLength);
		mPeaksLength = decodeData(mPeaks, bitLength);
	}
	
	private final static int decodeBits(int[] peaks, int length) {
		int bitsIndex = 0;
		if (length >= 2) {				
			// The third interval is the starting reference length of a 0 bit; the first two
			// intervals are never decoded.
			int zeroBlock = peaks[2];				
			if (debugEnabled) {
				StringBuffer sb = new StringBuffer(bitsIndex);							
				for (int i = 0; i < length; ++i) {
					sb.append(peaks[i] + ",");
				}
				Log.d(LOG_TAG, "Peaks(" + length + "): " + sb.toString());
			}				
			for (int i = 2; i < length - 1; ++i) {
				// An interval shorter than 40% of half the reference is merged with following
				// intervals while their sum stays under 80% of the reference, shortening the list.
				if (peaks[i + 1] < zeroBlock / 2 - (zeroBlock / 2 * FREQ_THRES) / 100) {
					while (i + 2 < length) {
						if (peaks[i + 1] + peaks[i + 2] < zeroBlock / 2 + (zeroBlock / 2 * FREQ_THRES) / 100) {
							peaks[i + 1] += peaks[i + 2];
							for (int k = i + 2; k < length - 1; ++k)
								peaks[k] = peaks[k + 1];
							length--;
						}
						else
							break;
					}
					if (debugEnabled) {
						Log.w(LOG_TAG, "Correct peak[" + i + "]=" + peaks[i] + 
													 " and peak[" + (i + 1) + "]=" + peaks[i + 1]+
													 " zeroblock=" + zeroBlock +
													 " length=" + length);
					}
				}
				if (peaks[i] < zeroBlock / 2 + (zeroBlock / 2 * FREQ_THRES) / 100) {							
					if (peaks[i + 1] < zeroBlock / 2 + (zeroBlock / 2 * FREQ_THRES) / 100) {							
						// Two short intervals make a 1, and the reference moves halfway toward
						// their sum: with zeroBlock 20, intervals 9 and 11 give (9+11+20)/2 = 20.
						zeroBlock = (peaks[i] + peaks[i + 1] + zeroBlock) / 2;
						peaks[bitsIndex++] = 1;
						i++;
					} else {
						if (debugEnabled) {
							Log.w(LOG_TAG, "Skip peak[" + i + "]=" + peaks[i] + 
									   	 " and peak[" + (i + 1) + "]=" + peaks[i + 1]+
									   	 " zeroblock=" + zeroBlock);								
						}
					}
				} else {
					// One long interval makes a 0: with zeroBlock 20, an interval of 22 gives 0
					// and a new reference of 21.
					zeroBlock = (peaks[i] + zeroBlock) / 2;
					peaks[bitsIndex++] = 0;						
				}						
			}
			// Bits are written behind the read position, which starts two entries ahead, so unread
			// intervals are not overwritten; two 1 bits pad the tail.
			peaks[bitsIndex++] = 1;						
			peaks[bitsIndex++] = 1;					
			if (debugEnabled) {
				StringBuffer sb = new StringBuffer(bitsIndex);							
				for (int i = 0; i < bitsIndex; ++i) {
					sb.append(peaks[i] + "");							
				}
				Log.d(LOG_TAG, "Bits(" + bitsIndex + "): " + sb.toString());
			}
		}	
		return bitsIndex;
	}
	
	private final static int decodeData(int[] bits, int length) {
		int bitsOffset = 0;
		
		// Leading zeros are skipped and the first 1 becomes the top bit of the first byte; bits
		// after the last full byte are dropped.
		for (bitsOffset = 0; bitsOffset < length; ++bitsOffset)
			if (bits[bitsOffset] != 0)
				break;			
		
		int dataLength = (length - bitsOffset) / 8;			
		for (int j = 0; j < dataLength; ++j) {					
			int newVal = 0;
			// Packs bits most significant first: 1,0,1,0,0,0,0,1 gives 0x80+0x20+0x01 = 161.
			for (int k = 0; k < 8; ++k, ++bitsOffset) 
				if (bits[bitsOffset] > 0)
					newVal += 0x80 >> k;
			bits[j] = newVal;
		}
		
		return dataLength;
	}
		
	private class MyRecorderThread extends Thread {
		private volatile boolean mRecording = true;
		
		public MyRecorderThread() {			
		}
				
		@Override
		public void run() {
			if (debugEnabled)
				Log.d(LOG_TAG, "Start recorder thread");
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);						
			AudioRecord audioRecord = null;
			try {
				final int AUDIO_BUFFER_FACTOR = 4;
				// Four times the platform minimum, but at least 48K bytes.
				int bufferLengthInBytes = AudioRecord.getMinBufferSize(mSampleRate, CHANNEL_CONFIG, AUDIO_FORMAT) * AUDIO_BUFFER_FACTOR;
				int minLegnthInBytes = 1024 * 48;
				if (bufferLengthInBytes < minLegnthInBytes)
					bufferLengthInBytes = minLegnthInBytes;
				if (debugEnabled)
					Log.d(LOG_TAG, "Recorder buffer size: " + bufferLengthInBytes);

				if (bufferLengthInBytes < 0)
					throw new RuntimeException("Illegal sample rate " + mSampleRate);

				// Some Samsung models record from the voice recognition source
				if (android.os.Build.MODEL.startsWith("SM-T21") || android.os.Build.MODEL.startsWith("GT-P320") ||
					android.os.Build.MODEL.startsWith("SM-G900")) {
					audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, mSampleRate, CHANNEL_CONFIG, AUDIO_FORMAT, bufferLengthInBytes);
				}
				else {
					audioRecord = new AudioRecord(MEDIA_SOURCE, mSampleRate, CHANNEL_CONFIG, AUDIO_FORMAT, bufferLengthInBytes);
				}

				// Wait recorder for setup
				long t = System.currentTimeMillis() + 1000;
				// Polls every 100 ms for up to one second before giving up with an exception.
				while (audioRecord.getState() != AudioRecord.STATE_INITIALIZED && System.currentTimeMillis() < t)
					SystemClock.sleep(100);
				if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
					throw new RuntimeException("AudioRecord is not initialized");
				
				audioRecord.startRecording();
				audioRecord.setPositionNotificationPeriod(160);	
				
				short[] audioBuffer = new short[1024];
				
				// Skip the first 50 ms of recorded samples
				int skipCount = mSampleRate / 20;
				
				while (mRecording) {
					int sizeInShorts = audioRecord.read(audioBuffer, 0, audioBuffer.length);				
					if (sizeInShorts > 0) {
						if (skipCount > 0) { 
							skipCount -= sizeInShorts;
						}		
						else {			
							update(audioBuffer, sizeInShorts);
						}
					} else
						throw new RuntimeException("Illegal read operation: " + sizeInShorts);
				}
				
				audioRecord.stop();	
			} catch (Exception ex) {
				Log.e(LOG_TAG, "Error due recording: ", ex);							
			} finally {
				if (audioRecord != null)
					audioRecord.release();
				// Cleared on every exit path, so after an error isActive is false and start can
				// create a new thread.
				mRecording = false;
			}
			if (debugEnabled)
				Log.d(LOG_TAG, "Recorder thread is stopped");
		}
		
		public void stopRecorder() {
			mRecording = false;
		}

		public boolean isActive() {
			return mRecording;
		}
	}

}
