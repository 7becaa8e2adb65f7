/*
 * Stand-in for iFlytek speech's SynthesizerListener (com.iflytek.cloud), which no registry serves.
 * Own code written from the app's calls (DialogActivity implements all of these).
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface SynthesizerListener {
	void onSpeakBegin();

	void onBufferProgress(int percent, int beginPos, int endPos, String info);

	void onSpeakPaused();

	void onSpeakResumed();

	void onSpeakProgress(int percent, int beginPos, int endPos);

	/** Speaking ended: error is null when the text was spoken to the end. */
	void onCompleted(SpeechError error);

	void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
