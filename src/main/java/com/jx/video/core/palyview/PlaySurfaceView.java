/*
 * Hosts a VideoPlay on this view's own SurfaceHolder. StartRealPlay or StartVodPlay creates and
 * starts a player only when none exists, after drawing a connecting message. Surface size changes
 * are forwarded through setRect, and destroying the surface stops and joins the player.
 */
package com.jx.video.core.palyview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

import com.jx.video.core.VideoPlay;

import org.json.JSONObject;

public class PlaySurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	private int width, height;
	private SurfaceHolder holder = null;
	private VideoPlay videoPlay = null;

	/**
	 * <p>
	 * 根据指定的构造参数和XML配置文件创建一个View
	 * </p>
	 * 
	 * @param context 上下文
	 * @param attributeSet 一个配置集合
	 */
	public PlaySurfaceView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		holder = this.getHolder();
		// Registering this view as callback is what delivers the surfaceCreated, surfaceChanged
		// and surfaceDestroyed calls below.
		holder.addCallback(this);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The stored size is also used by ShowMMsg for centering and by the next Start call.
		this.width = width;
		this.height = height;

		if (videoPlay != null) {
			videoPlay.setRect(width, height);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// 初始宽度和高度
		width = this.getWidth();
		height = this.getHeight();

		// Clears the static flag that VideoPlay sets once it learns the frame size.
		VideoPlay.isshowPicture = false;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		Stop();
	}

	/**
	 * 启动实时视频
	 */
	public void StartRealPlay(String taskId, String address, int port, String hostId, int channelIndex, int codeType) {
		// Repeated start calls are ignored while a player exists; Stop must run first to switch
		// streams.
		if (videoPlay == null) {
			ShowMMsg("视频连接中...");

			videoPlay = new VideoPlay(holder, taskId, address, port, hostId, channelIndex, codeType);
			videoPlay.setRect(width, height);

			videoPlay.start();
		}
	}

	/**
	 * 启动录像回放
	 */
	public void StartVodPlay(String taskId, String address, int port, String hostId, int channelIndex, JSONObject object,
			SeekBar seekBar) {
		if (videoPlay == null) {
			ShowMMsg("视频连接中...");

			videoPlay = new VideoPlay(holder, taskId, address, port, hostId, channelIndex, object, seekBar);
			videoPlay.setRect(width, height);

			videoPlay.start();
		}
	}

	/**
	 * 停止播放视频
	 */
	public void Stop() {
		try {
			if (videoPlay != null) {
				videoPlay.setStopFlag(true);
				// join blocks the caller until the player thread ends. Any exception is swallowed
				// and the reference is cleared anyway.
				videoPlay.join();
			}
		} catch (Exception e) {
		}

		videoPlay = null;
	}

	/**
	 * 显示消息
	 * 
	 * @param msg 消息内容
	 */
	public void ShowMMsg(String msg) {
		synchronized (holder) {
			Canvas c = null;
			try {
				c = holder.lockCanvas(null); // 需要绘制的内容在Canvas中，所以我们需要去锁定Canvas
				if (c == null) {
					return; // no surface yet, or no longer: nothing to draw on
				}
				c.drawColor(Color.BLACK);
				c.drawARGB(0, 0, 0, 0);

				if (!msg.isEmpty()) {
					Paint paint = new Paint();
					paint.setColor(Color.WHITE);
					paint.setTextSize(25);
					paint.setTextAlign(Paint.Align.CENTER);

					// The text is centered at half the surface size, for example 540,304 on a
					// 1080x608 surface.
					c.drawText(msg, width / 2, height / 2, paint);
				}
			} finally {
				// 将Canvas上的内容释放到surfaceView上去
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}
		}
	}

	// 抓图
	public void CapturePicture(String picName) {
		if(videoPlay != null) {
			videoPlay.CapturePicture(picName);
		}
	}
}
