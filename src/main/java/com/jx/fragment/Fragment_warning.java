/*
 * Shows a paged, pull-to-refresh list of dispatched alarms fetched from the server with a Volley
 * POST, filtered by one of three tabs: all (state ""), state "3" and state "1". Tab clicks,
 * onStart, pull-down and any Handler message each clear the static list, reset the page counter to
 * 1 and reload page 1, while pull-up asks for the next page. The JSON reply updates the three tab
 * counts, posts an EventBus badge event, fills the shared list and stores the latest pending alarm
 * in the "Login" preferences. Tapping a row or the pending banner opens a detail screen chosen by
 * the alarm's state.
 */
package com.jx.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jx.adapter.AlarmDetailsAdapter;
import com.jx.bean.AlarmDetails;
import com.jx.jiexinprotected.R;
import com.jx.jiexinprotected.WarningDetailActivity;
import com.jx.jiexinprotected.WarningDetialedActivity;
import com.jx.jxapplication.JxApplication;
import com.jx.service.WebSocketService;
import com.jx.tool.EventBusBean;
import com.jx.tool.ToastAndTag;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_warning extends Fragment implements View.OnClickListener {
	/**
	 * 需要展示所有任务、待处理任务、已处理任务
	 */
	private LinearLayout noticeLL, alarmLL, warningLL;

	/**
	 * Static editor for the "Login" preferences, assigned in onCreateView; parseJson writes the
	 * pending alarm's ids through it, and the banner click reads them back.
	 */
	private static SharedPreferences.Editor editor;
	/**
	 * 需要展示所有任务、待处理任务、已处理任务
	 */
	private TextView fg_message_warning,fg_message_soSolve,fg_message_notice;

	/**
	 * Blocking, non-cancelable dialog shown on a tab click and dismissed in both Volley callbacks,
	 * but only when progressBar_warning is non-null.
	 */
	private ProgressDialog pDialog;
	public static int notCount = 0;
	private View view;
	/**
	 * Static, so the rows outlive a recreated view; each new adapter in findView wraps this same
	 * list, and every reload clears it before asking for page 1.
	 */
	private static List<AlarmDetails> alarmList = new LinkedList<AlarmDetails>();
	private static AlarmDetailsAdapter alarmAdapter;
	private static PullToRefreshListView listView_warning;
	private TextView textView_warning_empty;
	/**
	 * Next page to request, starting at 1; pull-up raises it and a failed request may lower it
	 * again.
	 */
	private int count = 1;  //页数
	/**
	 * 当前状态，默认为所有任务
	 */
	private static String type = "";

	private static LinearLayout linear_alarm_chuli;
	public static int waitAlarmCount = 0;//待处理警告消息条数
	/**
	 * Badge number sent over EventBus: waitCount, plus one when doingCount is non-zero.
	 */
	private int alarmCount = 0;
	public static int doingCount  = 0;//处理中警告消息条数

	/**
	 * 预警的下面划线
	 */
	private TextView jinggao_line;

	/**
	 * 收到消息后重新加载第一页
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.i("------>", "收到了activity中传来的消息");
			if (alarmList!=null) {
				alarmList.clear();
			}
			// Reset before the request so that later pull-ups continue from page 2.
			count = 1;
			getWarningData(1, type);
		}
	};
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Built here rather than in onCreateView because it needs the host activity.
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage("加载中...");
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);
	}
	 
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.warning_fragment, container,false);
		// Kept in the static field for parseJson, which saves the pending alarm through it.
		editor = getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE).edit();
		findView();
		/**
		 * 需要展示所有任务、待处理任务、已处理任务
		 */
		noticeLL.setOnClickListener(this);
		alarmLL.setOnClickListener(this);
		warningLL.setOnClickListener(this);

		// Tab 0 is highlighted whenever the view is built, whatever value the static type holds.
		lineBacground(0);
		return view;
	}

	/**
	 * 线段和字体颜色变化
	 * @param type
	 */
	private void lineBacground(int type){
		// 0, 1 or 2 picks the tab whose underline, label and count all get the highlight colour;
		// the other two tabs get the plain colours, and any other value changes nothing.
		switch (type){
			case 0:
				noticeLine.setBackgroundColor(Color.parseColor("#2e82ff"));
				alarmLine.setBackgroundColor(Color.parseColor("#ffffff"));
				jinggao_line.setBackgroundColor(Color.parseColor("#ffffff"));
				
				fg_message_warning.setTextColor(Color.parseColor("#2e82ff"));
				fg_message_soSolve.setTextColor(Color.parseColor("#323232"));
				fg_message_notice.setTextColor(Color.parseColor("#323232"));
				
				warningAll.setTextColor(Color.parseColor("#2e82ff"));
				warninging.setTextColor(Color.parseColor("#323232"));
				waringed.setTextColor(Color.parseColor("#323232"));
				break;
			case 1:
				noticeLine.setBackgroundColor(Color.parseColor("#ffffff"));
				alarmLine.setBackgroundColor(Color.parseColor("#2e82ff"));
				jinggao_line.setBackgroundColor(Color.parseColor("#ffffff"));
				
				fg_message_warning.setTextColor(Color.parseColor("#323232"));
				fg_message_soSolve.setTextColor(Color.parseColor("#2e82ff"));
				fg_message_notice.setTextColor(Color.parseColor("#323232"));
				
				warningAll.setTextColor(Color.parseColor("#323232"));
				warninging.setTextColor(Color.parseColor("#2e82ff"));
				waringed.setTextColor(Color.parseColor("#323232"));
				break;
			case 2:

				noticeLine.setBackgroundColor(Color.parseColor("#ffffff"));
				alarmLine.setBackgroundColor(Color.parseColor("#ffffff"));
				jinggao_line.setBackgroundColor(Color.parseColor("#2e82ff"));
				
				fg_message_warning.setTextColor(Color.parseColor("#323232"));
				fg_message_soSolve.setTextColor(Color.parseColor("#323232"));
				fg_message_notice.setTextColor(Color.parseColor("#2e82ff"));
				
				warningAll.setTextColor(Color.parseColor("#323232"));
				warninging.setTextColor(Color.parseColor("#323232"));
				waringed.setTextColor(Color.parseColor("#2e82ff"));
				break;
			default:
				break;
		}
	}

	private void findView(){

		// The view ids differ from the field names; lineBacground relies on these exact bindings,
		// so swapping them changes which label gets highlighted.
		fg_message_notice = (TextView)view.findViewById(R.id.fg_message_unchuli);
		fg_message_soSolve = (TextView)view.findViewById(R.id.fg_message_alarm);
		fg_message_warning = (TextView)view.findViewById(R.id.fg_message_notice);

		textView_warning_empty = (TextView) view
				.findViewById(R.id.textView_warning_empty);
		progressBar_warning = (ProgressBar) view
				.findViewById(R.id.progressBar_warning);
		linear_alarm_chuli = (LinearLayout) view.findViewById(R.id.linear_alarm_chuli);
		// The pending-alarm banner opens the detail screen with state 0 from the ids parseJson
		// saved; with nothing saved, it sends "", "null" and 0.
		linear_alarm_chuli.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Fragment_warning.this.getActivity(),WarningDetailActivity.class);
				intent.putExtra("sendId", getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE).getString("alarmSendId", ""));
				intent.putExtra("shopNo", getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE).getString("shopNo", "null"));
				intent.putExtra("shopId", getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE).getInt("shopId", 0));
				intent.putExtra("state", 0);
				startActivity(intent);
			}
		});
		listView_warning = (PullToRefreshListView) view
				.findViewById(R.id.listView_warning_warning);

		noticeLine = (TextView) view.findViewById(R.id.notice_line);
		alarmLine = (TextView) view.findViewById(R.id.alarm_line);
		jinggao_line = (TextView) view.findViewById(R.id.jinggao_line);

		warningAll = (TextView)view.findViewById(R.id.fg_message_noticeCount);
		warninging = (TextView)view.findViewById(R.id.fg_message_alarmCount);
		waringed = (TextView)view.findViewById(R.id.fg_message_warningCount);

		noticeLL = (LinearLayout)view.findViewById(R.id.fg_message_ll_notice);
		alarmLL = (LinearLayout)view.findViewById(R.id.fg_message_ll_alarm);
		warningLL = (LinearLayout)view.findViewById(R.id.fg_message_ll_warning);

		alarmAdapter = new AlarmDetailsAdapter(getActivity(), alarmList);
		listView_warning.setAdapter(alarmAdapter);
		listView_warning.setEmptyView(textView_warning_empty);
		// BOTH enables pull-down for a full reload and pull-up for the next page.
		listView_warning.setMode(PullToRefreshBase.Mode.BOTH);
		listView_warning
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Cleared here and again in onResponse once count is 1, so no rows from an
						// older page 1 remain.
						alarmList.clear();
						count=1;
						getWarningData(1, type);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// Pages start at 1 with 10 rows each. The page number is raised before the
						// request and is lowered again if the request fails.
						count++;
						getWarningData(count, type);
					}
				});

		listView_warning.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long arg3) {

				// Any row tap first stops and releases the alarm sound started by WebSocketService
				// and clears the picture path list, even if the list is empty.
				if(WebSocketService.sPool!=null){
					WebSocketService.sPool.stop(WebSocketService.sounPoolId);
					WebSocketService.sPool.release();
					WebSocketService.sPool = null;
				}
				JxApplication.list_pictrue_path.clear();
				JxApplication.isPlay_soundPool = false;

				// Positions are one above list indexes, so position 1 maps to alarmList index 0;
				// the size check avoids indexing into an empty list.
				if(alarmList.size() != 0){
					AlarmDetails sendDetails=alarmList.get(position-1);
					String sendId=sendDetails.getAlarmSendId();
					int  state =sendDetails.getState();
					// State 0 opens WarningDetailActivity with state 0, state 1 opens
					// WarningDetialedActivity with no state extra, 2 and 4 only show a toast, and
					// any other state (such as 3) opens WarningDetailActivity with state 1.
					if(state==0){
						Intent intent = new Intent();
						intent.putExtra("sendId", sendId);
						intent.putExtra("shopId", sendDetails.getShopId());
						intent.putExtra("shopNo", sendDetails.getShopNo());
						intent.putExtra("state", 0);
						intent.setClass(getActivity(), WarningDetailActivity.class);
						startActivity(intent);
					}else if(state==1){
						//具体警情详情界面
						Intent intent = new Intent();
						intent.putExtra("sendId", sendId);
						intent.putExtra("shopNo", sendDetails.getShopNo());
						intent.putExtra("shopId", sendDetails.getShopId());
						intent.setClass(getActivity(), WarningDetialedActivity.class);
						startActivity(intent);
					}else if(state == 2){

						Toast.makeText(getActivity(), "该条警情已消警", Toast.LENGTH_SHORT).show();

					}else if(state==4){

						Toast.makeText(getActivity(), "该条警情是超时未处理的警情", Toast.LENGTH_SHORT).show();

					}else {
						Intent intent = new Intent();
						intent.putExtra("sendId", sendId);
						intent.putExtra("shopId", sendDetails.getShopId());
						intent.putExtra("shopNo", sendDetails.getShopNo());
						intent.putExtra("state", 1);
						intent.setClass(getActivity(), WarningDetailActivity.class);
						startActivity(intent);
					}

				}

			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i("------", "警情的界面的onstart");
		alarmList.clear();
		count = 1;
		// Runs every time the fragment starts, so returning from a detail screen reloads page 1 of
		// the tab last chosen.
		getWarningData(1, type);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i("------", "警情的界面的onResume");
		
	}

	@Override
	public void onClick(View v) {
		/**
		 * 需要展示所有任务、待处理任务、已处理任务
		 */
		noticeLL.setClickable(false);
		alarmLL.setClickable(false);
		warningLL.setClickable(false);
		switch (v.getId()) {
		case R.id.fg_message_ll_notice:
			pDialog.show();

			setClickble(0);
			lineBacground(0);

			alarmList.clear();
			count = 1;
			// type must be set before getWarningData, or onResponse would treat its own reply as
			// stale and drop it.
			type = "";
			getWarningData(1, "");
			break;

		case R.id.fg_message_ll_alarm:
			pDialog.show();

			setClickble(1);
			lineBacground(1);

			alarmList.clear();
			count = 1;
			type = "3";
			getWarningData(1, type);
			break;

		case R.id.fg_message_ll_warning:
			pDialog.show();

			setClickble(2);
			lineBacground(2);

			alarmList.clear();
			count = 1;
			type = "1";
			getWarningData(1, type);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 获取网上数据
	 * @param indesx 页码
	 * @param type 警情状态
	 */
	private void getWarningData(final int indesx,final String type) {
		// The request's filter and page are captured as final values, so a reply is matched to the
		// filter it was sent with, not to whatever filter is current when it arrives.
		StringRequest stringRequest = new StringRequest(Method.POST,
				"https://alarm-platform.example/company/alarmManage/queryAlarmSends.do", new Response.Listener<String>() {

					@Override
					public void onResponse(String string) {
						// A reply for a tab the user has since left is dropped.
						if (!type.equals(Fragment_warning.type)) {
							return;
						}
						if (progressBar_warning != null) { // 隐藏进度条
							progressBar_warning.setVisibility(View.GONE);
							pDialog.dismiss();
						}
						
						// Maps the reply's filter back to its tab index, keeping only that tab
						// unclickable.
						if ("1".equals(type)) {
							setClickble(2);
						} else if ("".equals(type)) {
							setClickble(0);
						} else {
							setClickble(1);
						}
						
						// Page 1 replaces the list; later pages are appended by parseJson.
						if (count == 1) {
							alarmList.clear();
						}
						parseJson(indesx,type,string);
					
						if (listView_warning != null) {
							// Even after a JSONException the adapter is refreshed and the pull
							// gesture is ended, so the spinner never stays stuck.
							alarmAdapter.notifyDataSetChanged();
							listView_warning.onRefreshComplete();// 下拉刷新
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Lowers the page only if this failed page is still the newest one; e.g.
						// count 3 and page 3 fails gives count 2, while a failed page 1 or an
						// older page leaves count alone.
						if (indesx > 1 && indesx == count) {
							count--;
						}
						if (progressBar_warning != null) {
							progressBar_warning.setVisibility(View.GONE);
							pDialog.dismiss();
						}
						if (listView_warning != null) { // 上拉加载
							listView_warning.onRefreshComplete();
						}
						// A failure re-enables all three tabs, including the selected one, so the
						// user can retry by tapping it.
						if (noticeLL != null) {
							noticeLL.setClickable(true);
						}
						if (alarmLL != null) {
							alarmLL.setClickable(true);
						}
						if (warningLL != null) {
							warningLL.setClickable(true);
						}

					}
				}) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Sends 10 rows per page, the current handler id, the filter and the 1-based page
				// number.
				map.put("handlerId", JxApplication.handerId + "");
				map.put("pageSize", 10 + "");
				map.put("state", type);
				map.put("pageIndex", indesx + "");
				return map;
			}

		};
//		设置超时
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 0f));
		JxApplication.mRequestQueue.add(stringRequest);
	}
	
	/**
	 * 解析服务器返回的json数据
	 */
	private void parseJson(int cont,String type,String response) {
		ToastAndTag.tagMessage("派警列表请求返回结果all：",response);
		try {
			JSONObject object = new JSONObject(response);
			// code 0 means success; any other code shows the server's "error" text as a toast and
			// leaves the list unchanged.
			if (object.getInt("code") == 0) { // 正确获取信息
				int allCount= object.optInt("allCount");
				// Example: waitCount 2 and doingCount 5 give waitAlarmCount 2, alarmCount 3 and a
				// visible banner; doingCount 0 hides the banner.
				alarmCount = waitAlarmCount = object.optInt("waitCount");
				doingCount  = object.optInt("doingCount");
				if(doingCount == 0){
					if (null!=linear_alarm_chuli) {
						linear_alarm_chuli.setVisibility(View.GONE);
					}
				}else {
					alarmCount ++;
					if (null!=linear_alarm_chuli) {
						linear_alarm_chuli.setVisibility(View.VISIBLE);
					}
				}
				int endCount= object.optInt("endCount");
				EventBusBean x_eventBusBean = new EventBusBean();
				// The event's show flag is false only when both waitCount and doingCount are zero;
				// alarmCount is sent either way.
				if (doingCount==0&&waitAlarmCount==0){//显示小红点不显示小红框
					x_eventBusBean.setShow(false);
					x_eventBusBean.setAlarmCount(alarmCount);
					EventBus.getDefault().post(x_eventBusBean);
				}else {//显示小红点显示小红框
					x_eventBusBean.setShow(true);
					x_eventBusBean.setAlarmCount(alarmCount);
					EventBus.getDefault().post(x_eventBusBean);
				}
				// Counts appear in parentheses, e.g. "(12)"; the null checks skip views that were
				// never bound.
				if (null!=warningAll) {
					warningAll.setText("("+allCount+")");
				}
				if (null!=warninging) {
					warninging.setText("("+waitAlarmCount+")");
				}
				if (null!=waringed) {
					waringed.setText("("+endCount+")");
				}
				// A missing or null "list" still updates the counts but adds no rows.
				if (!object.isNull("list")) {
					JSONArray array = object.getJSONArray("list");
					
					for (int i = 0; i < array.length(); i++) { // 遍历解析json数据
						AlarmDetails alarm = new AlarmDetails();
						JSONObject o = array.getJSONObject(i);
						alarm.setAlarmStyle(o.optString("alarmStyle"));
						int state = o.optInt("state");											
						alarm.setState(state);
						alarm.setShopId(o.optInt("shopId"));
						alarm.setAlarmSendId(o.optString("alarmSendId"));
						alarm.setCreateDate(o.optLong("createDate"));
						alarm.setShopAddress(o.optString("shopAddress"));
						alarm.setShopName(o.optString("shopName"));
						alarm.setShopNo(o.optString("shopNo"));
						alarm.setSendResson(o.optString("sendReason"));
						alarm.setAlarmCount(o.optString("alarmCount"));
						alarm.setIsTurn(o.optInt("isTurn"));//0:代表没有流转，1：代表流转
						alarm.setReturnReason(o.optString("turnReason"));//流转的理由
						String alarmSendId = o.optString("alarmSendId");
						String shopNo = o.optString("shopNo");
						alarm.setAlarmSendId(alarmSendId);
						alarm.setShopNo(shopNo);
						if (alarmList != null) {
							// State-0 rows go to the front, the rest are appended; e.g. items
							// A(0), B(1), C(0) give [C, A, B], and on a later page state-0 rows go
							// in front of the earlier pages' rows too.
							if (state == 0) {
								alarmList.add(0, alarm);
								if (null!=linear_alarm_chuli) {
									linear_alarm_chuli.setVisibility(View.VISIBLE);
									// Each state-0 row overwrites the saved ids, so the last one
									// in the array is what the banner opens; nothing is saved
									// while the banner view is null.
									editor.putBoolean("hasAlarmtodo", true);
									editor.putString("alarmSendId", alarmSendId);
									editor.putString("shopNo", shopNo);
									editor.putInt("shopId", o.optInt("shopId"));
									editor.commit();
								}
							} else {
								alarmList.add(alarm);
							}
						}
					}
				}
			} else { // 获取信息失败
				object.optInt("code");
				Toast.makeText(getActivity(), object.optString("error"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			// A malformed reply is only logged; counts or rows parsed before the error remain.
			e.printStackTrace();
		}
	}
	
	/**
	 * 需要显示全部警情数量、待处理警情数量、已处理警情数量的那三个控件
	 */
	private TextView noticeLine,alarmLine;
	private TextView warningAll, warninging, waringed;
	private ProgressBar progressBar_warning;

	/**
	 * Makes every tab clickable except the selected index; it returns early if the view is not
	 * built, and any other index leaves the tabs as they are.
	 */
	private void setClickble(int type) {
		if (noticeLL == null || alarmLL == null || warningLL == null) {
			return;
		}
		switch (type) {
		case 0:
			noticeLL.setClickable(false);
			alarmLL.setClickable(true);
			warningLL.setClickable(true);
			break;
		case 1:
			noticeLL.setClickable(true);
			alarmLL.setClickable(false);
			warningLL.setClickable(true);
			break;
		case 2:
			noticeLL.setClickable(true);
			alarmLL.setClickable(true);
			warningLL.setClickable(false);
			break;
		}
	}

}
