/*
 * Shows a shop's alarm history for the last 30 days, ten records per page, loading further pages
 * by pulling up from the end of the list. The shop id comes from the launching intent; each
 * request sends it with the time window and page index. Each successful response appends parsed
 * WarningConnect rows to mList, the list the adapter shows. pageIndex is shared by the pull-up
 * handler and the error callback.
 */
package com.jx.jiexinprotected;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jx.adapter.WarningConnectAdapter;
import com.jx.bean.WarningConnect;
import com.jx.jxapplication.JxApplication;
import com.jx.tool.AppVersion;
import com.jx.tool.DateUtil;
import com.jx.tool.URLs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 历史告警列表
 * 
 * 
 */
public class AlarmHistoryActivity extends JXBaseActivity {
	
	private long shopId;      //店铺Id
	
	private List<WarningConnect> mList = new ArrayList<WarningConnect>();
	private WarningConnectAdapter mAdapter;
	private PullToRefreshListView mListView;    //下拉刷新控件
	/**
	 * The 1-based page index sent as pageIndex. Pull-up adds one, and a failed request takes one
	 * off.
	 */
	private int pageIndex = 1;  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppVersion.window_touming(this);  
		setContentView(R.layout.activity_alarm_history);
		// Without a shopId extra the value is 0, and 0 is still sent as the shop id.
		shopId = getIntent().getLongExtra("shopId", 0);
		mListView = (PullToRefreshListView) findViewById(R.id.listView_warninghistory);

		
		// PULL_FROM_END enables only the pull-up gesture, which is why the pull-down handler below
		// is left empty.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		mAdapter = new WarningConnectAdapter(mList, this);
		mListView.setAdapter(mAdapter);
		
		//获取数据
		intDate(pageIndex);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex++;
				intDate(pageIndex);
				
			}
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
		});
		

	}

	private void intDate(final int pageIndex1) {
		// Parameters are built when Volley asks for them, so the window ends at that moment and
		// starts 30 days earlier; pageIndex1 is captured for each request.
		StringRequest request = new StringRequest(Request.Method.POST, "https://service.example"+ URLs.queryAlarmHistoty,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("------>", "历史警情"+ response);
						passJSON(response);
						// Rows are appended before the adapter refresh, and the pull indicator is
						// released even when the response added nothing.
						mAdapter.notifyDataSetChanged();
						mListView.onRefreshComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The page that failed is asked for again at the next pull-up.
						pageIndex--;
						mListView.onRefreshComplete();
						Toast.makeText(AlarmHistoryActivity.this, "没有加载到历史警情哦", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("shopId", shopId+"");
				map.put("eTime",DateUtil.getFormateDateFormDate(new Date()));
				map.put("sTime", getTimeBeforOneMonth());
				map.put("pageSize", "10");
				map.put("pageIndex", pageIndex1 + "");
				return map;
			}
		};
		JxApplication.mRequestQueue.add(request);

	}
	
	//获取一个月前的时间
	private String getTimeBeforOneMonth() {
		// 2592000000 ms is 30 days (30 × 24 × 3600 × 1000), so the result is the moment 30 days
		// back, formatted as yyyy-MM-dd HH:mm:ss in the default time zone.
		Date date = new Date();
		long time1 = date.getTime();
		Long time2 = Long.parseLong("2592000000");
		long olddTime = time1 - time2;
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sDateFormat.format(olddTime);
	}

	//解析JSON
	private void passJSON(String string) {
		// Only code 0 adds rows, one per element of list. A non-zero code leaves pageIndex
		// unchanged, so the next pull-up asks for the following page. Any exception is swallowed,
		// keeping the rows already added.
		try {
			      JSONObject object = new JSONObject(string);
			      int code = object.getInt("code");
			      if(code == 0){
			    	  JSONArray arry = object.getJSONArray("list");
			    	  for (int i = 0; i < arry.length(); i++) {
						WarningConnect wConnect = new WarningConnect();
						JSONObject obj = arry.getJSONObject(i);
						String alarmStyle = obj.optString("alarmStyle");
						String time_conncet = obj.optString("time");
						String protectedName = obj.optString("protectedName");
						//值为"null"，则代表没有获取到
						if ("null".equals(alarmStyle)== true) {
							wConnect.setAlarmStyle(" ");
						} else {
							wConnect.setAlarmStyle(alarmStyle);
						}
						if ("null".equals(protectedName)== true) {
							wConnect.setProtectedName("");
						} else {
							wConnect.setProtectedName(protectedName);
						}
						if ("null".equals(time_conncet) == true) {
							wConnect.setTime("0");
						} else {
							wConnect.setTime(time_conncet);
						}
						mList.add(wConnect);
					   }
			    	  }
		     } catch (Exception e) {
			}
	}
	
	public void click(View view){
		finish();
	}

}
