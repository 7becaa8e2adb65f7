/*
 * Stand-in for the AMap 3D map SDK's LocationSource (com.amap.api.maps), which no registry serves.
 * Own code written from the app's calls: what the map asks for fixes for its "my location" dot.
 */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}

	void activate(OnLocationChangedListener listener);

	void deactivate();
}
