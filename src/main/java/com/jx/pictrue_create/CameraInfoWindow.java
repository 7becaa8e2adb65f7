/*
 * Subclass that uploads the photo instead of only returning its path. It gets a token, puts the
 * file under a millisecond key, and record then adds the photo to JxApplication.jsonArray_pictrue.
 * The first photo of a shop, tracked in the PictureShop preferences, also adds a patrol record and
 * posts the shop on EventBus so the map can mark it. Any failure dismisses the dialog, shows a
 * toast and finishes. This override does not add the path to list_pictrue_path.
 */
package com.jx.pictrue_create;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jx.bean.ShopNoAndShopId;
import com.jx.fragment.Fragment_patrol;
import com.jx.jxapplication.JxApplication;
import com.jx.tool.DateUtil;
import com.jx.tool.URLs;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 巡逻地图上给需要拍照的店铺拍照：上传照片，记入巡逻的照片和巡店记录，地图上标为已巡
 */
public class CameraInfoWindow extends CameraActivity {
	private ProgressDialog dialog;

	@Override
	protected void onPicture(final String path) {
		dialog = ProgressDialog.show(this, null, "照片上传中...");
		StringRequest request = new StringRequest(Request.Method.POST, "https://backend.example/web/cloudManage/getToken.do",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// The token field is required; if it is missing, the result is the
							// same failure as a network error.
							upload(path, new JSONObject(response).getString("token"));
						} catch (JSONException e) {
							failed();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						failed();
					}
				});
		JxApplication.mRequestQueue.add(request);
	}

	private void upload(String path, String token) {
		final String key = System.currentTimeMillis() + "";
		JxApplication.upLoadManager.put(path, key, token, new UpCompletionHandler() {
			@Override
			public void complete(String k, ResponseInfo info, JSONObject res) {
				Log.i("------>", "店铺照片上传" + info);
				if (!info.isOK()) {
					failed();
					return;
				}
				// Base address for the stored link: the value set at login, or the saved copy when
				// the static is null.
				String url = URLs.URL_QINIU == null ? getSharedPreferences("Login", MODE_PRIVATE).getString("qiniuUrl", "NULL")
						: URLs.URL_QINIU;
				try {
					record(url + key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
				Toast.makeText(CameraInfoWindow.this, "照片上传成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		}, null);
	}

	// 照片记录，店铺第一次拍照时记为已巡
	private void record(String url) throws JSONException {
		int shopId = getIntent().getIntExtra("shopId", 0);
		String time = DateUtil.getFormateDateFormDate(new Date());
		// The array is created on first use, and photos build up in it across shops.
		if (JxApplication.jsonArray_pictrue == null) {
			JxApplication.jsonArray_pictrue = new JSONArray();
		}
		JxApplication.jsonArray_pictrue.put(new JSONObject().put("shopId", shopId).put("image", url).put("patrolTime", time));
		Fragment_patrol.pictureCount++;
		SharedPreferences share = getSharedPreferences("PictureShop", MODE_PRIVATE);
		// Copied into a new set because the set returned by getStringSet must not be modified; add
		// returns false for a shop that already has a photo.
		Set<String> photoShop = new HashSet<String>(share.getStringSet("photoShop", new HashSet<String>()));
		if (photoShop.add(shopId + "")) {
			share.edit().putStringSet("photoShop", photoShop).commit();
			JxApplication.jsonArray.put(new JSONObject().put("shopId", shopId).put("patrolTime", time));
			EventBus.getDefault().post(new ShopNoAndShopId(getIntent().getStringExtra("shopNo"), shopId));
		}
	}

	private void failed() {
		dialog.dismiss();
		Toast.makeText(this, "照片上传失败,请重新拍照", Toast.LENGTH_SHORT).show();
		finish();
	}
}
