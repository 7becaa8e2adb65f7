/*
 * Shows the notice list. onCreate finds the views, takes the shared Volley queue and posts a
 * query. passJson parses the reply into list, which backs a GongGaoAdapter, with textView_empty as
 * the empty view. Tapping a row greys it, marks that notice read in JxApplication.shareGonggao
 * under its createDate, raises a counter in the "Login" preferences on the first read, and opens
 * GongGaoDetailActivity with the whole list and the position. Leaving by the back key or by the
 * back button sets result 10010.
 */
package com.jx.jiexinprotected;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jx.adapter.GongGaoAdapter;
import com.jx.bean.GongGaoInfor;
import com.jx.jxapplication.JxApplication;
import com.jx.tool.AppVersion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GongGaoActivity extends JXBaseActivity {
	private RequestQueue requestQueue;
	// 控件
	private ListView listView_gonggao;
	private List<GongGaoInfor> list;
	private TextView textView_empty;
	private ProgressBar progressBar_gonggao;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppVersion.window_touming(this);
		setContentView(R.layout.activity_gong_gao);
		JxApplication.addActivity(this);
		initViews();
		initVolley();
		initData();
		listView_gonggao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The holder set by GongGaoAdapter is reused to grey the title and time at once
			// without reloading the list.
			GongGaoAdapter.ViewHolder vHolder=(GongGaoAdapter.ViewHolder) view.getTag();
			vHolder.textView_title.setTextColor(Color.parseColor("#bbbbbb"));
			vHolder.textView_time.setTextColor(Color.parseColor("#bbbbbb"));
			// A notice counts as read when its key holds 1, and 0 is the default for one never
			// opened. Because createDate is the key, two notices with the same createDate share
			// one read mark.
			int isRead = JxApplication.shareGonggao.getInt(list.get(position).getTime(),0);
			if (isRead != 1) {
				// The counter rises only on the first open of each notice, so opening the same
				// notice again leaves it unchanged.
				int gongGao_count = GongGaoActivity.this.getSharedPreferences("Login", MODE_PRIVATE).getInt("GaoGao_Count", 0);
				gongGao_count++;
				GongGaoActivity.this.getSharedPreferences("Login", MODE_PRIVATE).edit().putInt("GaoGao_Count", gongGao_count).commit();
			}
			SharedPreferences.Editor editor = JxApplication.shareGonggao.edit();
			editor.putInt(list.get(position).getTime(), 1);
			editor.commit();
			Intent intent = new Intent();
			intent.setClass(GongGaoActivity.this, GongGaoDetailActivity.class);
			// The whole list is passed so the detail screen can index it; the Serializable cast
			// holds because passJson returns an ArrayList.
			intent.putExtra("list", (Serializable) list);
			intent.putExtra("position", position);
			startActivity(intent);
			}
		});
	}

	// 加载控件
	private void initViews() {
		listView_gonggao = (ListView) findViewById(R.id.activity_gonggao_listView);
		textView_empty = (TextView) findViewById(R.id.activity_gonggao_empty);
		progressBar_gonggao = (ProgressBar) findViewById(R.id.progressBar_gonggao);

	}

	// 获取全局请求队列
	private void initVolley() {
		requestQueue = JxApplication.mRequestQueue;
	}

	private void initData() {
		StringRequest warningRequest = new StringRequest(Request.Method.POST,"https://api.example/company/noticeManage/queryNotice.do", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The spinner is hidden on both the success and the error path.
				progressBar_gonggao.setVisibility(View.GONE);
				Log.i("------>", "公告的JSON" + response);
				// 对JSON进行解析
				list = passJson(response);
				listView_gonggao.setAdapter(new GongGaoAdapter(list, GongGaoActivity.this));
				listView_gonggao.setEmptyView(textView_empty);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressBar_gonggao.setVisibility(View.GONE);
				Toast.makeText(GongGaoActivity.this, "没有加载到公告哦", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("guardReceiver", "1");
				return map;
			}
		};
		requestQueue.add(warningRequest);

	}

	// 对获取的JSON数据进行解析
	private List<GongGaoInfor> passJson(String json) {
		List<GongGaoInfor> listG = new ArrayList<GongGaoInfor>();
		JSONObject obj;
		try {
			obj = new JSONObject(json);
			if (!obj.isNull("notices")) {
				JSONArray array = obj.getJSONArray("notices");
				// Overwrites the count on MainActivity with the number of notices in this reply,
				// already-read ones included.
				MainActivity.gongGao_count = array.length();
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj1 = array.getJSONObject(i);
					// getString throws when a field is missing, which ends the loop; notices
					// parsed before that one are kept.
					String createDate = obj1.getString("createDate");
					String noticeTitle = obj1.getString("title");
					String noticeContent = obj1.getString("content");
					GongGaoInfor gg = new GongGaoInfor();
					gg.setNoticeContent(noticeContent);
					gg.setTime(createDate);
					gg.setTitle(noticeTitle);
					listG.add(gg);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return listG;

	}

	// 返回按钮
	public void click(View v) {
		// The same result code is set on both exit paths, the button and the back key.
		setResult(10010);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(10010);
			finish();
		}
		// The event is still passed on to the superclass after finish.
		return super.onKeyDown(keyCode, event);
	}


}
