/*
 * Shows the details of one handled alarm, identified by the "sendId" intent extra. onCreate binds
 * the views and then initData posts that id to the server. passJson parses the response on the
 * main thread: it fills text views directly, returns the responsible-people list for one list
 * view, and appends linked events to list_warning_connect for another. If the details carry an
 * image value, initDate_newPath sends a second request that turns it into download URLs. It stores
 * them in listURL and signals the handler, which binds the photo grid; tapping a photo opens it in
 * BigPhotoActivity.
 */
package com.jx.jiexinprotected;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jx.adapter.GridViewAdpater;
import com.jx.adapter.LeaderAdapter;
import com.jx.adapter.WarningConnectAdapter;
import com.jx.bean.Leader;
import com.jx.bean.WarningConnect;
import com.jx.custmer.CustomerGridView;
import com.jx.custmer.CustomerListView;
import com.jx.jxapplication.JxApplication;
import com.jx.tool.AppVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已处理的告警
 */

public class WarningDetialedActivity extends JXBaseActivity{
	
	private ListView listView_connectWarning_detailed;
	private CustomerListView listView_leader;
	private TextView alarm_processed_shopName,alarm_processed_alarmArea,alarm_processed_alarmLocation,textView_processed_content,warning_handled,warning_detailed_type;
	private String sendId;
	private Intent m_intent;
	/**
	 * Photo URLs in grid order; the grid is built from this same list, so a grid position indexes
	 * it directly in the click listener.
	 */
	private List<String> listURL = new ArrayList<String>();
	private LinearLayout linear_warning_connect,linear_warningdetail_content;
	private CustomerGridView listView_warningDetail_tupian;
	private Context context = this;
	
	/**
	 * passJson appends to this list, and the adapter is created only after parsing so it sees
	 * every linked event.
	 */
	private List<WarningConnect> list_warning_connect = new ArrayList<WarningConnect>();// 报警连带事件里面的连带事件的集合
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppVersion.window_touming(this);
		setContentView(R.layout.activity_alarm_processed);
		JxApplication.addActivity(WarningDetialedActivity.this);
		// sendId must be read before initData, because getParams reads it when the request is
		// dispatched.
		m_intent = getIntent();
		sendId = m_intent.getStringExtra("sendId");
		// Views are bound before the request starts, because the response callbacks write straight
		// into them.
		initViews();
		initData();
	}
	private void initViews() {
		
		listView_connectWarning_detailed = (ListView) findViewById(R.id.listView_connectWarning_detailed);
		linear_warning_connect = (LinearLayout) findViewById(R.id.linear_warning_connect_detailed);
		linear_warningdetail_content = (LinearLayout) findViewById(R.id.linear_warningdetail_content);
		textView_processed_content = (TextView) findViewById(R.id.textView_processed_content);
		warning_handled = (TextView) findViewById(R.id.warning_handled);
		// If the "shopNo" extra is absent, getStringExtra returns null and the concatenation shows
		// "(null)".
		warning_handled.setText("("+ m_intent.getStringExtra("shopNo")+")");// 编号
		warning_detailed_type = (TextView) findViewById(R.id.warning_detailed_type);
		listView_warningDetail_tupian = (CustomerGridView) findViewById(R.id.listView_warningDetail_tupian);
		listView_warningDetail_tupian.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = listURL.get(position);
				Intent intent = new Intent();
				intent.putExtra("path", path);
				intent.setClass(WarningDetialedActivity.this, BigPhotoActivity.class);
				startActivity(intent);
			}
		});
		alarm_processed_shopName = (TextView) findViewById(R.id.alarm_processed_shopName);
		alarm_processed_alarmArea = (TextView) findViewById(R.id.alarm_processed_alarmArea);
		alarm_processed_alarmLocation = (TextView) findViewById(R.id.alarm_processed_alarmLocation);
		listView_leader = (CustomerListView) findViewById(R.id.listView_processed);
		
	}
	private void initData() {
		// POSTs the form field alarmSendId; Volley delivers the response on the main thread, so
		// passJson may touch views directly. On error only a toast appears and the views keep
		// their layout defaults.
		StringRequest warningRequest = new StringRequest(Request.Method.POST, "https://api.example/company/alarmManage/queryAlarmSendDetails.do", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("------>","已处理警情的详情"+response);
						// passJson also fills list_warning_connect as a side effect, which is why
						// the linked-event adapter is created after this call.
						List<Leader> list = passJson(response);
						listView_leader.setAdapter(new LeaderAdapter(list,WarningDetialedActivity.this));
						listView_connectWarning_detailed.setAdapter(new WarningConnectAdapter(list_warning_connect, WarningDetialedActivity.this));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Toast.makeText(WarningDetialedActivity.this, "没有加载到警情详情哦", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("alarmSendId", sendId);
				return map;
			}
		};
		JxApplication.mRequestQueue.add(warningRequest);
		
	}
	private List<Leader> passJson(String jsonString) {
		
		List<Leader> list = new ArrayList<Leader>();
		// Cleared before parsing; URLs are added only later, by the second request in
		// initDate_newPath.
		listURL.clear();
		try {
			JSONObject obj = new JSONObject(jsonString);
			int code = obj.getInt("code");
			// Any code other than 0 leaves every view untouched and returns an empty list.
			if(code == 0){
				JSONObject details = obj.getJSONObject("details");
				//解析备注内容
				if(!details.isNull("resultRemark")){
					String resultRemark = details.optString("resultRemark");
					textView_processed_content.setText(resultRemark);
				}else{
					linear_warningdetail_content.setVisibility(View.INVISIBLE);
					textView_processed_content.setVisibility(View.INVISIBLE);
				}
				
				// 解析处理情况
				String handleType = details.getString("resultType");
				// resultType "1" shows handled with anomaly and "2" handled without anomaly; any
				// other value leaves the layout text. getString throws if the key is missing,
				// which jumps to the catch and skips everything below.
				if("1".equals(handleType)){
					warning_detailed_type.setText("已处理-有异常");
				}else if("2".equals(handleType)){
					warning_detailed_type.setText("已处理-无异常");
				}
				
				alarm_processed_alarmArea.setText(details.optString("areaName"));
				alarm_processed_alarmLocation.setText(details.optString("shopAddress"));
				
				String shopName = details.optString("shopName");
				alarm_processed_shopName.setText(shopName);
				
				details.optString("alarmStyle");
				//监护人
				if(!details.isNull("boss")){
					Leader x_leader = new Leader();
					JSONObject obj_boss = details.optJSONObject("boss");
					String nickName = obj_boss.optString("nickName");
					String phone = obj_boss.optString("phone");
					if("null".equals(nickName)){
						nickName ="";
					}
					if("null".equals(phone)){
						phone = "";
					}
					x_leader.setLeaderName(nickName);
					x_leader.setLeaderPhone(phone);
					list.add(x_leader);
					
					
				}
				
				//监护人以外的负责人
				if(!details.isNull("accounts")){
					// Other responsible people follow the guardian in array order; their names and
					// phones are copied as returned.
					JSONArray array = details.getJSONArray("accounts");//负责人的列表
					for (int i = 0; i < array.length(); i++) {
						
						array.get(i);
						Leader leader = new Leader();
						 JSONObject obj2 = array.getJSONObject(i);
						 String leaderName = obj2.optString("nickName");
						 String leaderPhone = obj2.optString("phone");
						
						 leader.setLeaderName(leaderName);
						 leader.setLeaderPhone(leaderPhone);
						 list.add(leader);
					}
				}
				
				//连带事件
				if(!details.isNull("list")){
					
					// The linked-event section is made visible only when "list" is present. A
					// "null" value falls back to " " for style, "" for protected name and "0" for
					// time.
					linear_warning_connect.setVisibility(View.VISIBLE);
					JSONArray arrylist = details.getJSONArray("list");
					for (int i = 0; i < arrylist.length(); i++) {
						WarningConnect wConnect = new WarningConnect();
						JSONObject obj1 = arrylist.getJSONObject(i);
						String alarmStyle1 = obj1.optString("alarmStyle");
						String time_conncet = obj1.optString("time");
						String protectedName = obj1.optString("protectedName");
						if("null".equals(alarmStyle1)){
							wConnect.setAlarmStyle(" ");
						}else{
							wConnect.setAlarmStyle(alarmStyle1);
						}
						if("null".equals(protectedName)){
							wConnect.setProtectedName("");
						}else{
							wConnect.setProtectedName(protectedName);
						}
						if("null".equals(time_conncet)){
							wConnect.setTime("0");
						}else{
							wConnect.setTime(time_conncet);
						}
						list_warning_connect.add(wConnect);
					}
				}
				
				// 获取图片的地址
				if(!details.isNull("image")){
					String url = details.optString("image");
					if(!"".equals(url) && !"null".equals(url)){
						initDate_newPath(url);
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Closes the screen whichever view was passed in.
	 */
	public void click(View view) {
		finish();
	}
	
	private void initDate_newPath(final String url){
		
		// Sends the stored image value as form field "url". The response's downloadUrl is split on
		// commas, so "a.jpg,b.jpg" appends two entries in that order. Errors are ignored, leaving
		// the grid empty.
		StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/web/cloudManage/getQiniuUrl.do", new Response.Listener<String>() {
			@Override
			public void onResponse(String respones) {
				JSONObject obj;
				try {
					obj = new JSONObject(respones);
					Log.i("------>","集体处理url"+respones);
					String path = obj.optString("downloadUrl");
					if(!"null".equals(path) && !"".equals(path)){
						String [] urls =  path.split(",");
						for (int j = 0; j < urls.length; j++) {
							listURL.add(urls[j]);
						}
						// The message value does not matter; handleMessage ignores msg and only
						// checks listURL.
						handler.sendEmptyMessage(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("url", url);
				return map;
			}
		};
		JxApplication.mRequestQueue.add(request);
	}
	
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the activity. The grid adapter is set only when at least one URL exists.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			if(listURL.size() != 0){
				listView_warningDetail_tupian.setAdapter(new GridViewAdpater(context, listURL));
			}
		}
	};
}
