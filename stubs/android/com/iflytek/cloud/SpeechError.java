/*
 * Stand-in for iFlytek speech's SpeechError (com.iflytek.cloud), which no registry serves.
 * Own code written from the app's calls: why speaking failed.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
	private final int errorCode;

	public SpeechError(int errorCode, String description) {
		super(description);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
