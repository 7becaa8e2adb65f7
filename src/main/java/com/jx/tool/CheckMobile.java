/*
 * Stateless static helpers: phone-number and password checks, a lowercase MD5 hex digest, a
 * pairwise character swap, and rotating a bitmap and saving it as JPEG.
 */
package com.jx.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CheckMobile {

	/**
	 * 手机号码: 1开头，第二位3-9，共11位
	 */
	public static boolean isMobileNO(String mobiles) {
		// The whole string must match, so "13812345678" passes while a 12-digit number or a "+86"
		// prefix fails; null gives false.
		return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
	}

	/**
	 * 密码长度6-16位，不符合时提示并返回false
	 */
	public static boolean MatchPasswordLength(String password, Context context) {
		// Length is counted in chars, so 6 to 16 inclusive pass; the toast shows before false is
		// returned.
		if (password.length() < 6 || password.length() > 16) {
			Toast.makeText(context, "密码长度为6-16位", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * 密码只能由字母或数字组成
	 */
	public static boolean checkPassword(String password) {
		// An empty password fails because + needs at least one char.
		return password.matches("[a-zA-Z0-9]+");
	}

	/**
	 * 密码的MD5(小写十六进制，32位)
	 */
	public static String generatePassword(String password) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					password.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff gives 0 to 255, so each byte prints as exactly two hex digits, and the
				// 16-byte digest becomes 32 chars.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 相邻两位互换: "abcdef" -> "badcfe"，奇数长度的最后一位不动
	 */
	public static String exChange(String s) {
		char[] chars = s.toCharArray();
		// i + 1 < length stops before a lone last char, so "abcde" becomes "badce".
		for (int i = 0; i + 1 < chars.length; i += 2) {
			char c = chars[i];
			chars[i] = chars[i + 1];
			chars[i + 1] = c;
		}
		return new String(chars);
	}

	/**
	 * 图片旋转90度
	 */
	public static Bitmap toturn(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		// Returns a new bitmap whose width and height swap, so 64x48 becomes 48x64.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 把图片以JPEG保存到path
	 */
	public static void saveBitmap(Bitmap bitmap, String path) {
		try (FileOutputStream out = new FileOutputStream(path)) {
			// Quality 100; an open or write failure is only printed, so callers get no sign of it.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
