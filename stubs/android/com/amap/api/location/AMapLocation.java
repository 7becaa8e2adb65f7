/*
 * Stand-in for the AMap location SDK's AMapLocation (com.amap.api.location), which no registry
 * serves. Own code written from the app's calls: an Android Location plus an error code (0 = a fix)
 * and its text. No address lookup is done here, so the address is empty.
 */
package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;

public class AMapLocation extends Location {
	private final int errorCode;
	private final String errorInfo;

	/** A fix. */
	AMapLocation(Location fix) {
		super(fix);
		errorCode = 0;
		errorInfo = "success";
	}

	/** No fix could be had. */
	AMapLocation(int errorCode, String errorInfo) {
		super(LocationManager.GPS_PROVIDER);
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public String getAddress() {
		return "";
	}
}
