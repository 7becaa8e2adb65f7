/*
 * Stand-in for the AMap 3D map SDK's AMap (com.amap.api.maps), which no registry serves.
 * Own code written from the app's calls: it keeps the markers the app adds and shows each one as a
 * small ImageView child of the MapView (its tag is the Marker); a tap on that view goes to the app's
 * OnMarkerClickListener and, when that returns false, opens the info window built by the app's
 * InfoWindowAdapter as a child of the MapView. The camera is a centre and a zoom level (Web Mercator
 * projection). The LocationSource is activated while "my location" is enabled and its fixes move
 * the "my location" dot.
 */
package com.amap.api.maps;

import android.graphics.Color;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int LOCATION_TYPE_LOCATE = 1;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final MapView mapView;
	private final UiSettings uiSettings = new UiSettings();
	private final Map<Marker, ImageView> markerViews = new LinkedHashMap<Marker, ImageView>();
	private Marker infoWindowMarker;
	private View infoWindowView;
	private LatLng centre = new LatLng(0, 0);
	private float zoom = 10;
	private OnMarkerClickListener onMarkerClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private MyLocationStyle myLocationStyle;
	private int myLocationType;
	private LocationSource locationSource;
	private boolean locationActive;
	private LatLng myLocation;
	private ImageView myLocationView;

	private final Marker.Host markerHost = new Marker.Host() {
		@Override
		public void iconChanged(Marker marker) {
			ImageView view = markerViews.get(marker);
			if (view != null) {
				showIcon(view, marker.getIcon());
			}
		}

		@Override
		public void showInfoWindow(Marker marker) {
			openInfoWindow(marker);
		}

		@Override
		public void hideInfoWindow(Marker marker) {
			if (marker == infoWindowMarker) {
				closeInfoWindow();
			}
		}
	};

	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			// LOCATION_TYPE_LOCATE: the first fix also moves the camera onto it.
			if (myLocation == null && myLocationType == LOCATION_TYPE_LOCATE) {
				centre = new LatLng(location.getLatitude(), location.getLongitude());
			}
			myLocation = new LatLng(location.getLatitude(), location.getLongitude());
			if (myLocationView == null) {
				myLocationView = new ImageView(mapView.getContext());
				showIcon(myLocationView, myLocationStyle == null ? null : myLocationStyle.getMyLocationIcon());
				mapView.addView(myLocationView, wrapContent());
			}
			mapView.requestLayout();
		}
	};

	AMap(MapView mapView) {
		this.mapView = mapView;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapType(int type) {
		// One plain background: no map types to choose from.
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/** On: activates the LocationSource (once); off: deactivates it and removes the dot. */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled && !locationActive && locationSource != null) {
			locationActive = true;
			locationSource.activate(myLocationListener);
		} else if (!enabled && locationActive) {
			locationActive = false;
			locationSource.deactivate();
			if (myLocationView != null) {
				mapView.removeView(myLocationView);
				myLocationView = null;
			}
			myLocation = null;
		}
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			centre = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			zoom = update.zoom;
		}
		mapView.requestLayout();
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker(options, markerHost);
		ImageView view = new ImageView(mapView.getContext());
		view.setTag(marker);
		showIcon(view, marker.getIcon());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
					openInfoWindow(marker);
				}
			}
		});
		markerViews.put(marker, view);
		mapView.addView(view, wrapContent());
		return marker;
	}

	/** The markers on the map, in the order they were added. */
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(markerViews.keySet());
	}

	/** Removes every marker (and an open info window); the "my location" dot stays. */
	public void clear() {
		closeInfoWindow();
		for (ImageView view : markerViews.values()) {
			mapView.removeView(view);
		}
		markerViews.clear();
	}

	void destroy() {
		setMyLocationEnabled(false);
	}

	private void openInfoWindow(Marker marker) {
		if (!markerViews.containsKey(marker)) {
			return;
		}
		closeInfoWindow();
		View view = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
		if (view == null && infoWindowAdapter != null) {
			view = infoWindowAdapter.getInfoContents(marker);
		}
		if (view == null) {
			TextView text = new TextView(mapView.getContext());
			text.setBackgroundColor(Color.WHITE);
			text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
			view = text;
		}
		infoWindowMarker = marker;
		infoWindowView = view;
		mapView.addView(view, wrapContent());
	}

	private void closeInfoWindow() {
		if (infoWindowView != null) {
			mapView.removeView(infoWindowView);
		}
		infoWindowView = null;
		infoWindowMarker = null;
	}

	/** Places the child views: markers by their anchor, the info window above its marker, the dot centred. */
	void placeViews(int width, int height) {
		for (Map.Entry<Marker, ImageView> entry : markerViews.entrySet()) {
			Marker marker = entry.getKey();
			View view = entry.getValue();
			int[] point = toScreen(marker.getPosition(), width, height);
			place(view, point[0] - Math.round(marker.getAnchorU() * view.getMeasuredWidth()),
					point[1] - Math.round(marker.getAnchorV() * view.getMeasuredHeight()));
		}
		if (infoWindowView != null) {
			View icon = markerViews.get(infoWindowMarker);
			place(infoWindowView, (icon.getLeft() + icon.getRight() - infoWindowView.getMeasuredWidth()) / 2,
					icon.getTop() - infoWindowView.getMeasuredHeight());
		}
		if (myLocationView != null) {
			int[] point = toScreen(myLocation, width, height);
			place(myLocationView, point[0] - myLocationView.getMeasuredWidth() / 2,
					point[1] - myLocationView.getMeasuredHeight() / 2);
		}
	}

	/** Web Mercator: 256 dp tiles, the world 2^zoom tiles wide, the camera centre in the middle of the view. */
	private int[] toScreen(LatLng position, int width, int height) {
		double worldSize = 256 * mapView.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
		double x = (mercatorX(position) - mercatorX(centre)) * worldSize;
		double y = (mercatorY(position) - mercatorY(centre)) * worldSize;
		return new int[] { width / 2 + (int) Math.round(x), height / 2 + (int) Math.round(y) };
	}

	private static double mercatorX(LatLng p) {
		return (p.longitude + 180) / 360;
	}

	private static double mercatorY(LatLng p) {
		double sin = Math.sin(Math.toRadians(p.latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private static void place(View view, int left, int top) {
		view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
	}

	private static void showIcon(ImageView view, BitmapDescriptor icon) {
		view.setImageResource(icon == null ? 0 : icon.getResId());
	}

	private static FrameLayout.LayoutParams wrapContent() {
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
