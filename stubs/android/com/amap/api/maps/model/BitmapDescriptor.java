/*
 * Stand-in for the AMap 3D map SDK's BitmapDescriptor (com.amap.api.maps.model), which no registry
 * serves. Own code written from the app's calls: the drawable/mipmap resource a marker is drawn with.
 */
package com.amap.api.maps.model;

public final class BitmapDescriptor {
	private final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}

	/** The resource id the icon was made from (tests read a marker's icon through this). */
	public int getResId() {
		return resId;
	}
}
