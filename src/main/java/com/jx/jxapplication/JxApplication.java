/*
 * Holds application-wide setup and static state shared by the screens. onCreate initialises push,
 * speech and FIR, builds the single Volley queue over an Apache HttpClient with a
 * preference-backed cookie store, and creates the upload manager. When the system property
 * jx.server is set, toServer redirects every request through that stack, and the upload zone
 * points to the same host. Screens register through addActivity so exitProgress can finish them on
 * logout. upDate_gps posts the patrol data collected in jsonArray, jsonArray_pictrue and
 * obj_point, resets them on success and reports the outcome through UpGpsListener.
 */
package com.jx.jxapplication;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.iflytek.cloud.SpeechUtility;
import com.jx.bean.PatrolArea;
import com.jx.tool.PreferencesCookieStore;
import com.jx.tool.URLs;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import im.fir.sdk.FIR;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JxApplication extends Application {
	public static boolean A_isLogin = false;// 是否已经登录
	public static UploadManager upLoadManager;
	public static String shownWarningSendId;// 正在显示详情的警情的alarmSendId
	public static String logId = null;
	public static RequestQueue mRequestQueue = null;// 网络请求队列
	public static List<Activity> list_Activity = new ArrayList<Activity>();// 集合，
																			// 存储创建activity
	public static int handerId;// 页面处理标记
	public static SharedPreferences shareGonggao;

	public static Set<String> GPSSet_form_houtai = new HashSet<String>();// 监听上传监测点lbs

	public static boolean isSpeak;
	public static boolean isPlay_soundPool;
	public static int isAlarm;
	public static boolean isBeiJi;
	public static List<File> list_key = new ArrayList<File>();// 照片视频路径
	public static List<String> list_pictrue_path = new ArrayList<String>();// 巡线图片上传的路径
	public static JSONArray jsonArray_pictrue;
	// 位置相关变量
	public static boolean hasLocation = false;// 是否进行了定位
	public static int companyId;
	public static String personPhone;
	public static int patrolUploadTime;// 巡逻的时间间隔
	public static Map<String, PatrolArea> patrolAreaMap = new HashMap<String, PatrolArea>();
	/**
	 * Collected patrol points, sent as "data" by upDate_gps and replaced with an empty array after
	 * a successful upload.
	 */
	public static JSONArray jsonArray;
	public static List<PatrolArea> restTime_list = new ArrayList<PatrolArea>();// 巡逻区域集合(含重置时间)
	/**
	 * Request body for upDate_gps; it must be non-null whenever jsonArray is non-empty, because
	 * that method writes into it.
	 */
	public static JSONObject obj_point;

	/**
	 * 系统属性jx.server(如http://127.0.0.1:8080)把所有请求指向这台机器：url保留路径和参数，换成它的协议、主机和端口。不设时按原地址
	 */
	public static String toServer(String url) {
		String server = System.getProperty("jx.server");
		return server == null ? url : url.replaceFirst("^[a-z]+://[^/]+", server);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isBeiJi = false;
		Log.i("------>", "jxApplication运行了");
		// 极光推送
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);

		// 初始化讯飞语音
		SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");

		FIR.init(this);

		// 网络请求队列及cocile的实例化
		mRequestQueue = getRequestQueue();

		// 上传凭证
		String server = System.getProperty("jx.server");
		// With jx.server set, uploads use only its host:port authority as a fixed zone, over plain
		// HTTP.
		upLoadManager = server == null ? new UploadManager() : new UploadManager(new Configuration.Builder()
				.zone(new FixedZone(new String[] { URI.create(server).getAuthority() })).useHttps(false).build());

		JxApplication.shareGonggao = JxApplication.this.getSharedPreferences("Gonggao", MODE_PRIVATE);
	}

	// 将activity放在集合里面，便于用户退出登录时，所有的页面关闭
	public static void addActivity(Activity ac) {
		Log.i("------>", "添加了activity");
		// Screens already destroyed are dropped here, so the list keeps only those exitProgress can
		// still finish.
		for (Iterator<Activity> it = list_Activity.iterator(); it.hasNext();) {
			if (it.next().isDestroyed()) {
				it.remove();
			}
		}
		list_Activity.add(ac);
	}

	// 退出登录时所用的退出所有页面
	public static void exitProgress() {
		// The list is not cleared here; finished screens drop out in addActivity once they report
		// isDestroyed.
		for (int i = 0; i < list_Activity.size(); i++) {
			Activity ac = list_Activity.get(i);
			if (ac != null) {
				ac.finish();
				Log.i("------>", "页面关闭了");
			}
		}
	}

	/**
	 * 联网请求所用到的方法 如果mRequestQueue为空，则为其赋值
	 * 
	 * @return
	 */
	private RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
			HttpProtocolParams.setUseExpectContinue(params, true);
			HttpProtocolParams.setUserAgent(
					params,
					"Mozilla/5.0 (Linux; U; Android 2.2.1; en-us; Nexus One Build/FRG83) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
			// 超时设置
			ConnManagerParams.setTimeout(params,
					10000);
			HttpConnectionParams.setConnectionTimeout(params, 50000);
			HttpConnectionParams.setSoTimeout(params, 10000);

			// 设置我们的HttpClient支持HTTP和HTTPS两种模式
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			// 使用线程安全的连接管理来创建HttpClient
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
			DefaultHttpClient httpclient = new DefaultHttpClient(conMgr, params);
			// Cookies for every request through this client are kept in a PreferencesCookieStore
			// built with this context.
			CookieStore cookieStore = new PreferencesCookieStore(this);
			httpclient.setCookieStore(cookieStore);
			HttpStack httpStack = new HttpClientStack(httpclient) {
				@Override
				protected void onPrepareRequest(HttpUriRequest request) {
					((HttpRequestBase) request).setURI(URI.create(toServer(request.getURI().toString())));
				}
			};
			mRequestQueue = Volley.newRequestQueue(getApplicationContext(), httpStack);
		}
		return mRequestQueue;
	}

	// 上传巡逻中经过的店铺
	public static void upDate_gps(final UpGpsListener upGpsListener) {
		// With nothing collected, no request is made and success is reported at once.
		if (JxApplication.jsonArray != null && jsonArray.length() != 0) {
			try {
				// Fills obj_point with points, out=1, photo details and companyId. A JSONException
				// here is only logged, and the request is still sent.
				obj_point.put("data", JxApplication.jsonArray);
				obj_point.put("out", 1);
				obj_point.put("details", jsonArray_pictrue);
				obj_point.put("companyId", JxApplication.companyId);
				Log.i("------>", "上报巡逻记录" + obj_point.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			StringRequest request = new StringRequest(Request.Method.POST, "https://api.example" + URLs.upGpsPoint,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject obj = new JSONObject(response);
								int code = obj.optInt("code");
								if (code == 0) {
									Log.i("------>", "上报巡逻过的店铺成功");
									// Fresh empty containers replace the sent data, so the next
									// patrol starts from nothing; on failure the data is kept for
									// a later attempt.
									JxApplication.jsonArray = null;
									JxApplication.jsonArray = new JSONArray();

									JxApplication.jsonArray_pictrue = null;
									JxApplication.jsonArray_pictrue = new JSONArray();

									JxApplication.obj_point = null;
									JxApplication.obj_point = new JSONObject();

									Log.i("------>", "上报巡逻过的店铺的返回值" + response);
									upGpsListener.onUpGpsListener(true);
								} else {
									// A non-zero code, an unparsable response and a network error
									// all report false.
									upGpsListener.onUpGpsListener(false);
								}
							} catch (Exception e) {
								upGpsListener.onUpGpsListener(false);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.i("------>", "上报巡逻过的店铺失败");
							upGpsListener.onUpGpsListener(false);
						}
					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					// obj_point is serialised when the request is dispatched, so changes made
					// between add and dispatch are included.
					map.put("params", JxApplication.obj_point.toString());
					return map;
				}
			};

			mRequestQueue.add(request);
		} else {
			upGpsListener.onUpGpsListener(true);
		}
	}

	public interface UpGpsListener {
		public void onUpGpsListener(boolean bool);
	}
}
