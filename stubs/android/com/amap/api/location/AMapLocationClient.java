/*
 * Stand-in for the AMap location SDK's AMapLocationClient (com.amap.api.location), which no
 * registry serves. Own code written from the app's calls: while started it hands on the fixes of
 * Android's LocationManager (GPS provider, at the option's interval, on the main thread) as
 * AMapLocation with error code 0. When no fix can be had it hands on an AMapLocation with error
 * code 12 (location permission refused; asked again at each interval, so fixes come once the user
 * grants it) or 13 (no GPS provider, or GPS switched off).
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	private final Context context;
	private final LocationManager locationManager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private boolean started;

	private final Runnable retry = new Runnable() {
		@Override
		public void run() {
			if (started) {
				requestFixes();
			}
		}
	};

	private final LocationListener gpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (listener != null) {
				listener.onLocationChanged(new AMapLocation(location));
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			deliverError(13, "GPS定位已关闭");
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	public AMapLocationClient(Context context) {
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	/** Takes the option; when started, asks again with its interval. */
	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
		if (started) {
			requestFixes();
		}
	}

	public void startLocation() {
		started = true;
		requestFixes();
	}

	public void stopLocation() {
		started = false;
		mainHandler.removeCallbacks(retry);
		if (locationManager != null) {
			locationManager.removeUpdates(gpsListener);
		}
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private void requestFixes() {
		mainHandler.removeCallbacks(retry);
		if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			deliverError(12, "缺少定位权限");
			mainHandler.postDelayed(retry, option.interval);
			return;
		}
		if (locationManager == null || !locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
			deliverError(13, "没有GPS定位设备");
			return;
		}
		locationManager.removeUpdates(gpsListener);
		// Asked even while GPS is off, so fixes come once it is switched on.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.interval, 0, gpsListener,
				Looper.getMainLooper());
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			deliverError(13, "GPS定位已关闭");
		}
	}

	private void deliverError(final int code, final String text) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onLocationChanged(new AMapLocation(code, text));
				}
			}
		});
	}
}
