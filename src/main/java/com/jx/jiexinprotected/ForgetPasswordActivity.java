/*
 * Resets a forgotten password in two phases. Tapping the code button starts a 180-second countdown
 * on btnCheck and posts a request for a URL. A reply with code 0 makes requestCode post the phone
 * number and a token from getpassword to that URL. Tapping commit reads all four fields, checks
 * them locally and posts the phone, the code and the hashed new password; code 0 opens
 * LoginActivity and closes this screen, while code -1 shows the server's error text. The fields
 * phoneNum, checkNum and passWordMD5 are shared between the click handlers and the getParams
 * methods, which read them when Volley builds each request body.
 */
package com.jx.jiexinprotected;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jx.jxapplication.JxApplication;
import com.jx.tool.AESUtils;
import com.jx.tool.AppVersion;
import com.jx.tool.CheckMobile;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends JXBaseActivity{
	private EditText tvPhoneNum;
	private EditText tvCheckNum;
	private EditText tvPassword;
	private EditText tvPasswordConfrim;
	private Button btnCommit;
	private TextView btnCheck;
	private String phoneNum;
	private String checkNum;
	private String password;
	private String passwordConfrim;
	private String passWordMD5;
	private TimeCount time;
	/**
	 * Shared by every call of getpassword to draw the two random parts of the token.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppVersion. window_touming(this);
		 setContentView(R.layout.activity_forget_password);
		 JxApplication.addActivity(this);
		 // One timer is reused for every code request: 180000 ms in total with a tick every 1000
		 // ms, so the label counts 180, 179 and so on. It is created here so onDestroy can cancel
		 // it.
		 time=new TimeCount(180000, 1000);
		 findView();
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending ticks so onTick and onFinish no longer touch the views of a destroyed
		// screen.
		time.cancel();
	}


	private void findView() {
		tvPhoneNum=(EditText) findViewById(R.id.phoneNum);
		tvCheckNum=(EditText) findViewById(R.id.checkNum);
		tvPassword=(EditText) findViewById(R.id.password);
		// Only the code field gets a listener; the other fields are read only when commit runs.
		tvCheckNum.addTextChangedListener(tWather);
		
		tvPasswordConfrim=(EditText) findViewById(R.id.passwordConfirm);
		btnCheck=(TextView) findViewById(R.id.check);
		btnCommit=(Button) findViewById(R.id.commit);
	}
	//点击获取验证码，开始180秒倒计时并请求发送验证码
	public void getCheckCode(View v){
		   phoneNum = tvPhoneNum.getText().toString().trim();
		   if (TextUtils.isEmpty(phoneNum)) {
			Toast.makeText(this, "手机号码不能为空!", Toast.LENGTH_LONG).show();
		   }else{
        //倒计时开始
         time.start(); 
         // The code is sent in two steps. First a request fetches a URL, and only a reply with
         // code 0 leads to requestCode. The countdown starts regardless of either reply, and ends
         // early when either request fails.
         requestGetCodeUrl(); 
		   }
	}
	//验证码输入满4位时切换提交按钮背景
	TextWatcher tWather=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The field is read back instead of using s. Any text that trims to exactly 4
			// characters, e.g. "1234", gives the active background, while 3 or 5 characters give
			// the other one. Only the background changes, and commit does not check this length.
			if (ForgetPasswordActivity.this.tvCheckNum.getText().toString().trim().length()==4) {
				btnCommit.setBackgroundResource(R.drawable.button_main);
			}else{
				btnCommit.setBackgroundResource(R.drawable.button_main_forget);
			}
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	};
	/**
	 * Drives the label of btnCheck: onTick writes the whole seconds left and onFinish restores the
	 * retry text. The error listeners also call onFinish directly to end a countdown early, after
	 * cancel has stopped the real ticks.
	 */
	class TimeCount extends CountDownTimer {   
		public TimeCount(long millisInFuture, long countDownInterval) {   
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔   
		}   
		@Override   
		public void onFinish() {//计时完毕时触发   
			btnCheck.setText("重新验证");   
			btnCheck.setClickable(true);   
		}   
		@Override   
		public void onTick(long millisUntilFinished){//计时过程显示   
			// Clicks are blocked on every tick and allowed again only in onFinish, so a new code
			// cannot be requested during the 180 seconds unless a request for it fails.
			btnCheck.setClickable(false);   
			// Integer division drops the fraction, so 179999 ms left shows as "179秒".
			btnCheck.setText(millisUntilFinished /1000+"秒");   
		}   
	}  
	private void requestGetCodeUrl() {
		// Posts with no parameters, and only the reply matters. optInt gives 0 when "code" is
		// missing, so such a reply is handled like success. A reply that is not JSON is swallowed
		// by the catch, and the countdown keeps running.
		StringRequest sRequest=new StringRequest(Request.Method.POST, "https://api.example/account/accountManager/getCodeUrl.json", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("---code----", response);
				try {
					JSONObject object=new JSONObject(response);
					int code=object.optInt("code");
					if (code==0) {
						String url=object.optString("url");
						requestCode(url);
					}
				} catch (Exception e) {
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// No code was sent: the countdown ends now so a new one can be asked for.
				time.cancel();
				// Calling onFinish by hand resets the label and re-enables the button at once;
				// cancel alone would leave the button disabled, still showing the last second
				// count.
				time.onFinish();
				Toast.makeText(ForgetPasswordActivity.this, "获取验证码失败!", Toast.LENGTH_SHORT).show();
			}
		});
		JxApplication.mRequestQueue.add(sRequest);
	
	}

	private void requestCode(String url) {
		 // The url from the first reply is joined directly after the host, so it must be a path
		 // beginning with a slash for the address to be well formed.
		 StringRequest sRequest=new StringRequest(Request.Method.POST, "https://api.example"+url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				 // The reply is only logged; on success the countdown keeps going and the user
				 // gets no further message.
				 Log.i("---code----", response);
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				 time.cancel();
				 time.onFinish();
				 Toast.makeText(ForgetPasswordActivity.this, "获取验证码失败!", Toast.LENGTH_SHORT).show();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				 Map<String, String> map=new HashMap<String, String>();
				 map.put("phone", phoneNum);
				 map.put("type", "1");
				 map.put("accountType", "2");
				 // A fresh token is built each time the body is built, from phoneNum as read in
				 // getCheckCode.
				 map.put("token", getpassword(phoneNum));
				return map;
			}
		};
		 JxApplication.mRequestQueue.add(sRequest);
	}

	public void commit(View v){
		phoneNum = tvPhoneNum.getText().toString().trim();
		checkNum=tvCheckNum.getText().toString().trim();
		password = tvPassword.getText().toString().trim();
		passwordConfrim = tvPasswordConfrim.getText().toString().trim();
		// The hash is computed before the empty checks, so it also runs on empty input; only its
		// result is sent, never the plain password.
		passWordMD5=CheckMobile.generatePassword(password);
		passWordMD5=CheckMobile.exChange(passWordMD5);
		//判断内容是否为空
		if (TextUtils.isEmpty(phoneNum)||TextUtils.isEmpty(checkNum)||TextUtils.isEmpty(password)||TextUtils.isEmpty(passwordConfrim)) {
			Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
		}else{
			if(!password.equals(passwordConfrim)){
				Toast.makeText(this, "两次密码输入不一致,请确认", Toast.LENGTH_SHORT).show();
			}
			 else{
				//判断手机号码是否符合格式
				if (CheckMobile.isMobileNO(phoneNum)) {
					// Only a true result from MatchPasswordLength submits. false does nothing more here.
					if(!CheckMobile.MatchPasswordLength(password, ForgetPasswordActivity.this)){}else{
						requestCommit();
						
					}

				}else {
					Toast.makeText(this, "请输入正确的手机号码格", Toast.LENGTH_SHORT).show();
				}
			}
		} 
	}
	//点击提交按钮提交请求
	private void requestCommit() {
		// phoneNum, checkNum and passWordMD5 are read in getParams when the request is built, so
		// they hold the values set by the last commit.
		StringRequest sRequest = new StringRequest(Request.Method.POST,
				"https://api.example/account/accountManager/forgetPassword.json",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("------", "修改密码成功返回的结果" + response);
						try {
							JSONObject obj = new JSONObject(response);
							// getInt throws when "code" is missing; the catch then only prints the
							// trace and shows nothing. Codes other than 0 and -1 are ignored.
							int code = obj.getInt("code");
							if (code == 0) {
								Toast.makeText(ForgetPasswordActivity.this, "密码修改成功,请重新登录", Toast.LENGTH_LONG).show();
								Intent intent = new Intent();
								intent.setClass(ForgetPasswordActivity.this, LoginActivity.class);
								startActivity(intent);
								// finish removes this screen from the back stack once
								// LoginActivity has been started.
								finish();
							}else if (code==-1) {
								String error=obj.optString("error");
								Toast.makeText(ForgetPasswordActivity.this, error, Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(ForgetPasswordActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("phone", phoneNum);
				map.put("code",checkNum);
				map.put("newPassword", passWordMD5);

				return map;
			}
		};
		JxApplication.mRequestQueue.add(sRequest);
	}
	/**
	 * backToPro and click both only close the screen, with no result set.
	 */
	public void backToPro(View v) {
		this.finish();
	}
	public void click(View v){
		this.finish();
	}
	/**
	 * 生成获取验证码用的AES加密token
	 * **/
	public static String getpassword(String phoneNum) {
		int key1,key2;
		// key1 falls in 1000 to 9999 and key2 in 100000 to 999999, so they always have 4 and 6
		// digits and the token's layout stays fixed. For a phone number "12345", the text is key1,
		// then "54321", then the eight-digit date, then key2.
		key1 = RANDOM.nextInt(9000) + 1000;
		key2 = RANDOM.nextInt(900000) + 100000;
		// 4位随机数+倒序手机号+yyyyMMdd(系统日期)+6位随机数
		String str = key1 + new StringBuffer(phoneNum).reverse().toString()
				+ getFormatedDateTime10(System.currentTimeMillis()) + key2;
		String string = null;
		try {
			// Encryption errors are swallowed, leaving string null, and that null is returned as
			// the token.
			string = AESUtils.encrypt("YOUR_AES_KEY_16B", str);
		} catch (Exception e) {
		}
		return string;
	}

	public static String getFormatedDateTime10(long dateTime) {
		// A new formatter is made on each call and uses the device's default time zone, so near
		// midnight the day can differ from the UTC day.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
		return sDateFormat.format(new Date(0L + dateTime));
	}

}
