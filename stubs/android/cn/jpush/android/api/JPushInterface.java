/*
 * Stand-in for JPush's JPushInterface (cn.jpush.android.api), which no registry serves.
 * Own code written from the app's calls. The app's pushes come over its own socket; this push
 * service is not used, so these calls keep and do nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	private JPushInterface() {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}
}
