/*
 * Encrypts a string with AES in ECB mode under the UTF-8 bytes of the given key and returns
 * unwrapped Base64.
 */
package com.jx.tool;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

	/**
	 * AES/ECB/PKCS5Padding加密，key为16字节，返回Base64(无换行)
	 */
	public static String encrypt(String key, String plain) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key bytes must be 16, 24 or 32 long, or init throws.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
