/*
 * Shows the live video channels for one shop and plays the one the user picks. On creation it
 * registers with EventBus, posts an alarm-audit request built from the launching intent's extras,
 * and requests the shop's channel list, which parseJSON turns into WarningConfige rows for the
 * list adapter. Tapping a row, or tapping the overlay image for the first row, stops or starts
 * real-time play on m_CurrentPlayView. m_position, the adapter's highlighted position and the
 * overlay's visibility change together; onPause resets all three. Snapshot paths collected in
 * m_listFile go back to the caller as the activity result when Back is pressed.
 */
package com.jx.jiexinprotected;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jx.adapter.VideoControlAdater;
import com.jx.bean.VideoFiledBean;
import com.jx.bean.WarningConfige;
import com.jx.jxapplication.JxApplication;
import com.jx.tool.AppVersion;
import com.jx.video.core.VideoPlay;
import com.jx.video.core.palyview.PlaySurfaceView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoActivity extends JXBaseActivity {
	private LinearLayout linear_play_stop;
	private Button button_draw;
	private ImageView paly_and_stop, play_max;

	private LinearLayout linear_zhuapai;
	private TextView textView_back, textView_content;
	/**
	 * Paths of snapshots saved during this visit; onKeyDown returns them to the caller under
	 * "picturePath".
	 */
	private ArrayList<String> m_listFile = new ArrayList<String>();
	public static Bitmap bitmap = null;
	private ListView listView_channal;
	private List<WarningConfige> controlsList;
	private long shopId;
	private SharedPreferences shared;
	private VideoControlAdater controlsAdapter;

	private int phoneWight, phoneHeight;
	private ViewGroup.LayoutParams lParams;
	private RelativeLayout layout_title;
	private ImageView imageView_vidio;
	/**
	 * True while the requested orientation is landscape; the play_max button flips it and picks
	 * the matching icon.
	 */
	private boolean isPlay;
	private static boolean play_stop_show = false;
	public PlaySurfaceView m_CurrentPlayView;
	private RequestQueue requestQueue;
	private JxApplication myApplication;
	private Bundle bundle;

	private void initVolley() {
		myApplication = (JxApplication) getApplication();
		requestQueue = JxApplication.mRequestQueue;
	}

	/**
	 * Index of the channel now playing, or -1 when none is; the row click handler compares against
	 * it to reject a repeat tap.
	 */
	private int m_position = -1;

	private boolean isOrentation = false;
	private boolean isPlayOrStop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppVersion.window_touming(this);
		setContentView(R.layout.activity_video);
		// Registration lets onEventMainThread receive VideoFiledBean events; onDestroy undoes it.
		EventBus.getDefault().register(this);
		shared = getSharedPreferences("Login", MODE_PRIVATE);
		JxApplication.addActivity(this);
		initViews();
		initVolley();
		Intent intent = getIntent();
		shopId = intent.getLongExtra("shopId", -1);
		// Must be set before initDate's request is sent, because its getParams reads alarmId from
		// this bundle.
		bundle = intent.getExtras();
		/**
		 * 竖屏与横屏视频播放界面切换代码实现
		 *
		 * */
		initDate();
		play_max.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isOrentation) {
					VideoActivity.this
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					isOrentation = false;
					play_max.setImageResource(R.drawable.play_max);
				} else {
					VideoActivity.this
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					isOrentation = true;
					play_max.setImageResource(R.drawable.play_small);
				}
			}
		});
		paly_and_stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}

		});

		listView_channal = (ListView) findViewById(R.id.listView_channel);
		controlsList = new ArrayList<WarningConfige>();
		controlsAdapter = new VideoControlAdater(VideoActivity.this,
				controlsList);
		listView_channal.setAdapter(controlsAdapter);
		listView_channal.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int positon, long id) {
				paly_and_stop.setImageResource(R.drawable.stop);
				isPlay = true;
				WarningConfige confige = controlsList.get(positon);
				// A second tap on the playing row only shows a toast, so the stream is not
				// restarted.
				if (positon == m_position) {

					Toast.makeText(VideoActivity.this, "您点击了相同的通道",
							Toast.LENGTH_SHORT).show();
				} else {
					// Clearing this flag makes click1 refuse snapshots until the new stream sets
					// it again.
					VideoPlay.isshowPicture = false;
					imageView_vidio.setVisibility(View.GONE);
					m_position = positon;
					controlsAdapter.setPosition(positon);
					controlsAdapter.notifyDataSetInvalidated();
					// optString turns a JSON null into the text "null", so that text marks a
					// channel without a video host, and a missing port comes as "". The port must
					// be decimal digits, since Integer.valueOf parses it.
					if (!"null".equals(confige.getVideoAddress())
							&& !"null".equals(confige.getVideoPort())
							&& !"".equals(confige.getVideoPort())) {
						Log.i("------>", "ip===" + confige.getVideoAddress()
								+ "---port====" + confige.getVideoPort()
								+ "----hostId" + confige.getHostId()
								+ "---channelindex" + confige.getChannelIndex()
								+ "---productId----" + confige.getProductId());
						// The previous stream is stopped before the new one starts; a fresh random
						// UUID is passed as the first argument on each start.
						m_CurrentPlayView.Stop();
						m_CurrentPlayView.StartRealPlay(UUID.randomUUID()
								.toString(), confige.getVideoAddress(),
								Integer.valueOf(confige.getVideoPort()),
								confige.getHostId(), confige.getChannelIndex(),
								0);
					} else {
						Toast.makeText(VideoActivity.this, "视频主机不存在",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

		});
		initVolley();
		request();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// onKeyDown has already set the result for Back, so finishing on key-up returns the
		// picture paths.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Handles the snapshot and call buttons.
	 */
	public void click1(View view) {
		switch (view.getId()) {
		case R.id.video_button_savebitmap:
			String x_sdCardState = Environment.getExternalStorageState();
			// Nothing is saved unless external storage is mounted; otherwise only a toast is
			// shown.
			if (Environment.MEDIA_MOUNTED.equals(x_sdCardState)) {
				File x_f = null;
				Date date = new Date();
				x_f = new File("/storage/emulated/0/DCIM/Camera/jiexinxunluo");
				// mkdir creates just the last folder, so the parent folders must already exist.
				if (!x_f.exists())
					x_f.mkdir();
				File x_pictureFile;
				if (VideoPlay.isshowPicture) {
					// The file name is the current time in milliseconds plus ".png" (CapturePicture
					// adds the ".png").
					x_pictureFile = new File(x_f, date.getTime() + ".png");
					// Both names come from the same Date object, so the recorded path matches the
					// captured file, for example "123456789.png" for a time of 123456789.
					m_CurrentPlayView.CapturePicture(date.getTime() + "");
					m_listFile.add(x_pictureFile.getPath());
					Toast.makeText(
							VideoActivity.this,
							"图片保存在/storage/emulated/0/DCIM/Camera/jiexinxunluo",
							Toast.LENGTH_SHORT).show();
				} else {
					Log.i("------>", "视频还未加载完成，请稍后");
					Toast.makeText(VideoActivity.this, "视频还未加载完成，请稍后",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(VideoActivity.this, "sdcard不存在",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.video_button_call:
			Toast.makeText(VideoActivity.this, "暂时还没有此功能哦，敬请期待",
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	private void initDate() {
		// Reports the alarm named by the "alarmId" extra with handlerStyle "2"; both success and
		// error responses are ignored.
		StringRequest warningRequest = new StringRequest(Request.Method.POST,
				"https://api.example/guard/alarm/createAlarmAudit.do",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("alarmGuid", bundle.getString("alarmId"));
				map.put("handlerStyle", "2");
				return map;
			}
		};
		requestQueue.add(warningRequest);
	}

	/**
	 * 初始化控件数据
	 */
	private void initViews() {

		play_max = (ImageView) findViewById(R.id.play_max);
		paly_and_stop = (ImageView) findViewById(R.id.paly_and_stop);
		linear_play_stop = (LinearLayout) findViewById(R.id.linear_play_stop);
		layout_title = (RelativeLayout) findViewById(R.id.title_videotitle);
		m_CurrentPlayView = (PlaySurfaceView) findViewById(R.id.customer_surfaceView);
		lParams = m_CurrentPlayView.getLayoutParams();
		button_draw = (Button) findViewById(R.id.video_button_savebitmap);
		imageView_vidio = (ImageView) findViewById(R.id.imageView_video);
		WindowManager wManager = getWindowManager();
		Display dy = wManager.getDefaultDisplay();
		// The display size is read once here; onConfigurationChanged uses these two values for
		// both orientations.
		phoneHeight = dy.getHeight();
		phoneWight = dy.getWidth();
		imageView_vidio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Before the channel list has come the overlay stays and nothing is selected.
				if (controlsList != null && controlsList.size() != 0) {
					imageView_vidio.setVisibility(View.GONE);
					paly_and_stop.setImageResource(R.drawable.stop);
					// Selects the first channel. A later tap on row 0 then counts as the same
					// channel and does not restart playback.
					m_position = 0;
					WarningConfige confige = controlsList.get(0);
					controlsAdapter.setPosition(0);
					controlsAdapter.notifyDataSetInvalidated();
					if (!"null".equals(confige.getVideoAddress())
							&& !"null".equals(confige.getVideoPort())
							&& !"".equals(confige.getVideoPort())) {
						Log.i("------>", "ip===" + confige.getVideoAddress()
								+ "---port====" + confige.getVideoPort()
								+ "----hostId" + confige.getHostId()
								+ "---channelindex" + confige.getChannelIndex()
								+ "---productId----" + confige.getProductId());
						m_CurrentPlayView.StartRealPlay(UUID.randomUUID()
								.toString(), confige.getVideoAddress(),
								Integer.valueOf(confige.getVideoPort()),
								confige.getHostId(), confige.getChannelIndex(),
								0);
					} else {
						Toast.makeText(VideoActivity.this, "视频主机不存在",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * EventBus calls this on the main thread for each posted VideoFiledBean, so the play view can
	 * be updated directly with the message text.
	 */
	public void onEventMainThread(VideoFiledBean bean) {
		Log.i("------>", "------" + bean.getVideoFiled() + "---"
				+ bean.getCode());
		m_CurrentPlayView.ShowMMsg(bean.getVideoFiled());

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops playback whenever the screen leaves the foreground. Showing the overlay and
		// resetting m_position to -1 make the next tap on any row, including the last one played,
		// start a stream again.
		m_CurrentPlayView.Stop();
		imageView_vidio.setVisibility(View.VISIBLE);
		m_position = -1;
		controlsAdapter.setPosition(m_position);
		controlsAdapter.notifyDataSetInvalidated();
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Asks for the channel list of shopId, sent as decimal text, which is "-1" if the intent had
	 * no shopId extra.
	 */
	private void request() {
		StringRequest sRequest = new StringRequest(Request.Method.POST,
				"https://api.example/customer/businessManage/channelList.do",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("------>", "视频的信息" + response);
						// parseJSON appends to controlsList in place, so the adapter only needs
						// notifying afterwards to show the new rows.
						parseJSON(response);
						controlsAdapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("shopId", shopId + "");
				return map;
			}
		};
		JxApplication.mRequestQueue.add(sRequest);
	}

	/**
	 * Reads a response whose "code" must be 0 for its "list" array to be used. Each element
	 * becomes one WarningConfige appended to controlsList, keeping the server's order. Missing
	 * string fields become "" and a missing channelIndex becomes 0. A nonzero code only shows the
	 * empty-list toast. Malformed JSON, or a missing code or list, is logged and leaves the list
	 * unchanged.
	 */
	protected void parseJSON(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			final int code = obj.getInt("code");
			if (code == 0) {
				JSONArray arr = obj.getJSONArray("list");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject o = arr.getJSONObject(i);
					WarningConfige info = new WarningConfige();
					info.setInstallationSite(o.optString("installationSite"));
					info.setProtectedZoneName(o.optString("protectedZoneName"));
					info.setHostId(o.optString("hostId"));
					info.setChannelIndex(o.optInt("channelIndex"));
					info.setVideoAddress(o.optString("videoAddress"));
					info.setVideoPort(o.optString("videoPort"));
					info.setProductId(o.optString("productId"));
					controlsList.add(info);
				}
			} else {
				Toast.makeText(VideoActivity.this, "目前通道列表为空!",
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set on key-down so it is in place before onKeyUp calls finish; code 1102
		// carries the snapshot paths.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putStringArrayListExtra("picturePath", m_listFile);
			setResult(1102, intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	public void click(View v) {
		finish();
	}

	/**
	 * Resizes the play view when the orientation changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Width and height are swapped against the sizes read in initViews. With a 1080x1920
		// reading, landscape makes the view 1940 wide and 1080 high; portrait makes it 1080 wide
		// and 960 high, half the stored height. The title bar is hidden only in landscape.
		if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
			// 进入横屏状态
			layout_title.setVisibility(View.GONE);
			lParams.height = phoneWight;
			lParams.width = phoneHeight + 20;
			m_CurrentPlayView.setLayoutParams(lParams);
		} else {
			// 进入竖屏状态
			layout_title.setVisibility(View.VISIBLE);
			lParams.height = phoneHeight / 2;
			lParams.width = phoneWight;
			m_CurrentPlayView.setLayoutParams(lParams);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			event.getY();
			event.getX();
			break;

		default:
			break;
		}
		return super.onTouchEvent(event);
	}
}
