/*
 * Login screen. The button checks the phone and password, then login posts them through Volley. On
 * code 0, saveLogin fills the JxApplication statics and the Login preferences, then MainActivity
 * opens and this screen finishes. A launcher start with isFirst saved re-sends the stored phone
 * and password value with no user input.
 */
package com.jx.jiexinprotected;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jx.bean.PatrolArea;
import com.jx.jxapplication.JxApplication;
import com.jx.tool.AppVersion;
import com.jx.tool.CheckMobile;
import com.jx.tool.URLs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录。上次登录后没有退出(isFirst为true)时，从桌面启动就用保存的手机号和密码自动登录。
 */
public class LoginActivity extends JXBaseActivity {
	private EditText editText_phone, editText_password;
	private SharedPreferences share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppVersion.window_touming(this);
		setContentView(R.layout.activity_login);
		share = getSharedPreferences("Login", MODE_PRIVATE);
		editText_phone = (EditText) findViewById(R.id.editText_login_phone);
		editText_password = (EditText) findViewById(R.id.editText_login_password);
		// The phone is filled in from the last successful login; the password field stays empty.
		editText_phone.setText(share.getString("telephone", ""));
		// 只在桌面启动时自动登录，注销、改密码、区域变化回到这里时要手动登录
		if (Intent.ACTION_MAIN.equals(getIntent().getAction()) && share.getBoolean("isFirst", false)) {
			// The stored value is sent as it is: saveLogin kept the value that was already sent to
			// the server, not the text the user typed.
			login(share.getString("telephone", ""), share.getString("password", ""));
		}
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.button_login:
			String phone = editText_phone.getText().toString().trim();
			String password = editText_password.getText().toString().trim();
			if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
				Toast.makeText(this, "手机号和密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (!CheckMobile.isMobileNO(phone)) {
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			} else {
				// The typed password goes through CheckMobile.generatePassword and then exChange;
				// that result is what the server receives and what saveLogin stores for auto
				// login.
				login(phone, CheckMobile.exChange(CheckMobile.generatePassword(password)));
			}
			break;
		case R.id.textView_login_forget:
			startActivity(new Intent(this, ForgetPasswordActivity.class));
			break;
		}
	}

	private void login(final String phone, final String passWordMD5) {
		StringRequest request = new StringRequest(Request.Method.POST, URLs.golUrl + URLs.login,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("------>", "登录的结果" + response);
						try {
							JSONObject obj = new JSONObject(response);
							// Only code 0 counts as success; any other code shows the server's
							// error text, and unparsable JSON is only logged, so the user stays
							// here with no message.
							if (obj.getInt("code") == 0) {
								saveLogin(obj, phone, passWordMD5);
								JxApplication.exitProgress();// 关掉上次登录还开着的页面
								startActivity(new Intent(LoginActivity.this, MainActivity.class));
								finish();
							} else {
								Toast.makeText(LoginActivity.this, obj.optString("error"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(LoginActivity.this, "登录失败,请检查网络", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("phone", phone);
				map.put("password", passWordMD5);
				return map;
			}
		};
		// Sent on the shared app queue; Volley calls both listeners on the main thread, so they
		// can touch views and start activities directly.
		JxApplication.mRequestQueue.add(request);
	}

	// 保存其他页面要读的登录信息
	private void saveLogin(JSONObject obj, String phone, String passWordMD5) throws JSONException {
		JSONObject account = obj.getJSONObject("account");
		// account.id is required, because getInt throws and the login stops there; the other
		// fields fall back to 0 or an empty string.
		JxApplication.handerId = account.getInt("id");
		JxApplication.companyId = account.optInt("companyId");
		JxApplication.personPhone = phone;
		JxApplication.patrolUploadTime = obj.optInt("patrolUploadTime");
		URLs.URL_QINIU = obj.optString("qiniuUrl");
		// Both area collections are cleared first so that areas from a previous account do not
		// remain; the map is keyed by the area id as a string.
		JxApplication.patrolAreaMap.clear();
		JxApplication.restTime_list.clear();
		JSONArray areas = obj.optJSONArray("patrolAreas");
		// A missing patrolAreas array gives zero areas instead of an exception.
		for (int i = 0; areas != null && i < areas.length(); i++) {
			JSONObject o = areas.getJSONObject(i);
			PatrolArea area = new PatrolArea();
			area.setPatrolAreaId(o.optInt("patrolAreaId"));
			area.setName(o.optString("name"));
			area.setEffectiveDistance(o.optInt("effectiveDistance"));
			area.setIsPhotograph(o.optInt("isPhotograph"));
			area.setResetTimes(o.optString("resetTimes"));
			JxApplication.patrolAreaMap.put(area.getPatrolAreaId() + "", area);
			JxApplication.restTime_list.add(area);
		}
		// commit writes synchronously, so these values are saved before MainActivity opens;
		// isFirst set to true turns on auto login for the next launcher start.
		share.edit().putString("telephone", phone).putString("password", passWordMD5)
				.putString("employeeName", account.optString("nickName"))
				.putInt("patrolGps", obj.optInt("patrolGps")).putInt("doCardGps", obj.optInt("doCardGps"))
				.putString("qiniuUrl", URLs.URL_QINIU).putBoolean("isFirst", true).commit();
	}
}
