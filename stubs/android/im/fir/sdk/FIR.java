/*
 * Stand-in for FIR's crash-report SDK entry point (im.fir.sdk.FIR), which no registry serves.
 * Own code written from the app's calls. No crash reports are sent; init keeps and does nothing.
 */
package im.fir.sdk;

import android.content.Context;

public class FIR {
	private FIR() {
	}

	public static void init(Context context) {
	}
}
