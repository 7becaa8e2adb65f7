/*
 * Keeps a WebSocket push connection open and routes each pushed JSON message by its "type".
 * onStartCommand starts a timer that every 10 seconds calls connect when the static client is
 * missing or closed. connect derives the ws address from the http one and hands each message to
 * the main thread, where onPush does the work. Dispatch messages start the looping alarm, may
 * notify the open detail screen and are posted on EventBus; cancel and transfer are posted and
 * open a dialog; area changes open a dialog; extra-patrol messages become an Info posted on
 * EventBus. The client, timer and sound pool are static, so they are shared across service
 * instances.
 */
package com.jx.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.jx.bean.Info;
import com.jx.jiexinprotected.DialogActivity;
import com.jx.jiexinprotected.R;
import com.jx.jiexinprotected.WarningDetailActivity;
import com.jx.jxapplication.JxApplication;

import de.greenrobot.event.EventBus;

import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送：登录后连接服务器的WebSocket，断开后由定时器重连，把推送的派警、取消、转派、区域变化和加巡交给各个页面
 */
public class WebSocketService extends Service {
	/**
	 * Null until the first timer tick connects, then replaced by a new client on each reconnect.
	 */
	public static WebSocketClient x_webSocket;
	public static Timer timer_socket;// 检查连接，断开就重连
	public static SoundPool sPool;// 派警的报警声
	public static int sounPoolId;
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A repeated start cancels the old timer first, so only one reconnect loop runs.
		if (timer_socket != null) {
			timer_socket.cancel();
		}
		timer_socket = new Timer();
		// The first check runs at once (delay 0), then every 10000 ms on the timer's own thread.
		timer_socket.schedule(new TimerTask() {
			@Override
			public void run() {
				if (x_webSocket == null || x_webSocket.isClosed()) {
					connect();
				}
			}
		}, 0, 10000);
		// START_STICKY asks the system to recreate the service after it is killed, which runs this
		// again and restarts the loop.
		return START_STICKY;
	}

	private void connect() {
		// Replacing only the leading "http" turns http into ws and https into wss.
		String url = JxApplication.toServer("https://service.example/web/webSocket?handlerId=" + JxApplication.handerId)
				.replaceFirst("^http", "ws");
		x_webSocket = new WebSocketClient(URI.create(url)) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				Log.i("------>", "推送连接成功");
			}

			@Override
			public void onMessage(final String message) {
				// Client callbacks arrive on the client's own thread; posting to the main-looper
				// handler makes onPush run on the main thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						onPush(message);
					}
				});
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				Log.i("------>", "推送连接断开" + reason);
			}

			@Override
			public void onError(Exception ex) {
				Log.i("------>", "推送连接出错" + ex);
			}
		};
		x_webSocket.connect();
	}

	private void onPush(String message) {
		Log.i("------>", "推送的消息" + message);
		try {
			// Malformed text throws JSONException and is only printed; missing fields read as ""
			// or 0 through the opt methods.
			JSONObject msg = new JSONObject(message);
			String type = msg.optString("type");
			if ("dispatch".equals(type)) {
				playSound();
				// 正在看这条警情的详情时，详情页加上新的关联警情：广播的是只含这次新事件的eventSendId
				if (msg.optString("alarmSendId").equals(JxApplication.shownWarningSendId)) {
					Intent intent = new Intent(WarningDetailActivity.BROADCAST_ACTION_D);
					intent.setPackage(getPackageName());
					intent.putExtra("alarmSendId", msg.optString("eventSendId"));
					sendBroadcast(intent);
				}
				EventBus.getDefault().post(msg);// 主页面刷新列表，就地处理的打开处理页面
			} else if ("cancel".equals(type) || "transfer".equals(type)) {
				EventBus.getDefault().post(msg);
				// A cancel opens the dialog with isCancellAlarm true and a transfer with false,
				// both passing the message's shopName.
				showDialog(msg.optString("shopName"), "cancel".equals(type));
			} else if ("areaChange".equals(type)) {
				// Area changes reuse the cancel form of the dialog, with a fixed label in place of
				// a shop name.
				showDialog("区域变化", true);
			} else if ("addPatrol".equals(type)) {
				Info info = new Info();
				// The message's "add" field becomes the Info's type.
				info.setType(msg.optInt("add"));
				info.setShopId(msg.optLong("shopId"));
				info.setShopNo(msg.optString("shopNo"));
				info.setName(msg.optString("shopName"));
				EventBus.getDefault().post(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showDialog(String shopName, boolean isCancellAlarm) {
		Intent intent = new Intent(this, DialogActivity.class);
		intent.putExtra("shopName", shopName);
		intent.putExtra("isCancellAlarm", isCancellAlarm);
		// Needed because a service has no activity task to start the dialog into.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	// 循环播放报警声，点击警情或处理页面后停止
	private void playSound() {
		// While an alarm is marked playing and the pool exists, a further dispatch adds no second
		// sound.
		if (JxApplication.isPlay_soundPool && sPool != null) {
			return;
		}
		JxApplication.isPlay_soundPool = true;
		// One stream only; the sample plays once it has loaded, with loop -1 repeating it until
		// stopped by the stream id kept in sounPoolId.
		sPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		sPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				sounPoolId = soundPool.play(sampleId, 1, 1, 1, -1, 1);
			}
		});
		sPool.load(this, R.raw.alarm, 1);
	}
}
