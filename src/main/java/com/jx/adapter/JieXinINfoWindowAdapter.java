/*
 * Supplies the custom window shown over a patrol map marker, with the shop number, the shop name
 * and a camera icon. The shop data comes back from the marker itself: the title is the shop
 * number, the snippet is the shop name and the period is the shop id. Static flags and a photo
 * counter on Fragment_patrol decide whether the icon is shown, enabled and allowed to open
 * CameraInfoWindow. They are read each time the window is built or the icon is tapped.
 */
package com.jx.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.jx.fragment.Fragment_patrol;
import com.jx.jiexinprotected.R;
import com.jx.pictrue_create.CameraInfoWindow;

/**
 * 安保巡查 商铺标记的InfoWindow，点击相机图标进入拍照页面
 */
public class JieXinINfoWindowAdapter implements AMap.InfoWindowAdapter {
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private TextView patrol_infowindow_shopName, patrol_infowindow_shopNo;
	private ImageView patrol_infowindow_image;

	public JieXinINfoWindowAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * The contents callback returns null because the full window comes from getInfoWindow.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// A new view is inflated on every call and the fields are rebound to it, so they always
		// point at the most recently built window.
		View view = mLayoutInflater.inflate(R.layout.jiexininfowindow, null);
		patrol_infowindow_shopNo = (TextView) view
				.findViewById(R.id.patrol_infowindow_shopNo);
		patrol_infowindow_shopName = (TextView) view
				.findViewById(R.id.patrol_infowindow_shopName);
		patrol_infowindow_image = (ImageView) view
				.findViewById(R.id.patrol_infowindow_image);
		patrol_infowindow_shopName.setText(marker.getSnippet());
		patrol_infowindow_shopNo.setText(marker.getTitle());

		// The marker's period carries the shop id. All three values are captured as finals so the
		// click listener can use them.
		final int shopId = marker.getPeriod();
		final String shopNo = marker.getTitle();
		final String shopName = marker.getSnippet();

		Log.i("------", "是否需要拍照" + Fragment_patrol.isPhoto);
		if (Fragment_patrol.isPhoto) {
			patrol_infowindow_image.setVisibility(View.VISIBLE);
		} else {
			patrol_infowindow_image.setVisibility(View.GONE);
		}
		// isPatrolMark picks the blue or gray icon and whether it is clickable. isPhoto separately
		// decides whether the icon is visible at all.
		if (Fragment_patrol.isPatrolMark) {
			patrol_infowindow_image
					.setImageResource(R.mipmap.camera_patrol_blue);
			patrol_infowindow_image.setClickable(true);
		} else {
			patrol_infowindow_image
					.setImageResource(R.mipmap.camera_patrol_gray);
			patrol_infowindow_image.setClickable(false);
		}
		patrol_infowindow_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checked again at tap time because the flag is static and may change after the
				// window was built.
				if (Fragment_patrol.isPatrolMark) {
					// 每家店铺最多拍6张
					if (Fragment_patrol.pictureCount >= 6) {
						Toast.makeText(mContext,
								"每家店铺只能拍6张", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(mContext,
								CameraInfoWindow.class);
						intent.putExtra("shopName", shopName);
						intent.putExtra("shopId", shopId);// 商铺id
						intent.putExtra("shopNo", shopNo);
						mContext.startActivity(intent);
					}
				}
			}
		});
		return view;
	}

}
