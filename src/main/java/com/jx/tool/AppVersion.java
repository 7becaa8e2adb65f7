/*
 * Two small helpers: one makes an activity's status bar translucent, the other reads the app's own
 * version name from the package manager.
 */
package com.jx.tool;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.WindowManager;

public class AppVersion {

	/**
	 * 透明状态栏
	 */
	public static void window_touming(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}

	/**
	 * 清单文件里的versionName，读不到时为""
	 */
	public static String getVersionName(Context context) {
		try {
			// A failed lookup of the app's own package falls back to "".
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
