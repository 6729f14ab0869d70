package com.mirivo.audioreader;

/**
 * A reader operation that failed: no answer from the reader, a wait that timed out or was cancelled.
 */
public class AudioReaderException extends Exception {
	private static final long serialVersionUID = 1L;

	public AudioReaderException(String message) {
		super(message);
	}
}
