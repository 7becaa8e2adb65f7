/*
 * Stand-in for the AMap location SDK's AMapLocationClientOption (com.amap.api.location), which no
 * registry serves. Own code written from the app's calls: the interval between fixes. Fixes come
 * from the GPS provider whatever the mode.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

	public enum AMapLocationMode {
		Hight_Accuracy
	}

	long interval = 2000;

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		return this;
	}

	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}
}
