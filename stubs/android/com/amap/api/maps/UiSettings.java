/*
 * Stand-in for the AMap 3D map SDK's UiSettings (com.amap.api.maps), which no registry serves.
 * Own code written from the app's calls. This map draws no compass, so the setting is taken and
 * not kept.
 */
package com.amap.api.maps;

public class UiSettings {
	UiSettings() {
	}

	public void setCompassEnabled(boolean enabled) {
	}
}
