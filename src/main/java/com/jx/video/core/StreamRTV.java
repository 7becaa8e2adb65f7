/*
 * Keeps a real-time stream open with a small state machine driven by repeated Run calls. Each pass
 * closes the stream if asked to, opens it if needed and then reads one frame into the queue.
 * Opening connects and sends a JSON request for the host, channel and stream code, then decodes a
 * Base64 parameter block into _STREAM_AV_PARAM. A failed read marks the stream for close and
 * reopen on the next pass. A failed open waits 3000 ms, which a stop request cuts short.
 */
package com.jx.video.core;

import android.util.Base64;
import android.util.Log;

import com.jx.bean.VideoFiledBean;

import de.greenrobot.event.EventBus;

import java.nio.ByteBuffer;

/**
 * 视频流实时传输类
 * 
 */
public class StreamRTV extends StreamDefine {

	private String m_hostId = "";
	private int m_channelIndex = -1;
	private int m_codeType = 0;
	private boolean m_isOpenStream = false;
	private boolean m_isNeedOpenStream = true;
	private boolean m_isNeedCloseStream = false;

	/**
	 * 构造器
	 * 
	 * @param taskId
	 *            线程引导标识
	 * @param address
	 *            视频流连接地址
	 * @param port
	 *            视频流端口号
	 * @param hostId
	 *            设备id
	 * @param channelIndex
	 *            设备的通道
	 * @param codeType
	 *            流类型
	 */
	public StreamRTV(String taskId, String address, int port, String hostId, int channelIndex, int codeType) {
		super(taskId, address, port);
		m_hostId = hostId;
		m_channelIndex = channelIndex;
		m_codeType = codeType;

		m_type = 0;
	}

	/**
	 * 设置停止标识
	 * 
	 * @param isStopFlag
	 *            停止标识
	 * 
	 */
	@Override
	public void setStopFlag(boolean isStopFlag) {
		m_isTerminated = isStopFlag;
		if (m_isTerminated) {
			// Disconnecting clears JSocket's flag, so a read loop in progress ends on its next
			// check.
			m_socket.DisConnect();
		}
	}


	/**
	 * 在主循环之前被调用的函数接口
	 */
	@Override
	protected void RunBefore() {

	}

	/**
	 * 主循环函数
	 */
	@Override
	protected void Run() {
		try {
			if (m_isNeedCloseStream) {
				if (m_isOpenStream) {
					CloseStream();
				}
				m_isOpenStream = false;
				m_isNeedCloseStream = false;
			}
			if (m_isNeedOpenStream) {
				// If the stream is already open, only the request flag is cleared.
				if (m_isOpenStream) {
					m_isNeedOpenStream = false;
				} else {
					m_isOpenStream = OpenStream();
					if (!m_isOpenStream)				
						Wait(3000);
				}
			}
			if (m_isOpenStream) {
				// For example, a read fails on one pass and both flags are set. The next pass then
				// calls CloseStream, clears m_isOpenStream and runs OpenStream again.
				if (!RecvStream()) {
					sleep( 100);
					m_isNeedCloseStream = true;
					m_isNeedOpenStream = true;
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在主循环之后被调用的函数接口
	 */
	@Override
	protected void RunAfter() {
		// Closes the socket and drops any queued frames once the loop has ended.
		if (m_isOpenStream) {
			CloseStream();
			m_isOpenStream = false;
		}
		
		if (m_buffArray != null) {
			m_buffArray.Clear();
		}
		Log.i("--------------","RunAfter");
	}
	
	/**
	 * 开启视频流连接请求接口
	 * 
	 * @return boolean true:成功,false:失败
	 */
	private boolean OpenStream() {
		boolean iRet = true;

		if (!m_isOpenStream) {
			if (!m_socket.IsConnected()) {
				if (!m_socket.Connect(m_address, m_port, 5000)) {
					m_socket.DisConnect();
					iRet = false;
				}
			}
			if (iRet) {
				// Sets a 102400-byte receive buffer, applied only once the socket is connected.
				m_socket.SetReceiveBufferSize(1024 * 100);
				Json _request = new Json();
				Json _response = new Json();

				_request.setApi("/zcell/video/getrealstream.htm");
				_request.setData("hostId", m_hostId);
				_request.setData("channelIndex", m_channelIndex);
				_request.setData("streamCode", m_codeType);

				int _sRet = m_socket.Request(_request.toString(), _response, 60000);
				// Success needs both a complete framed reply and code 1 in the response params.
				if (_sRet == 1 && _response.Code() == 1) {
					String _sB64StreamAVParam = _response.Data("streamAVParam").toString();
					if (!_sB64StreamAVParam.isEmpty()) {
						byte[] _buff = Base64.decode(_sB64StreamAVParam, Base64.DEFAULT);
						_STREAM_AV_PARAM.ReadFormBuff(_buff);
					}
				} else {
					Log.i("StreamRTV",_response.Msg());
					// No event is posted once a stop is requested, so a disconnect caused by
					// setStopFlag is not reported as a playback failure.
					if (!this.m_isTerminated) {
						EventBus.getDefault().post(new  VideoFiledBean(_response.Msg().isEmpty()? "视频播放失败,连接超时" : _response.Msg(),10));
						m_socket.DisConnect();
					}
					iRet = false;
				}
			}
		}
		return iRet;
	}
	
	/**
	 * 等待模式
	 * 
	 * @param nSleepTime
	 *            等待时间，单位毫秒
	 */
	private void Wait(int nSleepTime) throws InterruptedException{
		// Polls every 10 ms, leaving when the time is up or the stop flag is set.
		double _time = System.currentTimeMillis();
		while(!this.m_isTerminated){
			if (System.currentTimeMillis() - _time >= nSleepTime){
				break;
			}
			sleep(10);
		}
	}

	/**
	 * 关闭视频流连接接口
	 * 
	 * @return boolean true:成功,false:失败
	 */
	private boolean CloseStream() {
		if (m_socket != null) {
			m_socket.DisConnect();
		}
		return true;
	}
	
	/**
	 * 开始读取接口
	 * 
	 * @return boolean true:成功,false:失败
	 */
	private boolean RecvStream() {
		boolean iRet = false;

		if (m_socket != null && m_socket.IsConnected()) {
			// Each call reads exactly one frame. limit() equals the frame length because Read
			// allocates the buffer at that size.
			ByteBuffer _buffer = m_socket.Read( 30000);
			if (_buffer != null && _buffer.limit() > 0){
				BuffArray.BuffInfo _info = new BuffArray.BuffInfo();
				if (_info != null) {
					_info.setBuff(_buffer.array());
					_info.setLen(_buffer.limit());
					m_buffArray.InsertOneBuff(_info);
				}
				iRet = true;
			}else{
				// A missing or empty frame disconnects the socket. RecvStream then returns false,
				// which triggers the close and reopen in Run.
				m_socket.DisConnect();
			}
		}
		return iRet;
	}
}
