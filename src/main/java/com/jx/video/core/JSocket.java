/*
 * Wraps a blocking TCP socket for a framed request/response protocol. Each frame is a 40-character
 * header followed by a GB2312 payload. The header holds an 8-character marker, an 8-digit session
 * counter, 16 filler characters and an 8-digit payload byte length. Connect opens the socket, Send
 * frames and writes, Read takes a header and then its body, and Request chains Send, Read and Json
 * parsing. m_isConnected gates every send and read. A connect timeout or connect refusal is
 * reported on EventBus as a VideoFiledBean.
 */
package com.jx.video.core;

import android.util.Log;

import com.jx.bean.VideoFiledBean;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

/**
 * 网络相关接口
 * 
 */
public class JSocket {

	private Socket m_socket = null;
	private boolean m_isConnected = false;
	private long m_sessionID = 0;

	/**
	 * 构造器
	 */
	public JSocket() {
		this.m_socket = null;
		this.m_isConnected = false;
		this.m_sessionID = 0;
	}
	
	/**
	 * 连接服务器接口
	 * 
	 * @param sHost
	 *            服务设备地址
	 * @param nPort
	 *            服务设备端口
	 * @param nTimeOut
	 *            超时设置，单位毫秒，如果为0，系统默认5000毫秒
	 * @return boolean
	 */
	public boolean Connect(String sHost, int nPort, int nTimeOut) {
		
		try {
			// An existing connection is reused without checking that host and port match.
			if (m_isConnected == true) {
				return true;
			}
			// Closes a leftover socket from an earlier attempt before a new one is created.
			if(m_socket != null){
				DisConnect();
			}
			if (nTimeOut <= 0) {
				nTimeOut = 5000;
			}
			// A null host throws inside the try and lands in the final catch, so the call returns
			// false.
			if (sHost.isEmpty() || nPort <= 0)
				return false;
			
			m_socket = new Socket();
			m_socket.connect(new InetSocketAddress(sHost, nPort), nTimeOut);
			m_socket.setKeepAlive(true);
			// The flag is set only after connect succeeds, so every failure path returns false.
			m_isConnected = true;

		} catch (SocketTimeoutException e) {
			// Timeouts post code 2 and refused connections post code 1. Unknown hosts and other
			// failures post nothing.
			EventBus.getDefault().post(new  VideoFiledBean("视频播放失败,连接超时",2));
			m_isConnected = false;
			e.printStackTrace();
		} catch (ConnectException e) {
			EventBus.getDefault().post(new  VideoFiledBean("视频播放失败,连接异常",1));
			m_isConnected = false;
			e.printStackTrace();
		}  catch (UnknownHostException e) {
			m_isConnected = false;
			e.printStackTrace();
		} catch (IOException e) {
			m_isConnected = false;
			e.printStackTrace();
		} catch (Exception e) {
			m_isConnected = false;
			e.printStackTrace();
		}
		return m_isConnected;
	}

	/**
	 * 检查连接
	 * 
	 * @return boolean
	 */
	public boolean IsConnected() {
		return m_isConnected;
	}
	
	/**
	 * 断开连接
	 */
	public void DisConnect() {
		try {
			// _ReadData checks this flag on each pass, so clearing it ends a read loop. If close
			// throws, m_socket is left non-null.
			m_isConnected = false;
			if (m_socket != null ) {
				m_socket.close();
				m_socket = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 服务请求接口
	 * 
	 * @param sSendString
	 *            发送数据，json字符串
	 * @param jResponse
	 *            应答数据，json包
	 * @param nTimeOut
	 *            超时设置，单位毫秒，如果为0，系统默认10000毫秒
	 * @return int -1：服务请求失败或应答解析失败,1:成功
	 * 
	 */
	public int Request(String sSendString, Json jResponse, int nTimeOut) {
		// Returns 1 only when the send succeeds, a full body is read and the body parses.
		// jResponse is replaced only on a successful parse.
		int iRet = -1;
		try {
			int nSend = Send(sSendString);
			if (nSend > 0) {
				ByteBuffer _buffer = Read(nTimeOut);
				if (_buffer != null) {
					// The body is decoded with the same GB2312 charset that Send uses.
					String sRecv = new String(_buffer.array(), "GB2312");
					if (jResponse.fromString(sRecv)) {
						iRet = 1;
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return iRet;
	}
	
	/**
	 * 发送服务请求接口
	 * 
	 * @param sSendString
	 * @return int -1:请求失败,1:成功
	 */
	public int Send(String sSendString) {
		int iRet = -1;
		try {
			// The counter advances on every send, so the first frame carries 00000001.
			m_sessionID++;
			String sSession = String.valueOf(m_sessionID);
			// The length is a GB2312 byte count, not a character count. For example, payload {}
			// gives 00000002.
			String sLen = String.valueOf(sSendString.getBytes("GB2312").length);
			// 40字节包头：标识 + 会话号 + 填充 + 数据长度
			String sLine = "XGJF0001";
			// PadLeft keeps only the first 8 characters of a longer value. Session 12 becomes
			// 00000012.
			sLine += PadLeft(sSession, 8, '0');
			sLine += StringOfChar('0', 15);
			sLine += "0";
			sLine += PadLeft(sLen, 8, '0');
			sLine += sSendString;
			// The header is ASCII only, and each ASCII character is one byte in GB2312, so the
			// header stays exactly 40 bytes.
			iRet = _SendData(sLine.getBytes("GB2312"),sLine.getBytes("GB2312").length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return iRet;
	}
	
	/**
	 * 读取数据的缓存数据
	 * 
	 * @param nTimeOut
	 *            超时设置，单位毫秒，如果为0，系统默认10000毫秒
	 * @return ByteBuffer 数据内容
	 */
	public ByteBuffer Read(int nTimeOut) {
		try {
			ByteBuffer _buffer= ByteBuffer.allocate(40);
			int len = _ReadData(_buffer, 40, nTimeOut);
			// A short or failed header read returns null.
			if (len > 0 && len == 40) {
				String buff = new String(_buffer.array(), "GB2312");
				String flg = buff.substring(0, 8);
				if (flg.equals("XGJF0001")) {
					// Characters 32 to 39 are the length field written by Send. The header is
					// decoded as a string, which assumes one character per byte.
					String sLen = buff.substring(32, 40);
					int _nLen = Integer.parseInt(sLen);
					// A zero length falls through to null, so a frame with an empty body counts as
					// a failure.
					if (_nLen > 0) {
						_buffer = ByteBuffer.allocate(_nLen);
						len = _ReadData(_buffer, _nLen, nTimeOut);
						if (len > 0 && len == _nLen) {
							return _buffer;
						} else {
							return null;
						}
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 发送数据
	 * 
	 * @param sendBuff
	 *            发送数据的缓存
	 * @param nSize
	 *            发送数据缓存的长度
	 * @return int 发送数据的结果，-1：失败,1:成功
	 */
	private int _SendData(byte[] sendBuff, int nSize) {
		int iRet = -1;
		try {
			// Nothing is written while the flag is clear, and -1 is returned.
			if (m_isConnected == true) {
				m_socket.getOutputStream().write(sendBuff, 0, nSize);
				m_socket.getOutputStream().flush();
				iRet = 1;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return iRet;
	}
	
	/**
	 * 读取数据
	 * 
	 * @param data
	 *            存放读取数据的缓存
	 * @param nSize
	 *            要读取的数据长度
	 * @param nTimeOut
	 *            读取的超时设置，单位毫秒，如果为0，系统默认10000毫秒
	 * @return int 读取到的数据长度
	 */
	private int _ReadData(ByteBuffer data, int nSize, int nTimeOut) {
		try {
			// A non-positive timeout means 10000 ms.
			if (nTimeOut <= 0) {
				nTimeOut = 10000;
			}
			double _time = System.currentTimeMillis();

			// The loop polls available() every 5 ms instead of blocking in read. The timeout
			// therefore bounds the total wait for all nSize bytes, not each chunk.
			while (nSize > 0) {
				if (m_isConnected && m_socket.isConnected()) {
					if (System.currentTimeMillis() - _time >= nTimeOut) {
						Log.i("------","视频播放失败,连接超时1111");
						break;
					}
					int available = m_socket.getInputStream().available();
					if (available <= 0) {
						Thread.sleep( 5);
						continue;
					}
					// The read is capped at the bytes still wanted, so bytes of a following frame
					// stay in the stream.
					if (available > nSize) {
						available = nSize;
					}
					byte[] _buff = new byte[available];
					int len = m_socket.getInputStream().read(_buff, 0, available);
					if (len <= 0) {
						break;
					}else{
						data.put(_buff, 0, len);
						nSize -= len;
					}
				} else {
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The result is the number of bytes placed into a fresh buffer, which Read compares with
		// the expected size to detect partial data.
		return data.position();
	}
	
	/**
	 * 设置socket连接的缓存区大小
	 * 
	 * @param size
	 *            要设置的缓存大小
	 */
	
	public void SetReceiveBufferSize(int size) {
		try {
			// Ignored unless connected, because m_socket only exists after Connect.
			if (m_isConnected) {
				m_socket.setReceiveBufferSize(size);
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 用一个字符在字符串开头添加
	 * 
	 * @param SourceStr
	 *            被操作的字符串
	 * @param Len
	 *            添加完成后，该字符串的长度
	 * @param AChar
	 *            用于添加在原字符串开头的字符
	 * @return String 处理后的字符串
	 */
	private String PadLeft(String SourceStr, int Len, char AChar) {
		String sRet = "";
		try {
			// Example: ("12", 8, '0') gives six zeros plus 12, and ("123456789", 8, '0') gives
			// 12345678.
			if (SourceStr.length() >= Len) {
				sRet = SourceStr.substring(0, Len);
			} else {
				Len = Len - SourceStr.length();
				sRet = StringOfChar(AChar, Len) + SourceStr;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sRet;
	}

	/**
	 * 生成一个指定长度且由相同字符组成的字符串
	 * 
	 * @param AChar
	 *            用于组成字符串的字符
	 * @param Len
	 *            要组成字符串的长度
	 * @return String 处理后的字符串
	 */
	private String StringOfChar(char AChar, int Len) {
		String sRet = "";
		try {
			// A negative Len throws here, and the catch then returns an empty string.
			char charArr[] = new char[Len];
			for (int i = 0; i < charArr.length; i++) {
				charArr[i] = AChar;
			}
			sRet = String.valueOf(charArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sRet;
	}

}
