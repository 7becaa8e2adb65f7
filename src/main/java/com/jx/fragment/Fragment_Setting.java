/*
 * Settings screen fragment that shows the stored phone number and employee name from the "Login"
 * preferences and wires rows that open change-password, version-check and about screens. The exit
 * and cancel rows each open a confirmation dialog; on confirmation the app first calls
 * JxApplication.upDate_gps, and only inside its callback tears down the WebSocketService state,
 * queues a logout POST and ends the process, with cancel also starting LoginActivity. initViews
 * must run before the listeners are attached in onCreateView because it is what assigns the row
 * fields.
 */
package com.jx.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jx.jiexinprotected.AboveWeActivity;
import com.jx.jiexinprotected.ChangePasswordActivity;
import com.jx.jiexinprotected.LoginActivity;
import com.jx.jiexinprotected.R;
import com.jx.jiexinprotected.VersionActivity;
import com.jx.jxapplication.JxApplication;
import com.jx.jxapplication.JxApplication.UpGpsListener;
import com.jx.service.WebSocketService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置页面
 * 
 */
public class Fragment_Setting extends Fragment {
	
	private TextView textView=null;
	private TextView textView_employee_telephone;
	private TextView textView_employeeName;
	private int version;
	//登录信息
	private SharedPreferences share;
	private LinearLayout linear,linear_above;
	private TextView textView_change,textView_version;
	/**
	 * Editor over the Login preferences, created in onCreateView and used by the exit confirmation
	 * to clear the isFirst flag.
	 */
	private SharedPreferences.Editor editor;
	//退出登录
	private LinearLayout linear_exit;
	private LinearLayout linear_cancel,linear_gai,linear_jiance;
	private long count = 0;
	
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	  // The preferences and editor are set up before any click handler can fire, since the exit
	  // handler writes through editor.
	  share=getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE);
	  editor = share.edit();
	  View view=inflater.inflate(R.layout.fragment_setting, container,false);
	  initViews(view);
	  linear_gai.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(getActivity(),ChangePasswordActivity.class);
			// Reads the phone number at click time, so the change-password screen gets the current
			// stored value, or an empty string if none is saved.
			SharedPreferences share=getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE);
			String name=share.getString("telephone", "");
			intent.putExtra("userName", name);
			startActivity(intent);
		}
	});
	  linear_jiance.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			intent.setClass(getActivity(), VersionActivity.class);
			startActivity(intent);
			
		}
	});
	  
	  //退出登录功能
	  linear_exit.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			  // Reuses the gps_dialog layout as a yes/no dialog by overwriting its text and button
			  // label.
			  final Dialog dialog = new Dialog(getActivity(), R.style.Theme_AudioDialog_xunluo);
              LayoutInflater inflater = (LayoutInflater) getActivity()
                      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
              
              View view_gps = inflater.inflate(R.layout.gps_dialog, null);
              final Button button=(Button)view_gps.findViewById(R.id.angry_btn_oppen_gps);
              TextView textView=(TextView)view_gps.findViewById(R.id.textView_oppen_gps);
              textView.setText("确定要退出吗？");
              button.setText("确定");
              dialog.setContentView(view_gps);
              button.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
					// commit writes synchronously, so isFirst is false in storage before the GPS
					// upload and shutdown begin.
					editor.putBoolean("isFirst", false).commit();
					JxApplication.upDate_gps(new UpGpsListener(){
						@Override
						public void onUpGpsListener(boolean issucess) {
							toStopService();
				            toLogout();
				            JxApplication.exitProgress();
						}
						
					});
				}
    		  });
              dialog.show();
		}
	});
	  
	  //注销功能
	  linear_cancel.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {

			  final Dialog dialog = new Dialog(getActivity(), R.style.Theme_AudioDialog_xunluo);
              LayoutInflater inflater = (LayoutInflater) getActivity()
                      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
              View view_gps = inflater.inflate(R.layout.gps_dialog, null);
              final Button button=(Button)view_gps.findViewById(R.id.angry_btn_oppen_gps);
              TextView textView=(TextView)view_gps.findViewById(R.id.textView_oppen_gps);
              textView.setText("确定要注销吗？");
              button.setText("确定");
              dialog.setContentView(view_gps);
              button.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
					// Unlike exit, this path leaves the isFirst flag untouched.
					JxApplication.upDate_gps(new UpGpsListener() {
						
						@Override
						public void onUpGpsListener(boolean isSucess) {
							// Queues the logout request before stopping the service, and starts
							// LoginActivity only after exitProgress returns.
							toLogout();
							Intent intent=new Intent();
							intent.setClass(getActivity(), LoginActivity.class);
							toStopService();
							JxApplication.exitProgress();
							startActivity(intent);
						}
					});
					
				}
    		  });
              dialog.show();
		}
	});
		return view;
	}
	
	
	/**
	 * Looks up the screen's views and fills the phone and name labels from the Login preferences,
	 * showing empty text when either key is missing; it also attaches the about-us click handler.
	 */
	private void initViews(View view) {
		textView_employee_telephone=(TextView)view.findViewById(R.id.textView_employee_telephone);
		SharedPreferences share = getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE);
		String telephone=share.getString("telephone", "");
		textView_employee_telephone.setText(telephone);
		textView_employeeName=(TextView)view.findViewById(R.id.textView_employeeName);
		String employeeName = share.getString("employeeName", "");
		textView_employeeName.setText(employeeName);
		linear=(LinearLayout)view.findViewById(R.id.liear_fragment_personal);
		linear_above=(LinearLayout)view.findViewById(R.id.linear_above);
		textView_change=(TextView)view.findViewById(R.id.fragment_personal_change);
		textView_version=(TextView)view.findViewById(R.id.framgent_personal_version);
		linear_exit=(LinearLayout)view.findViewById(R.id.fragment_personal_exit);
		linear_cancel=(LinearLayout)view.findViewById(R.id.fragment_linear_cancel);
		linear_gai=(LinearLayout)view.findViewById(R.id.linear_changepassword);
		linear_jiance=(LinearLayout)view.findViewById(R.id.linear_jiance);
		linear_above.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(getActivity(),AboveWeActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Returns a fresh fragment on every call, with no arguments bundle.
	 */
	public static Fragment_Setting getInstence(){
		return new Fragment_Setting();
	}
	
	
	/**
	 * HTTP实现注销
	 */
	private void toLogout() {
		// Posts a logout form to the account endpoint with the parameters from getParams; the
		// response JSON is parsed only to read code, whose value is discarded, a malformed body is
		// printed as a stack trace, and network errors go to the empty error listener.
		StringRequest logoutRequest = new StringRequest(Request.Method.POST, "https://api.example/account/accountManager/logout.do", new Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.i("------>","注销的结果"+response);
				try {
					JSONObject jsonObject=new JSONObject(response);
					jsonObject.getInt("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}

		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map=new HashMap<String, String>();
				map.put("type", "2");
				map.put("deviceType", "0");	
				map.put("appType", "2");
				return map;
			}
			
		};
		// The request runs asynchronously on the shared application queue, so toLogout returns
		// before the server replies.
		JxApplication.mRequestQueue.add(logoutRequest);
	}
	/**
	 * Closes the static socket, cancels its timer, stops and releases the sound pool, then stops
	 * WebSocketService; each static is null-checked, so calling this when the service never
	 * started is tolerated.
	 */
	private void toStopService() {
		if(WebSocketService.x_webSocket!=null){
			WebSocketService.x_webSocket.close();
		}
		if(WebSocketService.timer_socket!=null){
			WebSocketService.timer_socket.cancel();
		}
    	if(WebSocketService.sPool!= null){
    		JxApplication.isPlay_soundPool=false;
    		WebSocketService.sPool.stop(WebSocketService.sounPoolId);
    		WebSocketService.sPool.release();
    		// Nulling sPool after release makes a second call skip the stop and release instead of
    		// touching a released pool.
    		WebSocketService.sPool = null;
    	}
    	
    	Intent intent=new Intent();
		intent.setClass(getActivity(), WebSocketService.class);
		// Requires the fragment to still be attached, because getActivity() is dereferenced to
		// stop the service.
		getActivity().stopService(intent);
	}

}
