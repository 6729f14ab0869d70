package com.mirivo.audioreader;

import android.content.Context;

/**
 * Hands out the reader plugged into the audio jack.
 */
public class AudioReaderManager {

	/**
	 * Returns a reader on the device's audio jack; powerOn starts it.
	 *
	 * @param context	Context whose audio output powers the reader.
	 */
	public static AudioReader getReader(Context context) {
		return new AudioReader(context);
	}
}
