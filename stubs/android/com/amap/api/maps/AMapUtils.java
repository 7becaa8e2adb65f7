/*
 * Stand-in for the AMap 3D map SDK's AMapUtils (com.amap.api.maps), which no registry serves.
 * Own code written from the app's calls.
 */
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.LatLng;

public final class AMapUtils {
	private AMapUtils() {
	}

	/**
	 * Distance in metres between two points on the WGS84 ellipsoid (Android's Location.distanceBetween,
	 * an iterative ellipsoid solution).
	 */
	public static float calculateLineDistance(LatLng from, LatLng to) {
		float[] results = new float[1];
		Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
		return results[0];
	}
}
