/*
 * Stand-in for the AMap 3D map SDK's Marker (com.amap.api.maps.model), which no registry serves.
 * Own code written from the app's calls: a marker keeps what it was made with; changing its icon or
 * opening/closing its info window goes to the map it is on (Host, implemented by AMap).
 */
package com.amap.api.maps.model;

public class Marker {

	/** The map a marker is on. */
	public interface Host {
		void iconChanged(Marker marker);

		void showInfoWindow(Marker marker);

		void hideInfoWindow(Marker marker);
	}

	private final Host host;
	private final LatLng position;
	private final String title;
	private final String snippet;
	private final int period;
	private final float anchorU;
	private final float anchorV;
	private BitmapDescriptor icon;

	public Marker(MarkerOptions options, Host host) {
		this.host = host;
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		period = options.period;
		anchorU = options.anchorU;
		anchorV = options.anchorV;
		icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public int getPeriod() {
		return period;
	}

	public float getAnchorU() {
		return anchorU;
	}

	public float getAnchorV() {
		return anchorV;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
		host.iconChanged(this);
	}

	public void showInfoWindow() {
		host.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		host.hideInfoWindow(this);
	}
}
