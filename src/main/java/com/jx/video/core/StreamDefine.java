/*
 * Serves as the abstract base for one video stream task. The constructor creates its JSocket, its
 * queue of received buffers and its stream parameter struct. Subclasses connect and fill the
 * queue, and consumers drain it with ReadOneBuff, which returns null when nothing is queued.
 */
package com.jx.video.core;

/**
 * 视频流连接类
 * 
 */
public abstract class StreamDefine extends ThreadDefine {

	protected JSocket m_socket = null;
	protected Struct.STREAM_AV_PARAM _STREAM_AV_PARAM = null;
	protected BuffArray m_buffArray = null;

	protected String m_address = "";
	protected int m_port = -1;

	protected String m_taskId = "";

	/**
	 * Stays -1 unless a subclass sets it. StreamRTV sets 0.
	 */
	protected int m_type = -1;
	/**
	 * 类型取得
	 * 
	 * @return int 类型
	 */
	public int getType() {
		return m_type;
	}
	
	/**
	 * 构造器
	 * 
	 * @param streamId
	 *            线程引导标识
	 * @param address
	 *            视频流连接地址
	 * @param port
	 *            视频流端口号
	 */
	protected StreamDefine(String streamId, String address, int port) {
		m_socket = new JSocket();
		_STREAM_AV_PARAM = new Struct.STREAM_AV_PARAM();
		m_buffArray = new BuffArray();

		m_taskId = streamId;
		m_address = address;
		m_port = port;
	}
	
	/**
	 * 清空缓存数据接口
	 */
	public void ClearDataBuffer() {
		if (m_buffArray != null) {
			m_buffArray.Clear();
		}
	}

	/**
	 * 读取数据的缓存数据
	 * 
	 * @return BuffInfo 数据内容
	 */
	public BuffArray.BuffInfo ReadOneBuff() {
		// Returns null when no queue exists as well as when it is empty.
		if (m_buffArray != null) {
			return m_buffArray.ReadOneBuff();
		}
		return null;
	}

}
