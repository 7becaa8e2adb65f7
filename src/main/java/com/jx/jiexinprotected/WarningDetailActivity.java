/*
 * Shows one alarm dispatch, identified by the "sendId" extra, and lets the user act on it.
 * onCreate reads the intent extras and builds the views, whose layout depends on the incoming
 * state. initData then queues two Volley requests: the details, which passJSON parses into fields,
 * the contact list and the related-alarm list, and the zone image link, which pic_token may swap
 * for a download URL. Button handlers in initViews and click1 read those shared fields, so they
 * act on whatever has arrived so far. A receiver for BROADCAST_ACTION_D appends related alarms,
 * and an AlarmZhuanPai event closes the screen; onDestroy unregisters both.
 */
package com.jx.jiexinprotected;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.jx.adapter.LeaderAdapter;
import com.jx.adapter.LeaderAdapter.ViewHolder;
import com.jx.adapter.WarningConnectAdapter;
import com.jx.bean.AlarmZhuanPai;
import com.jx.bean.Leader;
import com.jx.bean.WarningConnect;
import com.jx.custmer.TouchImageView;
import com.jx.fragment.Fragment_warning;
import com.jx.jxapplication.JxApplication;
import com.jx.tool.AppVersion;
import com.jx.tool.URLs;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报警详情
 */
public class WarningDetailActivity extends JXBaseActivity {
	private LayoutInflater inflater;
	/**
	 * The "Login" preferences file; initViews reads and writes the isString and alarmSendId keys
	 * in it.
	 */
	private SharedPreferences m_shated;
	private View popupView;
	/**
	 * Contacts popup built once in onCreate and reused by both contact handlers; its grid gets a
	 * fresh LeaderAdapter on every open.
	 */
	private PopupWindow pop;
	private ImageView button_warningdetail_video,button_warningdetail_wuaochuli;
	private TextView textView_warning_detail_zhuanpai;
	private LinearLayout lin_button_warningdetail_video,lin_button_warningdetail_telephone,warning_detail_zhuanpai,
	lin_button_warningdetail_wuaochuli,lin_button_warningdetail_gotosite,
	lin_button_warningdetail_alarmhistory,lin_button_warningdetail_fanqu;
	private ProgressDialog dialog;
	private TextView textView_warningdetail_video, warning_detail_hander ;
	private GridView mGridView_popupwind;//联系电话gridview
	private TextView textView_warning_detail_bossName,textView_warning_detail_bossPhone,textView_warning_detail_warningaddress,
	textView_warning_detail_fanquname,textView_warningdetail_shopname;
	/**
	 * Filled by passJSON with the boss first, when present, then each "accounts" entry; the
	 * contact popup will not open while this is empty.
	 */
	private List<Leader> listLeader = new ArrayList<Leader>();
	/**
	 * Related alarms, appended to by both passJSON and the receiver; the WarningConnectAdapter
	 * wraps this same list, so entries appended later show up after notifyDataSetChanged.
	 */
	private List<WarningConnect> list_warning_connect=new ArrayList<WarningConnect>();
	/**
	 * Static, so it holds whichever list view the most recent instance's initViews found.
	 */
	private static ListView listView_connectWarning;
	/**
	 * haveVideo stays -1 until a successful detail parse and is 0 when the shop has no video
	 * device; state comes from the intent, where 0 shows the processing buttons and any other
	 * value, including the -1 default, shows the accept button.
	 */
	private int haveVideo=-1, state=-1;
	/**
	 * Null until passJSON runs; passJSON sets each one from a string field, with an empty or
	 * "null" value becoming 0.0.
	 */
	private Double longtitude, latitude;
	private Button alarm_doit;
	private WarningConnectAdapter wAdapter;
	private LinearLayout linear_warning_connect,linear_warningdeatil_button;
	private Intent m_intent;
	/*
	 * 是否请求到数据
	 */
	private boolean isRequestSucce=false;
	/**
	 * Taken from the details response; this differs from shopIdd, which comes from the intent and
	 * is only used for the zone image query.
	 */
	public static int shopId;
	/** 警情id、防区图链接 */
	private String sendId, pic_path;
	private int shopIdd;//查询防区图需要的店铺id
	/**
	 * An empty or "null" value is stored as the text "null" before it is passed to
	 * LocalHandleActivity.
	 */
	private String shopNfc;
	public final static String BROADCAST_ACTION_D = "com.jx.protected_Detail" ;
	/**
	 * Static and replaced on every onCreate; onDestroy unregisters whatever it holds at that
	 * moment.
	 */
	public static MainBroadCast_D m_broadcast;

	public class MainBroadCast_D extends BroadcastReceiver {
		MainBroadCast_D() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Fetches the details of the alarm named in the broadcast and keeps only its "list"
			// entries; the other detail fields are ignored here.
			final String alarmSendId=intent.getStringExtra("alarmSendId");
			Log.i("------>", "警情的界面添加关联的警情");
			StringRequest warningRequest = new StringRequest(
					Request.Method.POST,
					"https://alarm-service.example/company/alarmManage/queryAlarmSendDetails.do",
					new Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.i("------>", "处理中的详情-------------------"+response);
							try {
								JSONObject object1 = new JSONObject(response);
								JSONObject object = object1.getJSONObject("details");
								if(!(object.isNull("list"))){
									JSONArray arrylist = object.getJSONArray("list");
									for(int i=0;i<arrylist.length();i++){
										WarningConnect wConnect=new WarningConnect();
										JSONObject obj=arrylist.getJSONObject(i);
										String alarmStyle=obj.optString("alarmStyle");
										String time_conncet=obj.optString("time");
										Log.i("------>", "time"+time_conncet);
										String protectedName=obj.optString("protectedName");
										// Android's optString returns the text "null" for a JSON
										// null, so the three checks map null style, name and time
										// to " ", "" and "0".
										if("null".equals(alarmStyle)){
											wConnect.setAlarmStyle(" ");
										}else{
											wConnect.setAlarmStyle(alarmStyle);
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
										if(list_warning_connect!=null){
											list_warning_connect.add(wConnect);
										}
									}
								}
								// wAdapter is assigned only in the detail response of initData; before
								// it, the entries wait in the list that adapter is built from.
								if(wAdapter!=null){
									wAdapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new ErrorListener() {
						// Failures are dropped without telling the user.
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}) {
				// Volley sends this map as the form-encoded POST body.
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("alarmSendId", alarmSendId);
					return map;
				}
			};
			// Goes on the application-wide queue; Volley delivers the response on the main thread,
			// so the adapter can be touched from the listener.
			JxApplication.mRequestQueue.add(warningRequest);
		}
	}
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

		AppVersion.window_touming(WarningDetailActivity.this);
		setContentView(R.layout.activity_warning_detail);
		JxApplication.addActivity(this);
		inflater = LayoutInflater.from(WarningDetailActivity.this);
		// Must be set before initViews, which reads and writes these preferences.
		m_shated = getSharedPreferences("Login", Context.MODE_PRIVATE);
		popupView = inflater.inflate(R.layout.warningdetail_call, null);
		// Fixed height of 800 pixels; the true flag makes the popup focusable.
		pop = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, 800, true);
		pop.setAnimationStyle(R.style.popwin_anim_style);
		mGridView_popupwind = (GridView) popupView//联系电话的gridview
				.findViewById(R.id.listView_popupwind);
		pop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		pop.setOutsideTouchable(false);
		m_intent = getIntent();
		sendId = m_intent.getStringExtra("sendId");
		// Records the displayed alarm id application-wide; onDestroy resets it to null.
		JxApplication.shownWarningSendId = sendId;
		shopIdd = m_intent.getIntExtra("shopId", 0);
		state = m_intent.getIntExtra("state", -1);
		// initViews reads state and m_intent, and initData reads sendId and shopIdd, so the extras
		// are read first; the views also exist before any response can arrive.
		initViews();
		initData();

		m_broadcast = new MainBroadCast_D();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_ACTION_D);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// On Android 13 and later the receiver is registered as not exported, so only
			// broadcasts sent from this app reach it.
			registerReceiver(m_broadcast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(m_broadcast, intentFilter);
		}

		// Lets onEventMainThread receive AlarmZhuanPai events; the matching unregister is in
		// onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 防区弹框
	 * 
	 * @param view
	 */
	private void initPopup_fangqutu(View view) {

		View popupView = LayoutInflater.from(WarningDetailActivity.this)
				.inflate(R.layout.popupwindow_fanqutu, null);
		// A new full-screen popup is built on every call; tapping the image dismisses it.
		final PopupWindow pop = new PopupWindow(popupView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		pop.setAnimationStyle(R.style.popwin_anim_style);
		pop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		TouchImageView img = (TouchImageView) popupView
				.findViewById(R.id.imageView_fangqutu);
		final ProgressBar pro = (ProgressBar) popupView
				.findViewById(R.id.progressBar_fangqutu);
		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		// Loads pic_path, which is the raw imageUrl until pic_token replaces it; the progress bar
		// is hidden only once the image is ready.
		Glide.with(this).load(pic_path)
				.animate(R.anim.item_alpha_in)
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(
						new GlideDrawableImageViewTarget(img) {
							@Override
							public void onResourceReady(GlideDrawable resource,
									GlideAnimation<? super GlideDrawable> animation) {
								super.onResourceReady(resource, animation);
								pro.setVisibility(View.GONE);
							}
						}
						);

		pop.setOutsideTouchable(false);
		pop.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	
	/**
	 * 初始化数据
	 */
	private void initData() {

		/** 报警详情 */
		StringRequest warningRequest = new StringRequest(
				Request.Method.POST,
				"https://alarm-service.example/company/alarmManage/queryAlarmSendDetails.do",
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("------>", "处理中的详情"+response);
						// passJSON runs before the adapter is created, so the list already holds
						// the parsed related alarms when it is attached.
						passJSON(response);
						// Makes both no-error buttons clickable as soon as any detail response
						// arrives, even one with a nonzero code; their handlers still check
						// isRequestSucce.
						button_warningdetail_wuaochuli.setClickable(true);
						lin_button_warningdetail_wuaochuli.setClickable(true);
						// A new adapter is built on every response, always over the same shared
						// list instance.
						wAdapter=new WarningConnectAdapter(list_warning_connect, WarningDetailActivity.this);
						listView_connectWarning.setAdapter(wAdapter);
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(WarningDetailActivity.this, "数据没有获取成功,请稍后", Toast.LENGTH_SHORT).show();
					}
				}) {
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("alarmSendId", sendId);
				return map;
			}
		};
		/** 防区图片 */
		StringRequest fanquRequest = new StringRequest(
				Request.Method.POST,
				"https://alarm-service.example" + URLs.fanqu,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							int code = obj.getInt("code");
							// With code 0 and an image object, pic_path first takes imageUrl and
							// pic_token may overwrite it later; a nonzero code or a null image
							// sets it to "". Any parse exception is swallowed and leaves pic_path
							// unchanged.
							if (code == 0) {
								if (obj.isNull("protectedImage")) {
									pic_path="";
								} else {
									JSONObject obj1 = obj
											.getJSONObject("protectedImage");
									pic_path = obj1
											.getString("imageUrl");
									pic_token(pic_path);
								}
							} else {
								pic_path="";
							}
						} catch (Exception e) {
						}

					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						
					}
				}) {
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// shopIdd defaults to 0 when the intent has no "shopId" extra.
				map.put("shopId", shopIdd + "");
				return map;
			}
		};
		// Both requests run concurrently and may complete in either order.
		JxApplication.mRequestQueue.add(warningRequest);
		JxApplication.mRequestQueue.add(fanquRequest);

	}

	/**
	 * 
	 * @param url
	 *            imageUrl参数
	 */
	private void pic_token(final String url) {
		StringRequest request = new StringRequest(Request.Method.POST,
				"https://alarm-service.example/web/cloudManage/getQiniuUrl.do",
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							String path = object.optString("downloadUrl");
							// optString gives "" for a missing key and "null" for a JSON null;
							// either leaves the raw imageUrl in pic_path.
							if(!"null".equals(path) && !"".equals(path)){
								pic_path=path;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("url", url);
				return map;
			}
		};
		JxApplication.mRequestQueue.add(request);
	}


	/** 处理紧急警情 */
	private void initData_tochuli() {

		// Posts state "0" for this alarm; on success the screen switches to the same layout
		// initViews shows for state 0.
		StringRequest warningRequest = new StringRequest(Request.Method.POST,"https://alarm-service.example/company/alarmManage/modifyAlarmSend.do",
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("------>", "将未处理的警情置为处理中的警情"+response);
						// Precondition: click1 assigns dialog before calling this method, since
						// both callbacks dismiss it.
						dialog.dismiss();
						try {
							JSONObject obj=new JSONObject(response);
							int code=obj.getInt("code");
							if (code == 0) {
								JxApplication.list_key.clear();
								linear_warningdeatil_button.setVisibility(View.VISIBLE);
								alarm_doit.setVisibility(View.GONE);
								textView_warningdetail_handletype.setText("处理中");
							}else{
								// The server's error text is shown as the toast.
								String error=obj.optString("error");
								Toast.makeText(WarningDetailActivity.this, error, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();	
						}

					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure only removes the spinner and shows no message.
						dialog.dismiss();
					}
				}) {
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("alarmSendId", sendId);
				map.put("state", "0");
				return map;
			}
		};
		// Timeout of 10000 ms per attempt, with Volley's default retry count and backoff
		// multiplier.
		warningRequest.setRetryPolicy(new DefaultRetryPolicy(
				10000,
		        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
		        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		JxApplication.mRequestQueue.add(warningRequest);
	}

	/**
	 * 解析警情详情
	 * 
	 * @param json
	 */
	private void passJSON(String json) {
		try {

			JSONObject object1 = new JSONObject(json);
			// Only code 0 is parsed; any other code leaves every field at its default and
			// isRequestSucce false.
			int code=object1.getInt("code");
			if(code == 0){
				isRequestSucce=true;//请求成功
				JSONObject object = object1.getJSONObject("details");
				int isTurn=object.optInt("isTurn");
				if(isTurn== 1){//是否转警（1为转警，0或默认为未转警，当转警的时候，显示转警原因）
					warning_detail_zhuanpai.setVisibility(View.VISIBLE);
					textView_warning_detail_zhuanpai.setText(object.optString("turnReason"));
				}else{
					warning_detail_zhuanpai.setVisibility(View.GONE);
				}
				// Read from the top level of the response, not from details; if the key is
				// missing, optInt gives 0, which counts as no video.
				haveVideo = object1.optInt("haveVideo");// 门店是否有视频设备(0表示视频不显示)
				// The icon is only ever switched on here and is never reset.
				if (haveVideo!=0) {
					button_warningdetail_video
							.setImageResource(R.mipmap.videocheck);
					textView_warningdetail_video.setTextColor(Color
							.parseColor("#323232"));
				}

				shopNfc = object.optString("shopNfc");
				if("null".equals(shopNfc) || "".equals(shopNfc)){
					shopNfc="null";
				}
				// The boss is added before the accounts, so it appears first in the contact grid.
				if (!(object.isNull("boss"))) {//老板
					Leader x_leader = new Leader();
					JSONObject obj_boss = object.optJSONObject("boss");
					String nickName = obj_boss.optString("nickName");
					String phone = obj_boss.optString("phone");
					if("null".equals(nickName)){
						nickName="";
					}
					if("null".equals(phone)){
						phone="";
					}
					textView_warning_detail_bossName.setText(nickName);
					textView_warning_detail_bossPhone.setText(phone);
					x_leader.setLeaderName(nickName);
					x_leader.setLeaderPhone(phone);
					listLeader.add(x_leader);
				} 
				textView_warningdetail_shopname.setText(object.optString("shopName"));
				textView_warning_detail_fanquname.setText(object
						.optString("areaName"));
				textView_warning_detail_warningaddress.setText(object
						.optString("shopAddress"));
				long warningTime = object.optLong("createDate");
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String	alarmStyle = object.optString("alarmStyle");
				shopId = object.optInt("shopId");
				String lLongtitude = object.optString("longitude");// 经度
				// For example, "120.15" gives 120.15, while "" or "null" gives 0.0.
				if (!"".equals(lLongtitude) && !"null".equals(lLongtitude)) {
					longtitude = Double.parseDouble(lLongtitude);
				} else {
					longtitude = 0.0;
				}

				String lLatitude = object.optString("latitude");// 纬度
				if (!"".equals(lLatitude) && !"null".equals(lLatitude)) {
					latitude = Double.parseDouble(lLatitude);
				} else {
					latitude = 0.0;
				}

				// Account names and phones are stored exactly as read, without the "null"
				// replacement used for the boss.
				JSONArray array = object.optJSONArray("accounts");
				if(array!=null){
					for(int i=0;i<array.length();i++){
						Leader leader=new Leader();
						JSONObject obj2=array.getJSONObject(i);
						String leaderName=obj2.optString("nickName");
						String leaderPhone=obj2.optString("phone");
						leader.setLeaderName(leaderName);
						leader.setLeaderPhone(leaderPhone);
						listLeader.add(leader);
					}
				}

				// The related-alarm section becomes visible only when "list" is present and not
				// null.
				if (!(object.isNull("list"))) {
					linear_warning_connect.setVisibility(View.VISIBLE);
					JSONArray arrylist = object.getJSONArray("list");
					for(int i=0;i<arrylist.length();i++){
						WarningConnect wConnect=new WarningConnect();
						JSONObject obj=arrylist.getJSONObject(i);
						String alarmStyle1=obj.optString("alarmStyle");
						String time_conncet=obj.optString("time");
						String protectedName=obj.optString("protectedName");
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
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private TextView textView_warningdetail_handletype;
	private void initViews() {
		textView_warning_detail_zhuanpai=(TextView) findViewById(R.id.textView_warning_detail_zhuanpai);
		warning_detail_zhuanpai=(LinearLayout) findViewById(R.id.warning_detail_zhuanpai);
		textView_warningdetail_video = (TextView) findViewById(R.id.textView_warningdetail_video);
		button_warningdetail_video = (ImageView) findViewById(R.id.button_warningdetail_video);//视频图标
		lin_button_warningdetail_video=(LinearLayout) findViewById(R.id.lin_button_warningdetail_video);
		lin_button_warningdetail_telephone=(LinearLayout) findViewById(R.id.lin_button_warningdetail_telephone);
		lin_button_warningdetail_wuaochuli=(LinearLayout) findViewById(R.id.lin_button_warningdetail_wuaochuli);
		//处理紧急警情
		button_warningdetail_wuaochuli=(ImageView) findViewById(R.id.button_warningdetail_wuaochuli);
		lin_button_warningdetail_gotosite=(LinearLayout) findViewById(R.id.lin_button_warningdetail_gotosite);
		lin_button_warningdetail_alarmhistory=(LinearLayout) findViewById(R.id.lin_button_warningdetail_alarmhistory);
		lin_button_warningdetail_fanqu=(LinearLayout) findViewById(R.id.lin_button_warningdetail_fanqu);
		textView_warning_detail_bossName=(TextView) findViewById(R.id.textView_warning_detail_bossName);
		textView_warning_detail_bossPhone=(TextView) findViewById(R.id.textView_warning_detail_bossPhone);
		linear_warningdeatil_button=(LinearLayout) findViewById(R.id.linear_warningdeatil_button);
		listView_connectWarning=(ListView) findViewById(R.id.listView_connectWarning);
		linear_warning_connect=(LinearLayout) findViewById(R.id.linear_warning_connect);
		textView_warningdetail_handletype=(TextView) findViewById(R.id.textView_warningdetail_handletype);
		alarm_doit=(Button) findViewById(R.id.alarm_doit);
		// state 0 shows the action buttons and "处理中" with the accept button hidden; any other
		// value shows the accept button and "未处理".
		if(state == 0){
			linear_warningdeatil_button.setVisibility(View.VISIBLE);
			alarm_doit.setVisibility(View.GONE);
			textView_warningdetail_handletype.setText("处理中");

		} else{
			linear_warningdeatil_button.setVisibility(View.GONE);
			alarm_doit.setVisibility(View.VISIBLE);
			textView_warningdetail_handletype.setText("未处理");
		}


		warning_detail_hander=(TextView) findViewById(R.id.warning_detail_hander);
		// A missing "shopNo" extra is concatenated as the text "null", giving "(null)".
		warning_detail_hander.setText("("+m_intent.getStringExtra("shopNo")+")");


		//显示实时警情地址
		textView_warning_detail_warningaddress=(TextView) findViewById(R.id.textView_warning_detail_warningaddress);
		// When isString is still unset, alarmSendId is cleared to ""; isString is then set to
		// true, so later visits leave alarmSendId alone.
		if(m_shated.getBoolean("isString", false)){

		}else{
			m_shated.edit().putString("alarmSendId", "").commit();
		}
		m_shated.edit().putBoolean("isString", true).commit();

		textView_warning_detail_fanquname=(TextView) findViewById(R.id.textView_warning_detail_fanquname);
		textView_warningdetail_shopname=(TextView) findViewById(R.id.textView_warningdetail_shopname);


		mGridView_popupwind.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String telephone;
				// The row tag must be the ViewHolder that LeaderAdapter attaches; name and phone
				// are read from its displayed text.
				ViewHolder vHolder = (ViewHolder) view.getTag();
				telephone = vHolder.textView_leaderPhone.getText()
						.toString();
				String personName = vHolder.textView_content_person
						.getText().toString();
				final Dialog dialog = new Dialog(
						WarningDetailActivity.this,
						R.style.Theme_AudioDialog_xunluo);
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view_gps = inflater.inflate(
						R.layout.shopdetail_call, null);
				Button button = (Button) view_gps
						.findViewById(R.id.angry_btn_call);
				TextView textView_Name = (TextView) view_gps
						.findViewById(R.id.textView_shopdetail_callName);
				TextView textView_phone = (TextView) view_gps
						.findViewById(R.id.textView_shopdetail_callPhone);
				textView_Name.setText(personName);
				textView_phone.setText(telephone);
				button.setText("拨打");
				dialog.setContentView(view_gps);
				final String phone = telephone;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Uri uri = Uri.parse("tel:" + phone);
						Intent it = new Intent();
						// ACTION_CALL dials immediately rather than opening the dialer, which
						// Android only allows with the CALL_PHONE permission.
						it.setAction(Intent.ACTION_CALL);
						it.setData(uri);
						startActivity(it);
					}
				});
				dialog.show();
			}
		});
		/**有防区图*/
		lin_button_warningdetail_fanqu.setOnClickListener(new OnClickListener() {
			@Override

			public void onClick(View view) {
				if(pic_path != null && !"".equals(pic_path))
					initPopup_fangqutu(view);
				else{
					Toast.makeText(WarningDetailActivity.this, "该店铺暂未添加防区图", Toast.LENGTH_SHORT).show();
				}
			}
		});

		/***视频设备*/
		lin_button_warningdetail_video.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Opens the video screen only after details have arrived with a nonzero haveVideo;
				// shopId is widened to long for the extra.
				if(haveVideo!=0&&haveVideo!=-1){
					Intent intent=new Intent();
					long shopID=(long)shopId;
					intent.setClass(WarningDetailActivity.this, VideoActivity.class);
					intent.putExtra("shopId", shopID);
					intent.putExtra("alarmId", sendId);
					startActivity(intent);
				}else{
					Toast.makeText(WarningDetailActivity.this, "该店铺暂未添加视频设备", Toast.LENGTH_SHORT).show();
				}
			}
		});

		/***联系人*/
		lin_button_warningdetail_telephone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The adapter and the cancel listener are set again on every click, so the grid
				// shows listLeader as it is at that moment.
				LeaderAdapter adapter = new LeaderAdapter(
						listLeader,WarningDetailActivity.this);
				mGridView_popupwind.setAdapter(adapter);
				ImageView popupwindow_call_cancel = (ImageView) popupView
						.findViewById(R.id.popupwindow_call_cancel);
				popupwindow_call_cancel
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						pop.dismiss();
					}
				});
				// Works as a toggle: a second press closes the popup, and the empty check applies
				// only when opening it.
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					if (listLeader.size() == 0) {
						Toast.makeText(WarningDetailActivity.this, "没有联系人哦",
								Toast.LENGTH_SHORT).show();
					} else {
						pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
					}
				}
			}
		});
		/***无误处理*/
		lin_button_warningdetail_wuaochuli.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Requires a successfully parsed detail response; starts LocalHandleActivity and
				// closes this screen, passing shopId as an int, whereas the video and history
				// screens get a long.
				if(isRequestSucce){
					JxApplication.list_key.clear();
					Intent intent=new Intent();
					intent.setClass(WarningDetailActivity.this, LocalHandleActivity.class);
					intent.putExtra("latitude", latitude);
					intent.putExtra("longitude", longtitude);
					intent.putExtra("shopId", shopId);
					intent.putExtra("shopNfc", shopNfc);
					startActivity(intent);
					WarningDetailActivity.this.finish();
				}else{
					Toast.makeText(WarningDetailActivity.this, "数据没有获取成功,请稍后", Toast.LENGTH_SHORT).show();
				}
			}
		});
		///前往现场
		lin_button_warningdetail_gotosite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent=new Intent();
				// Uses the text currently displayed, so before the details arrive these are
				// whatever the layout shows.
				String shopN=""+textView_warningdetail_shopname.getText();
				String shopA=""+textView_warning_detail_warningaddress.getText();
				intent.setClass(WarningDetailActivity.this, BaseActivity.class);
				intent.putExtra("shopName", shopN);
				intent.putExtra("shopAddress", shopA);
				intent.putExtra("longitude", longtitude);
				intent.putExtra("latitude", latitude);
				startActivity(intent);
			}
		});
		/**报警历史*/
		lin_button_warningdetail_alarmhistory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// shopId is 0 until the details response has been parsed.
				long shopID=(long)shopId;
				Intent intent=new Intent();
				intent.setClass(WarningDetailActivity.this, AlarmHistoryActivity.class);
				intent.putExtra("shopId", shopID);
				startActivity(intent);
			}
		});

	}

	/*** 报警详情的点击事件*/
	public void click1(View view) {
		Intent intent = new Intent();
		long shopID=(long)shopId;
		// Dispatches on the clicked view's id, with the same actions as the listeners set in
		// initViews.
		switch (view.getId()) {
		case R.id.alarm_doit:
			// A count of 0 submits at once; any other value first asks the user to confirm
			// switching the alarm that is in progress.
			int doingCount=Fragment_warning.doingCount;
			if(doingCount == 0){//处理中的警情为空
				// Must be assigned before initData_tochuli, whose callbacks dismiss it.
				dialog = new ProgressDialog(WarningDetailActivity.this);
				dialog.setMessage("提交中，请稍后");
				dialog.setCancelable(false);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.show();
				initData_tochuli();
			} else{//处理中的警情不为空，提示
				final Dialog dialog_d = new Dialog(WarningDetailActivity.this,
						R.style.Theme_AudioDialog_xunluo);
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view_gps = inflater.inflate(R.layout.gps_dialog, null);
				Button button = (Button) view_gps
						.findViewById(R.id.angry_btn_oppen_gps);
				TextView textView = (TextView) view_gps
						.findViewById(R.id.textView_oppen_gps);
				textView.setText("您有一条警情正在处理，要切换警情吗？");
				button.setText("确定");
				dialog_d.setContentView(view_gps);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog_d.dismiss();
						dialog = new ProgressDialog(WarningDetailActivity.this);
						dialog.setCancelable(false);
						dialog.setMessage("提交中，请稍后");
						dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						dialog.show();
						initData_tochuli();
					}
				});
				dialog_d.show();
			}
			break;

		case R.id.button_warningdetail_video:// 视频管理
			if(haveVideo!=0&&haveVideo!=-1){
				intent.setClass(WarningDetailActivity.this, VideoActivity.class);
				intent.putExtra("shopId", shopID);
				intent.putExtra("alarmId", sendId);
				startActivity(intent);
			}else{
				Toast.makeText(WarningDetailActivity.this, "该店铺暂未添加视频设备", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.button_warningdetail_telephone:// 联系人
			LeaderAdapter adapter = new LeaderAdapter(
					listLeader,WarningDetailActivity.this);
			mGridView_popupwind.setAdapter(adapter);
			ImageView popupwindow_call_cancel = (ImageView) popupView
					.findViewById(R.id.popupwindow_call_cancel);
			popupwindow_call_cancel
			.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pop.dismiss();
					// Unlike the cancel handler in initViews, this one also restores the window
					// alpha to 1.0.
					LayoutParams params = getWindow().getAttributes();
					params.alpha = 1.0f;
					getWindow().setAttributes(params);
				}
			});
			if (pop.isShowing()) {
				pop.dismiss();
			} else {
				if (listLeader.size() == 0) {
					Toast.makeText(WarningDetailActivity.this, "没有联系人哦",
							Toast.LENGTH_SHORT).show();
				} else {
					pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
				}
			}
			break;
		case R.id.button_warningdetail_wuaochuli://无误处理;
			// Same rule as the initViews handler: acts only after a parsed detail response, then
			// closes this screen.
			if(isRequestSucce){
				JxApplication.list_key.clear();
				intent.setClass(WarningDetailActivity.this, LocalHandleActivity.class);
				intent.putExtra("latitude", latitude);
				intent.putExtra("longitude", longtitude);
				intent.putExtra("shopId", shopId);
				intent.putExtra("shopNfc", shopNfc);
				startActivity(intent);
				WarningDetailActivity.this.finish();
			}else{
				Toast.makeText(WarningDetailActivity.this, "数据没有获取成功,请稍后", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.button_warningdetail_gotosite: // 前往现场
			intent.setClass(WarningDetailActivity.this, BaseActivity.class);
			intent.putExtra("longitude", longtitude);
			intent.putExtra("latitude", latitude);
			String shopN=""+textView_warningdetail_shopname.getText();
			String shopA=""+textView_warning_detail_warningaddress.getText();
			intent.setClass(WarningDetailActivity.this, BaseActivity.class);
			intent.putExtra("shopName", shopN);
			intent.putExtra("shopAddress", shopA);
			startActivity(intent);
			break;
		case R.id.button_warningdetail_alarmhistory:// 报警历史
			intent.setClass(WarningDetailActivity.this, AlarmHistoryActivity.class);
			intent.putExtra("shopId", shopID);
			startActivity(intent);
			break;
		case R.id.button_warningdetail_fanqu:// 防区图
			// Null before the zone response and "" when no image exists; either case shows the
			// toast.
			if(pic_path != null && !"".equals(pic_path))
				initPopup_fangqutu(view);
			else{
				Toast.makeText(WarningDetailActivity.this, "该店铺暂未添加防区图", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1101) {
			if (resultCode == 1102) {
				ArrayList<String> list = data
						.getStringArrayListExtra("picturePath");
			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/***返回键*/
	public void click(View v) {
		// Back button handler.
		finish();
	}

	
	/**
	 * 转警：从首页关闭报警详情
	 */
	public void onEventMainThread(AlarmZhuanPai aAlarm){
		// Called on the main thread, following EventBus's onEventMainThread naming convention.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared alarm id first; the receiver and the EventBus registration from
		// onCreate are then removed.
		JxApplication.shownWarningSendId = null;
		unregisterReceiver(m_broadcast);
		EventBus.getDefault().unregister(this);
	}

}
