/*
 * Stand-in for iFlytek speech's SpeechUtility (com.iflytek.cloud), which no registry serves.
 * Own code written from the app's calls. Speech here is Android's TextToSpeech, which needs no
 * app id, so nothing is kept.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	private SpeechUtility() {
	}

	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}
