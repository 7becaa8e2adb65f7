/*
 * Reads the text out of an NFC text record: parse checks the record's kind, then decodes the
 * payload that follows its status byte and language code.
 */
package com.jx.tool;

import android.nfc.NdefRecord;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * NFC Forum标准的TEXT记录
 */
public class TextRecord {
	private final String mText;

	private TextRecord(String text) {
		mText = text;
	}

	public String getText() {
		return mText;
	}

	/**
	 * 负载第一个字节: 第7位为1是UTF-16，否则UTF-8；低6位是语言代码的长度，之后是文字
	 */
	public static TextRecord parse(NdefRecord record) {
		// Any other kind of record throws IllegalArgumentException.
		if (record.getTnf() != NdefRecord.TNF_WELL_KNOWN
				|| !Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
			throw new IllegalArgumentException("不是文本记录");
		}
		byte[] payload = record.getPayload();
		// Bit 0x80 of the status byte picks the charset; for example a status of 0x02 means UTF-8
		// with a 2-byte language code, so the text starts at payload index 3.
		String encoding = (payload[0] & 0x80) == 0 ? "UTF-8" : "UTF-16";
		int languageLength = payload[0] & 0x3f;
		try {
			return new TextRecord(new String(payload, languageLength + 1,
					payload.length - languageLength - 1, encoding));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
