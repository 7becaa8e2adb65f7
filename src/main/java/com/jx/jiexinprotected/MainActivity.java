/*
 * Main screen that holds four fragment pages in a ViewPager, with notice and search entries at the
 * top. onCreate registers with EventBus, asks for location and phone permissions, starts
 * WebSocketService and requests the notice list. EventBus delivers the alarm-count badge and
 * pushed messages on the main thread. A pushed message reloads the alarm page through its handler
 * and may open LocalHandleActivity. The unread notice count is the fetched total minus the value
 * stored as GaoGao_Count, and it is worked out again after either notice screen returns.
 */
package com.jx.jiexinprotected;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jx.adapter.ViewPagerAdapter;
import com.jx.fragment.Fragment_Setting;
import com.jx.fragment.Fragment_Shop;
import com.jx.fragment.Fragment_patrol;
import com.jx.fragment.Fragment_warning;
import com.jx.jxapplication.JxApplication;
import com.jx.service.WebSocketService;
import com.jx.tool.AppVersion;
import com.jx.tool.EventBusBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面：警情、商铺、巡逻、设置四个页面，顶部是公告和搜索入口
 */
public class MainActivity extends JXBaseActivity {
	/**
	 * Public and static, so other screens can read it; it stays 0 until the notice request
	 * succeeds.
	 */
	public static int gongGao_count = 0;// 公告总数
	private ViewPager viewPager;
	private Fragment_warning fragment_warning;
	private TextView[] tabs = new TextView[4];
	private TextView textView_main_badge, textView_main_notice_count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppVersion.window_touming(this);
		setContentView(R.layout.activity_main);
		JxApplication.addActivity(this);
		// Registered here and unregistered in onDestroy; the two onEventMainThread methods are the
		// subscribers.
		EventBus.getDefault().register(this);
		ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE }, 1);
		textView_main_badge = (TextView) findViewById(R.id.textView_main_badge);
		textView_main_notice_count = (TextView) findViewById(R.id.textView_main_notice_count);
		tabs[0] = (TextView) findViewById(R.id.textView_main_warning);
		tabs[1] = (TextView) findViewById(R.id.textView_main_shop);
		tabs[2] = (TextView) findViewById(R.id.textView_main_patrol);
		tabs[3] = (TextView) findViewById(R.id.textView_main_setting);
		// Kept in a field so that pushed messages can reach its handler.
		fragment_warning = new Fragment_warning();
		List<Fragment> list = new ArrayList<Fragment>();
		list.add(fragment_warning);
		list.add(new Fragment_Shop());
		list.add(new Fragment_patrol());
		list.add(Fragment_Setting.getInstence());
		viewPager = (ViewPager) findViewById(R.id.viewPager_main);
		// With four pages, a limit of 3 keeps every page alive whichever one is shown.
		viewPager.setOffscreenPageLimit(3);// 巡逻页面一直在后台定位
		viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), list));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTab(position);
			}
		});
		// onPageSelected does not fire for the first page, so the first tab is coloured by hand.
		showTab(0);
		startService(new Intent(this, WebSocketService.class));
		initNotice();
	}

	private void showTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			// The selected tab turns blue and all others grey; the tab indexes 0 to 3 follow the
			// page order in list.
			tabs[i].setTextColor(Color.parseColor(i == position ? "#2e82ff" : "#969696"));
		}
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.textView_main_warning:
			viewPager.setCurrentItem(0);
			break;
		case R.id.textView_main_shop:
			viewPager.setCurrentItem(1);
			break;
		case R.id.textView_main_patrol:
			viewPager.setCurrentItem(2);
			break;
		case R.id.textView_main_setting:
			viewPager.setCurrentItem(3);
			break;
		case R.id.textView_main_notice:
			// Both notice screens use request code 10010, so onActivityResult refreshes the unread
			// badge after either one returns.
			startActivityForResult(new Intent(this, GongGaoActivity.class), 10010);
			break;
		case R.id.textView_main_notice_count:// 未读的公告
			startActivityForResult(new Intent(this, GongGao_RecyclerView_Actvity.class), 10010);
			break;
		case R.id.textView_main_search:
			startActivity(new Intent(this, SearchShopActivity.class));
			break;
		}
	}

	// 查询公告总数，显示未读数
	private void initNotice() {
		StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/company/noticeManage/queryNotice.do",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							// If notices is missing or null, the old total is kept; a parse error
							// also keeps it, and the badge is worked out again in either case.
							if (!obj.isNull("notices")) {
								gongGao_count = obj.getJSONArray("notices").length();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						showNoticeCount();
					}
				}, new Response.ErrorListener() {
					// A network error changes nothing, so the badge keeps its last state.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("guardReceiver", "1");
				return map;
			}
		};
		JxApplication.mRequestQueue.add(request);
	}

	private void showNoticeCount() {
		// Example: 12 fetched and 9 stored gives 3 on the badge; 0 or less hides the badge but
		// still sets its text.
		int unRead = gongGao_count - getSharedPreferences("Login", MODE_PRIVATE).getInt("GaoGao_Count", 0);
		textView_main_notice_count.setVisibility(unRead > 0 ? View.VISIBLE : View.GONE);
		textView_main_notice_count.setText("" + unRead);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10010) {// 看过公告后更新未读数
			showNoticeCount();
		}
	}

	// 警情列表的数量，显示在警情标签上
	public void onEventMainThread(EventBusBean bean) {
		// Visibility follows isShow, while the text is always set to getAlarmCount, even when the
		// badge is hidden.
		textView_main_badge.setVisibility(bean.isShow() ? View.VISIBLE : View.GONE);
		textView_main_badge.setText("" + bean.getAlarmCount());
	}

	// WebSocketService收到的派警
	public void onEventMainThread(JSONObject message) {
		// Every pushed message reloads the alarm list first; only a dispatch with local 1 also
		// opens the local-handling screen for that shop.
		fragment_warning.handler.sendEmptyMessage(0);// 重新加载警情列表
		if ("dispatch".equals(message.optString("type")) && message.optInt("local") == 1) {// 就地处理
			Intent intent = new Intent(this, LocalHandleActivity.class);
			intent.putExtra("fromMainActivity", true);
			// optLong gives 0 when the message has no shopId.
			intent.putExtra("shopId", message.optLong("shopId"));
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After unregistering, EventBus no longer holds or calls this destroyed activity.
		EventBus.getDefault().unregister(this);
	}
}
