/*
 * Screen that shows one shop's name and address and a map marker, taking the name, address and
 * coordinates from Intent extras. It also shows the straight-line distance from the last position
 * that Fragment_patrol keeps. The MapView must get each lifecycle callback in step with the
 * activity: create, resume, pause, save state and destroy. The overrides below forward these
 * calls.
 */
package com.jx.jiexinprotected;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.jx.fragment.Fragment_patrol;
import com.jx.jxapplication.JxApplication;
import com.jx.tool.AppVersion;

//前往现场：在地图上显示店铺的位置、名称、地址，以及与当前位置的距离
public class BaseActivity extends JXBaseActivity {

	private MapView m_mapView;
	private AMap m_amap;
	private TextView textView_base_shopname;
	private TextView textView_base_shopaddress;
	private TextView textView_base_distance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);

		AppVersion.window_touming(this);
		JxApplication.addActivity(this);

		Intent intent = getIntent();
		String shopName = intent.getStringExtra("shopName");
		String shopAddress = intent.getStringExtra("shopAddress");
		// Missing coordinate extras fall back to 0, so a shop without a position is placed at 0,0
		// instead of being rejected.
		LatLng shopPosition = new LatLng(intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0));

		textView_base_shopname = (TextView) findViewById(R.id.textView_base_shopname);
		textView_base_shopaddress = (TextView) findViewById(R.id.textView_base_shopaddress);
		textView_base_distance = (TextView) findViewById(R.id.textView_base_distance);
		textView_base_shopname.setText(shopName);
		textView_base_shopaddress.setText(shopAddress);
		// Fragment_patrol keeps the last fix; both are 0 until the first fix arrives.
		if (Fragment_patrol.m_latitude == 0 && Fragment_patrol.m_longitude == 0) {
			textView_base_distance.setText("暂未获取到您的位置，无法计算距离");
		} else {
			LatLng myPosition = new LatLng(Fragment_patrol.m_latitude, Fragment_patrol.m_longitude);
			float distance = AMapUtils.calculateLineDistance(myPosition, shopPosition);
			// Example: 850.4 m shows as 850 米, and 2380 m becomes 2.38 and shows as 2.4 公里 through
			// the one-decimal format.
			if (distance < 1000) {
				textView_base_distance.setText("距离您约" + Math.round(distance) + "米");
			} else {
				textView_base_distance.setText("距离您约" + String.format("%.1f", distance / 1000) + "公里");
			}
		}

		m_mapView = (MapView) findViewById(R.id.amap_base_map);
		// The MapView must get onCreate with the saved state before getMap is used on it.
		m_mapView.onCreate(savedInstanceState);
		m_amap = m_mapView.getMap();
		// Anchor (0.5, 1) puts the bottom centre of the icon on the shop's point, so the tip of
		// the pin marks the location.
		m_amap.addMarker(new MarkerOptions()
				.anchor(0.5f, 1).title(shopName)
				.snippet(shopAddress)
				.position(shopPosition)
				.icon(BitmapDescriptorFactory.fromResource(R.mipmap.weixun_3x)));
		// Centre first, then zoom to level 17; moveCamera applies both at once, with no animation.
		m_amap.moveCamera(CameraUpdateFactory.changeLatLng(shopPosition));
		m_amap.moveCamera(CameraUpdateFactory.zoomTo(17));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwarding onResume, onPause and onDestroy keeps the map's drawing and resources tied to
		// this activity's lifecycle.
		m_mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		m_mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		m_mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		m_mapView.onDestroy();
	}

	/**
	 * Bound from the layout as the back button handler and closes this screen.
	 */
	public void click(View view) {
		finish();
	}
}
