/*
 * Plays one video stream onto a SurfaceHolder: a live StreamRTV or a recorded StreamVOD, depending
 * on which constructor is used. RunBefore initializes the decoder, starts the stream thread and
 * may hook the SeekBar. Each Run call then reads one buffer through RealPlay, parses it by stream
 * type, and hands the H.264 payload to _Render. PlayControl, called from the UI or the SeekBar
 * listener, shares the volatile m_isPause and m_controlFlag with the playing thread. RunAfter
 * stops and joins the stream, releases the decoder and resets the progress bar.
 */
package com.jx.video.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.widget.SeekBar;

import com.quabetra.control.VideoDecoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频播放线程
 */
public class VideoPlay extends ThreadDefine
{
	/**
	 * 暂停
	 */
	public static final int hcPlayPause = 1;
	/**
	 * 继续播放
	 */
	public static final int hcPlayRestart = 2;
	/**
	 * 控制播放（进度条定位）
	 */
	public static final int hcPlayControl = 3;

	/**
	 * 判断是否有显示画面
	 */
	public static boolean isshowPicture = false;

	/**
	 * H264解码
	 */
	private VideoDecoder m_decode = null;
	/**
	 * 解码后视频宽度
	 */
	private int m_pixWidth = -1;
	/**
	 * 解码后视频高度
	 */
	private int m_pixHeight = -1;
	/**
	 * 窗口宽度
	 */
	private int m_winWidth = -1;
	/**
	 * 窗口高度
	 */
	private int m_winHeight = -1;

	/**
	 * 显示容器
	 */
	private SurfaceHolder m_surfaceHolder = null;
	/**
	 * 画刷类
	 */
	private Paint m_paint = null;
	/**
	 * 画布范围
	 */
	private Rect m_viewRect = null;
	/**
	 * 画布
	 */
	private Canvas m_canvas = null;
	/**
	 * 位图
	 */
	private Bitmap m_bitmap = null;
	/**
	 * 像素数组
	 */
	private byte[] m_pixel = null;
	/**
	 * 像素的缓冲区
	 */
	private ByteBuffer m_buffer = null;

	/**
	 * 视频流
	 */
	private StreamDefine m_videoStream = null;

	// 回放相关
	/**
	 * 是否暂停
	 */
	private volatile boolean m_isPause = false;
	/**
	 * 录像在控制帧标识，当要做进度条定位时，通知录像，跳转到指定帧处开始传送
	 * 控制时，录像将存入此标识，发送此标识以后的帧，不同的帧将被丢弃
	 */
	private volatile long m_controlFlag = 0L;
	/**
	 * 录像文件当前传送的帧的位置，表示当前帧位于录像的哪个时间段上
	 */
	private long m_progressCode = 0L;
	/**
	 * 录像定义进度控制类型
	 */
	private int m_progressKind = 0;

	// 控件相关
	/**
	 * SeekBar（进度条）控件
	 */
	private SeekBar m_progressBar = null;
	/**
	 * 是否正在改变位置
	 */
	private boolean m_changePosition = false;
	/**
	 * 移动的位置
	 */
	private int m_movePosition = 0;
	/**
	 * 当前位置
	 */
	private int m_currentPosition = 0;

	/**
	 * 设置停止标志
	 *
	 * @param isStopFlag true停止，false其他
	 */
	@Override
	public void setStopFlag(boolean isStopFlag) {
		// Only the inherited m_isTerminated is written here; the stream thread is stopped later,
		// in RunAfter through CloseStream.
		m_isTerminated = isStopFlag;
	}

	/**
	 * 实时视频
	 *
	 * @param surfaceHolder 画面显示区域
	 */
	public VideoPlay(SurfaceHolder surfaceHolder, String taskId, String address, int port, String hostId,
							int channelIndex, int codeType) {
		// m_progressBar stays null for live video, so SetPosition does nothing and no SeekBar
		// listener is attached.
		m_paint = new Paint();
		m_viewRect = new Rect(0, 0, 0, 0);
		m_decode = new VideoDecoder();
		m_surfaceHolder = surfaceHolder;
		m_videoStream = new StreamRTV(taskId, address, port, hostId, channelIndex, codeType);
	}

	/**
	 * 录像回放视频
	 *
	 * @param surfaceHolder 画面显示区域
	 */
	public VideoPlay(SurfaceHolder surfaceHolder, String taskId, String address, int port, String hostId,
							int channelIndex, JSONObject object, SeekBar progressBar) {
		// If getInt fails, the exception comes after every other field is assigned, so playback
		// still runs and m_progressKind 0 only skips the SeekBar listener.
		try {
			m_paint = new Paint();
			m_viewRect = new Rect(0, 0, 0, 0);
			m_decode = new VideoDecoder();
			m_surfaceHolder = surfaceHolder;
			m_videoStream = new StreamVOD(taskId, address, port, hostId, channelIndex, object);
			m_progressBar = progressBar;
			m_progressKind = object.getInt("progressKind");
		} catch (JSONException e) {
			e.printStackTrace();
			m_progressKind = 0;
		}
	}

	/**
	 * 设置窗口大小
	 *
	 * @param lW 窗口已定义的宽度
	 * @param lH 窗口已定义的高度
	 */
	public void setRect(int lW, int lH) {
		// These sizes are read on every rendered frame as the destination rectangle, so the
		// decoded picture is stretched to fill the window.
		m_winWidth = lW;
		m_winHeight = lH;
	}

	/**
	 * 渲染图像
	 *
	 * @param buff 数据缓存
	 * @param len  数据长度
	 */
	private void _Render(byte[] buff, int len) {
		// The frame size is probed lazily: each buffer goes to Sys_H264DecodeWH until it reports a
		// positive width and height. Buffers before that are not drawn, because the check below
		// fails; once found, the size is never probed again.
		if (m_pixWidth <= 0 || m_pixHeight <= 0) {
			int[] size = new int[2];
			size[0] = 0;
			size[1] = 0;
			m_decode.Sys_H264DecodeWH(buff, len, size);

			if (size[0] > 0 && size[1] > 0) {
				m_pixWidth = size[0];
				m_pixHeight = size[1];
				isshowPicture = true;

				// RGB565每像素2字节
				m_pixel = new byte[m_pixWidth * m_pixHeight * 2];
				// Wrapping shares the array, so each decode into m_pixel is visible through
				// m_buffer without a copy.
				m_buffer = ByteBuffer.wrap(m_pixel);

				for (int i = 0; i < m_pixel.length; i++) {
					m_pixel[i] = 0;
				}

				// The RGB_565 config matches the 2-byte layout, so copyPixelsFromBuffer consumes
				// exactly width*height*2 bytes, for example 640x480 gives 614400.
				m_bitmap = Bitmap.createBitmap(m_pixWidth, m_pixHeight, Bitmap.Config.RGB_565);
			}
		}

		if (m_pixWidth > 0 && m_pixHeight > 0) {
			// 将H264解码为像素
			if (m_decode.Sys_H264Decode(buff, len, m_pixel) > 0) {
				// PlaySurfaceView.ShowMMsg synchronizes on this same holder object, so message
				// drawing and frame drawing never interleave.
				synchronized (m_surfaceHolder) {
					try {
						m_canvas = m_surfaceHolder.lockCanvas(null); // 需要绘制的内容在Canvas中，所以我们需要去锁定Canvas
						if (m_canvas == null) {
							return; // no surface yet, or no longer: the frame is not drawn
						}
						m_canvas.drawColor(Color.WHITE);

						// 将像素复制到位图
						m_bitmap.copyPixelsFromBuffer(m_buffer);
						// copyPixelsFromBuffer advances the buffer position, so without resetting
						// it to 0 the next frame's copy would find no remaining bytes.
						m_buffer.clear();

						// 显示图像
						m_viewRect.set(0, 0, m_winWidth, m_winHeight);
						m_canvas.drawBitmap(m_bitmap, null, m_viewRect, m_paint);
					} finally {
						// 将Canvas上的内容释放到surfaceView上去
						if (m_canvas != null) {
							m_surfaceHolder.unlockCanvasAndPost(m_canvas);
						}
					}
				}
			}
		}
	}

	/**
	 * 从视频流中获取一帧
	 * 
	 * @return true（获一帧数据），false（没有获取到数据）
	 */
	private boolean RealPlay() {
		// Returns false when there is no stream, no buffer, an empty buffer or a type other than 0
		// or 1; Run then sleeps 20 ms instead of spinning.
		boolean isOk = false;

		if (m_videoStream != null) {
			BuffArray.BuffInfo buffInfo = m_videoStream.ReadOneBuff();

			if (buffInfo != null && buffInfo.getBuff().length > 0 && buffInfo.getLen() > 0) {
				switch (m_videoStream.getType()) {
				case 0:
					isOk = AnalyseData_RTV(buffInfo.getBuff(), buffInfo.getLen());
					break;

				case 1:
					isOk = AnalyseData_VOD(buffInfo.getBuff(), buffInfo.getLen());
					break;

				default:

					break;
				}
			}
		}

		return isOk;
	}

	/**
	 * 解析实时视频流
	 * 
	 * @param buff 数据缓存
	 * @param len  数据长度
	 * @return true成功，false失败
	 */
	private boolean AnalyseData_RTV(byte[] buff, int len) {
		// Layout is a StreamHeader followed by the payload, accepted only when the bytes after the
		// header equal the header's length field. For example, len 1040 with a 40-byte header
		// needs length 1000. Any exception is caught and reported as false.
		boolean isOk = false;

		try {
			Struct.StreamHeader streamHeader = new Struct.StreamHeader();

			if (streamHeader.ReadFormBuff(buff)) {
				byte[] data = null;
				int dataLen = len - streamHeader.Size();

				if (dataLen == streamHeader.length) {
					// Audio frames (A_FRAME) are not rendered but still count as handled.
					if (streamHeader.type != Struct.A_FRAME) {
						data = new byte[dataLen];
						System.arraycopy(buff, streamHeader.Size(), data, 0, dataLen);

						_Render(data, dataLen);
					}

					isOk = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isOk;
	}

	/**
	 * 解析录像流
	 * 流的构成：FrameHeadInfoEx + RecordFrame + 流数据 + ExtraFrameInfo
	 * FrameHeadInfoEx包括控制帧标识和流长度；
	 * RecordFrame包括当前录像数据的类型和数据长度等信息；
	 * ExtraFrameInfo记录当前帧在录像中的进度位置
	 * 
	 * @param buff 数据缓存
	 * @param len  数据长度
	 * @return true成功，false失败
	 */
	private boolean AnalyseData_VOD(byte[] buff, int len) {
		boolean isOk = false;

		try {
			Struct.FrameHeadInfoEx frameHeadInfoEx = new Struct.FrameHeadInfoEx();

			if (frameHeadInfoEx.ReadFormBuff(buff)) {
				// After a seek, frames still tagged with the previous control flag are discarded
				// here, and each one returns false, which costs Run a 20 ms sleep.
				if (frameHeadInfoEx.lControlFlag == m_controlFlag) {
					Struct.ExtraFrameInfo extraFrameInfo = new Struct.ExtraFrameInfo();
					// ExtraFrameInfo follows FrameHeadInfoEx plus lStreamLen bytes, and lStreamLen
					// covers RecordFrame and the payload. For example, lStreamLen 1000 with a
					// 12-byte RecordFrame gives dataLen 988, which must equal dwSize.
					if (extraFrameInfo.ReadFormBuff(buff, (int) frameHeadInfoEx.lStreamLen + frameHeadInfoEx.Size())) {
						Struct.RecordFrame recordFrame = new Struct.RecordFrame();

						if (recordFrame.ReadFormBuff(buff, frameHeadInfoEx.Size())) {
							byte[] data = null;
							int dataLen = (int) frameHeadInfoEx.lStreamLen - recordFrame.Size();

							if (recordFrame.dwSize == dataLen) {
								if (recordFrame.dwType != Struct.A_FRAME) {
									// The progress bar is touched only when the progress code
									// changes, not on every frame.
									if (m_progressCode != extraFrameInfo.dwProgressCode) {
										m_progressCode = extraFrameInfo.dwProgressCode;
										SetPosition((int) m_progressCode);
									}

									System.out.println("dwProgressCode=" + extraFrameInfo.dwProgressCode);

									data = new byte[dataLen];
									System.arraycopy(buff, frameHeadInfoEx.Size() + recordFrame.Size(), data, 0,
											dataLen);

									_Render(data, dataLen);
								}

								isOk = true;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isOk;
	}

	/**
	 * 关闭视频流
	 */
	private void CloseStream() {
		// Joining waits until the stream thread ends; nulling the field afterwards makes
		// PlayControl return false. If the join is interrupted, the field stays set.
		try {
			if (m_videoStream != null) {
				m_videoStream.setStopFlag(true);
				m_videoStream.join();

				m_videoStream = null;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 视频播放控制
	 * 
	 * @param contro 命令
	 * @param inValue 值
	 * @return 是否成功
	 */
	public boolean PlayControl(int contro, int inValue) {
		// Returns false with no stream, with a stream whose type is not 1, or for an unknown
		// command; a seek reports true even when Control fails.
		boolean isControl = false;

		if (m_videoStream == null || m_videoStream.getType() != 1) {
			return isControl;
		}

		switch (contro) {
		case hcPlayPause: // 暂停
			// For a pause, the local flag is set before the stream is told, so reading stops
			// first; restart reverses this order and resumes the stream before the local flag.
			m_isPause = true;
			((StreamVOD) m_videoStream).m_isPause = true;
			((StreamVOD) m_videoStream).Control(contro, 0, 0L);
			isControl = true;
			break;

		case hcPlayRestart: // 继续播放
			((StreamVOD) m_videoStream).Control(contro, 0, 0L);
			((StreamVOD) m_videoStream).m_isPause = false;
			m_isPause = false;
			isControl = true;
			break;

		case hcPlayControl: // 控制播放
			// For a seek, reading pauses, buffered data is cleared and the incremented flag is
			// sent with the target. On failure the flag is rolled back, for example 3 to 4 and
			// back to 3, so frames carrying the old flag keep playing.
			m_isPause = true;
			((StreamVOD) m_videoStream).m_isControl = true;

			m_videoStream.ClearDataBuffer();
			m_controlFlag++;

			if (!((StreamVOD) m_videoStream).Control(contro, inValue, m_controlFlag)) {
				m_controlFlag--;
			}

			((StreamVOD) m_videoStream).m_isControl = false;

			m_isPause = false;
			isControl = true;
			break;

		default:

			break;
		}

		return isControl;
	}

	/**
	 * 设置滚动条位置
	 * @param value 当前位置
	 */
	private void SetPosition(int value) {
		// Updates are ignored while the user drags the thumb. m_currentPosition lets the listener
		// skip a seek to the position already playing.
		if (!m_changePosition) {
			if (m_progressBar != null) {
				m_currentPosition = value;
				m_progressBar.setProgress(m_currentPosition);
			}
		}
	}

	/**
	 * 滚动条监听
	 */
	private void SetSeekBarListener() {
		// onProgressChanged also fires for setProgress calls, but a seek is issued only when a
		// touch ends on a position different from the current one.
		m_progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				m_movePosition = progress;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				m_changePosition = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (m_changePosition) {
					if (m_currentPosition != m_movePosition) {
						// 控制播放
						PlayControl(hcPlayControl, m_movePosition);
					}
				}

				m_changePosition = false;
			}
		});
	}

	/**
	 * 运行
	 */
	@Override
	protected void Run() {
		// Each call handles at most one buffer; while paused it just sleeps 20 ms.
		try {
			// 暂停
			if (m_isPause) {
				sleep(20);
			} else {
				if (!RealPlay()) {
					sleep(20);
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 线程启动时执行
	 */
	@Override
	protected void RunBefore() {
		// The decoder is initialized before the stream thread starts, so the first buffers can
		// already be decoded.
		if (m_decode != null) { // H264解码
			m_decode.Sys_H264Init();
		}

		if (m_videoStream != null) {
			m_videoStream.start(); // 视频流启动获取线程
		}

		if (m_progressBar != null) {
			if (m_progressKind == 1) {
				// 滚动条监听
				SetSeekBarListener();
			}
		}
	}

	/**
	 * 线程停止且运行线程主体之后执行
	 */
	@Override
	protected void RunAfter() {
		CloseStream(); // 关闭视频流

		if (m_decode != null) { // H264释放
			m_decode.Sys_H264Release();
		}

		// Resets the bar to 0 after playback ends, unless the user is dragging it.
		SetPosition(0);
	}

    /**
     * 保存文件
     *
     * @param bm 位图
     * @param bitName 文件名
     * @throws IOException 创建文件失败
     */
    private void saveMyBitmap(Bitmap bm, String bitName) throws IOException {
        // createNewFile throws an IOException when the directory is missing, which makes
        // CapturePicture return 0. An existing file is overwritten by the FileOutputStream.
        File f = new File("/storage/emulated/0/DCIM/Camera/jiexinxunluo/" + bitName + ".png");
        f.createNewFile();
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }
        bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 抓图
     *
     * @param PicName 图片名称
     * @return 0 失败， 1成功，
     */
    public int CapturePicture(String PicName) {
        try {
            // m_bitmap holds the last frame copied in _Render; before the first frame it is null
            // and 0 is returned.
            if (m_bitmap != null) {
                saveMyBitmap(m_bitmap, PicName);
                return 1;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
