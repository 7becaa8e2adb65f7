/*
 * Stand-in for the AMap 3D map SDK's MapView (com.amap.api.maps), which no registry serves.
 * Own code written from the app's calls: a FrameLayout without map tiles; AMap puts a child view
 * for each marker (its icon), the open info window and the "my location" dot, and this view places
 * them on layout by projecting their positions around the camera centre.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final AMap map;

	public MapView(Context context) {
		super(context);
		map = new AMap(this);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new AMap(this);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		map.destroy();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		map.placeViews(getWidth(), getHeight());
	}
}
