/*
 * Pins the helper rules the screens depend on. These cover date formatting and parsing, phone and
 * password checks, the password digest with its character swap, the AES token format, and parsing
 * of NFC text records. Each test calls the static helpers directly, and under Robolectric only for
 * the toasts and NFC records.
 */
package com.jx.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.nfc.NdefRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The rules the jobs rest on: dates as the screens show and send them, the sign-in/password checks
 * and hash, the forgotten-password token, the NFC check-in tag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToolRulesTest {

	@Test
	public void dateFormats() {
		Calendar c = Calendar.getInstance();
		// clear() zeroes the milliseconds, so ms survives the round trip through a string that
		// only holds seconds.
		c.clear();
		c.set(2024, Calendar.MARCH, 5, 7, 8, 9);
		long ms = c.getTimeInMillis();

		assertEquals("2024-03-05 07:08:09", DateUtil.getFormatedDateTime(ms));
		assertEquals("2024-03-05 07:08:09", DateUtil.getFormateDateFormDate(c.getTime()));
		// WarningConnectAdapter splits this on a space into its date cell and time cell
		assertArrayEquals(new String[] { "2024-03-05", "07:08:09" },
				DateUtil.getFormatedDateTime2(String.valueOf(ms)).split(" "));
		assertEquals("07:08:09", DateUtil.getFormatedTime(ms));
		assertEquals(ms, DateUtil.getTimeForString("2024-03-05 07:08:09"));
		assertTrue(DateUtil.getCurrentDate().matches("\\d{4}-\\d{2}-\\d{2}"));
		assertTrue(DateUtil.getCurrentTime().matches("\\d{2}:\\d{2}"));
		// the patrol reset check builds "today HH:mm:00" from these two
		long reset = DateUtil.getTimeForString(DateUtil.getCurrentDate() + " " + DateUtil.getCurrentTime() + ":00");
		// reset is this minute with seconds at 0, so the gap is under 60 s; the extra second
		// allows for the clock moving between calls.
		assertTrue(System.currentTimeMillis() - reset >= 0 && System.currentTimeMillis() - reset < 61000);
	}

	@Test
	public void phoneAndPasswordChecks() {
		// Valid numbers have 11 digits, start with 1 and have an accepted second digit; 10 or 12
		// digits, a second digit of 2, or a letter are rejected.
		assertTrue(CheckMobile.isMobileNO("13800000000"));
		assertTrue(CheckMobile.isMobileNO("19912345678"));
		assertFalse(CheckMobile.isMobileNO("12800000000"));
		assertFalse(CheckMobile.isMobileNO("1380000000"));
		assertFalse(CheckMobile.isMobileNO("138000000001"));
		assertFalse(CheckMobile.isMobileNO("1380000000a"));

		// Only letters and digits pass; space, underscore and non-Latin characters fail.
		assertTrue(CheckMobile.checkPassword("abc123XYZ"));
		assertFalse(CheckMobile.checkPassword("abc 123"));
		assertFalse(CheckMobile.checkPassword("abc_123"));
		assertFalse(CheckMobile.checkPassword("密码123456"));

		Application app = RuntimeEnvironment.getApplication();
		// Lengths 6 and 16 are the inclusive limits and raise no toast; each length outside them
		// fails with one toast, two in all.
		assertTrue(CheckMobile.MatchPasswordLength("123456", app));
		assertTrue(CheckMobile.MatchPasswordLength("1234567890123456", app));
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(CheckMobile.MatchPasswordLength("12345", app));
		assertEquals("密码长度为6-16位", ShadowToast.getTextOfLatestToast());
		assertFalse(CheckMobile.MatchPasswordLength("12345678901234567", app));
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void passwordHashSent() {
		// exChange swaps each pair of adjacent characters and leaves an odd last one: "abcde"
		// becomes "ba", "dc", "e", so "badce". The digest "e10a..." likewise becomes "1ea0...".
		assertEquals("e14fcd72fc01736928c70c08a0328de5", CheckMobile.generatePassword("123456"));
		assertEquals("1ea0cd9394ab95baeb650e752ff088e3",
				CheckMobile.exChange(CheckMobile.generatePassword("123456")));
		assertEquals("badce", CheckMobile.exChange("abcde"));
	}

	@Test
	public void aesTokenDecryptsWithItsKey() throws Exception {
		String plain = "12340000000083120240305123456";
		String token = AESUtils.encrypt("YOUR_AES_KEY_16B", plain);
		// The token must be Base64 on one line, with no wrapped output.
		assertFalse(token.contains("\n"));
		// Decrypting with the plain JCE AES/ECB/PKCS5Padding cipher and the same 16-byte key
		// proves what encrypt produces.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE,
				new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(StandardCharsets.UTF_8), "AES"));
		assertEquals(plain, new String(cipher.doFinal(Base64.getDecoder().decode(token)),
				StandardCharsets.UTF_8));
	}

	@Test
	public void nfcTextRecord() throws Exception {
		assertEquals("NFC-1003店", TextRecord.parse(NdefRecord.createTextRecord("zh", "NFC-1003店")).getText());

		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		// The NDEF text status byte has its high bit set for UTF-16 and the language code length,
		// 5 for "zh-CN", in the low bits.
		payload.write(0x80 | 5);
		payload.write("zh-CN".getBytes(StandardCharsets.US_ASCII));
		// Java's UTF_16 writes a byte-order mark before big-endian text, so parse must accept it.
		payload.write("巡更点7".getBytes(StandardCharsets.UTF_16));
		NdefRecord utf16 = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT,
				new byte[0], payload.toByteArray());
		assertEquals("巡更点7", TextRecord.parse(utf16).getText());

		try {
			// Records that are not well-known text records are rejected with
			// IllegalArgumentException.
			TextRecord.parse(NdefRecord.createUri("http://127.0.0.1/"));
			fail("a URI record is not a text record");
		} catch (IllegalArgumentException expected) {
		}
		try {
			TextRecord.parse(NdefRecord.createMime("text/plain", "NFC-1003".getBytes(StandardCharsets.UTF_8)));
			fail("a MIME record is not a text record");
		} catch (IllegalArgumentException expected) {
		}
	}
}
