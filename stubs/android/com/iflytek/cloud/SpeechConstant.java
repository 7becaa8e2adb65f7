/*
 * Stand-in for iFlytek speech's SpeechConstant (com.iflytek.cloud), which no registry serves.
 * Own code written from the app's calls: the parameter names SpeechSynthesizer.setParameter takes.
 */
package com.iflytek.cloud;

public final class SpeechConstant {
	public static final String VOICE_NAME = "voice_name";
	public static final String SPEED = "speed";
	public static final String VOLUME = "volume";
	public static final String PITCH = "pitch";

	private SpeechConstant() {
	}
}
