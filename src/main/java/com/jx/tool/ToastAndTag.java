/*
 * Wraps Log.i so callers can log a message at info level under a tag.
 */
package com.jx.tool;

import android.util.Log;

public class ToastAndTag {

	public static void tagMessage(String tag, String msg) {
		Log.i(tag, msg);
	}
}
