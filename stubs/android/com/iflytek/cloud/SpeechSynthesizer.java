/*
 * Stand-in for iFlytek speech's SpeechSynthesizer (com.iflytek.cloud), which no registry serves.
 * Own code written from the app's calls: the text goes to Android's TextToSpeech (waiting for the
 * engine to be ready when needed); its UtteranceProgressListener is reported to the
 * SynthesizerListener on the main thread as onSpeakBegin and onCompleted (null, or a SpeechError
 * when the engine fails). Speed and pitch (0-100, 50 normal) and volume (0-100) are passed on;
 * a voice name has no match in TextToSpeech and is not used.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

public class SpeechSynthesizer {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Bundle speakParams = new Bundle();
	private final TextToSpeech tts;
	private static final int WAITING = 1; // engine not ready yet (TextToSpeech gives SUCCESS or ERROR)
	private int engineStatus = WAITING;
	private int utteranceCount;
	private String utteranceId;
	private SynthesizerListener listener;
	private String pendingText;

	private SpeechSynthesizer(Context context, final InitListener initListener) {
		tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				engineStatus = status;
				if (initListener != null) {
					initListener.onInit(status == TextToSpeech.SUCCESS ? 0 : status);
				}
				if (pendingText != null) {
					String text = pendingText;
					pendingText = null;
					speak(text);
				}
			}
		});
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String id) {
				report(id, false, null);
			}

			@Override
			public void onDone(String id) {
				report(id, true, null);
			}

			@Override
			public void onError(String id) {
				report(id, true, new SpeechError(TextToSpeech.ERROR, "语音合成失败"));
			}
		});
	}

	public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
		return new SpeechSynthesizer(context, listener);
	}

	public boolean setParameter(String key, String value) {
		float number;
		try {
			number = Float.parseFloat(value);
		} catch (NumberFormatException e) {
			return false;
		}
		if (SpeechConstant.SPEED.equals(key)) {
			return tts.setSpeechRate(number / 50f) == TextToSpeech.SUCCESS;
		}
		if (SpeechConstant.PITCH.equals(key)) {
			return tts.setPitch(number / 50f) == TextToSpeech.SUCCESS;
		}
		if (SpeechConstant.VOLUME.equals(key)) {
			speakParams.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, number / 100f);
			return true;
		}
		return false;
	}

	public int startSpeaking(String text, SynthesizerListener listener) {
		this.listener = listener;
		if (engineStatus == WAITING) {
			pendingText = text;
		} else {
			speak(text);
		}
		return 0;
	}

	public void stopSpeaking() {
		pendingText = null;
		utteranceId = null;
		tts.stop();
	}

	/** Stops and releases the engine; this synthesizer says nothing more. */
	public boolean destroy() {
		stopSpeaking();
		listener = null;
		tts.shutdown();
		return true;
	}

	private void speak(String text) {
		final String id = "jx" + (++utteranceCount);
		utteranceId = id;
		if (engineStatus != TextToSpeech.SUCCESS
				|| tts.speak(text, TextToSpeech.QUEUE_FLUSH, speakParams, id) != TextToSpeech.SUCCESS) {
			report(id, true, new SpeechError(TextToSpeech.ERROR, "语音引擎不可用"));
		}
	}

	/** On the main thread, for the utterance being spoken only (a stopped one reports nothing). */
	private void report(final String id, final boolean completed, final SpeechError error) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!id.equals(utteranceId) || listener == null) {
					return;
				}
				if (completed) {
					utteranceId = null;
					listener.onCompleted(error);
				} else {
					listener.onSpeakBegin();
				}
			}
		});
	}
}
