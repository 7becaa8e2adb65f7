/*
 * Stand-in for the AMap 3D map SDK's MyLocationStyle (com.amap.api.maps.model), which no registry
 * serves. Own code written from the app's calls: the icon of the "my location" dot. No accuracy
 * circle is drawn here, so its colours and stroke width are taken and not kept.
 */
package com.amap.api.maps.model;

public class MyLocationStyle {
	private BitmapDescriptor myLocationIcon;

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		myLocationIcon = icon;
		return this;
	}

	public BitmapDescriptor getMyLocationIcon() {
		return myLocationIcon;
	}

	public MyLocationStyle strokeColor(int color) {
		return this;
	}

	public MyLocationStyle radiusFillColor(int color) {
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		return this;
	}
}
